/*
 * Integration tests cover the category API, which reads JSON from the categoryJson form parameter,
 * and call CategoryService and TenantService directly. Before each test, clean removes categories
 * whose names start with "CAT" and tenant links whose codes start with "cat" or belong to those
 * categories. send requires the body "success", while path and name read one column by id and
 * throw when the row is absent. The tests cover batch insert and batch add-or-update, single adds
 * and updates with id generation and path building, moves that carry descendants, tenant lists,
 * and service reads and deletes.
 */
package ths.jdp.eform.api;

import static org.junit.Assert.*;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.get;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.post;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.*;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.springframework.beans.factory.annotation.Autowired;

import ths.jdp.ContextTestBase;
import ths.jdp.core.dao.base.Paging;
import ths.jdp.eform.model.settings.category.Category;
import ths.jdp.eform.service.settings.category.CategoryService;
import ths.jdp.eform.service.settings.category.TenantService;
import ths.jdp.util.JsonUtil;

public class CategoryApiTest extends ContextTestBase {

    @Autowired
    private CategoryService categoryService;

    @Autowired
    private TenantService tenantService;

    @Before
    public void clean() {
        // Tenant links are deleted first because the subquery finds the category ids only while
        // those rows exist.
        jdbc.update("DELETE FROM JDP_EFORM_CATEGORY_TENANT WHERE TENANT_CODE LIKE 'cat%'"
                + " OR CATEGORY_ID IN (SELECT CATEGORY_ID FROM JDP_EFORM_CATEGORY WHERE CATEGORY_NAME LIKE 'CAT%')");
        jdbc.update("DELETE FROM JDP_EFORM_CATEGORY WHERE CATEGORY_NAME LIKE 'CAT%'");
    }

    private void send(String route, String json) throws Exception {
        mvc.perform(post("/eform/api/category/" + route).param("categoryJson", json))
                .andExpect(status().isOk()).andExpect(content().string("success"));
    }

    private String path(String id) {
        return jdbc.queryForObject("SELECT CATEGORY_PATH FROM JDP_EFORM_CATEGORY WHERE CATEGORY_ID = ?", String.class, id);
    }

    private String name(String id) {
        return jdbc.queryForObject("SELECT CATEGORY_NAME FROM JDP_EFORM_CATEGORY WHERE CATEGORY_ID = ?", String.class, id);
    }

    @Test
    public void batchInsertsAndBatchAddsOrUpdates() throws Exception {
        // Batch insert stores the paths exactly as given.
        send("batchinsertcategory", "[{\"categoryId\":\"CATa\",\"categoryName\":\"CAT a\",\"categoryPath\":\"/CATa\"},"
                + "{\"categoryId\":\"CATb\",\"categoryName\":\"CAT b\",\"parentId\":\"CATa\",\"categoryPath\":\"/CATa/CATb\"}]");
        assertEquals("/CATa/CATb", path("CATb"));
        assertEquals("CAT a", name("CATa"));

        // CATb is updated in place and CATc is inserted; the count of 3 shows that no duplicate
        // was made.
        send("batchaddorupdatecategory", "[{\"categoryId\":\"CATb\",\"categoryName\":\"CAT b2\",\"parentId\":\"CATa\",\"categoryPath\":\"/CATa/CATb\"},"
                + "{\"categoryId\":\"CATc\",\"categoryName\":\"CAT c\",\"categoryPath\":\"/CATc\"}]");
        assertEquals("CAT b2", name("CATb"));
        assertEquals("/CATc", path("CATc"));
        assertEquals(3, jdbc.queryForObject("SELECT COUNT(*) FROM JDP_EFORM_CATEGORY WHERE CATEGORY_NAME LIKE 'CAT%'", Integer.class).intValue());
    }

