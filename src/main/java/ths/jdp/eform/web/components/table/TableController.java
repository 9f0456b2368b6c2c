/*
 * Serves the table component: one endpoint renders the chooser view, and the other fills a paging
 * object and renders it with the request parameters. The data endpoint first turns comma-separated
 * parameters named in ARRAYPARAM into lists. It then picks one source. A tree mapper statement is
 * used when sqlpackage is the tree package and mapperid is set. Otherwise it looks up a dictionary
 * by dictionary_code: a custom dictionary runs its stored SQL on its own data source, and a plain
 * one goes through DictionaryService. When neither applies, the paging object is rendered as
 * Spring bound it.
 */
package ths.jdp.eform.web.components.table;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Map;

import org.apache.commons.lang.StringUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Controller;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.servlet.ModelAndView;

import ths.jdp.core.dao.base.Paging;
import ths.jdp.core.datasource.DBContextHolder;
import ths.jdp.util.Tool;
import ths.jdp.eform.service.EformService;
import ths.jdp.eform.service.components.tree.TreeService;
import ths.jdp.eform.service.settings.dictionary.DiccustomService;
import ths.jdp.eform.service.settings.dictionary.DictionaryService;
import ths.jdp.util.SqlUtils;

/**
 * 表格请求控制器
 */
@Controller
public class TableController {


    @Autowired
    private EformService eformService;

    @Autowired
    private DiccustomService diccustomService;

    @Autowired
    private DictionaryService dictionaryService;

    /**
     * <p>功能描述：表格选择窗口</p>
     */
    @SuppressWarnings("unchecked")
    @RequestMapping("/eform/components/table/table_choose")
    public ModelAndView tableChoose(@RequestParam Map<String, String> paramMap) {
        ModelAndView mav = new ModelAndView("eform/components/table/table_choose");
        // A missing or blank callback is replaced by tableCallback, so the view receives a
        // function name either way.
        if (paramMap.get("callback") == null || StringUtils.isBlank(paramMap.get("callback"))) {
            paramMap.put("callback", "tableCallback");
        }
        mav.addObject("paramMap", paramMap);
        return mav;
    }

    /**
     * <p>功能描述：表格数据加载</p>
     */
    @SuppressWarnings("unchecked")
    @RequestMapping("/eform/components/table/table_data")
    public ModelAndView tableData(Paging<Map<String, Object>> pageInfo,@RequestParam Map<String, Object> paramMap) {
        //处理浏览器点击时数组参数
        String arrayParam = String.valueOf(paramMap.get("ARRAYPARAM"));
        // ARRAYPARAM lists the names of parameters to split; e.g. ARRAYPARAM=ids with ids=a,b
        // replaces ids with the list [a, b].
        if(!Tool.isNull(arrayParam)){
            for(String param:arrayParam.split(",")){
                // Names in ARRAYPARAM that have no matching parameter are skipped rather than
                // added.
                if(paramMap.get(param)!=null){
                    paramMap.put(param,new ArrayList<String>(Arrays.asList((paramMap.get(param).toString().split(",")))));
                }
            }
        }
        ModelAndView mav = new ModelAndView("eform/components/table/table_data");
        // objToString keeps absent values as null instead of the text "null", so the isNotBlank
        // checks below treat them as missing.
        String sqlPackage = objToString(paramMap.get("sqlpackage")), mapperid = objToString(paramMap.get("mapperid"));
        // 只执行树Mapper（TreeMapper）中的语句
        if (TreeService.TREE_PACKAGE.equals(sqlPackage) && StringUtils.isNotBlank(mapperid)) {
            // The statement id joins package and mapper id with a dot, and the whole parameter
            // map, lists included, is passed to the query.
            pageInfo = eformService.getListByStatementId(pageInfo, paramMap, sqlPackage + "." + mapperid);
        } else {// 字典取数
        	String dictionary_code = objToString(paramMap.get("dictionary_code"));
            if (StringUtils.isNotBlank(dictionary_code)) {
                // A custom dictionary record for the code takes precedence; the plain dictionary
                // is used only when none exists.
                Map<String, Object> diccustom = diccustomService.getDiccustomByTreeCode(dictionary_code);// 自定义字典
                if (diccustom == null) {
                    pageInfo = dictionaryService.getDictionaryByTreeCode(pageInfo,dictionary_code,paramMap);
                } else {
                	try {
                		 // The data source must be switched before the query, because the custom
                		 // SQL belongs to the dictionary's configured source.
                		 DBContextHolder.setDataSource(diccustom.get("DIC_DATASOURCE").toString());
                		 // Placeholders in the stored SQL are filled from the request parameters
                		 // before it runs.
                		 pageInfo = diccustomService.getListBySql(pageInfo, SqlUtils.replaceSqlParam(diccustom.get("DIC_SQL").toString(), paramMap));
                	}catch (Exception e) {
                		e.printStackTrace();
                		// After the trace is printed, the exception is rethrown, so the request
                		// still fails.
                		throw e;
					}finally {
						// Runs on success and on failure, so later queries go back to the default
						// source.
						DBContextHolder.setDefaultSource();
					}
                }
            }
        }
        
        mav.addObject("paramMap", paramMap);
        mav.addObject("pageInfo", pageInfo);
        return mav;
    }

    /**
     * Returns null for null; any other value goes through String.valueOf.
     */
    private String objToString(Object obj) {
        if (obj == null) {
            return null;
        }
        return String.valueOf(obj);
    }

}
