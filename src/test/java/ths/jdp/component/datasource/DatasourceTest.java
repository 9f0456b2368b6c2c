/*
 * Integration tests drive the datasource module through its MockMvc endpoints, which are reachable
 * under two URL prefixes, and call the DatasourceService and DatasourceManager beans directly.
 * Before each test, setUp builds a second database with a three-row indexed table and a login for
 * it, then deletes the datasource rows, parameter values and user grants of earlier runs. The
 * helpers post forms built from key/value pairs, read a model attribute or the UTF-8 body, and
 * look up the pool that the multiDataSource bean holds under a datasource code. The tests check
 * the save, edit, list, grant, code-check and delete flows, connection tests, and metadata lookups
 * through a pool built by synUpdate.
 */
package ths.jdp.component.datasource;

import static org.junit.Assert.*;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.post;

import java.nio.charset.StandardCharsets;
import java.sql.Connection;
import java.util.*;
import java.util.stream.Collectors;

import org.junit.Before;
import org.junit.Test;
import org.springframework.test.web.servlet.request.MockHttpServletRequestBuilder;

import com.mchange.v2.c3p0.ComboPooledDataSource;

import ths.jdp.ContextTestBase;
import ths.jdp.component.datasource.enums.MetaTypeEnum;
import ths.jdp.component.datasource.model.*;
import ths.jdp.component.datasource.model.settings.adapter.AdapterParam;
import ths.jdp.component.datasource.service.DatasourceManager;
import ths.jdp.component.datasource.service.DatasourceService;
import ths.jdp.core.dao.base.Paging;
import ths.jdp.core.datasource.DynamicDataSource;
import ths.jdp.core.model.LoginUserModel;
import ths.jdp.eform.service.EformService;

/** Datasources of a second database (this one's name + "_ds") and MariaDB user jdp_ds. */
@SuppressWarnings("unchecked")
public class DatasourceTest extends ContextTestBase {

    /**
     * D and M are the two prefixes that reach the same actions, and the tests alternate between
     * them. Codes and ids beginning "ds-" are the ones setUp deletes.
     */
    private static final String D = "/component/datasource/", M = "/meta/collect/datasource/", PW = "ds-Pw1";
    /**
     * CODES and IDS are parallel to values(password): index i pairs an adapter parameter id, its
     * code and its value. Index 3 is the password, which several assertions read with get(3).
     */
    private static final String[] CODES = {"driverClass", "jdbcUrl", "user", "password"};
    private static final String[] IDS = {"DB_DRIVER_CLASS", "DB_JDBC_URL", "DB_USER", "DB_PASSWORD"};
    private String db2, url;

    @Before
    public void setUp() {
        db2 = jdbc.queryForObject("SELECT DATABASE()", String.class) + "_ds";
        url = "jdbc:mysql://127.0.0.1:3306/" + db2;
        jdbc.execute("CREATE DATABASE IF NOT EXISTS " + db2);
        // Accounts are keyed by user and host, so the login is created and granted for both forms
        // that a local connection can be matched under.
        for (String host : new String[] {"localhost", "127.0.0.1"}) {
            jdbc.execute("CREATE USER IF NOT EXISTS 'jdp_ds'@'" + host + "' IDENTIFIED BY '" + PW + "'");
            jdbc.execute("GRANT ALL ON " + db2 + ".* TO 'jdp_ds'@'" + host + "'");
        }
        // IF NOT EXISTS and INSERT IGNORE let setUp run again without error and without changing
        // the three rows, which the tests count on as exactly 3.
        jdbc.execute("CREATE TABLE IF NOT EXISTS " + db2 + ".DS_ITEM (ID INT PRIMARY KEY, NAME VARCHAR(20), KEY IX_DS_NAME (NAME))");
        jdbc.execute("INSERT IGNORE INTO " + db2 + ".DS_ITEM VALUES (1, 'one'), (2, 'two'), (3, 'three')");
        // Parameter values go first because their subquery finds the ids only while the
        // JDP_DATASOURCE rows still exist.
        jdbc.update("DELETE FROM JDP_DATASOURCE_PARAM WHERE DATASOURCE_ID IN (SELECT DATASOURCE_ID FROM JDP_DATASOURCE WHERE DATASOURCE_CODE LIKE 'ds-%')");
        // Grants match by id or by login name, because ids such as ds-m are set directly and
        // grantees such as ds-u are named.
        jdbc.update("DELETE FROM JDP_DATASOURCE_USER WHERE DATASOURCE_ID LIKE 'ds-%' OR LOGIN_NAME LIKE 'ds-%'");
        jdbc.update("DELETE FROM JDP_DATASOURCE WHERE DATASOURCE_CODE LIKE 'ds-%'");
    }

