package ths.jdp;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.test.context.ContextConfiguration;
import org.springframework.test.context.ContextHierarchy;
import org.springframework.test.context.junit4.SpringJUnit4ClassRunner;
import org.springframework.test.context.web.WebAppConfiguration;
import org.springframework.test.web.servlet.MockMvc;
import org.springframework.test.web.servlet.setup.MockMvcBuilders;
import org.springframework.web.context.WebApplicationContext;

import ths.jdp.core.context.SpringContextHelper;

/** The program's two Spring contexts over database jdp_test, with MockMvc and plain JDBC for set-up. */
@RunWith(SpringJUnit4ClassRunner.class)
@WebAppConfiguration
@ContextHierarchy({
        @ContextConfiguration(name = "root", locations = "classpath:spring/applicationContext.xml"),
        @ContextConfiguration(name = "web", locations = "classpath:spring/spring-mvc.xml") })
public abstract class ContextTestBase {

    @Autowired
    protected WebApplicationContext wac;

    protected MockMvc mvc;

    protected JdbcTemplate jdbc;

    @Before
    public void setUpMvc() {
        mvc = MockMvcBuilders.webAppContextSetup(wac).build();
        jdbc = new JdbcTemplate(wac.getBean("dataSource", javax.sql.DataSource.class));
        // a test that starts the webapp in an embedded server points SpringContextHelper at that app's context
        new SpringContextHelper().setApplicationContext(wac);
    }
}
