/*
 * Static helpers that resolve data-dictionary entries and code-to-name lookups for forms. Each
 * dictionary call fetches a whole map from the "dictionaryService" bean, keyed by tree code and
 * split into plain and SQL-backed dictionaries, then filters it here. This class keeps no state of
 * its own. Region and trade names come from "treeService" queries. User, department, role,
 * position and group names come from OuApi, with multiple names joined by commas.
 */
package ths.jdp.eform.service.settings.dictionary;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.cache.annotation.Cacheable;

import ths.jdp.api.OuApi;
import ths.jdp.core.context.SpringContextHelper;
import ths.jdp.eform.service.components.tree.TreeService;
import ths.jdp.util.Tool;

/**
 * 数据字典工具类
 */
public class DictionaryUtils {

	protected final Logger log = LoggerFactory.getLogger(this.getClass());

	
	/**
	 * 刷新全部非SQL字典数据
	 * @return Map<tree_code, List<Map<tree_code,dictionary_code, dictionary_name>>>
	 */
	private static Map<String, List<Map<String, String>>> refreshDictionary() {
		// The bean is looked up by name on every call, so each method sees whatever map the
		// service returns at that moment.
		DictionaryService dictionaryService = (DictionaryService) SpringContextHelper.getBean("dictionaryService");
		return dictionaryService.list();
	}
	
	/**
	 * 刷新全部SQL字典数据
	 * @return Map<tree_code, List<Map<tree_code,dictionary_code, dictionary_name>>>
	 */
	private static Map<String, List<Map<String, String>>> refreshSqlDictionary() {
		DictionaryService dictionaryService = (DictionaryService) SpringContextHelper.getBean("dictionaryService");
		return dictionaryService.sqlList();
	}
	
	/**
	 * 获取全部非SQL字典数据
	 * @return Map<tree_code, List<Map<tree_code, dictionary_code, dictionary_name>>>全部字典数据下拉框
	 */
	public static Map<String, List<Map<String, String>>> getDictionarys() {
		// The map from the service is returned as is, with no copy made here.
		return refreshDictionary();
	}
	
	/**
	 * 获取全部SQL字典数据
	 * @return Map<tree_code, List<Map<tree_code, dictionary_code, dictionary_name>>>全部字典数据下拉框
	 */
	public static Map<String, List<Map<String, String>>> getSqlDictionarys() {
		return refreshSqlDictionary();
	}
	
	/**
	 * 获取某个非SQL字典数据
	 * @param  tree_code
	 * @return List<Map<tree_code, dictionary_code, dictionary_name>>
	 */
	public static List<Map<String, String>> getDictionarysByCode(String tree_code) {
		Map<String, List<Map<String, String>>> return_map = refreshDictionary();
		// Yields null when the tree code is not a key in the map.
		return return_map.get(tree_code);
	}
	
	/**
	 * 获取某些非SQL字典数据,其中的key值，只包含有数据的字典
	 * @param  List<String> tree_codes
	 * @return Map<tree_code, List<Map<tree_code,dictionary_code, dictionary_name>>>
	 */
	public static Map<String, List<Map<String, String>>> getDictionarysByCodes(List<String> tree_codes) {
		Map<String, List<Map<String, String>>> result = new HashMap<String, List<Map<String, String>>>();
		Map<String, List<Map<String, String>>> return_map = refreshDictionary();
		for (String tree_code : tree_codes) {
			// Keys whose list is null or empty are skipped. For codes ["A","B"] with A→[x] and
			// B→[], the result is {A:[x]}. A repeated code simply writes the same key again. The
			// tree_codes list itself must not be null.
			if(return_map.get(tree_code)!=null&&return_map.get(tree_code).size()>0){
				result.put(tree_code, return_map.get(tree_code));
			}
		}
		return result;
	}
	
	/**
	 * 获取某个SQL字典数据
	 * @param  tree_code
	 * @return List<Map<tree_code, dictionary_code, dictionary_name>>
	 */
	public static List<Map<String, String>> getSqlDictionarysByCode(String tree_code) {
		Map<String, List<Map<String, String>>> return_map = refreshSqlDictionary();
		return return_map.get(tree_code);
	}
	
