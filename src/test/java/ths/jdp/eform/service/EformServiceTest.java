/*
 * Exercises EformService against two scratch tables, T_FORM_HEAD and T_FORM_ROW. tables() creates
 * and empties them before each test, so every count asserted starts from zero. The tests cover
 * single-table record methods keyed by a list of column names, form models turned into an SQL list
 * and then run as one batch, the rewriting of doubles into plain digit strings, and a query on a
 * named data source after the holder was cleared.
 */
package ths.jdp.eform.service;

import static org.junit.Assert.*;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.jdbc.BadSqlGrammarException;

import ths.jdp.ContextTestBase;
import ths.jdp.core.dao.base.Paging;
import ths.jdp.core.datasource.DBContextHolder;
import ths.jdp.eform.model.EformColumnsModel;
import ths.jdp.eform.model.EformRowModel;
import ths.jdp.eform.model.EformTableModel;

public class EformServiceTest extends ContextTestBase {

    @Autowired
    private EformService eformService;

    /**
     * CREATE TABLE IF NOT EXISTS makes the tables only on the first run against a database, while
     * the two DELETEs run every time, so rows left by an earlier test never reach the counts
     * below.
     */
    @Before
    public void tables() {
        jdbc.execute("CREATE TABLE IF NOT EXISTS T_FORM_HEAD (ID VARCHAR(32) PRIMARY KEY, NAME VARCHAR(64), AMOUNT DOUBLE, CREATED DATETIME)");
        jdbc.execute("CREATE TABLE IF NOT EXISTS T_FORM_ROW (ID VARCHAR(32) PRIMARY KEY, HEAD_ID VARCHAR(32), SORT INT, NAME VARCHAR(64))");
        jdbc.execute("DELETE FROM T_FORM_HEAD");
        jdbc.execute("DELETE FROM T_FORM_ROW");
    }

    /**
     * Pairs up alternating arguments, so row("ID", "1", "NAME", "b") gives {ID=1, NAME=b}; it
     * needs an even count and a String at each even position.
     */
    private static Map<String, Object> row(Object... kv) {
        Map<String, Object> map = new HashMap<String, Object>();
        for (int i = 0; i < kv.length; i += 2) {
            map.put((String) kv[i], kv[i + 1]);
        }
        return map;
    }

    @Test
    public void savesReadsAndDeletesTableRecords() throws Exception {
        // keys names the primary-key column that decides whether a save inserts or updates.
        List<String> keys = Arrays.asList("ID");
        eformService.saveTableRecord("T_FORM_HEAD", keys, row("ID", "1", "NAME", "O'Brien", "AMOUNT", "2.5"));
        eformService.saveTableRecord("T_FORM_HEAD", keys, row("ID", "2", "NAME", "b"));
        // A second save for ID "1" updates that row, so the table still holds two rows. AMOUNT is
        // absent from this map yet still reads back as "2.5" below, so columns missing from the
        // map keep their old values.
        eformService.saveTableRecord("T_FORM_HEAD", keys, row("ID", "1", "NAME", "O'Neil"));

        assertEquals("O'Neil", eformService.getMapFromTable("T_FORM_HEAD", row("ID", "1")).get("NAME"));
        // The DOUBLE column is compared as the String "2.5".
        assertEquals("2.5", eformService.getMapFromTable("T_FORM_HEAD", keys, row("ID", "1")).get("AMOUNT"));
        // The order list holds SQL fragments; NAME DESC puts "O'Neil" before "b".
        List<Map<String, Object>> all = eformService.getListFromTable("T_FORM_HEAD", new HashMap<String, Object>(), Arrays.asList("NAME DESC"));
        assertEquals("O'Neil", all.get(0).get("NAME"));
        assertEquals(2, eformService.getCountFromTable("T_FORM_HEAD", new HashMap<String, Object>()));

        // With page size 1, the first page holds only the row with ID "1", while getTotal still
        // counts both rows.
        Paging<Map<String, Object>> page = new Paging<Map<String, Object>>();
        page.setPageSize(1);
        page = eformService.getPageFromTable(page, "T_FORM_HEAD", keys, new HashMap<String, Object>(), keys);
        assertEquals(2, page.getTotal());
        assertEquals(1, page.getList().size());
        assertEquals("1", page.getList().get(0).get("ID"));
        // The same Paging now asks for page 2 of size 1, so the raw SQL sorted by ID yields the
        // row "2".
        page.setPageNum(2);
        assertEquals("2", eformService.getPageFromSql(page, "SELECT * FROM T_FORM_HEAD ORDER BY ID").getList().get(0).get("ID"));

        // Column values are copied onto the matching properties of Head, so NAME fills name.
        Head head = eformService.getBeanFromTable("T_FORM_HEAD", row("ID", "2"), Head.class);
        assertEquals("b", head.getName());

        eformService.deleteTableRecord("T_FORM_HEAD", keys, row("ID", "2"));
        assertEquals(1, eformService.getCountFromTable("T_FORM_HEAD", new HashMap<String, Object>()));
        eformService.saveTableRecord("T_FORM_HEAD", keys, row("ID", "3", "NAME", "c"));
        // The ID values are passed as one comma-separated string, so "1,3" removes both remaining
        // rows.
        eformService.deleteTableRecords("T_FORM_HEAD", "ID", "1,3");
        assertEquals(0, eformService.getCountFromTable("T_FORM_HEAD", new HashMap<String, Object>()));
    }