    /**
     * kv is read in pairs, so an odd count throws ArrayIndexOutOfBoundsException on the missing
     * value.
     */
    private static MockHttpServletRequestBuilder req(String url, String... kv) {
        MockHttpServletRequestBuilder b = post(url);
        for (int i = 0; i < kv.length; i += 2) {
            b.param(kv[i], kv[i + 1]);
        }
        return b;
    }

    /**
     * This applies only to view endpoints, because a response-body handler leaves no ModelAndView.
     */
    private Object model(MockHttpServletRequestBuilder b, String name) throws Exception {
        return mvc.perform(b).andReturn().getModelAndView().getModel().get(name);
    }

    private String answer(String url, String... kv) throws Exception {
        // The body is decoded as UTF-8 so that the Chinese message text in the JSON compares
        // correctly.
        return mvc.perform(req(url, kv)).andReturn().getResponse().getContentAsString(StandardCharsets.UTF_8);
    }

    private String[] values(String password) {
        return new String[] {"com.mysql.cj.jdbc.Driver", url, "jdp_ds", password};
    }

    /** posts the form of a DB datasource (paramIds: the saved values' ids, when it updates) */
    private String save(String path, String id, String code, String password, List<String> paramIds) throws Exception {
        // An empty datasourceId makes the save insert and a filled one makes it update, as the
        // tests below show.
        List<String> kv = new ArrayList<>(List.of("datasourceId", id, "datasourceCode", code, "datasourceName", code, "adapterId", "DB"));
        for (int i = 0; i < 4; i++) {
            String p = "datasourceParams[" + i + "].";
            // Each value binds as an indexed property, such as datasourceParams[3].paramValue set
            // to the password. Param ids are empty on insert; on update they are taken from the
            // list the param endpoint returned, in the same order.
            kv.addAll(List.of(p + "adapterParamId", IDS[i], p + "adapterParam.paramCode", CODES[i], p + "paramValue", values(password)[i],
                    p + "datasourceParamId", paramIds == null ? "" : paramIds.get(i)));
        }
        return answer(path, kv.toArray(new String[0]));
    }

    /**
     * The same four values are built as an object for direct service calls, without param ids. The
     * getter must return a list that accepts add.
     */
    private Datasource ds(String id, String code, String password) {
        Datasource d = new Datasource();
        d.setDatasourceId(id);
        d.setDatasourceCode(code);
        for (int i = 0; i < 4; i++) {
            DatasourceParam p = new DatasourceParam();
            p.setAdapterParamId(IDS[i]);
            p.setAdapterParam(new AdapterParam());
            p.getAdapterParam().setParamCode(CODES[i]);
            p.setParamValue(values(password)[i]);
            d.getDatasourceParams().add(p);
        }
        return d;
    }

    private String idOf(String code) {
        // IS_DEL = 0 skips deleted rows, and queryForObject throws unless exactly one live row has
        // the code.
        return jdbc.queryForObject("SELECT DATASOURCE_ID FROM JDP_DATASOURCE WHERE DATASOURCE_CODE = ? AND IS_DEL = 0", String.class, code);
    }

    private Object pool(String code) {
        // The map is keyed by datasource code, so this gives null once no pool is registered under
        // that code.
        return ((DynamicDataSource) wac.getBean("multiDataSource")).getDynamicTargetDataSources().get(code);
    }

