/*
 * Returns tree nodes as lists of maps and picks the source by the first non-blank request key,
 * checked in this order: a mapper statement (mapperid), a dictionary code (formcell_dictionary),
 * or a class-and-method name called by reflection (dataClass). A request with several of these
 * keys uses only the first one found. The custom-dictionary path moves the thread onto another
 * data source for its SQL and resets it to the default afterwards. When none of the three keys is
 * set, null is returned rather than an empty list.
 */
package ths.jdp.eform.service.components.tree;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang.StringUtils;
import org.apache.commons.lang.reflect.MethodUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

import ths.jdp.core.datasource.DBContextHolder;
import ths.jdp.core.service.base.BaseService;
import ths.jdp.eform.service.settings.dictionary.DiccustomService;
import ths.jdp.eform.service.settings.dictionary.DictionaryUtils;
import ths.jdp.eform.service.settings.dictionary.DictionarytreeService;
import ths.jdp.util.SqlUtils;

/**
 * 树组件Service
 *
 */
@Service
public class TreeService extends BaseService {
    /** 请求可指定的树语句：TreeMapper中的语句，及数据源表单读取的适配器树 */
    public static final String TREE_PACKAGE = "ths.jdp.eform.mapper.TreeMapper";
    /**
     * Outside TREE_PACKAGE, this full statement id is the only one a request may run.
     */
    private static final String ADAPTER_TREE = "ths.jdp.component.datasource.mapper.DatasourceMapper.adapterTree";

    @Autowired
    private DiccustomService diccustomService;

    @Autowired
    private DictionarytreeService dictionarytreeService;

    /**
     * queryMap is passed whole as the parameter object to each source, so its other keys act as
     * statement or SQL parameters.
     */
    public List<Map<String, Object>> tree(Map<String, Object> queryMap) {
        // objToString keeps absent keys null, so the blank checks below treat missing and empty
        // values the same way.
        String formcell_dictionary = objToString(queryMap.get("formcell_dictionary"));
        String mapperid = objToString(queryMap.get("mapperid"));
        String sqlPackage = objToString(queryMap.get("sqlpackage"));
        String dataClass = objToString(queryMap.get("dataClass"));
        if (StringUtils.isNotBlank(mapperid)) {
            //java中sql的包路径
            if (StringUtils.isEmpty(sqlPackage) || "null".equals(sqlPackage)) {
                // A missing, empty or literal "null" package falls back to TREE_PACKAGE.
                sqlPackage = TREE_PACKAGE;
            }
            // Any statement in TREE_PACKAGE passes, and so does exactly the adapter tree
            // statement. For example, sqlpackage
            // "ths.jdp.component.datasource.mapper.DatasourceMapper" with mapperid "adapterTree"
            // runs, while any other mapperid in that package returns an empty list.
            if (!TREE_PACKAGE.equals(sqlPackage) && !ADAPTER_TREE.equals(sqlPackage + "." + mapperid)) {
                return new ArrayList<>();
            }
            return dao.list(queryMap, sqlPackage + "." + mapperid);
        } else if (StringUtils.isNotBlank(formcell_dictionary)) {
            //从字典定制中获取数据
            Map<String, Object> paraMap = new HashMap<>();
            paraMap.put("TREE_CODE", formcell_dictionary);
            // The dictionary tree record is looked up by TREE_CODE, and the whole result map is
            // then the key for finding a custom dictionary definition.
            Map<String, Object> dictionarytree = dictionarytreeService.get(paraMap);
            Map<String, Object> diccustom = diccustomService.get(dictionarytree);
            // With no custom definition, the in-memory dictionaries keyed by code are used
            // instead, and an unknown code yields an empty list.
            if (diccustom == null) {
                Map<String, List<Map<String, String>>> map = DictionaryUtils.getDictionarys();
                List<Map<String, String>> list = map.get(formcell_dictionary);
                List<Map<String, Object>> resultList = new ArrayList<>();
                if (list != null) {
                    for (Map<String, String> tmpMap : list) {
                        Map<String, Object> objMap = new HashMap<>();
                        // Renames the dictionary fields to the TREE_ID, TREE_PID and TREE_NAME
                        // node keys.
                        objMap.put("TREE_ID", tmpMap.get("dictionary_id"));
                        objMap.put("TREE_PID", tmpMap.get("dictionary_tree_id"));
                        objMap.put("TREE_NAME", tmpMap.get("dictionary_name"));
                        resultList.add(objMap);
                    }
                }
                return resultList;
            } else {
                // The custom definition names its own data source and SQL, and
                // SqlUtils.replaceSqlParam fills the placeholders in DIC_SQL from queryMap.
                diccustomService.setDataSource(diccustom.get("DIC_DATASOURCE").toString());
                try {
                    return diccustomService.listBySql(SqlUtils.replaceSqlParam(diccustom.get("DIC_SQL").toString(), queryMap));
                } finally {
                    // Runs even when the query throws, and it resets to the default source, not to
                    // whatever source was active before the call.
                    DBContextHolder.setDefaultSource();
                }
            }
        } else if (StringUtils.isNotBlank(dataClass)) {
            try {
                // dataClass is split at the last dot, so "a.b.Loader.load" gives class
                // "a.b.Loader" and method "load". A value with no dot makes substring throw, which
                // ends up in the catch below.
                String className = dataClass.substring(0, dataClass.lastIndexOf("."));
                String methodName = dataClass.substring(dataClass.lastIndexOf(".") + 1);
                Class<?> clazz = Class.forName(className);
                // The method is matched by name against queryMap's runtime class as the argument
                // type, and a new instance is built with the no-arg constructor on every call.
                Method method = MethodUtils.getMatchingAccessibleMethod(clazz, methodName, new Class[] { queryMap.getClass() });
                return (List) method.invoke(clazz.newInstance(), queryMap);
            } catch (Exception ex) {
                ex.printStackTrace();
                System.out.println("类【" + dataClass + "】反射失败！！！");
                // Every failure here (class not found, no matching method, constructor or
                // invocation error) is printed and rethrown, wrapped in an unchecked
                // IllegalStateException.
                throw new IllegalStateException(ex);
            }
        } else {
            // Callers must handle null when no source key is given.
            return null;
        }
    }

    /**
     * A null stays null instead of turning into the text "null", as String.valueOf would produce.
     */
    private String objToString(Object obj) {
        if (obj == null) {
            return null;
        }
        return String.valueOf(obj);
    }
}
