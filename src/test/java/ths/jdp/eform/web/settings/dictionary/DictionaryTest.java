/*
 * Covers the dictionary tree screens, the dictionary services, the static look-up helpers and the
 * JSP tags, using rows whose ids start with "dic". Before each test those rows and the JDP.CACHE
 * cache are cleared, so no look-up carries over from another test. Rows come from direct SQL in
 * node, from form-style request parameters in save, or from EformTableModel objects built by model
 * and passed to the services. The tests expect a look-up made after a service save or delete to
 * reflect that change.
 */
package ths.jdp.eform.web.settings.dictionary;

import static org.junit.Assert.*;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.*;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.*;

import java.io.File;
import java.util.*;

import javax.servlet.jsp.tagext.SimpleTagSupport;
import javax.xml.parsers.DocumentBuilderFactory;

import org.junit.Before;
import org.junit.Test;
import org.springframework.beans.BeanWrapperImpl;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.cache.CacheManager;
import org.springframework.jdbc.BadSqlGrammarException;
import org.springframework.mock.web.*;
import org.springframework.test.web.servlet.request.MockHttpServletRequestBuilder;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

import ths.jdp.ContextTestBase;
import ths.jdp.component.tags.*;
import ths.jdp.core.dao.base.Paging;
import ths.jdp.eform.model.EformColumnsModel;
import ths.jdp.eform.model.EformTableModel;
import ths.jdp.eform.service.settings.dictionary.*;
import ths.jdp.eform.web.common.EformCommonService;

public class DictionaryTest extends ContextTestBase {

    /**
     * Prefix of the form parameters for the tree table; a key column becomes T + "key[COL]" and a
     * data column T + "column[COL]".
     */
    private static final String T = "table[JDP_EFORM_DICTIONARYTREE].";

    @Autowired
    private DictionaryService dictionaryService;
    @Autowired
    private DictionarytreeService dictionarytreeService;
    @Autowired
    private EformCommonService eformCommonService;

    @Before
    public void clean() {
        jdbc.update("DELETE FROM JDP_EFORM_DICTIONARYTREE WHERE TREE_ID LIKE 'dic%'");
        jdbc.update("DELETE FROM JDP_EFORM_DICTIONARY WHERE DICTIONARY_TREE_ID LIKE 'dic%'");
        jdbc.update("DELETE FROM JDP_EFORM_DICCUSTOM WHERE DICTIONARY_TREE_ID LIKE 'dic%'");
        // Look-ups may be cached here, so clearing it keeps one test's results out of the next.
        wac.getBean(CacheManager.class).getCache("JDP.CACHE").clear();
    }

    private void node(String id, String pid, String code, String name) {
        // Inserts straight into the table, bypassing the services and their cache handling.
        jdbc.update("INSERT INTO JDP_EFORM_DICTIONARYTREE (TREE_ID, TREE_PID, TREE_CODE, TREE_NAME) VALUES (?,?,?,?)", id, pid, code, name);
    }

    /**
     * The first pair is the key column and value, and the rest are column pairs. For example,
     * model("T", "ID", "x", "NAME", "n") gives key ID=x and column NAME=n.
     */
    private static EformTableModel model(String table, String... keyAndColumns) {
        EformColumnsModel row = new EformColumnsModel();
        row.getKey().put(keyAndColumns[0], keyAndColumns[1]);
        for (int i = 2; i < keyAndColumns.length; i += 2) {
            row.getColumn().put(keyAndColumns[i], keyAndColumns[i + 1]);
        }
        EformTableModel model = new EformTableModel();
        model.getTable().put(table, row);
        return model;
    }

    private String text(MockHttpServletRequestBuilder request) throws Exception {
        MockHttpServletResponse response = mvc.perform(request).andReturn().getResponse();
        // Set before reading so the Chinese messages in the body decode as UTF-8.
        response.setCharacterEncoding("UTF-8");
        return response.getContentAsString();
    }