    /**
     * Builds a form with one head record keyed by headId, whose CREATED text is paired with a DATE
     * pattern in dateFormat, and one child row per entry of rowIds. Each child row gets SORT set
     * to its index and NAME set to name plus that index, and every child's HEAD_ID is "h1"
     * whatever headId is.
     */
    private static EformTableModel model(String headId, String name, String... rowIds) {
        EformTableModel model = new EformTableModel();
        EformColumnsModel head = new EformColumnsModel();
        head.getKey().put("ID", headId);
        head.getColumn().put("NAME", name);
        head.getColumn().put("CREATED", "2026-01-02 03:04:05");
        head.getDateFormat().put("CREATED", "DATE:yyyy-MM-dd HH:mm:ss");
        model.getTable().put("T_FORM_HEAD", head);
        EformRowModel rows = new EformRowModel();
        for (int i = 0; i < rowIds.length; i++) {
            EformColumnsModel r = new EformColumnsModel();
            r.getKey().put("ID", rowIds[i]);
            r.getColumn().put("HEAD_ID", "h1");
            r.getColumn().put("SORT", String.valueOf(i));
            r.getColumn().put("NAME", name + i);
            rows.getRow().add(r);
        }
        model.getMultirowtable().put("T_FORM_ROW", rows);
        return model;
    }

    @Test
    public void savesFormModelsByTheirKeys() throws Exception {
        // The rows "r1", "r2" and "" yield only two records, so a child with an empty key writes
        // nothing. Reading CREATED as a Timestamp shows the text was stored as a datetime;
        // Timestamp.toString adds the ".0".
        eformService.batchSqlUpdate(eformService.getSqlListFromEformTableModel(model("h1", "first", "r1", "r2", "")));
        assertEquals(2, eformService.getCountFromTable("T_FORM_ROW", new HashMap<String, Object>()));
        assertEquals("2026-01-02 03:04:05.0", String.valueOf(jdbc.queryForObject("SELECT CREATED FROM T_FORM_HEAD", java.sql.Timestamp.class)));

        // update by key, delete the row whose key is wrapped in $hidden
        eformService.batchSqlUpdate(eformService.getSqlListFromEformTableModel(model("h1", "it's", "r1", "$hiddenr2$hidden")));
        // r1 is updated and r2 is deleted, leaving one child row; the head is updated in place, so
        // it stays one row.
        assertEquals(1, eformService.getCountFromTable("T_FORM_ROW", new HashMap<String, Object>()));
        assertEquals(1, eformService.getCountFromTable("T_FORM_HEAD", new HashMap<String, Object>()));

        // Only keys are filled in here and the service supplies the columns. The HEAD_ID key
        // selects the child rows and SORT orders them, so row 0 is r1 with NAME "it's0".
        EformTableModel read = new EformTableModel();
        EformColumnsModel head = new EformColumnsModel();
        head.getKey().put("ID", "h1");
        read.getTable().put("T_FORM_HEAD", head);
        EformRowModel rows = new EformRowModel();
        rows.getKey().put("HEAD_ID", "h1");
        rows.getOrderby().add("SORT");
        read.getMultirowtable().put("T_FORM_ROW", rows);
        read = eformService.getEformTableModel(read);
        assertEquals("it's", read.getTable().get("T_FORM_HEAD").getColumn().get("NAME"));
        assertEquals("it's0", read.getMultirowtable().get("T_FORM_ROW").getRow().get(0).getColumn().get("NAME"));
    }

    /**
     * No table named T_FORM_NONE exists, so building the SQL list on the default data source runs
     * a query against it, and that query fails with a grammar error.
     */
    @Test(expected = BadSqlGrammarException.class)
    public void saveSqlOnANamedDatasourceFailsWithItsCountQuery() {
        EformTableModel model = model("h1", "x");
        model.getTable().put("T_FORM_NONE", model.getTable().get("T_FORM_HEAD"));
        eformService.getSqlListFromEformTableModel(model, DBContextHolder.getDataSourceDefaultId());
    }

    @Test
    public void writesScientificDoublesAsPlainDigits() {
        // Double values become plain digit strings: 1.0E10 gives "10000000000" and 2.50 gives
        // "2.5". Non-numeric values are left as they are.
        Map<String, Object> map = row("A", 1.0E10, "B", 2.50d, "C", "x");
        eformService.enumToString(map);
        assertEquals("10000000000", map.get("A"));
        assertEquals("2.5", map.get("B"));
        assertEquals("x", map.get("C"));
    }

    @Test
    public void switchesDatasourceAndFallsBackToDefault() {
        // With the holder cleared, naming the default id runs the query on the test database, and
        // the holder is left set to that id afterwards.
        DBContextHolder.setDataSource(null);
        List<Map<String, Object>> result = eformService.getListFromSql("SELECT DATABASE() AS DB", DBContextHolder.getDataSourceDefaultId());
        assertTrue(String.valueOf(result.get(0).get("DB")).startsWith("jdp_test"));
        assertEquals(DBContextHolder.getDataSourceDefaultId(), DBContextHolder.getDataSource());
    }

    /**
     * Target bean for getBeanFromTable; only ID and NAME have properties here.
     */
    public static class Head {
        private String id;
        private String name;
        public String getId() { return id; }
        public void setId(String id) { this.id = id; }
        public String getName() { return name; }
        public void setName(String name) { this.name = name; }
    }
}
