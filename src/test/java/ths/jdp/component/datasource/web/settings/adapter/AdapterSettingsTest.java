/*
 * Integration tests cover the adapter settings pages and the adapter parameter settings pages,
 * each reachable under two URL prefixes. Before each test, clean removes adapters and parameters
 * carrying the "adapter-" prefix; the fixtures insert rows by JDBC, and each request is a POST
 * that must return 200. The first test covers filtering, paging, ordering, state names, editing,
 * saving and soft deletion of adapters. The second covers listing and editing parameters, building
 * the validation rule string from the saved limits, checking code uniqueness within one adapter,
 * and deleting parameters.
 */
package ths.jdp.component.datasource.web.settings.adapter;

import static org.junit.Assert.*;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.*;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.*;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.springframework.web.servlet.ModelAndView;

import ths.jdp.ContextTestBase;
import ths.jdp.component.datasource.model.settings.adapter.Adapter;
import ths.jdp.component.datasource.model.settings.adapter.AdapterParam;
import ths.jdp.core.dao.base.Paging;

public class AdapterSettingsTest extends ContextTestBase {

    private static final String A = "/component/datasource/settings/adapter/";

    @Before
    public void clean() {
        // Adapters match by name because saved adapters get generated ids; parameters match by
        // adapter id or by code, so either prefix removes them.
        jdbc.update("DELETE FROM JDP_DATASOURCE_ADAPTER WHERE ADAPTER_NAME LIKE 'adapter-%'");
        jdbc.update("DELETE FROM JDP_DATASOURCE_ADAPTER_PARAM WHERE ADAPTER_ID LIKE 'adapter-%' OR PARAM_CODE LIKE 'adapter-%'");
    }

    private void adapter(String id, int order, String state) {
        // The id doubles as the name, so the ADAPTER_NAME filter "adapter-" finds these fixtures.
        jdbc.update("INSERT INTO JDP_DATASOURCE_ADAPTER (ADAPTER_ID, ADAPTER_NAME, ADAPTER_ORDER_BY, ADAPTER_STATE_ID) VALUES (?,?,?,?)",
                id, id, order, state);
    }

    private void param(String id, String adapterId, String code, int order) {
        jdbc.update("INSERT INTO JDP_DATASOURCE_ADAPTER_PARAM (ADAPTER_PARAM_ID, ADAPTER_ID, PARAM_CODE, PARAM_ORDER_BY) VALUES (?,?,?,?)",
                id, adapterId, code, order);
    }

    private ModelAndView get(String url, String... params) throws Exception {
        // The request is a POST despite the helper's name; anything but 200 fails the test.
        return mvc.perform(post(url).params(form(params))).andExpect(status().isOk()).andReturn().getModelAndView();
    }

    private String answer(String url, String... params) throws Exception {
        return mvc.perform(post(url).params(form(params))).andExpect(status().isOk()).andReturn().getResponse().getContentAsString();
    }

    /**
     * Parameters are read in pairs, and a repeated key adds a second value instead of replacing
     * the first.
     */
    private static org.springframework.util.MultiValueMap<String, String> form(String... params) {
        org.springframework.util.LinkedMultiValueMap<String, String> map = new org.springframework.util.LinkedMultiValueMap<>();
        for (int i = 0; i < params.length; i += 2) {
            map.add(params[i], params[i + 1]);
        }
        return map;
    }

    @SuppressWarnings("unchecked")
    private static <T> Paging<T> page(ModelAndView mav) {
        // This is an unchecked cast; the caller chooses T, as the parameter list test does.
        return (Paging<T>) mav.getModel().get("pageInfo");
    }

    private static List<String> names(Paging<Adapter> page) {
        List<String> names = new ArrayList<>();
        page.getList().forEach(a -> names.add(a.getAdapterName()));
        return names;
    }

