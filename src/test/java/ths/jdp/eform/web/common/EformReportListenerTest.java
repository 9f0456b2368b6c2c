/*
 * Prepares dictionary trees, items and custom SQL rows in the database, writes one unparsable and
 * one valid report table XML file, and replaces the shipped dictionary.xml. It then clears
 * JDP.CACHE and runs EformReportListener's start-up before each test. The tests read what the
 * start-up loaded through MetadataContext, DictionaryContext and DictionaryUtils. cleanUp runs at
 * the start of setUp and again after each test: it writes dictionary.xml back, deletes the rows
 * whose ids start with 'rep', removes both XML files and clears the cache.
 */
package ths.jdp.eform.web.common;

import static org.junit.Assert.*;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Map;

import javax.servlet.ServletContextEvent;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.cache.CacheManager;
import org.springframework.mock.web.MockServletContext;

import ths.jdp.ContextTestBase;
import ths.jdp.custom.util.res.Path;
import ths.jdp.eform.service.settings.dictionary.DictionaryUtils;
import ths.jdp.report.dictionary.bean.DictionaryContext;
import ths.jdp.report.table.bean.MetadataContext;

/** EformReportListener at start: table descriptions, report dictionaries and the JDP.EFORM form dictionaries. */
public class EformReportListenerTest extends ContextTestBase {

    @Autowired
    private CacheManager cacheManager;

    private final File badTable = new File(Path.REPORTTABLE_PATH + "rep_bad.xml");
    private final File goodTable = new File(Path.REPORTTABLE_PATH + "rep_good.xml");
    private final File dictionaries = new File(Path.CONF_PATH + "report" + File.separator + "dictionary.xml");
    /**
     * Original dictionary.xml bytes; null before the first setUp reads them, so cleanUp then skips
     * the restore.
     */
    private byte[] shipped;

    @Before
    public void setUp() throws Exception {
        // Clears leftovers of an aborted run first, so the inserts below do not hit existing keys.
        cleanUp();
        // repa holds plain items; repb has an item plus custom SQL that reads repa's items; repc
        // belongs to another application; repd's SQL returns no rows.
        tree("repa", "REP_ITEM", "JDP.EFORM");
        tree("repb", "REP_MIX", "JDP.EFORM");
        tree("repc", "REP_OTHER", "OTHER");
        tree("repd", "REP_EMPTY", "JDP.EFORM");
        item("repa1", "repa", "1", "one");
        item("repa2", "repa", "2", "two");
        item("repb1", "repb", "X", "ex");
        item("repc1", "repc", "Y", "why");
        jdbc.update("INSERT INTO JDP_EFORM_DICCUSTOM (DICTIONARY_TREE_ID, DIC_SQL, DIC_DATASOURCE) VALUES ('repb', ?, 'dataSource')",
                "SELECT DICTIONARY_CODE AS CODE, DICTIONARY_NAME AS NAME FROM JDP_EFORM_DICTIONARY WHERE DICTIONARY_TREE_ID = 'repa'");
        jdbc.update("INSERT INTO JDP_EFORM_DICCUSTOM (DICTIONARY_TREE_ID, DIC_SQL, DIC_DATASOURCE) VALUES ('repd', ?, 'dataSource')",
                "SELECT DICTIONARY_CODE AS CODE, DICTIONARY_NAME AS NAME FROM JDP_EFORM_DICTIONARY WHERE 1 = 0");
        // A truncated element next to a valid one; the valid table must still load.
        Files.write(badTable.toPath(), "<table code=".getBytes(StandardCharsets.UTF_8));
        Files.write(goodTable.toPath(), "<table code=\"REP_T\" name=\"t\" schema=\"s\"/>".getBytes(StandardCharsets.UTF_8));
        // Read before overwriting, so cleanUp can write the shipped content back.
        shipped = Files.readAllBytes(dictionaries.toPath());
        Files.write(dictionaries.toPath(), ("<dictionaries><dictionary code=\"YESNO\" name=\"是否\" type=\"ITEM\"><item code=\"1\" name=\"是\"/>"
                + "<item code=\"0\" name=\"否\"/></dictionary><dictionary code=\"DICTREE\" name=\"字典分类\" type=\"SQL\" datasource=\"dataSource\">"
                + "<sql>SELECT TREE_CODE AS CODE, TREE_NAME AS NAME FROM JDP_EFORM_DICTIONARYTREE</sql></dictionary></dictionaries>").getBytes(StandardCharsets.UTF_8));
        // Cleared so the values the tests read come from this start-up.
        cacheManager.getCache("JDP.CACHE").clear();
        new EformReportListener().contextInitialized(new ServletContextEvent(new MockServletContext()));
    }

