/*
 * Serves the pages and actions for the dictionary category tree. It returns tree data, creates a
 * root when asked, and lists child nodes page by page with a checked sort order. It also shows the
 * edit page, saves nodes with creator or modifier stamps, and deletes nodes only when they hold
 * nothing. The save and delete actions evict the cached 'alldictionary' entry, so dictionary
 * readers reload after a change.
 */
package ths.jdp.eform.web.settings.dictionary;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;

import org.apache.commons.lang.StringUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.cache.annotation.CacheEvict;
import org.springframework.stereotype.Controller;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.ResponseBody;
import org.springframework.web.servlet.ModelAndView;

import ths.jdp.core.dao.base.Paging;
import ths.jdp.core.model.FormModel;
import ths.jdp.core.model.LoginUserModel;
import ths.jdp.core.web.LoginCache;
import ths.jdp.core.web.base.BaseController;
import ths.jdp.util.Tool;
import ths.jdp.eform.model.EformColumnsModel;
import ths.jdp.eform.model.EformTableModel;
import ths.jdp.eform.service.settings.dictionary.DictionarytreeService;
import ths.jdp.util.DateUtils;
import ths.jdp.util.JsonUtil;

@Controller
public class DicTreeController extends BaseController {
	
	@Autowired
	private DictionarytreeService dictionarytreeService;
	
	/**
	 * 树结构（包括字典项与sql字典）
	 * 
	 * @param paramMap
	 * @return
	 */
	@ResponseBody
    @RequestMapping(value = "/eform/dictree/tree")
	public List<Map<String, Object>> tree(@RequestParam Map<String, Object> paramMap) {
		return dictionarytreeService.tree(paramMap);
	}
	
	/**
     * 如果字典树为空，则初始化一个空间信息
     * 
     * @param paramMap
     * @return
     */
    @ResponseBody
    @RequestMapping(value = "/eform/dictree/initDicRoot")
    public int initDicRoot(@RequestParam Map<String, Object> paramMap){
        return dictionarytreeService.initDicRoot(paramMap);
    }
	

    /**
     * 查询字典树子节点
     * 
     * @param pageInfo
     * @param formModel
     * @return
     */
    @RequestMapping(value = "/eform/dictree/list")
    public ModelAndView list(Paging<Map<String, Object>> pageInfo, FormModel formModel, String treeid) {
      
        // A missing client sort, or one that fails the pattern check, falls back to tree_sort
        // ascending.
        if (StringUtils.isEmpty(pageInfo.getOrderBy()) || !isOrderByClause(pageInfo.getOrderBy())) {
            pageInfo.setOrderBy(" t.tree_sort asc");
        }
        // TREE_ID is always appended as a tie-breaker, so "name desc" becomes "name desc ,
        // t.TREE_ID" and rows with equal sort keys keep a stable order across pages.
        pageInfo.setOrderBy(pageInfo.getOrderBy() + " , t.TREE_ID");
        
        Map<String, Object> data = formModel.getForm();
        // The selected tree node id is added to the form data under "treeid".
        data.put("treeid", treeid);
        
        ModelAndView result = new ModelAndView("eform/settings/dictionary/dic_tree_list");
        result.addObject("pageInfo", dictionarytreeService.list(pageInfo, formModel.getForm()));
        result.addObject("form", formModel.getForm());
        return result;
    }
    
    
    /**
     * 排序子句只允许由列名及asc/desc组成，多个列以逗号分隔
     */
    private static boolean isOrderByClause(String orderBy) {
        // Accepts one or more comma-separated column names made of word characters, dots or
        // dollars, each with an optional asc or desc in any case. For example, "t.a DESC, b"
        // passes, while "a; drop" or "a desc desc" fail.
        return orderBy.matches("\\s*[\\w.$]+(\\s+(?i:asc|desc))?(\\s*,\\s*[\\w.$]+(\\s+(?i:asc|desc))?)*\\s*");
    }

    /**
     * 编辑树
     * @return
     */
    @RequestMapping(value = "/eform/dictree/edit")
    public ModelAndView edit(EformTableModel eformTableModel, String dic_tree_pid) {
        
        // The model is replaced by the service's result before its table data goes to the view.
        eformTableModel = dictionarytreeService.getEformTableModel(eformTableModel);
        
        HashMap<String, Object> map = new HashMap<String, Object>();
        map.put("TREE_ID", dic_tree_pid);
        // Loads the parent node row by TREE_ID so the page can show it beside the raw parent id.
        Map<String, Object> dicTree = dictionarytreeService.getMapFromTable("JDP_EFORM_DICTIONARYTREE", map);
        
        ModelAndView result = new ModelAndView("eform/settings/dictionary/dic_tree_edit");
        result.addObject("table", eformTableModel.getTable());
        result.addObject("dicTree", dicTree);
        result.addObject("treePid", dic_tree_pid);
        
    	return result;
    }
    
