/*
 * Returns as JSON the dictionary entries of one category, keyed by dictionary_id, dictionary_code
 * and dictionary_name.
 */
package ths.jdp.eform.api;

import java.util.List;
import java.util.Map;

import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.RestController;

import ths.jdp.eform.service.settings.dictionary.DictionaryUtils;

/**
 * 字典API接口
 * 
 */
@RestController
public class DictionaryApi {

	/**
	 * 根据字典树代码获取字典列表
	 * 
	 * @return List<Map<String,String>> : key：dictionary_id=字典ID、dictionary_code=字典编码、dictionary_name=字典名称
	 * 
	 */
	@RequestMapping(value = "/eform/api/dic/item/list")
	public List<Map<String,String>> itemList(@RequestParam String treeCode, @RequestParam Map<String, Object> paramMap) {
		// An unannotated Map with @RequestParam receives every request parameter, so paramMap also
		// holds treeCode along with any extra filters.
		return DictionaryUtils.getDictionaryByTreeCode(treeCode,paramMap);
	}
	
}
