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

    private final File badTable = new File(Path.REPORTTABLE_PATH + "i12_bad.xml");
    private final File goodTable = new File(Path.REPORTTABLE_PATH + "i12_good.xml");
    private final File dictionaries = new File(Path.CONF_PATH + "report" + File.separator + "dictionary.xml");
    private byte[] shipped;

    @Before
    public void setUp() throws Exception {
        cleanUp();
        tree("i12a", "I12_ITEM", "JDP.EFORM");
        tree("i12b", "I12_MIX", "JDP.EFORM");
        tree("i12c", "I12_OTHER", "OTHER");
        tree("i12d", "I12_EMPTY", "JDP.EFORM");
        item("i12a1", "i12a", "1", "one");
        item("i12a2", "i12a", "2", "two");
        item("i12b1", "i12b", "X", "ex");
        item("i12c1", "i12c", "Y", "why");
        jdbc.update("INSERT INTO JDP_EFORM_DICCUSTOM (DICTIONARY_TREE_ID, DIC_SQL, DIC_DATASOURCE) VALUES ('i12b', ?, 'dataSource')",
                "SELECT DICTIONARY_CODE AS CODE, DICTIONARY_NAME AS NAME FROM JDP_EFORM_DICTIONARY WHERE DICTIONARY_TREE_ID = 'i12a'");
        jdbc.update("INSERT INTO JDP_EFORM_DICCUSTOM (DICTIONARY_TREE_ID, DIC_SQL, DIC_DATASOURCE) VALUES ('i12d', ?, 'dataSource')",
                "SELECT DICTIONARY_CODE AS CODE, DICTIONARY_NAME AS NAME FROM JDP_EFORM_DICTIONARY WHERE 1 = 0");
        Files.write(badTable.toPath(), "<table code=".getBytes(StandardCharsets.UTF_8));
        Files.write(goodTable.toPath(), "<table code=\"I12_T\" name=\"t\" schema=\"s\"/>".getBytes(StandardCharsets.UTF_8));
        shipped = Files.readAllBytes(dictionaries.toPath());
        Files.write(dictionaries.toPath(), ("<dictionaries><dictionary code=\"YESNO\" name=\"是否\" type=\"ITEM\"><item code=\"1\" name=\"是\"/>"
                + "<item code=\"0\" name=\"否\"/></dictionary><dictionary code=\"DICTREE\" name=\"字典分类\" type=\"SQL\" datasource=\"dataSource\">"
                + "<sql>SELECT TREE_CODE AS CODE, TREE_NAME AS NAME FROM JDP_EFORM_DICTIONARYTREE</sql></dictionary></dictionaries>").getBytes(StandardCharsets.UTF_8));
        cacheManager.getCache("JDP.CACHE").clear();
        new EformReportListener().contextInitialized(new ServletContextEvent(new MockServletContext()));
    }

    @After
    public void cleanUp() throws Exception {
        if (shipped != null) {
            Files.write(dictionaries.toPath(), shipped);
        }
        jdbc.update("DELETE FROM JDP_EFORM_DICCUSTOM WHERE DICTIONARY_TREE_ID LIKE 'i12%'");
        jdbc.update("DELETE FROM JDP_EFORM_DICTIONARY WHERE DICTIONARY_ID LIKE 'i12%'");
        jdbc.update("DELETE FROM JDP_EFORM_DICTIONARYTREE WHERE TREE_ID LIKE 'i12%'");
        badTable.delete();
        goodTable.delete();
        cacheManager.getCache("JDP.CACHE").clear();
    }

    @Test
    public void loadsTablesReportAndFormDictionaries() {
        // the shipped table description, and the good one beside a file that does not parse
        assertEquals("字典分类", MetadataContext.getTable("jdp", "JDP_EFORM_DICTIONARYTREE").getName());
        assertEquals("t", MetadataContext.getTable("s", "I12_T").getName());

        // report dictionaries of the dictionary file: items, and an SQL one filled from its query
        assertEquals("{1=是, 0=否}", DictionaryContext.getDictionary("YESNO").getItems().toString());
        assertEquals("I12_MIX", DictionaryContext.getDictionary("DICTREE").getItems().get("I12_MIX"));

        // form dictionaries of JDP.EFORM: items, and items with SQL rows under one code
        assertEquals("{1=one, 2=two}", DictionaryContext.getDictionary("I12_ITEM").getItems().toString());
        assertEquals("I12_MIX", DictionaryContext.getDictionary("I12_MIX").getName());
        assertEquals("{X=ex, 1=one, 2=two}", DictionaryContext.getDictionary("I12_MIX").getItems().toString());
        // another application's tree, and an SQL dictionary with no rows, are left out
        assertNull(DictionaryContext.getDictionary("I12_OTHER"));
        assertNull(DictionaryContext.getDictionary("I12_EMPTY"));
    }

    @Test
    public void itemLookupsAfterStartAreAsStored() {
        assertEquals(1, DictionaryUtils.getDictionarysByCode("I12_MIX").size());
        assertEquals("ex", DictionaryUtils.getValueByKey("I12_MIX", "X"));
        assertEquals("", DictionaryUtils.getValueByKey("I12_MIX", "1"));
        assertNull(DictionaryUtils.getDictionarysByCode("I12_EMPTY"));
    }

    private void tree(String id, String code, String app) {
        jdbc.update("INSERT INTO JDP_EFORM_DICTIONARYTREE (TREE_ID, TREE_PID, TREE_CODE, TREE_NAME, TREE_SORT, JDP_APP_CODE) VALUES (?, '0', ?, ?, 0, ?)",
                id, code, code, app);
    }

    private void item(String id, String treeId, String code, String name) {
        jdbc.update("INSERT INTO JDP_EFORM_DICTIONARY (DICTIONARY_ID, DICTIONARY_TREE_ID, DICTIONARY_CODE, DICTIONARY_NAME) VALUES (?, ?, ?, ?)",
                id, treeId, code, name);
    }
}