    /**
     * 保存树内容
     * @param eformTableModel
     * @return
     */
    @RequestMapping(value = "/eform/dictree/save")
    @ResponseBody
    @CacheEvict(value = "JDP.CACHE", key = "'alldictionary'")
    public String save(EformTableModel eformTableModel, HttpServletRequest request) {
    	
    	//此处渲染eformTableModel只是为了区分是新增还是修改
    	EformTableModel dictionaryModel = JsonUtil.toObject(JsonUtil.toJson(eformTableModel), eformTableModel.getClass());
    	// The JSON round trip gives a separate copy. The service lookup therefore happens on the
    	// copy, and the posted model saved below is left as it was.
    	dictionaryModel = dictionarytreeService.getEformTableModel(dictionaryModel);
    	
    	EformColumnsModel eformColumnsModel = eformTableModel.getTable().get("JDP_EFORM_DICTIONARYTREE");
    	LoginUserModel loginUserModel = LoginCache.getLoginUser(request);
    	// An absent TREE_ID in the looked-up copy reads as "null". In that case, or when it is
    	// empty, the node is new and gets creator fields; otherwise it gets modifier fields.
    	if (Tool.isNull(String.valueOf(dictionaryModel.getTable().get("JDP_EFORM_DICTIONARYTREE").getColumn().get("TREE_ID")))) {
    		eformColumnsModel.getColumn().put("CREATE_USER", loginUserModel.getUserId());
    		eformColumnsModel.getColumn().put("CREATE_DATE", DateUtils.now());
    		// Each timestamp is paired with a pattern under the same key in the date format map.
    		eformColumnsModel.getDateFormat().put("CREATE_DATE", "DATE:yyyy-MM-dd HH:mm:ss");
		}else{
			eformColumnsModel.getColumn().put("MODIFY_USER", loginUserModel.getUserId());
    		eformColumnsModel.getColumn().put("MODIFY_DATE", DateUtils.now());
    		eformColumnsModel.getDateFormat().put("MODIFY_DATE", "DATE:yyyy-MM-dd HH:mm:ss");
		}
    	
    	dictionarytreeService.save(eformTableModel);
    	return "success";
    }
    
    
    /**
     * 删除树
     * @param id
     * @return
     * @throws Exception
     */
    @RequestMapping(value = "/eform/dictree/delete")
    @ResponseBody
    @CacheEvict(value = "JDP.CACHE", key = "'alldictionary'")
    public String delete(String id) throws Exception {
    	//删除之前判断判断当前id是否关联字典项
    	String [] ids = id.split(",");
    	// String.split drops trailing empty strings, so an id of "," yields zero parts, while ""
    	// still yields one.
    	if(ids.length<=0){
    		return "删除异常，未接收到要删除的ID值";
    	}
    	
    	Map<String, Object> queryParam = new HashMap<String, Object>();
    	queryParam.put("TREE_IDS", ids);
        // Each returned row carries a tree name plus counts of its dictionary items, SQL
        // dictionaries and child categories.
        List<Map<String, Object>> checkMaps = dictionarytreeService.deleteCheck(queryParam);
        Integer itemNum,sqlNum,childrenNum;
        String treeName;
        for(Map<String, Object> checkMap : checkMaps){
        	treeName = String.valueOf(checkMap.get("TREE_NAME"));
        	itemNum = Integer.parseInt(String.valueOf(checkMap.get("ITEMNUM")));
        	sqlNum = Integer.parseInt(String.valueOf(checkMap.get("SQLNUM")));
        	childrenNum = Integer.parseInt(String.valueOf(checkMap.get("CHILDRENNUM")));
        	// Child categories are checked before items, and the first blocking row stops the
        	// whole request with a message naming that category.
        	if(childrenNum>0){
        		return "所选择分类【"+treeName+"】下包含下级分类，无法删除！";
        	}
            if(itemNum>0||sqlNum>0){
            	return "所选择分类【"+treeName+"】下包含有字典项，无法删除！";
            }
        }
    	
    	// The original comma-joined id string is passed on, and only after every checked row has
    	// passed.
    	dictionarytreeService.delete(id);
    	return "success";
    }
	
	
	

}