    @Test
    public void adapterListEditSaveDelete() throws Exception {
        // Inserted out of order: the list sorts by order, so a page of 2 holds a(1) and b(2) with
        // a total of 3, and a's state 0 shows the disabled label.
        adapter("adapter-b", 2, "1");
        adapter("adapter-a", 1, "0");
        adapter("adapter-c", 3, "1");
        ModelAndView mav = get(A + "list", "ADAPTER_NAME", "adapter-", "pageSize", "2");
        assertEquals("component/datasource/settings/adapter/adapter_list", mav.getViewName());
        Paging<Adapter> page = page(mav);
        assertEquals(3, page.getTotal());
        assertEquals(List.of("adapter-a", "adapter-b"), names(page));
        assertEquals("停用", page.getList().get(0).getAdapterStateName());
        // The state filter 1 keeps b and c.
        assertEquals(List.of("adapter-b", "adapter-c"), names(page(get("/meta/settings/adapter/adapter_list", "ADAPTER_NAME", "adapter-", "ADAPTER_STATE_ID", "1"))));
        // With a descending order and a page size of 1, only c (order 3) remains.
        assertEquals(List.of("adapter-c"), names(page(get(A + "list", "ADAPTER_NAME", "adapter-", "orderBy", "ADAPTER_ORDER_BY desc", "pageSize", "1"))));

        mav = get(A + "edit");
        assertEquals("component/datasource/settings/adapter/adapter_edit", mav.getViewName());
        // Without an id, the edit view carries no form.
        assertNull(mav.getModel().get("form"));
        Adapter edited = (Adapter) get("/meta/settings/adapter/adapter_edit", "id", "adapter-b").getModel().get("form");
        assertEquals("adapter-b", edited.getAdapterName());
        assertEquals(Integer.valueOf(2), edited.getAdapterOrderBy());

        // save without id inserts with a new id; with id updates; both paths
        assertEquals("success", answer(A + "save", "adapterName", "adapter-new", "adapterClass", "x.Y.m", "adapterOrderBy", "", "adapterStateId", "1"));
        String id = jdbc.queryForObject("SELECT ADAPTER_ID FROM JDP_DATASOURCE_ADAPTER WHERE ADAPTER_NAME = 'adapter-new'", String.class);
        assertEquals(32, id.length());
        // The update writes the fields as sent: adapterClass was x.Y.m and is null afterwards
        // because this form omits it.
        assertEquals("success", answer("/meta/settings/adapter/save", "adapterId", id, "adapterName", "adapter-new", "adapterDescription", "d", "adapterOrderBy", "9"));
        Map<String, Object> row = jdbc.queryForMap("SELECT * FROM JDP_DATASOURCE_ADAPTER WHERE ADAPTER_ID = ?", id);
        assertEquals("d", row.get("ADAPTER_DESCRIPTION"));
        assertEquals(9, row.get("ADAPTER_ORDER_BY"));
        assertNull(row.get("ADAPTER_CLASS"));

        // delete marks them deleted: kept in the table, gone from the list
        assertEquals("success", answer(A + "delete", "id", "adapter-a," + id));
        assertEquals("success", answer("/meta/settings/adapter/delete", "id", "adapter-c"));
        assertEquals(List.of("adapter-b"), names(page(get(A + "list", "ADAPTER_NAME", "adapter-"))));
        // The count of 4 (a, b, c and the new adapter) shows that delete only marks rows.
        assertEquals(Integer.valueOf(4), jdbc.queryForObject("SELECT COUNT(*) FROM JDP_DATASOURCE_ADAPTER WHERE ADAPTER_NAME LIKE 'adapter-%'", Integer.class));
    }