	/**
	 * 获取某些SQL字典数据
	 * return key存在且value不为空的字典
	 * @param  tree_codes
	 * @return Map<tree_code, List<Map<tree_code, dictionary_code, dictionary_name>>>
	 */
	public static Map<String, List<Map<String, String>>> getSqlDictionarysByCodes(List<String> tree_codes) {
		Map<String, List<Map<String, String>>> result = new HashMap<String, List<Map<String, String>>>();
		Map<String, List<Map<String, String>>> return_map = refreshSqlDictionary();
		for (String tree_code : tree_codes) {
			// Same filter as the plain version, applied to the SQL dictionary map, so only codes
			// with at least one entry appear in the result.
			if(return_map.get(tree_code)!=null&&return_map.get(tree_code).size()>0){
				result.put(tree_code, return_map.get(tree_code));
			}
		}
		return result;
	}
	
	/**
	 * 缓存获取SQL字典数据
	 * @param  tree_code
	 * @param  paramMap
	 * @return List<Map<tree_code, dictionary_code, dictionary_name>>
	 */
	@Cacheable("JDP.CACHE")
	public static List<Map<String, String>> getSqlResultDictionarysByCode(String tree_code, Map<String, Object> paramMap) {
		Map<String, List<Map<String, String>>> return_map = refreshSqlDictionary();
		// May be null if the tree code is unknown; it is passed on unchanged to the service,
		// together with paramMap.
		List<Map<String, String>> dictionaryListMap=return_map.get(tree_code);
		DictionaryService dictionaryService = (DictionaryService) SpringContextHelper.getBean("dictionaryService");
		return dictionaryService.getSqlResultDictionarysByCode(dictionaryListMap, paramMap);
	}
	
	/**
	 * 根据tree_code和dictionary_code获取字典的名称
	 * @param tree_code
	 * @param dictionary_code
	 * @return dictionary_name
	 */
	public static String getValueByKey(String tree_code, String dictionary_code) {
		String dictionary_name = "";
		// Blank arguments (per Tool.isNull) give "" without fetching anything, while an unknown
		// tree code gives null below. Callers therefore see three outcomes: "", null, or a name.
		if (!Tool.isNull(tree_code) && !Tool.isNull(dictionary_code)) {
			Map<String, List<Map<String, String>>> return_map = refreshDictionary();
			List<Map<String, String>> list = return_map.get(tree_code);
			if (list == null) {
				return null;
			}
			// The loop does not stop at the first hit, so if a tree holds duplicate
			// dictionary_code entries, the last one's name is returned. If none match, the initial
			// "" is returned.
			for (int i = 0; i < list.size(); i++) {
				if (dictionary_code.equals(list.get(i).get("dictionary_code"))) {
					dictionary_name = list.get(i).get("dictionary_name");
				}
			}
			return dictionary_name;
		} else {
			return "";
		}
	}
	
	/**
	 * 根据tree_code和dictionary_code获取字典
	 * @param tree_code
	 * @param dictionary_code
	 * @return Map<String,String>
	 */
	public static Map<String, String> getDictionaryByKey(String tree_code, String dictionary_code) {
		Map<String, String> result = null;
		if (!Tool.isNull(tree_code) && !Tool.isNull(dictionary_code)) {
			Map<String, List<Map<String, String>>> return_map = refreshDictionary();
			List<Map<String, String>> list = return_map.get(tree_code);
			if (list == null) {
				return null;
			}
			// As in getValueByKey, the last matching entry wins. The entry map from the service
			// list is returned itself, not a new map.
			for (int i = 0; i < list.size(); i++) {
				if (dictionary_code.equals(list.get(i).get("dictionary_code"))) {
					result = list.get(i);
				}
			}
			return result;
		} else {
			return null;
		}

	}