    private String save(String id, String... columns) throws Exception {
        // The id always goes in as the key, and columns hold name/value pairs, e.g. "TREE_NAME",
        // "a".
        MockHttpServletRequestBuilder post = post("/eform/dictree/save").param(T + "key[TREE_ID]", id);
        for (int i = 0; i < columns.length; i += 2) {
            post.param(T + "column[" + columns[i] + "]", columns[i + 1]);
        }
        return text(post);
    }

    @SuppressWarnings("unchecked")
    private List<Object> listIds(MockHttpServletRequestBuilder request) throws Exception {
        // Fails unless the list view is rendered, then collects TREE_ID from the page in the
        // model.
        Map<String, Object> model = mvc.perform(request).andExpect(view().name("eform/settings/dictionary/dic_tree_list")).andReturn().getModelAndView().getModel();
        List<Object> ids = new ArrayList<Object>();
        for (Map<String, Object> row : ((Paging<Map<String, Object>>) model.get("pageInfo")).getList()) {
            ids.add(row.get("TREE_ID"));
        }
        return ids;
    }

    @Test
    @SuppressWarnings("unchecked")
    public void treeScreensInitListEditSaveAndDelete() throws Exception {
        // Empties the whole table so initDicRoot has to create the root. It answers "1" the first
        // time and "0" once the root exists.
        jdbc.update("DELETE FROM JDP_EFORM_DICTIONARYTREE");
        assertEquals("1", text(get("/eform/dictree/initDicRoot")));
        assertEquals("0", text(get("/eform/dictree/initDicRoot")));
        assertTrue(text(get("/eform/dictree/tree")).contains("\"TREE_ID\":\"0\""));

        assertEquals("success", save("dica", "TREE_PID", "0", "TREE_CODE", "DIC_A", "TREE_NAME", "a", "TREE_SORT", "2"));
        assertEquals("success", save("dicb", "TREE_PID", "0", "TREE_CODE", "DIC_B", "TREE_NAME", "b", "TREE_SORT", "1"));
        // Saving an existing id updates only the given column. The row also gets admin as creator
        // and modifier and a creation date.
        assertEquals("success", save("dica", "TREE_NAME", "a2"));
        Map<String, Object> a = jdbc.queryForMap("SELECT * FROM JDP_EFORM_DICTIONARYTREE WHERE TREE_ID = 'dica'");
        assertEquals(Arrays.asList("a2", "admin", "admin", true), Arrays.asList(a.get("TREE_NAME"), a.get("CREATE_USER"), a.get("MODIFY_USER"), a.get("CREATE_DATE") != null));

        // An orderBy carrying extra SQL still yields the list, ordered dicb then dica like their
        // TREE_SORT values 1 and 2.
        assertEquals(Arrays.asList("dicb", "dica"), listIds(get("/eform/dictree/list?treeid=0&orderBy=1;DROP TABLE X")));
        // Ordered by TREE_CODE desc, the rows run DIC_B then DIC_A, so page 2 of size 1 holds only
        // dica.
        assertEquals(Arrays.asList("dica"), listIds(get("/eform/dictree/list?treeid=0&orderBy=TREE_CODE desc&pageSize=1&pageNum=2")));

        Map<String, Object> edit = mvc.perform(get("/eform/dictree/edit").param("dic_tree_pid", "0").param(T + "key[TREE_ID]", "dica"))
                .andExpect(view().name("eform/settings/dictionary/dic_tree_edit")).andReturn().getModelAndView().getModel();
        assertEquals("a2", ((Map<String, EformColumnsModel>) edit.get("table")).get("JDP_EFORM_DICTIONARYTREE").getColumn().get("TREE_NAME"));

        node("dicc", "dicb", "DIC_C", "c");
        jdbc.update("INSERT INTO JDP_EFORM_DICTIONARY VALUES ('dici', 'dica', '1', 'x')");
        // dicb has the child dicc, so the whole request is refused. The final count of 2 shows
        // dicc was not deleted by it.
        assertEquals("所选择分类【b】下包含下级分类，无法删除！", text(get("/eform/dictree/delete?id=dicc,dicb")));
        // dica has the dictionary item dici, so it cannot be deleted either.
        assertEquals("所选择分类【a2】下包含有字典项，无法删除！", text(get("/eform/dictree/delete?id=dica")));
        assertEquals("success", text(get("/eform/dictree/delete?id=dicc")));
        assertEquals(Integer.valueOf(2), jdbc.queryForObject("SELECT COUNT(1) FROM JDP_EFORM_DICTIONARYTREE WHERE TREE_ID LIKE 'dic%'", Integer.class));
    }

