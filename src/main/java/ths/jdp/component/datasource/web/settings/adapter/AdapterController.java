/*
 * Provides the adapter list and edit pages and the save and delete endpoints. Each is mapped under
 * two URL prefixes. save picks insert or update by whether the adapter has an id, and delete takes
 * comma-separated ids. Both writes return the literal "success".
 */
package ths.jdp.component.datasource.web.settings.adapter;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Controller;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.ResponseBody;
import org.springframework.web.servlet.ModelAndView;

import ths.jdp.component.datasource.model.settings.adapter.Adapter;
import ths.jdp.component.datasource.service.settings.adapter.AdapterService;
import ths.jdp.core.dao.base.Paging;
import ths.jdp.core.model.FormModel;
import ths.jdp.util.Tool;

/**
 * 适配器配置
 */
@Controller
public class AdapterController {

    @Autowired
    private AdapterService adapterService;

    @RequestMapping(value = {"/component/datasource/settings/adapter/list", "/meta/settings/adapter/adapter_list"})
    public ModelAndView list(Paging<Adapter> pageInfo, FormModel form) {
        ModelAndView mav = new ModelAndView("component/datasource/settings/adapter/adapter_list");
        // The form map serves as the query filter and is also sent back so the view can show the
        // filter values.
        mav.addObject("pageInfo", adapterService.selectPage(pageInfo, form.getForm()));
        mav.addObject("form", form.getForm());
        return mav;
    }

    @RequestMapping(value = {"/component/datasource/settings/adapter/edit", "/meta/settings/adapter/adapter_edit"})
    public ModelAndView edit(String id) throws Exception {
        ModelAndView mav = new ModelAndView("component/datasource/settings/adapter/adapter_edit");
        // Without an id no "form" is added, so the view opens with no record loaded.
        if (!Tool.isNull(id)) {
            mav.addObject("form", adapterService.selectById(id));
        }
        return mav;
    }

    @RequestMapping(value = {"/component/datasource/settings/adapter/save", "/meta/settings/adapter/save"})
    @ResponseBody
    public String save(Adapter adapter) throws Exception {
        // An empty id means a new adapter; the service assigns the key during insert.
        if (Tool.isNull(adapter.getAdapterId())) {
            adapterService.insert(adapter);
        } else {
            adapterService.update(adapter);
        }
        return "success";
    }

    @RequestMapping(value = {"/component/datasource/settings/adapter/delete", "/meta/settings/adapter/delete"})
    @ResponseBody
    public String delete(String id) throws Exception {
        if (!Tool.isNull(id)) {
            // Splits "a,b" into ["a","b"]; the service then runs its ".updateIsDel" statement for
            // each id in one transaction.
            adapterService.deleteByIds(id.split(","));
        }
        return "success";
    }

}