    @Test
    public void paramListEditSaveDeleteCheckCode() throws Exception {
        adapter("adapter-p", 1, "1");
        // Inserted in reverse order; the list sorts them by PARAM_ORDER_BY into first, second.
        param("adapter-p2", "adapter-p", "second", 2);
        param("adapter-p1", "adapter-p", "first", 1);
        ModelAndView mav = get("/meta/settings/adapter/adapterparam_list", "ADAPTER_ID", "adapter-p");
        assertEquals("adapter-p", ((Adapter) mav.getModel().get("adapter")).getAdapterName());
        List<String> codes = new ArrayList<>();
        this.<AdapterParam>page(mav).getList().forEach(p -> codes.add(p.getParamCode()));
        assertEquals(List.of("first", "second"), codes);

        // Given only adapterId, the edit view carries that id, no form, and the dictionary entries
        // for its selects.
        mav = get(A + "param/edit", "adapterId", "adapter-p");
        assertEquals("component/datasource/settings/adapter/adapterparam_edit", mav.getViewName());
        assertEquals("adapter-p", mav.getModel().get("adapterId"));
        assertNull(mav.getModel().get("form"));
        assertNotNull(mav.getModel().get("dictionarys"));
        assertEquals("second", ((AdapterParam) get("/meta/settings/adapter/adapterparam_edit", "id", "adapter-p2").getModel().get("form")).getParamCode());

        // The rule string for INT, required, max 10 and length 5 with a blank min is
        // "required,custom[integer],max[10.0],maxSize[5]": the blank min is skipped and the max is
        // written as a decimal.
        assertEquals("success", answer(A + "param/save", "adapterId", "adapter-p", "paramCode", "adapter-port", "paramDataType", "INT",
                "paramRequired", "1", "paramMaxValue", "10", "paramMinValue", "", "paramMaxLength", "5"));
        AdapterParam saved = (AdapterParam) get(A + "param/edit", "id",
                jdbc.queryForObject("SELECT ADAPTER_PARAM_ID FROM JDP_DATASOURCE_ADAPTER_PARAM WHERE PARAM_CODE = 'adapter-port'", String.class)).getModel().get("form");
        assertEquals("required,custom[integer],max[10.0],maxSize[5]", saved.getValidateEngine());
        assertEquals("是", saved.getParamRequiredSelect());
        // Not required, NUMBER, min 1.5 and no max or length give only "custom[number],min[1.5]".
        assertEquals("success", answer("/meta/settings/adapter/param/save", "adapterParamId", saved.getAdapterParamId(), "adapterId", "adapter-p",
                "paramCode", "adapter-port", "paramDataType", "NUMBER", "paramRequired", "0", "paramMinValue", "1.5"));
        assertEquals("custom[number],min[1.5]", ((AdapterParam) get(A + "param/edit", "id", saved.getAdapterParamId()).getModel().get("form")).getValidateEngine());

        // a code is taken only within its own adapter
        assertEquals("error", answer(A + "param/checkCode", "paramCode", "first", "adapterId", "adapter-p"));
        // jdbcUrl is taken under adapter DB but free under adapter-p.
        assertEquals("error", answer("/meta/settings/adapter/param/checkCode", "paramCode", "jdbcUrl", "adapterId", "DB"));
        assertEquals("success", answer(A + "param/checkCode", "paramCode", "jdbcUrl", "adapterId", "adapter-p"));
        assertEquals("success", answer(A + "param/checkCode", "paramCode", "third", "adapterId", "adapter-p"));

        // Ids are given comma-separated, and an unknown id still answers success; afterwards only
        // "second" is left and "first" is free again.
        assertEquals("success", answer(A + "param/delete", "id", "adapter-p1," + saved.getAdapterParamId()));
        assertEquals("success", answer("/meta/settings/adapter/param/delete", "id", "adapter-none"));
        assertEquals(List.of("second"), jdbc.queryForList("SELECT PARAM_CODE FROM JDP_DATASOURCE_ADAPTER_PARAM WHERE ADAPTER_ID = 'adapter-p'", String.class));
        assertEquals("success", answer(A + "param/checkCode", "paramCode", "first", "adapterId", "adapter-p"));
    }
}