    @Test
    public void apiLookupsAndTagsFollowTheSavedDictionaries() throws Exception {
        node("dicp", "0", "DIC_P", "p");
        node("dics", "dicp", "DIC_SEX", "sex");
        // dics holds codes 1 and 12. dicq gets a SQL dictionary whose {pid} is filled from the
        // request parameter or the variables map.
        node("dicq", "dicp", "DIC_SQL", "sql");
        dictionaryService.save(model("JDP_EFORM_DICTIONARY", "DICTIONARY_ID", "dicd1", "DICTIONARY_TREE_ID", "dics", "DICTIONARY_CODE", "1", "DICTIONARY_NAME", "M"));
        dictionaryService.save(model("JDP_EFORM_DICTIONARY", "DICTIONARY_ID", "dicd12", "DICTIONARY_TREE_ID", "dics", "DICTIONARY_CODE", "12", "DICTIONARY_NAME", "U"));
        dictionaryService.customSave(model("JDP_EFORM_DICCUSTOM", "DICTIONARY_TREE_ID", "dicq",
                "DIC_SQL", "SELECT TREE_ID, TREE_NAME FROM JDP_EFORM_DICTIONARYTREE WHERE TREE_PID = {pid}", "DIC_DATASOURCE", "dataSource"));

        String items = text(get("/eform/api/dic/item/list?treeCode=DIC_SEX"));
        // The API returns lower-case keys; for the SQL dictionary, TREE_ID maps to the code and
        // TREE_NAME to the name.
        assertTrue(items, items.contains("\"dictionary_name\":\"M\"") && items.contains("\"dictionary_code\":\"12\""));
        String rows = text(get("/eform/api/dic/item/list?treeCode=DIC_SQL&pid=dicp"));
        assertTrue(rows, rows.contains("\"dictionary_code\":\"dics\"") && rows.contains("\"dictionary_name\":\"sql\""));
        assertEquals("", text(get("/eform/api/dic/item/list?treeCode=DIC_NONE")));

        // Codes "1,12" map to the names joined with a comma, "M,U". An unknown tree code gives
        // null.
        assertEquals("M,U", DictionaryUtils.getDictionaryNameByCode("DIC_SEX", "1,12", null));
        assertNull(DictionaryUtils.getValueByKey("DIC_NONE", "12"));
        assertEquals(2, DictionaryUtils.getDictionaryTreeByParentCode("DIC_P").size());
        Map<String, Object> vars = new HashMap<String, Object>();
        vars.put("pid", "dicp");
        // Unknown codes are left out of the map, not added as empty lists.
        Map<String, List<Map<String, String>>> form = eformCommonService.getFormDictionarys("DIC_SEX,DIC_SQL,DIC_NONE", vars);
        assertEquals(2, form.get("DIC_SEX").size());
        assertEquals(2, form.get("DIC_SQL").size());
        assertFalse(form.containsKey("DIC_NONE"));

        // INSERT IGNORE keeps a region row left by an earlier run from failing the insert.
        jdbc.update("INSERT IGNORE INTO JDP_EFORM_REGION VALUES ('dicr', NULL, 'Region 3')");
        // optionValue 2 is not among "1,12", so the tag writes nothing.
        assertEquals("", render(new CheckedTag(), "value", "1,12", "optionValue", "2"));
        // Only 12 is a known code of the two values, so only U is written.
        assertEquals("U", render(new DictionaryTag(), "treeCode", "DIC_SEX", "value", "2,12"));
        // type 2 matches the value against the dictionary id (dicd1) instead of the code.
        assertEquals("M", render(new DictionaryTag(), "treeCode", "DIC_SEX", "value", "dicd1", "type", "2"));
        assertEquals("", render(new DictionaryTag(), "treeCode", "DIC_NONE", "value", "1"));
        assertEquals("sex", render(new DictionaryTreeTag(), "value", "DIC_SEX", "type", "2"));
        // 864000000 ms is 10 days after the epoch, so any time zone still gives 1970-01.
        assertEquals("1970-01", render(new MillisDateTag(), "value", "864000000", "pattern", "yyyy-MM"));
        assertEquals("Region 3", render(new RegionTag(), "value", "dicr"));
        assertEquals("", render(new RegionTag(), "value", "dicnone"));

        // changes through the services are seen by the next look-up
        dictionaryService.delete("dicd12");
        // An unknown code in a known tree gives "", unlike the null for an unknown tree.
        assertEquals("", DictionaryUtils.getValueByKey("DIC_SEX", "12"));
        // Renames the tree code of dics; its items must then be found under DIC_GENDER.
        dictionarytreeService.save(model("JDP_EFORM_DICTIONARYTREE", "TREE_ID", "dics", "TREE_CODE", "DIC_GENDER"));
        assertEquals("M", DictionaryUtils.getValueByKey("DIC_GENDER", "1"));
        assertEquals("DIC_GENDER", DictionaryTreeUtil.getDictionaryTreeByTreeId("dics").get("TREE_CODE"));
        dictionaryService.customDelete("dicq");
        assertNull(DictionaryUtils.getSqlDictionarysByCode("DIC_SQL"));
    }

