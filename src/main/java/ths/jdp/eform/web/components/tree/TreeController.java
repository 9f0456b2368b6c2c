/*
 * Backs the tree component with two endpoints. The window endpoint chooses a single-select or
 * multi-select view from treetype, fills in a default callback name, and passes the parameters
 * twice: as JSON text and as the map itself. The nodes endpoint splits the comma-separated
 * parameters named in ARRAYPARAM into lists. It then hands the whole map to TreeService.tree and
 * returns the resulting node list as the response body.
 */
package ths.jdp.eform.web.components.tree;

import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang.StringUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Controller;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.ResponseBody;
import org.springframework.web.servlet.ModelAndView;

import ths.jdp.util.Tool;
import ths.jdp.eform.service.components.tree.TreeService;

/**
 * <p>功能描述：树请求控制器</p>
 */
@Controller
public class TreeController {

    @Autowired
    private TreeService treeService;

    /**
     * <p>功能描述：树选择窗口</p>
     */
    @RequestMapping("/eform/tree/window")
    public ModelAndView toTreeWin(@RequestParam Map<String, Object> paramMap) throws JsonProcessingException {
        // String.valueOf turns an absent value into the text "null", which is why callback is also
        // compared with "null" below.
        String callback = String.valueOf(paramMap.get("callback")), treetype = String.valueOf(paramMap.get("treetype"));
        String view = "eform/components/tree/tree_choose";
        // Any treetype other than 2, including a missing one, keeps the single-select view.
        if ("1".equals(treetype)) {// 单选树
            view = "eform/components/tree/tree_choose";
        }
        if ("2".equals(treetype)) {// 复选树
            view = "eform/components/tree/tree_mutichoose";
        }
        // Both an empty callback and the "null" text from an absent parameter fall back to
        // treeCallBack.
        if (StringUtils.isEmpty(callback) || "null".equals(callback)) {
            callback = "treeCallBack";
        }
        ModelAndView result = new ModelAndView(view);
        ObjectMapper objectMapper = new ObjectMapper();
        result.addObject("callback", callback);
        // Serialization can throw JsonProcessingException, which the method declares.
        result.addObject("paramMap", objectMapper.writeValueAsString(paramMap));
        result.addObject("paramMapObj",paramMap);
        return result;
    }

    /**
     * <p>功能描述：获取树节点</p>
     */
    @ResponseBody
    @RequestMapping("/eform/tree/nodes")
    public List<Map<String, Object>> getTreeNodes(@RequestParam Map<String, Object> paramMap,String mapperid) {
        //前台组件配置了数组或者其他格式的参数，接收的时候重新处理下
        //处理浏览器点击时数组参数
        String arrayParam = String.valueOf(paramMap.get("ARRAYPARAM"));
        // e.g. ARRAYPARAM=codes with codes=x,y replaces codes with the list [x, y]; listed names
        // with no value are left out.
        if(!Tool.isNull(arrayParam)){
            for(String param:arrayParam.split(",")){
                if(paramMap.get(param)!=null){
                    paramMap.put(param,new ArrayList<String>(Arrays.asList((paramMap.get(param).toString().split(",")))));
                }
            }
        }
        return treeService.tree(paramMap);
    }
}
