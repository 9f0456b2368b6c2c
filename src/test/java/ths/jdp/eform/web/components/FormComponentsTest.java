/*
 * Drives the form component controllers through MockMvc: tree node JSON, pop-up window views with
 * their model, paged table data, user selection by membership, and the check for an already-taken
 * value. Before each test the rows with ids starting 'comp' are replaced and JDP.CACHE is cleared.
 * Some tests also register a second database under "compds" in the multiDataSource bean, which is
 * removed and closed after the test. With it they check that an SQL dictionary runs on its named
 * data source and that the next request goes back to the default.
 */
package ths.jdp.eform.web.components;

import static org.junit.Assert.*;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.get;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.view;

import java.util.*;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.springframework.cache.CacheManager;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.mock.web.MockHttpServletResponse;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.mchange.v2.c3p0.ComboPooledDataSource;

import ths.jdp.ContextTestBase;
import ths.jdp.core.dao.base.Paging;
import ths.jdp.core.datasource.DynamicDataSource;

public class FormComponentsTest extends ContextTestBase {

    private static final String DS = "compds";
    private ComboPooledDataSource pool;

    @Before
    public void clean() {
        jdbc.update("DELETE FROM JDP_EFORM_REGION WHERE TREE_ID LIKE 'comp%'");
        // Each entry completes "DELETE FROM JDP_EFORM_" into a statement, e.g. "DELETE FROM
        // JDP_EFORM_DICTIONARY WHERE DICTIONARY_TREE_ID LIKE 'comp%'".
        for (String table : new String[] { "DICTIONARYTREE WHERE TREE_ID", "DICTIONARY WHERE DICTIONARY_TREE_ID", "DICCUSTOM WHERE DICTIONARY_TREE_ID" }) {
            jdbc.update("DELETE FROM JDP_EFORM_" + table + " LIKE 'comp%'");
        }
        jdbc.update("DELETE FROM JDP_OU_USER WHERE LOGIN_NAME LIKE 'comp%'");
        jdbc.update("DELETE FROM JDP_OU_USER_MEMBER WHERE LOGIN_NAME LIKE 'comp%'");
        // Cleared so the dictionaries inserted below are read afresh.
        wac.getBean(CacheManager.class).getCache("JDP.CACHE").clear();
        // compa is a root under '0', with compb and compc under it. compc's name holds a comma and
        // a quote, doubled inside the SQL literal, to show such characters reach the tree JSON and
        // the table pages.
        jdbc.update("INSERT INTO JDP_EFORM_REGION VALUES ('compa', '0', 'Abc'), ('compb', 'compa', 'b'), ('compc', 'compa', 'x,y''z')");
        dictionary("compn", "COMPSEX", null, null);
        jdbc.update("INSERT INTO JDP_EFORM_DICTIONARY VALUES ('compi1', 'compn', '1', 'M'), ('compi2', 'compn', '2', 'F')");
        // {CODES} is filled from the request parameter of that name.
        dictionary("comps", "COMPSQL", "SELECT TREE_ID, TREE_PID, TREE_NAME FROM JDP_EFORM_REGION WHERE TREE_ID IN ({CODES}) ORDER BY TREE_ID", "dataSource");
    }

    /** a second database registered in multiDataSource under DS, holding COMP_NODE */
    private void secondDatasource() throws Exception {
        // The second database uses the main pool's driver and credentials; its name is the main
        // name plus "_comp", e.g. "/jdp_test?" becomes "/jdp_test_comp?". The replace only matches
        // when the name is followed by '?' in the URL.
        ComboPooledDataSource main = wac.getBean("dataSource", ComboPooledDataSource.class);
        String db = jdbc.queryForObject("SELECT DATABASE()", String.class);
        pool = new ComboPooledDataSource();
        pool.setDriverClass(main.getDriverClass());
        pool.setJdbcUrl(main.getJdbcUrl().replace("/" + db + "?", "/" + db + "_comp?"));
        pool.setUser(main.getUser());
        pool.setPassword(main.getPassword());
        JdbcTemplate second = new JdbcTemplate(pool);
        second.execute("CREATE TABLE IF NOT EXISTS COMP_NODE (TREE_ID VARCHAR(64), TREE_PID VARCHAR(64), TREE_NAME VARCHAR(64))");
        second.update("DELETE FROM COMP_NODE");
        second.update("INSERT INTO COMP_NODE VALUES ('x1', NULL, 'second')");
        // afterPropertiesSet is called again so the router picks up the changed target map and can
        // resolve DS.
        DynamicDataSource multi = wac.getBean("multiDataSource", DynamicDataSource.class);
        multi.getDynamicTargetDataSources().put(DS, pool);
        multi.afterPropertiesSet();
        dictionary("compd", "COMPDS", "SELECT TREE_ID, TREE_PID, TREE_NAME FROM COMP_NODE", DS);
    }

