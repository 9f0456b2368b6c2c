/*
 * Static lookups of one dictionary tree row, by id or by code. Each call fetches the full tree
 * list from the dictionarytreeService bean and uppercases each row's keys. It returns the first
 * row whose TREE_ID or TREE_CODE text equals the argument, or null when nothing matches or the
 * list is empty.
 */
package ths.jdp.eform.service.settings.dictionary;

import java.util.List;
import java.util.Map;

import ths.jdp.core.context.SpringContextHelper;
import ths.jdp.util.Tool;

public class DictionaryTreeUtil {

	/**
	 * 获取所有的数据字典结构树
	 * 
	 * @return
	 */
	private static List<Map<String, Object>> refreshDictionaryTree() {
		DictionarytreeService dictionaryTreeService = ((DictionarytreeService) SpringContextHelper.getBean("dictionarytreeService"));
		// Passing null gives list no filter, so every tree row is fetched on each lookup.
		return dictionaryTreeService.list(null);
	}
	
	/**
	 * 获取所有的数据字典结构树根据TreeId
	 * @param treeId
	 * @return
	 */
	
	public static Map<String,Object> getDictionaryTreeByTreeId(String treeId){
		List<Map<String, Object>> dictionaryTrees = refreshDictionaryTree();
		Map<String,Object> result=null;
		if(dictionaryTrees!=null&&dictionaryTrees.size()>0){
			for(Map<String,Object> entity:dictionaryTrees){
				entity=Tool.transKey2Upper(entity);
				if(entity.get("TREE_ID").toString().equals(treeId)){
					// The returned map is the uppercased copy, not the row as list returned it.
					result=entity;
					break;
				}
			}
		}
		return result;
	}
	
	
	/**
	 * 获取所有的数据字典结构树根据TreeCode
	 * @param treeCode
	 * @return
	 */
	
	public static Map<String,Object> getDictionaryTreeByTreeCode(String treeCode){
		List<Map<String, Object>> dictionaryTrees = refreshDictionaryTree();
		Map<String,Object> result=null;
		if(dictionaryTrees!=null&&dictionaryTrees.size()>0){
			for(Map<String,Object> entity:dictionaryTrees){
				entity=Tool.transKey2Upper(entity);
				// Compared by toString, so the code column's text must equal treeCode exactly,
				// case included.
				if(entity.get("TREE_CODE").toString().equals(treeCode)){
					result=entity;
					break;
				}
			}
		}
		return result;
	}
}