	/**
	 * 根据tree_code获取字典树
	 * @param tree_code
	 * @return List<Map<String,Object>>
	 */
	public static List< Map <String, Object>> getDictionaryTreeByParentCode(String tree_code) {
		DictionarytreeService dictionarytreeService = (DictionarytreeService) SpringContextHelper.getBean("dictionarytreeService");
		Map<String, Object> queryParam = new HashMap<String, Object>();
		// The parent code is passed under the upper-case key TREE_CODE, which the mapper query
		// reads.
		queryParam.put("TREE_CODE", tree_code);
		return dictionarytreeService.getByParentTreeCode(queryParam);
	}

	/**
	 * 根据树形编码查询字典项
	 * @param treeCode 树形编码
	 * @param paramMap 参数
	 * @return List<Map<String, String>>
	 */
	public static List<Map<String, String>> getDictionaryByTreeCode(String treeCode, Map<String, Object> paramMap) {
		List<Map<String, String>> result = null;
		Map<String, List<Map<String, String>>> sqlDictionaryMap = refreshSqlDictionary();
		// SQL dictionaries take precedence: if the tree code is a key in the SQL map, the SQL path
		// runs with paramMap. Otherwise the plain dictionary is used and paramMap plays no part.
		if(sqlDictionaryMap.containsKey(treeCode)) {
			result = getSqlResultDictionarysByCode(treeCode, paramMap);
		} else {
			Map<String, List<Map<String, String>>> itemDictionaryMap = refreshDictionary();
			result = itemDictionaryMap.get(treeCode);
		}
		return result;
	}

	/**
	 * 根据字典编码或字典ID查询字典名称(多个以逗号分隔)
	 * @param treeCode
	 * @param code 字典编码(多个以逗号分隔)
	 * @return String
	 */
	public static String getDictionaryNameByCode(String treeCode, String code, Map<String, Object> queryMap) {
		String result = "";
		// 查询字典集合
		List<Map<String, String>> dictionaryList = getDictionaryByTreeCode(treeCode, queryMap);
		if (dictionaryList != null && dictionaryList.size() > 0) {
			for (Map<String, String> dictionary : dictionaryList) {
				// Wrapping both sides in commas makes the test match whole items only. For code
				// "01,03", the entry "01" is tested as ",01," and matches, while "1" as ",1," does
				// not. An entry matches on either its dictionary_code or its dictionary_id. Names
				// come out in dictionary list order, not in the order of the codes given.
				if (("," + code + ",").contains("," + dictionary.get("dictionary_code") + ",") || ("," + code + ",").contains("," + dictionary.get("dictionary_id") + ",")) {
					result += dictionary.get("dictionary_name") + ",";
				}
			}
		}
		// Drops the trailing comma, so "Red,Blue," becomes "Red,Blue". If nothing matched, or the
		// list was null or empty, null is returned rather than "".
		return result.length() == 0 ? null : result.substring(0, result.length() - 1);
	}

	/**
	 * 根据地域编码获取地域名称
	 * @param code
	 * @return 地域名称
	 */
	public static String getRegionNameByCode(String code, Map<String, Object> queryMap) {
		// A null map is replaced with a new one. A map supplied by the caller has mapperid and
		// REGION_CODE written into it, and the caller keeps those entries afterwards.
		if (queryMap == null) {
			queryMap = new HashMap<String, Object>();
		}
		String result = null;
		queryMap.put("mapperid", "jdp_region_tree");
		queryMap.put("REGION_CODE", code);
		TreeService treeService = (TreeService) SpringContextHelper.getBean("treeService");
		List<Map<String, Object>> regionList = treeService.tree(queryMap);
		if (regionList != null && regionList.size() > 0) {
			// Only the first row's TREE_NAME is used, even if the query returns several rows.
			result = regionList.get(0).get("TREE_NAME").toString();
		}
		return result;
	}