    @After
    public void closeSecondDatasource() {
        if (pool != null) {
            DynamicDataSource multi = wac.getBean("multiDataSource", DynamicDataSource.class);
            multi.getDynamicTargetDataSources().remove(DS);
            multi.afterPropertiesSet();
            pool.close();
        }
    }

    /**
     * A null sql gives an item dictionary; otherwise a JDP_EFORM_DICCUSTOM row holds the SQL and
     * the data source to run it on.
     */
    private void dictionary(String id, String code, String sql, String datasource) {
        jdbc.update("INSERT INTO JDP_EFORM_DICTIONARYTREE (TREE_ID, TREE_PID, TREE_CODE, TREE_NAME) VALUES (?, '0', ?, ?)", id, code, code);
        if (sql != null) {
            jdbc.update("INSERT INTO JDP_EFORM_DICCUSTOM VALUES (?, ?, ?)", id, sql, datasource);
        }
    }

    private String text(String url) throws Exception {
        MockHttpServletResponse response = mvc.perform(get(url)).andReturn().getResponse();
        // Set before reading, so non-ASCII names decode as UTF-8.
        response.setCharacterEncoding("UTF-8");
        return response.getContentAsString();
    }

    /** TREE_ID:TREE_PID:TREE_NAME of the comp/x nodes a url gives */
    private List<String> nodes(String query) throws Exception {
        List<String> ids = new ArrayList<String>();
        for (Object node : new ObjectMapper().readValue(text("/eform/tree/nodes?" + query), List.class)) {
            Map<?, ?> map = (Map<?, ?>) node;
            if (String.valueOf(map.get("TREE_ID")).matches("comp.*|x1")) {
                ids.add(map.get("TREE_ID") + ":" + map.get("TREE_PID") + ":" + map.get("TREE_NAME"));
            }
        }
        return ids;
    }

    @SuppressWarnings("unchecked")
    private Paging<Map<String, Object>> page(String query) throws Exception {
        // Also checks that the table_data view was rendered before taking its pageInfo attribute.
        return (Paging<Map<String, Object>>) model("/eform/components/table/table_data?" + query, "table/table_data").get("pageInfo");
    }

    @Test
    public void treeNodesFromMapperItemDictionaryAndSqlDictionary() throws Exception {
        // A dictionary's items become nodes whose parent is the tree id. ARRAYPARAM=CODES splits
        // "compa,compc" into a list for the IN clause; without it the whole string is one value
        // and matches nothing. An unknown dictionary gives "[]".
        assertEquals(Arrays.asList("compa:0:Abc", "compb:compa:b", "compc:compa:x,y'z"), nodes("mapperid=jdp_region_tree"));
        assertEquals(Arrays.asList("compb:compa:b"), nodes("sqlpackage=ths.jdp.eform.mapper.TreeMapper&mapperid=jdp_region_tree&REGION_CODE=compb"));
        assertEquals(Arrays.asList("compi1:compn:M", "compi2:compn:F"), nodes("formcell_dictionary=COMPSEX"));
        assertEquals(Arrays.asList("compa:0:Abc", "compc:compa:x,y'z"), nodes("formcell_dictionary=COMPSQL&CODES=compa,compc&ARRAYPARAM=CODES"));
        assertEquals(Arrays.asList(), nodes("formcell_dictionary=COMPSQL&CODES=compa,compc"));
        assertEquals("[]", text("/eform/tree/nodes?formcell_dictionary=COMPNONE"));
    }

