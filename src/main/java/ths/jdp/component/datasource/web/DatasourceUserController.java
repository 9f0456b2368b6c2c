/*
 * Lists, adds and removes links between a data source and users. The list page shows links
 * filtered by the submitted form, plus the data source named by the form's DATASOURCE_ID. save
 * splits comma-separated login names and user names into two arrays for the service, and delete
 * splits comma-separated ids. Both writes return "success".
 */
package ths.jdp.component.datasource.web;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Controller;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.ResponseBody;
import org.springframework.web.servlet.ModelAndView;

import ths.jdp.component.datasource.model.DatasourceUser;
import ths.jdp.component.datasource.service.DatasourceService;
import ths.jdp.component.datasource.service.DatasourceUserService;
import ths.jdp.core.dao.base.Paging;
import ths.jdp.core.model.FormModel;
import ths.jdp.util.Tool;

/**
 * 数据源与用户关系
 */
@Controller
public class DatasourceUserController {

    @Autowired
    private DatasourceUserService datasourceUserService;

    @Autowired
    private DatasourceService datasourceService;

    @RequestMapping(value = {"/component/datasource/user/list", "/meta/collect/datasource/user/list"})
    public ModelAndView list(Paging<DatasourceUser> pageInfo, FormModel form) {
        ModelAndView mav = new ModelAndView("component/datasource/datasource_user_list");
        mav.addObject("pageInfo", datasourceUserService.selectList(pageInfo, form.getForm()));
        mav.addObject("form", form.getForm());
        // The parent data source is looked up from the same form map that filtered the list.
        mav.addObject("datasource", datasourceService.selectById(form.getString("DATASOURCE_ID")));
        return mav;
    }

    @RequestMapping(value = {"/component/datasource/user/save", "/meta/collect/datasource/user/save"})
    @ResponseBody
    public String save(String datasourceId, String loginNames, String userNames) throws Exception {
        if (!Tool.isNull(datasourceId) && !Tool.isNull(loginNames)) {
            // Both strings are split on commas and passed as parallel arrays, e.g. "n1,n2" and
            // "u1,u2". An empty datasourceId or loginNames skips the insert but still returns
            // "success".
            datasourceUserService.insert(datasourceId, loginNames.split(","), userNames.split(","));
        }
        return "success";
    }

    @RequestMapping(value = {"/component/datasource/user/delete", "/meta/collect/datasource/user/delete"})
    @ResponseBody
    public String delete(String id) throws Exception {
        if (!Tool.isNull(id)) {
            // Takes comma-separated ids; an empty id skips the delete and still returns "success".
            datasourceUserService.deleteByIds(id.split(","));
        }
        return "success";
    }

}