    @Test
    public void addsUpdatesMovesAndGets() throws Exception {
        // insert without id: a new id, the path ends in it, tenants from the comma lists
        send("addorupdatecategory", "{\"categoryName\":\"CAT new\",\"categoryPath\":\"/\",\"tenantsCode\":\"catx,caty\",\"tenantsName\":\"X,Y\"}");
        String id = jdbc.queryForObject("SELECT CATEGORY_ID FROM JDP_EFORM_CATEGORY WHERE CATEGORY_NAME = 'CAT new'", String.class);
        assertEquals(32, id.length());
        assertEquals("/" + id, path(id));
        // The get endpoint joins the tenants back into comma lists and answers an unknown id with
        // an empty body.
        String json = mvc.perform(get("/eform/api/category/get").param("categoryId", id))
                .andExpect(status().isOk()).andReturn().getResponse().getContentAsString();
        Category got = JsonUtil.toObject(json, Category.class);
        assertEquals("CAT new", got.getCategoryName());
        assertEquals("catx,caty", got.getTenantsCode());
        assertEquals("X,Y", got.getTenantsName());
        mvc.perform(get("/eform/api/category/get").param("categoryId", "CATnone"))
                .andExpect(status().isOk()).andExpect(content().string(""));

        // a tree: CATp/CATq/CATr, and CATs beside it
        send("addorupdatecategory", "{\"categoryId\":\"CATp\",\"categoryName\":\"CAT p\",\"categoryPath\":\"/\"}");
        // Each given path ends with a slash, and the stored path drops it: "/CATp/CATq/" plus CATr
        // becomes /CATp/CATq/CATr.
        send("addorupdatecategory", "{\"categoryId\":\"CATq\",\"categoryName\":\"CAT q\",\"parentId\":\"CATp\",\"categoryPath\":\"/CATp/\",\"tenantsCode\":\"catx\",\"tenantsName\":\"X\"}");
        send("addorupdatecategory", "{\"categoryId\":\"CATr\",\"categoryName\":\"CAT r\",\"parentId\":\"CATq\",\"categoryPath\":\"/CATp/CATq/\"}");
        send("addorupdatecategory", "{\"categoryId\":\"CATs\",\"categoryName\":\"CAT s\",\"categoryPath\":\"/\"}");
        // The id CATq2 begins with "CATq", so its path staying /CATp/CATq2 after the move shows
        // that only CATq's own subtree is rewritten.
        send("addorupdatecategory", "{\"categoryId\":\"CATq2\",\"categoryName\":\"CAT q2b\",\"parentId\":\"CATp\",\"categoryPath\":\"/CATp/\"}");
        assertEquals("/CATp/CATq/CATr", path("CATr"));

        // update: tenants replaced; the move under CATs carries CATr along
        send("addorupdatecategory", "{\"categoryId\":\"CATq\",\"categoryName\":\"CAT q2\",\"parentId\":\"CATs\",\"categoryPath\":\"/CATp/\",\"tenantsCode\":\"catz\",\"tenantsName\":\"Z\"}");
        assertEquals("CAT q2", name("CATq"));
        assertEquals("/CATs/CATq", path("CATq"));
        assertEquals("/CATs/CATq/CATr", path("CATr"));
        assertEquals("/CATp/CATq2", path("CATq2"));
        assertEquals("CATs", categoryService.select("CATq").getParentId());
        assertEquals("catz", categoryService.select("CATq").getTenantsCode());
        assertEquals(1, tenantService.selectByCategoryId("CATq").size());
    }

    @Test
    public void serviceCallsOfOtherModules() throws Exception {
        send("addorupdatecategory", "{\"categoryId\":\"CATp\",\"categoryName\":\"CAT p\",\"categoryPath\":\"/\",\"tenantsCode\":\"catx\",\"tenantsName\":\"X\"}");
        send("addorupdatecategory", "{\"categoryId\":\"CATq\",\"categoryName\":\"CAT q\",\"parentId\":\"CATp\",\"categoryPath\":\"/CATp/\",\"tenantsCode\":\"catx,caty\",\"tenantsName\":\"X,Y\"}");
        send("addorupdatecategory", "{\"categoryId\":\"CATr\",\"categoryName\":\"CAT r\",\"categoryPath\":\"/\"}");

        Map<String, Object> query = new HashMap<String, Object>();
        query.put("categoryName", "CAT ");
        Paging<Category> paging = new Paging<Category>();
        paging.setPageSize(2);
        // The filter "CAT " matches all three; with a page size of 2, the rows are expected as
        // CATp (catx) and then CATq (X,Y).
        paging = categoryService.list(paging, query);
        assertEquals(3, paging.getTotal());
        assertEquals("catx", paging.getList().get(0).getTenantsCode());
        assertEquals("X,Y", paging.getList().get(1).getTenantsName());

        Map<String, Object> byId = new HashMap<String, Object>();
        byId.put("CATEGORY_ID", "CATp");
        // Only CATp and CATq lie in CATp's subtree, which gives 2.
        assertEquals(2, categoryService.selectUnderPath(byId).size());
        assertEquals("CATq", categoryService.checkDelete(byId).get(0).getCategoryId());
        assertTrue(categoryService.tree(byId).stream().anyMatch(m -> "CATq".equals(m.get("TREE_ID")) && "CATp".equals(m.get("TREE_PID"))));
        // Name checks are scoped by parent: "CAT q" is found under CATp, "CAT r" is found at the
        // root with a null parent, and "CAT q" is not found at the root.
        assertEquals(1, categoryService.checkNameUnique("CAT q", "CATp").size());
        assertEquals(1, categoryService.checkNameUnique("CAT r", null).size());
        assertEquals(0, categoryService.checkNameUnique("CAT q", null).size());
        // The unknown id is skipped, so 2 are returned.
        assertEquals(2, categoryService.selectByCategoryIdList(Arrays.asList("CATp", "CATr", "CATnone")).size());
        assertEquals(2, tenantService.selectByTenantCode("catx").size());
        assertTrue(tenantService.selectAll(new HashMap<String, Object>()).size() >= 3);

        // Deleting by a comma list also removes the tenant links, which leaves catx with none.
        categoryService.delete("CATp,CATq");
        assertNull(categoryService.select("CATq"));
        assertEquals(0, tenantService.selectByTenantCode("catx").size());
        // The return is the number of rows deleted, so the unknown id is not counted.
        assertEquals(1, categoryService.deleteByCategoryIdList(Arrays.asList("CATr", "CATnone")));
        List<Category> left = categoryService.selectByCategoryIdList(Arrays.asList("CATp", "CATq", "CATr"));
        assertTrue(left.isEmpty());
    }
}