    @Test
    public void sqlDictionaryRunsOnItsDatasourceAndTheNextRequestOnTheDefault() throws Exception {
        secondDatasource();
        // The COMPDS node is read from the second database, and the next mapper request still sees
        // the 3 fixture nodes of the default database.
        assertEquals(Arrays.asList("x1:null:second"), nodes("formcell_dictionary=COMPDS"));
        assertEquals(3, nodes("mapperid=jdp_region_tree").size());
        assertEquals("second", page("dictionary_code=COMPDS").getList().get(0).get("TREE_NAME"));
    }

    /** a tree class that dataClass names, its method taking the parameters as a Map */
    public static class Nodes {
        /**
         * Receives the request parameters as a Map; the node's name comes from "name".
         */
        public List<Map<String, Object>> nodes(Map<String, Object> params) {
            Map<String, Object> node = new HashMap<String, Object>();
            node.put("TREE_ID", "compm");
            node.put("TREE_NAME", params.get("name"));
            return Collections.singletonList(node);
        }
    }

    @Test
    public void treesComeFromTreeStatementsAndDataClasses() throws Exception {
        assertEquals(Arrays.asList("compm:null:n"), nodes("dataClass=" + Nodes.class.getName() + ".nodes&name=n"));
        // a statement of another mapper is no tree: nothing is read
        assertEquals("[]", text("/eform/tree/nodes?sqlpackage=ths.jdp.eform.mapper.DictionaryMapper&mapperid=alllist"));
        assertTrue(page("sqlpackage=ths.jdp.eform.mapper.DictionaryMapper&mapperid=alllist").getList().isEmpty());
    }

    private Map<String, Object> model(String url, String view) throws Exception {
        return mvc.perform(get(url)).andExpect(view().name("eform/components/" + view)).andReturn().getModelAndView().getModel();
    }

    @Test
    public void windowsGetTheirViewParametersAndCallback() throws Exception {
        // With no callback parameter, treetype 1 gets "treeCallBack" and the tree_choose view, and
        // paramMap is the request parameters as JSON text. treetype 2 gets the tree_mutichoose
        // view.
        Map<String, Object> tree = model("/eform/tree/window?treetype=1&mapperid=jdp_region_tree", "tree/tree_choose");
        assertEquals(Arrays.asList("treeCallBack", "{\"treetype\":\"1\",\"mapperid\":\"jdp_region_tree\"}"), Arrays.asList(tree.get("callback"), tree.get("paramMap")));
        assertEquals("pick", model("/eform/tree/window?treetype=2&callback=pick", "tree/tree_mutichoose").get("callback"));
        assertEquals(Collections.singletonMap("mapperid", "jdp_trade_tree"), model("/eform/components/treetable/tree_table?mapperid=jdp_trade_tree", "treetable/tree_table").get("paramMap"));
        assertEquals("tableCallback", ((Map<?, ?>) model("/eform/components/table/table_choose?dictionary_code=COMPSEX", "table/table_choose").get("paramMap")).get("callback"));
        assertEquals("pick", ((Map<?, ?>) model("/eform/components/complex/complex_user_choose?callback=pick", "complex/complex_user_choose").get("paramMap")).get("callback"));
    }

