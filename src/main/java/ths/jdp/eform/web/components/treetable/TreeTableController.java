/*
 * Renders the tree-table chooser view and passes the request parameters through to it unchanged as
 * paramMap.
 */
package ths.jdp.eform.web.components.treetable;

import java.util.Map;

import org.springframework.stereotype.Controller;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.servlet.ModelAndView;

/**
 * <p>功能描述：树表请求控制器</p>
 */
@Controller
public class TreeTableController {

    /**
     * <p>功能描述：树表选择窗口</p>
     */
    @RequestMapping("/eform/components/treetable/tree_table")
    public ModelAndView treeTable(@RequestParam Map<String, String> paramMap) {
        ModelAndView result = new ModelAndView("eform/components/treetable/tree_table");
        result.addObject("paramMap", paramMap);
        return result;
    }
}