	/**
	 * 根据行业编码获取行业名称
	 * @param code
	 * @return 行业名称
	 */
	public static String getTradeNameByCode(String code, Map<String, Object> queryMap) {
		// Same pattern as the region lookup, but with the trade tree mapper and the TRADECODE key.
		// A caller's map is likewise modified in place.
		if (queryMap == null) {
			queryMap = new HashMap<String, Object>();
		}
		String result = null;
		queryMap.put("mapperid", "jdp_trade_tree");
		queryMap.put("TRADECODE", code);
		TreeService treeService = (TreeService) SpringContextHelper.getBean("treeService");
		List<Map<String, Object>> tradeList = treeService.tree(queryMap);
		if (tradeList != null && tradeList.size() > 0) {
			// Only the first matching row's TREE_NAME is taken.
			result = tradeList.get(0).get("TREE_NAME").toString();
		}
		return result;
	}

    /**
     * 根据登录名获取用户姓名
     * @param loginNames
     * @return String
     */
    public static String getUserNameByLoginName(String loginNames) {
        String result = "";
        // The whole loginNames string goes to OuApi in one call. Each returned USER_NAME is
        // appended with a comma, in the order OuApi returns the rows.
        List<Map<String, Object>> userList = new OuApi().getUsersByLoginNames(loginNames);
        if (userList != null && userList.size() > 0) {
            for (Map<String, Object> user : userList) {
                result += user.get("USER_NAME").toString() + ",";
            }
        }
        // The last comma is trimmed off. If no users came back, null is returned.
        return result.length() == 0 ? null : result.substring(0, result.length() - 1);
    }

	/**
	 * 根据部门编码获取部门名称
	 * @param deptCode
	 * @return String
	 */
	public static String getDeptNameByCode(String deptCode) {
		String result = "";
		// Department codes are passed through to OuApi as one string, and the DEPT_NAME values are
		// joined in return order.
		List<Map<String, Object>> deptList = new OuApi().getDeptsByDeptCodes(deptCode);
		if (deptList != null && deptList.size() > 0) {
			for (Map<String, Object> dept : deptList) {
				result += dept.get("DEPT_NAME").toString() + ",";
			}
		}
		return result.length() == 0 ? null : result.substring(0, result.length() - 1);
	}

	/**
	 * 根据角色编码获取角色名称
	 * @param roleCode
	 * @return String
	 */
	public static String getRoleNameByCode(String roleCode) {
		String result = "";
		// Role names are gathered the same way from ROLE_NAME, giving null when no roles are
		// returned.
		List<Map<String, Object>> roleList = new OuApi().getRolesByRoleCodes(roleCode);
		if (roleList != null && roleList.size() > 0) {
			for (Map<String, Object> role : roleList) {
				result += role.get("ROLE_NAME").toString() + ",";
			}
		}
		return result.length() == 0 ? null : result.substring(0, result.length() - 1);
	}

	/**
	 * 根据岗位编码获取岗位名称
	 * @param posiCode
	 * @return String
	 */
	public static String getPosiNameByCode(String posiCode) {
		String result = "";
		// Position names come from POSI_NAME in each returned row and are comma-joined.
		List<Map<String, Object>> posiList = new OuApi().getPosisByPosiCodes(posiCode);
		if (posiList != null && posiList.size() > 0) {
			for (Map<String, Object> posi : posiList) {
				result += posi.get("POSI_NAME").toString() + ",";
			}
		}
		return result.length() == 0 ? null : result.substring(0, result.length() - 1);
	}

	/**
	 * 根据用户组编码获取用户组名称
	 * @param groupCode
	 * @return String
	 */
	public static String getGroupNameByCode(String groupCode) {
		String result = "";
		// Group names come from GROUP_NAME. As with the other OuApi lookups, an empty result gives
		// null rather than an empty string.
		List<Map<String, Object>> groupList = new OuApi().getGroupsByGroupCodes(groupCode);
		if (groupList != null && groupList.size() > 0) {
			for (Map<String, Object> group : groupList) {
				result += group.get("GROUP_NAME").toString() + ",";
			}
		}
		return result.length() == 0 ? null : result.substring(0, result.length() - 1);
	}

}