    private List<String> listed(MockHttpServletRequestBuilder b) throws Exception {
        return ((Paging<Datasource>) model(b, "pageInfo")).getList().stream().map(Datasource::getDatasourceCode).collect(Collectors.toList());
    }

    @Test
    public void editSaveListUsersCheckDelete() throws Exception {
        // With no id, the edit view gets no form.
        assertNull(model(req(M + "datasource_edit"), "form"));
        String adapters = answer("/eform/tree/nodes", "mapperid", "adapterTree", "sqlpackage", "ths.jdp.component.datasource.mapper.DatasourceMapper");
        assertTrue(adapters, adapters.contains("\"TREE_ID\":\"DB\",\"TREE_NAME\":\"数据库\""));
        List<DatasourceParam> params = (List<DatasourceParam>) model(req(M + "datasource_param", "adapterId", "DB"), "params");
        AdapterParam password = params.get(3).getAdapterParam();
        // For adapter DB with no datasourceId, index 3 is the password parameter: it is validated
        // as required and has no value yet.
        assertEquals("password:required:null", password.getParamCode() + ":" + password.getValidateEngine() + ":" + params.get(3).getParamValue());
        // A wrong password still saves, so saving does not test the connection; the update below
        // replaces it.
        assertEquals("success", save(D + "save", "", "ds-a", "wrong", null));
        assertEquals("success", save(M + "save", "", "ds-b", PW, null));
        String a = idOf("ds-a");
        // No loginUser is in the session here, and the stored creator is expected to be admin.
        assertEquals("admin", ((Datasource) model(req(D + "edit", "id", a), "form")).getCreateUser());
        // The pool object is kept so the update can be shown to swap it rather than change it in
        // place.
        Object first = pool("ds-a");
        params = (List<DatasourceParam>) model(req(D + "param", "adapterId", "DB", "datasourceId", a), "params");
        assertEquals("wrong", params.get(3).getParamValue());

        // an update changes the values and replaces the pool
        assertEquals("success", save(M + "save", a, "ds-a", PW, params.stream().map(DatasourceParam::getDatasourceParamId).collect(Collectors.toList())));
        assertEquals(PW, ((Datasource) model(req(M + "datasource_detail", "id", a), "form")).getDatasourceParams().get(3).getParamValue());
        assertNotSame(first, pool("ds-a"));
        assertEquals(PW, ((ComboPooledDataSource) pool("ds-a")).getPassword());

        // a super administrator sees all; another user those he created or was granted (each grant once)
        jdbc.update("UPDATE JDP_DATASOURCE SET CREATE_USER = 'ds-u' WHERE DATASOURCE_ID = ?", idOf("ds-b"));
        assertEquals(List.of("ds-a", "ds-b"), listed(req(D + "list", "orderBy", "DATASOURCE_CODE")));
        LoginUserModel user = new LoginUserModel("ds-u", "ds-u", "U");
        // The loginUser session attribute switches the list to what that user created or was
        // granted.
        assertEquals(List.of("ds-b"), listed(req(M + "datasource_list").sessionAttr("loginUser", user)));
        assertEquals("success", answer(D + "user/save", "datasourceId", a, "loginNames", "ds-u,ds-v", "userNames", "U,V"));
        assertEquals("success", answer(M + "user/save", "datasourceId", a, "loginNames", "ds-u,ds-w", "userNames", "U,W"));
        assertEquals(List.of("ds-a", "ds-b"), listed(req(D + "list", "orderBy", "DATASOURCE_CODE").sessionAttr("loginUser", user)));
        // The grants overlap on ds-u, yet the total is 3 (u, v, w), so the duplicate was stored
        // once; a page size of 2 still reports the full total.
        Paging<DatasourceUser> users = (Paging<DatasourceUser>) model(req(M + "user/list", "DATASOURCE_ID", a, "pageSize", "2"), "pageInfo");
        assertEquals(3, users.getTotal());
        assertEquals("ds-u:U", users.getList().get(0).getLoginName() + ":" + users.getList().get(0).getUserName());
        // Revoking ds-u's grant leaves only ds-b, which he created.
        assertEquals("success", answer(D + "user/delete", "id", users.getList().get(0).getDatasourceUserId()));
        assertEquals(List.of("ds-b"), listed(req(M + "datasource_list").sessionAttr("loginUser", user)));

        for (String code : new String[] {"dataSource", "ds-b", "ds-free"}) {
            // A live code (ds-b) and "dataSource" are both reported as taken; an unused code
            // passes.
            assertEquals(code.equals("ds-free") ? "success" : "error", answer(D + "checkCode", "datasourceCode", code));
        }
        // Ids are given as one comma-separated string. After the delete the list is empty, the
        // pool is gone and the code is free again.
        assertEquals("success", answer(M + "delete", "id", a + "," + idOf("ds-b")));
        assertEquals(List.of(), listed(req(D + "list")));
        assertNull(pool("ds-a"));
        assertEquals("success", answer(M + "checkCode", "datasourceCode", "ds-b"));
    }

