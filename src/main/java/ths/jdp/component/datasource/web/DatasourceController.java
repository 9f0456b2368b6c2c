/*
 * Serves the data-source list, edit, detail and parameter pages and their AJAX endpoints, each
 * mapped under two URL prefixes. The list is narrowed to the current user's login name unless that
 * user is a super admin. save inserts when the record has no id, stamping creator fields, and
 * updates otherwise. testConnection looks up the adapter and hands it, with the submitted form
 * fields, to the datasource service. checkCode rejects a code that equals the default datasource
 * id or already exists. The write endpoints return the literal "success".
 */
package ths.jdp.component.datasource.web;

import java.util.Date;
import java.util.List;
import java.util.Map;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Controller;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.ResponseBody;
import org.springframework.web.servlet.ModelAndView;

import ths.jdp.component.datasource.model.Datasource;
import ths.jdp.component.datasource.service.DatasourceParamService;
import ths.jdp.component.datasource.service.DatasourceService;
import ths.jdp.component.datasource.service.settings.adapter.AdapterService;
import ths.jdp.core.dao.base.Paging;
import ths.jdp.core.datasource.DBContextHolder;
import ths.jdp.core.model.FormModel;
import ths.jdp.core.model.LoginUserModel;
import ths.jdp.core.web.LoginCache;
import ths.jdp.eform.service.settings.dictionary.DictionaryUtils;
import ths.jdp.util.Tool;

/**
 * 数据源配置
 */
@Controller
public class DatasourceController {

    @Autowired
    private DatasourceService datasourceService;

    @Autowired
    private DatasourceParamService datasourceParamService;

    @Autowired
    private AdapterService adapterService;

    @RequestMapping(value = {"/component/datasource/list", "/meta/collect/datasource/datasource_list"})
    public ModelAndView list(Paging<Datasource> pageInfo, FormModel form) {
        ModelAndView mav = new ModelAndView("component/datasource/datasource_list");
        // For a non-super-admin, a "loginName" filter is added to the form map before the page
        // query below, so the query uses it. A super admin gets no filter and no "loginUser" in
        // the model.
        if (!LoginCache.isSuperAdmin(LoginCache.getLoginUser().getLoginName())) {
            form.set("loginName", LoginCache.getLoginUser().getLoginName());
            mav.addObject("loginUser", LoginCache.getLoginUser());
        }
        mav.addObject("pageInfo", datasourceService.selectPage(pageInfo, form.getForm()));
        // Added after the filter was set, so for a non-super-admin the view's form map also holds
        // "loginName".
        mav.addObject("form", form.getForm());
        return mav;
    }

    @RequestMapping(value = {"/component/datasource/edit", "/meta/collect/datasource/datasource_edit"})
    public ModelAndView edit(String id, @RequestParam(required = false) String isDialog) {
        ModelAndView mav = new ModelAndView("component/datasource/datasource_edit");
        // With an empty id no "form" is added, so the edit view opens with no record loaded.
        if (!Tool.isNull(id)) {
            mav.addObject("form", datasourceService.selectById(id));
        }
        // The optional isDialog flag reaches the view unchanged, possibly null.
        mav.addObject("isDialog", isDialog);
        return mav;
    }

    @RequestMapping(value = {"/component/datasource/detail", "/meta/collect/datasource/datasource_detail"})
    public ModelAndView detail(@RequestParam String id) throws Exception {
        ModelAndView mav = new ModelAndView("component/datasource/datasource_detail");
        // The id is required: if it is absent, Spring rejects the request before this method runs.
        mav.addObject("form", datasourceService.selectById(id));
        return mav;
    }

    @RequestMapping(value = {"/component/datasource/param", "/meta/collect/datasource/datasource_param"})
    public ModelAndView param(@RequestParam String adapterId, String datasourceId) throws Exception {
        ModelAndView mav = new ModelAndView("component/datasource/datasource_param");
        // adapterId is required; datasourceId is optional and is passed on even when null.
        mav.addObject("params", datasourceParamService.selectByAdapterId(adapterId, datasourceId));
        // The dictionary lists are passed to the view alongside the parameters.
        Map<String, List<Map<String, String>>> dictionarys = DictionaryUtils.getDictionarys();
        mav.addObject("dictionarys", dictionarys);
        return mav;
    }

    @RequestMapping(value = {"/component/datasource/save", "/meta/collect/datasource/save"})
    @ResponseBody
    public String save(Datasource datasource) throws Exception {
        // An empty id means a new record. Creator login, name and date are set only on this
        // branch, so an update never sets them here.
        if (Tool.isNull(datasource.getDatasourceId())) {
            // 新增
            LoginUserModel user = LoginCache.getLoginUser();
            datasource.setCreateUser(user.getLoginName());
            datasource.setCreateUserName(user.getUserName());
            datasource.setCreateDate(new Date());
            datasourceService.insert(datasource);
        } else {
            datasourceService.update(datasource);
        }
        return "success";
    }

    @RequestMapping(value = {"/component/datasource/testConnection", "/meta/collect/datasource/testConnection"})
    @ResponseBody
    public Map<String, Object> testConnection(@RequestParam String adapterId, FormModel form) throws Exception {
        // The adapter record is fetched first and passed with the raw form map. The returned map
        // is serialized as the response body.
        return datasourceService.testConnection(adapterService.selectById(adapterId), form.getForm());
    }

    @RequestMapping(value = {"/component/datasource/delete", "/meta/collect/datasource/delete"})
    @ResponseBody
    public String delete(@RequestParam String id) throws Exception {
        if (!Tool.isNull(id)) {
            // Takes comma-separated ids, e.g. "a,b" gives ["a","b"]. An empty id skips the call
            // but still returns "success".
            datasourceService.deleteByIds(id.split(","));
        }
        return "success";
    }

    @RequestMapping(value = {"/component/datasource/checkCode", "/meta/collect/datasource/checkCode"})
    @ResponseBody
    public String checkCode(@RequestParam String datasourceCode) throws Exception {
        if (!Tool.isNull(datasourceCode)) {
            // A code equal to the default datasource id counts as taken even with no stored row.
            // An empty code skips both checks and returns "success".
            if (DBContextHolder.getDataSourceDefaultId().equals(datasourceCode)
                    || datasourceService.selectByCode(datasourceCode) != null) {
                return "error";
            }
        }
        return "success";
    }

}
