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
        jdbc.update("DELETE FROM JDP_EFORM_CATEGORY_TENANT WHERE TENANT_CODE LIKE 't7%'"
                + " OR CATEGORY_ID IN (SELECT CATEGORY_ID FROM JDP_EFORM_CATEGORY WHERE CATEGORY_NAME LIKE 'T7%')");
        jdbc.update("DELETE FROM JDP_EFORM_CATEGORY WHERE CATEGORY_NAME LIKE 'T7%'");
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
        send("batchinsertcategory", "[{\"categoryId\":\"T7a\",\"categoryName\":\"T7 a\",\"categoryPath\":\"/T7a\"},"
                + "{\"categoryId\":\"T7b\",\"categoryName\":\"T7 b\",\"parentId\":\"T7a\",\"categoryPath\":\"/T7a/T7b\"}]");
        assertEquals("/T7a/T7b", path("T7b"));
        assertEquals("T7 a", name("T7a"));

        send("batchaddorupdatecategory", "[{\"categoryId\":\"T7b\",\"categoryName\":\"T7 b2\",\"parentId\":\"T7a\",\"categoryPath\":\"/T7a/T7b\"},"
                + "{\"categoryId\":\"T7c\",\"categoryName\":\"T7 c\",\"categoryPath\":\"/T7c\"}]");
        assertEquals("T7 b2", name("T7b"));
        assertEquals("/T7c", path("T7c"));
        assertEquals(3, jdbc.queryForObject("SELECT COUNT(*) FROM JDP_EFORM_CATEGORY WHERE CATEGORY_NAME LIKE 'T7%'", Integer.class).intValue());
    }

    @Test
    public void addsUpdatesMovesAndGets() throws Exception {
        // insert without id: a new id, the path ends in it, tenants from the comma lists
        send("addorupdatecategory", "{\"categoryName\":\"T7 new\",\"categoryPath\":\"/\",\"tenantsCode\":\"t7x,t7y\",\"tenantsName\":\"X,Y\"}");
        String id = jdbc.queryForObject("SELECT CATEGORY_ID FROM JDP_EFORM_CATEGORY WHERE CATEGORY_NAME = 'T7 new'", String.class);
        assertEquals(32, id.length());
        assertEquals("/" + id, path(id));
        String json = mvc.perform(get("/eform/api/category/get").param("categoryId", id))
                .andExpect(status().isOk()).andReturn().getResponse().getContentAsString();
        Category got = JsonUtil.toObject(json, Category.class);
        assertEquals("T7 new", got.getCategoryName());
        assertEquals("t7x,t7y", got.getTenantsCode());
        assertEquals("X,Y", got.getTenantsName());
        mvc.perform(get("/eform/api/category/get").param("categoryId", "T7none"))
                .andExpect(status().isOk()).andExpect(content().string(""));

        // a tree: T7p/T7q/T7r, and T7s beside it
        send("addorupdatecategory", "{\"categoryId\":\"T7p\",\"categoryName\":\"T7 p\",\"categoryPath\":\"/\"}");
        send("addorupdatecategory", "{\"categoryId\":\"T7q\",\"categoryName\":\"T7 q\",\"parentId\":\"T7p\",\"categoryPath\":\"/T7p/\",\"tenantsCode\":\"t7x\",\"tenantsName\":\"X\"}");
        send("addorupdatecategory", "{\"categoryId\":\"T7r\",\"categoryName\":\"T7 r\",\"parentId\":\"T7q\",\"categoryPath\":\"/T7p/T7q/\"}");
        send("addorupdatecategory", "{\"categoryId\":\"T7s\",\"categoryName\":\"T7 s\",\"categoryPath\":\"/\"}");
        send("addorupdatecategory", "{\"categoryId\":\"T7q2\",\"categoryName\":\"T7 q2b\",\"parentId\":\"T7p\",\"categoryPath\":\"/T7p/\"}");
        assertEquals("/T7p/T7q/T7r", path("T7r"));

        // update: tenants replaced; the move under T7s carries T7r along
        send("addorupdatecategory", "{\"categoryId\":\"T7q\",\"categoryName\":\"T7 q2\",\"parentId\":\"T7s\",\"categoryPath\":\"/T7p/\",\"tenantsCode\":\"t7z\",\"tenantsName\":\"Z\"}");
        assertEquals("T7 q2", name("T7q"));
        assertEquals("/T7s/T7q", path("T7q"));
        assertEquals("/T7s/T7q/T7r", path("T7r"));
        assertEquals("/T7p/T7q2", path("T7q2"));
        assertEquals("T7s", categoryService.select("T7q").getParentId());
        assertEquals("t7z", categoryService.select("T7q").getTenantsCode());
        assertEquals(1, tenantService.selectByCategoryId("T7q").size());
    }

    @Test
    public void serviceCallsOfOtherModules() throws Exception {
        send("addorupdatecategory", "{\"categoryId\":\"T7p\",\"categoryName\":\"T7 p\",\"categoryPath\":\"/\",\"tenantsCode\":\"t7x\",\"tenantsName\":\"X\"}");
        send("addorupdatecategory", "{\"categoryId\":\"T7q\",\"categoryName\":\"T7 q\",\"parentId\":\"T7p\",\"categoryPath\":\"/T7p/\",\"tenantsCode\":\"t7x,t7y\",\"tenantsName\":\"X,Y\"}");
        send("addorupdatecategory", "{\"categoryId\":\"T7r\",\"categoryName\":\"T7 r\",\"categoryPath\":\"/\"}");

        Map<String, Object> query = new HashMap<String, Object>();
        query.put("categoryName", "T7 ");
        Paging<Category> paging = new Paging<Category>();
        paging.setPageSize(2);
        paging = categoryService.list(paging, query);
        assertEquals(3, paging.getTotal());
        assertEquals("t7x", paging.getList().get(0).getTenantsCode());
        assertEquals("X,Y", paging.getList().get(1).getTenantsName());

        Map<String, Object> byId = new HashMap<String, Object>();
        byId.put("CATEGORY_ID", "T7p");
        assertEquals(2, categoryService.selectUnderPath(byId).size());
        assertEquals("T7q", categoryService.checkDelete(byId).get(0).getCategoryId());
        assertTrue(categoryService.tree(byId).stream().anyMatch(m -> "T7q".equals(m.get("TREE_ID")) && "T7p".equals(m.get("TREE_PID"))));
        assertEquals(1, categoryService.checkNameUnique("T7 q", "T7p").size());
        assertEquals(1, categoryService.checkNameUnique("T7 r", null).size());
        assertEquals(0, categoryService.checkNameUnique("T7 q", null).size());
        assertEquals(2, categoryService.selectByCategoryIdList(Arrays.asList("T7p", "T7r", "T7none")).size());
        assertEquals(2, tenantService.selectByTenantCode("t7x").size());
        assertTrue(tenantService.selectAll(new HashMap<String, Object>()).size() >= 3);

        categoryService.delete("T7p,T7q");
        assertNull(categoryService.select("T7q"));
        assertEquals(0, tenantService.selectByTenantCode("t7x").size());
        assertEquals(1, categoryService.deleteByCategoryIdList(Arrays.asList("T7r", "T7none")));
        List<Category> left = categoryService.selectByCategoryIdList(Arrays.asList("T7p", "T7q", "T7r"));
        assertTrue(left.isEmpty());
    }
}