    @Test
    public void testConnection() throws Exception {
        // Each case is driver class, password, expected code and expected message fragment. The
        // Oracle driver against a MySQL URL and an unknown class both fail.
        String[][] cases = {{"com.mysql.cj.jdbc.Driver", PW, "1", "成功"}, {"com.mysql.cj.jdbc.Driver", "wrong", "0", "Access denied"},
                {"oracle.jdbc.OracleDriver", PW, "0", "不匹配"}, {"no.such.Driver", PW, "0", "no.such.Driver"}};
        for (String[] c : cases) {
            String answer = answer(M + "testConnection", "adapterId", "DB", "driverClass", c[0], "jdbcUrl", url, "user", "jdp_ds", "password", c[1]);
            assertTrue(answer, answer.contains("\"code\":" + c[2]) && answer.contains(c[3]));
        }
        // An adapter id with no adapter behind it answers with code 0.
        String none = answer(D + "testConnection", "adapterId", "ds-none");
        assertTrue(none, none.contains("\"code\":0") && none.contains("适配器不存在"));
    }

    @Test
    public void poolsRouteStatementsAndMetadataLookUps() throws Exception {
        DatasourceService service = wac.getBean(DatasourceService.class);
        DatasourceManager manager = wac.getBean(DatasourceManager.class);
        // synUpdate reports -1 for an empty datasource and 1 for a new one. It reports 0 for the
        // same id with another password and for another id with an existing code.
        assertEquals(-1, service.synUpdate(new Datasource()).get("code"));
        assertEquals(1, service.synUpdate(ds("ds-m", "ds-m", PW)).get("code"));
        assertEquals(0, service.synUpdate(ds("ds-m", "ds-m", "other")).get("code"));
        assertEquals(0, service.synUpdate(ds("ds-m2", "ds-m", PW)).get("code"));
        // The pool is dropped and then rebuilt by init from the stored rows, and the calls below
        // reach ds-m through that rebuilt pool.
        manager.deleteDatasource("ds-m");
        manager.init();

        // The statement is routed by datasource code to the second database, so the unqualified
        // DS_ITEM resolves there and row 2 gives {NAME=two}.
        assertEquals("[{NAME=two}]", wac.getBean("eformService", EformService.class).getListFromSql("SELECT NAME FROM DS_ITEM WHERE ID = 2", "ds-m").toString());
        assertEquals(3, service.getDynamicPageInfo("ds-m", "DS_ITEM", db2).getTotal());
        // A null schema still counts the three rows, through the connection's own database.
        assertEquals(3, service.getDynamicPageInfo("ds-m", "DS_ITEM", null).getTotal());
        assertEquals("DS_ITEM", manager.getTables("ds-m", db2, new String[] {"TABLE"}).get(0).getTableName());
        // The primary-key flag is 1 for ID and 0 for NAME.
        assertEquals("ID:1,NAME:0", manager.getTableColumns("ds-m", db2, "DS_ITEM").stream()
                .map(c -> c.getColumnName() + ":" + c.getPrimaryKey()).collect(Collectors.joining(",")));
        // The list is sorted because index order is not fixed; the primary key is reported as
        // PK_DS_ITEM.
        assertEquals("[IX_DS_NAME:NAME, PK_DS_ITEM:ID]", manager.getIndexes("ds-m", db2, "DS_ITEM").stream()
                .map(i -> i.getIndexName() + ":" + i.getColumnName()).sorted().collect(Collectors.toList()).toString());
        // try-with-resources returns the borrowed connection to the pool.
        try (Connection conn = manager.getConnection("ds-m")) {
            // CREATE OR REPLACE lets these statements run again in the same database.
            conn.createStatement().execute("CREATE OR REPLACE FUNCTION DS_F() RETURNS INT RETURN 5");
            conn.createStatement().execute("CREATE OR REPLACE PROCEDURE DS_P() SELECT 1");
            assertEquals("mysql", manager.getDialet(conn));
            // Only the routine body, RETURN 5, is returned as the definition.
            assertEquals("RETURN 5", manager.getDefinitionSql(conn, db2, "DS_F", MetaTypeEnum.FUNCTION));
        }
        assertEquals("DS_F", manager.getFunctions("ds-m", db2).get(0).getFunctionName());
        assertEquals("DS_P", manager.getProcedures("ds-m", db2).get(0).getProcedureName());
        assertEquals("NAME:VARCHAR", DatasourceManager.getSqlColumns("SELECT NAME FROM DS_ITEM", "ds-m").stream()
                .map(c -> c.getColumnName() + ":" + c.getTypeName()).collect(Collectors.joining(",")));
        // The generic tree endpoint calls the named static method with datasourceId and lists the
        // schemas visible through ds-m.
        String tree = answer("/eform/tree/nodes", "dataClass", DatasourceManager.class.getName() + ".getTreeSchemas", "datasourceId", "ds-m");
        assertTrue(tree, tree.contains("\"TREE_ID\":\"" + db2 + "\""));

        // the other public calls: by user, with parameters, by list, batch inserts; synUpdate of an equal datasource
        jdbc.update("UPDATE JDP_DATASOURCE SET CREATE_USER = 'ds-c' WHERE DATASOURCE_ID = 'ds-m'");
        assertEquals(4, service.selectByIdAndLoginName("ds-m", "ds-c").getDatasourceParams().size());
        assertNull(service.selectByIdAndLoginName("ds-m", "ds-other"));
        assertEquals(List.of("password"), service.selectAllWithParams(new HashMap<>()).stream().filter(d -> "ds-m".equals(d.getDatasourceCode()))
                .map(d -> d.getDatasourceParams().get(3).getAdapterParam().getParamCode()).collect(Collectors.toList()));
        // Lookup is by code: ds-m exists and ds-n does not exist yet, which gives 1.
        assertEquals(1, service.selectByDasourceList(List.of(ds("x", "ds-m", ""), ds("y", "ds-n", ""))).size());
        assertEquals(1, service.batchInsert(List.of(ds("ds-n", "ds-n", PW))));
        assertEquals(1, service.synUpdate(ds("ds-m", "ds-m", PW)).get("code"));

        // synchronizing a deleted datasource again: its insert fails and rolls back the values it wrote
        service.deleteByIds(new String[] {"ds-m"});
        String values = "SELECT COUNT(*) FROM JDP_DATASOURCE_PARAM WHERE DATASOURCE_ID = 'ds-m'";
        // The count is taken before the failing call so the assertion can show that nothing was
        // left behind.
        Integer before = jdbc.queryForObject(values, Integer.class);
        assertEquals(-2, service.synUpdate(ds("ds-m", "ds-m", PW)).get("code"));
        assertEquals(before, jdbc.queryForObject(values, Integer.class));
    }
}