    @Test
    public void tableDataPagesMapperRowsAndDictionaries() throws Exception {
        // compc's comma and apostrophe come back replaced by the characters asserted.
        assertEquals("x\uff0cy\u2018z", page("sqlpackage=ths.jdp.eform.mapper.TreeMapper&mapperid=jdp_region_tree&REGION_CODE=compc").getList().get(0).get("TREE_NAME"));
        // CODES picks two nodes, ordered by TREE_ID, so page 2 of size 1 holds compb while the
        // total is 2.
        Paging<Map<String, Object>> page = page("dictionary_code=COMPSQL&CODES=compa,compb&ARRAYPARAM=CODES&pageSize=1&pageNum=2");
        assertEquals(Arrays.asList(2L, 1, "b"), Arrays.asList(page.getTotal(), page.getList().size(), page.getList().get(0).get("TREE_NAME")));
        List<Map<String, Object>> rows = page("dictionary_code=COMPSEX").getList();
        assertEquals(Arrays.asList("M", "F"), Arrays.asList(rows.get(0).get("DICTIONARY_NAME"), rows.get(1).get("DICTIONARY_NAME")));
        // a null column stays in the row, so the page shows every column
        jdbc.update("INSERT INTO JDP_EFORM_REGION VALUES ('compn', NULL, 'n')");
        assertTrue(page("sqlpackage=ths.jdp.eform.mapper.TreeMapper&mapperid=jdp_region_tree&REGION_CODE=compn").getList().get(0).containsKey("TREE_PID"));
    }

    /**
     * Joins LOGIN_NAME/USER_NAME of each returned user with commas, in the order returned.
     */
    private String users(int type, String codes) throws Exception {
        List<String> names = new ArrayList<String>();
        for (Object user : new ObjectMapper().readValue(text("/eform/components/complex/select_user?type=" + type + "&codes=" + codes), List.class)) {
            names.add(((Map<?, ?>) user).get("LOGIN_NAME") + "/" + ((Map<?, ?>) user).get("USER_NAME"));
        }
        return String.join(",", names);
    }

    @Test
    public void selectUserByDeptRolePositionOrGroup() throws Exception {
        // compu3 belongs to GROUP compd1, while compu1 belongs to DEPT compd1. So type 1 with
        // compd1 returns compu1, and type 4 with compd1 returns compu3: each type matches only its
        // own membership kind. Type 5 returns an empty body.
        jdbc.update("INSERT INTO JDP_OU_USER VALUES ('compu1', 'U1'), ('compu2', 'U2'), ('compu3', 'U3')");
        jdbc.update("INSERT INTO JDP_OU_USER_MEMBER VALUES ('compu1', 'DEPT', 'compd1'), ('compu2', 'DEPT', 'compd2'), ('compu3', 'ROLE', 'compr'),"
                + " ('compu1', 'POSI', 'compp'), ('compu2', 'GROUP', 'compg'), ('compu3', 'GROUP', 'compd1')");
        assertEquals(Arrays.asList("compu1/U1,compu2/U2", "compu3/U3", "compu1/U1", "compu2/U2,compu3/U3"), Arrays.asList(users(1, "compd1,compd2"), users(2, "compr"), users(3, "compp"), users(4, "compg,compd1")));
        assertEquals("", text("/eform/components/complex/select_user?type=5&codes=compd1"));
    }

    @Test
    public void repeatedAnswersWhetherTheValueIsTaken() throws Exception {
        // "false" means the value is already taken. A value equal to oldValue answers "true",
        // comparison is case-sensitive unless IgnoreCase=true, and a table name with extra
        // characters answers "true".
        String url = "/eform/validation/repeated?table=JDP_EFORM_REGION&field=TREE_NAME&fieldValue=";
        assertEquals("false", text(url + "Abc"));
        assertEquals("true", text(url + "none"));
        assertEquals("true", text(url + "Abc&oldValue=Abc"));
        assertEquals("false", text(url + "ABC&oldValue=abc"));
        assertEquals("true", text(url + "ABC&oldValue=abc&IgnoreCase=true"));
        assertEquals("false", text(url + "abc&IgnoreCase=true"));
        assertEquals("true", text("/eform/validation/repeated?table=JDP_EFORM_REGION--&field=TREE_NAME&fieldValue=Abc"));
        secondDatasource();
        // An empty COMP_NODE in the default database means that, without the datasource parameter,
        // the check finds nothing and answers "true"; with DS it finds "second" and answers
        // "false".
        jdbc.execute("CREATE TABLE IF NOT EXISTS COMP_NODE (TREE_NAME VARCHAR(64))");
        url = "/eform/validation/repeated?table=COMP_NODE&field=TREE_NAME&fieldValue=second";
        assertEquals("false", text(url + "&datasource=" + DS));
        assertEquals("true", text(url));
    }
}