    @Test
    public void aFailingSqlDictionaryIsAnErrorEachTime() throws Exception {
        node("dicf", "0", "DIC_FAIL", "fail");
        dictionaryService.customSave(model("JDP_EFORM_DICCUSTOM", "DICTIONARY_TREE_ID", "dicf", "DIC_SQL", "SELECT CODE, NAME FROM DIC_NO_TABLE", "DIC_DATASOURCE", "dataSource"));
        // Calls twice so the second call must also throw, not return a remembered empty result.
        for (int i = 0; i < 2; i++) {
            try {
                DictionaryUtils.getDictionaryByTreeCode("DIC_FAIL", new HashMap<String, Object>());
                fail();
            } catch (BadSqlGrammarException expected) {
            }
        }
    }

    private static String render(SimpleTagSupport tag, String... properties) throws Exception {
        for (int i = 0; i < properties.length; i += 2) {
            // BeanWrapperImpl converts each string to the property's type, e.g. "864000000" for a
            // numeric value.
            new BeanWrapperImpl(tag).setPropertyValue(properties[i], properties[i + 1]);
        }
        MockHttpServletResponse response = new MockHttpServletResponse();
        response.setCharacterEncoding("UTF-8");
        // The page context writes to the UTF-8 response, whose body is returned as the tag's
        // output.
        tag.setJspContext(new MockPageContext(new MockServletContext(), null, response));
        tag.doTag();
        return response.getContentAsString();
    }

    @Test
    public void tldDeclaresTheTwelveTagsWithTheirSetters() throws Exception {
        NodeList tags = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(new File("src/main/webapp/WEB-INF/eform.tld")).getElementsByTagName("tag");
        // Each of the 12 tags must name a loadable class, and every attribute it declares must be
        // a writable property of that class.
        assertEquals(12, tags.getLength());
        for (int i = 0; i < tags.getLength(); i++) {
            Element tag = (Element) tags.item(i);
            BeanWrapperImpl bean = new BeanWrapperImpl(Class.forName(tag.getElementsByTagName("tag-class").item(0).getTextContent()));
            NodeList attributes = tag.getElementsByTagName("attribute");
            for (int j = 0; j < attributes.getLength(); j++) {
                assertTrue(bean.isWritableProperty(((Element) attributes.item(j)).getElementsByTagName("name").item(0).getTextContent()));
            }
        }
    }
}
