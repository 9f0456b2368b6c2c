/*
 * Manages the custom input parameters of one adapter. The list page shows parameters filtered by
 * the submitted form, plus the parent adapter found by the form's ADAPTER_ID. The edit page loads
 * the parameter when an id is given and always passes adapterId and the dictionary lists to the
 * view. save inserts or updates by whether an id is present, and delete takes comma-separated ids.
 * checkCode answers "error" when selectByParam finds a record for the given code and adapter id.
 */
package ths.jdp.component.datasource.web.settings.adapter;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Controller;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.ResponseBody;
import org.springframework.web.servlet.ModelAndView;

import ths.jdp.component.datasource.model.settings.adapter.AdapterParam;
import ths.jdp.component.datasource.service.settings.adapter.AdapterParamService;
import ths.jdp.component.datasource.service.settings.adapter.AdapterService;
import ths.jdp.core.dao.base.Paging;
import ths.jdp.core.model.FormModel;
import ths.jdp.eform.service.settings.dictionary.DictionaryUtils;
import ths.jdp.util.Tool;

/**
 * 适配器自定义入参
 */
@Controller
public class AdapterParamController {

    @Autowired
    private AdapterParamService adapterParamService;

    @Autowired
    private AdapterService adapterService;

    @RequestMapping(value = {"/component/datasource/settings/adapter/param/list", "/meta/settings/adapter/adapterparam_list"})
    public ModelAndView list(Paging<AdapterParam> pageInfo, FormModel form) {
        ModelAndView mav = new ModelAndView("component/datasource/settings/adapter/adapterparam_list");
        mav.addObject("pageInfo", adapterParamService.selectPage(pageInfo, form.getForm()));
        mav.addObject("form", form.getForm());
        // The parent adapter comes from the form's ADAPTER_ID, the same map that filtered the
        // list.
        mav.addObject("adapter", adapterService.selectById(form.getString("ADAPTER_ID")));
        return mav;
    }

    @RequestMapping(value = {"/component/datasource/settings/adapter/param/edit", "/meta/settings/adapter/adapterparam_edit"})
    public ModelAndView edit(String id, String adapterId) throws Exception {
        ModelAndView mav = new ModelAndView("component/datasource/settings/adapter/adapterparam_edit");
        if (!Tool.isNull(id)) {
            // With an empty id no "form" is added, so the view opens with no parameter loaded.
            mav.addObject("form", adapterParamService.selectById(id));
        }
        // adapterId is passed to the view whether or not an existing parameter was loaded.
        mav.addObject("adapterId", adapterId);
        // The dictionary lists are passed to the view alongside the parameter.
        Map<String, List<Map<String, String>>> dictionarys = DictionaryUtils.getDictionarys();
        mav.addObject("dictionarys", dictionarys);
        return mav;
    }

    @RequestMapping(value = {"/component/datasource/settings/adapter/param/save", "/meta/settings/adapter/param/save"})
    @ResponseBody
    public String save(AdapterParam adapterParam) throws Exception {
        // An empty id means a new parameter; the service assigns its key before inserting.
        if (Tool.isNull(adapterParam.getAdapterParamId())) {
            adapterParamService.insert(adapterParam);
        } else {
            adapterParamService.update(adapterParam);
        }
        return "success";
    }

    @RequestMapping(value = {"/component/datasource/settings/adapter/param/delete", "/meta/settings/adapter/param/delete"})
    @ResponseBody
    public String delete(String id) throws Exception {
        if (!Tool.isNull(id)) {
            // Splits "a,b" into ["a","b"]; the service deletes them in one transaction. An empty
            // id still returns "success".
            adapterParamService.deleteByIds(id.split(","));
        }
        return "success";
    }

    @RequestMapping(value = {"/component/datasource/settings/adapter/param/checkCode", "/meta/settings/adapter/param/checkCode"})
    @ResponseBody
    public String checkCode(String paramCode, String adapterId) throws Exception {
        // The lookup runs only when both values are non-empty; otherwise the method answers
        // "success" without checking.
        if (!Tool.isNull(paramCode) && !Tool.isNull(adapterId)) {
            Map<String, Object> queryParam = new HashMap<String, Object>();
            // Both values go into the query map passed to selectByParam. For example, paramCode
            // "p1" with adapterId "a1" returns "error" when that lookup finds a record, and
            // "success" when it returns null.
            queryParam.put("PARAM_CODE", paramCode);
            queryParam.put("ADAPTER_ID", adapterId);
            if (adapterParamService.selectByParam(queryParam) != null) {
                return "error";
            }
        }
        return "success";
    }

}