    @After
    public void cleanUp() throws Exception {
        if (shipped != null) {
            Files.write(dictionaries.toPath(), shipped);
        }
        jdbc.update("DELETE FROM JDP_EFORM_DICCUSTOM WHERE DICTIONARY_TREE_ID LIKE 'rep%'");
        jdbc.update("DELETE FROM JDP_EFORM_DICTIONARY WHERE DICTIONARY_ID LIKE 'rep%'");
        jdbc.update("DELETE FROM JDP_EFORM_DICTIONARYTREE WHERE TREE_ID LIKE 'rep%'");
        badTable.delete();
        goodTable.delete();
        cacheManager.getCache("JDP.CACHE").clear();
    }

    @Test
    public void loadsTablesReportAndFormDictionaries() {
        // the shipped table description, and the good one beside a file that does not parse
        assertEquals("字典分类", MetadataContext.getTable("jdp", "JDP_EFORM_DICTIONARYTREE").getName());
        assertEquals("t", MetadataContext.getTable("s", "REP_T").getName());

        // report dictionaries of the dictionary file: items, and an SQL one filled from its query
        assertEquals("{1=是, 0=否}", DictionaryContext.getDictionary("YESNO").getItems().toString());
        // The SQL dictionary maps each TREE_CODE to its TREE_NAME; the two are equal for these
        // trees.
        assertEquals("REP_MIX", DictionaryContext.getDictionary("DICTREE").getItems().get("REP_MIX"));

        // form dictionaries of JDP.EFORM: items, and items with SQL rows under one code
        assertEquals("{1=one, 2=two}", DictionaryContext.getDictionary("REP_ITEM").getItems().toString());
        assertEquals("REP_MIX", DictionaryContext.getDictionary("REP_MIX").getName());
        // X comes from the stored item, and 1 and 2 come from the SQL rows, which hold repa's
        // items.
        assertEquals("{X=ex, 1=one, 2=two}", DictionaryContext.getDictionary("REP_MIX").getItems().toString());
        // another application's tree, and an SQL dictionary with no rows, are left out
        assertNull(DictionaryContext.getDictionary("REP_OTHER"));
        assertNull(DictionaryContext.getDictionary("REP_EMPTY"));
    }

    @Test
    public void itemLookupsAfterStartAreAsStored() {
        // After start-up, the form lookup returns only the stored item of REP_MIX. A code that
        // exists only in the SQL rows, such as "1", gives "", and REP_EMPTY gives null.
        assertEquals(1, DictionaryUtils.getDictionarysByCode("REP_MIX").size());
        assertEquals("ex", DictionaryUtils.getValueByKey("REP_MIX", "X"));
        assertEquals("", DictionaryUtils.getValueByKey("REP_MIX", "1"));
        assertNull(DictionaryUtils.getDictionarysByCode("REP_EMPTY"));
    }

    /**
     * Parent '0', and the code doubles as the name; JDP_APP_CODE decides whether start-up loads
     * the tree.
     */
    private void tree(String id, String code, String app) {
        jdbc.update("INSERT INTO JDP_EFORM_DICTIONARYTREE (TREE_ID, TREE_PID, TREE_CODE, TREE_NAME, TREE_SORT, JDP_APP_CODE) VALUES (?, '0', ?, ?, 0, ?)",
                id, code, code, app);
    }

    private void item(String id, String treeId, String code, String name) {
        jdbc.update("INSERT INTO JDP_EFORM_DICTIONARY (DICTIONARY_ID, DICTIONARY_TREE_ID, DICTIONARY_CODE, DICTIONARY_NAME) VALUES (?, ?, ?, ?)",
                id, treeId, code, name);
    }
}
