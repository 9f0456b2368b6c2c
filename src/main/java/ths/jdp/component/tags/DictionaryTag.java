/*
 * Prints the dictionary names whose codes or IDs appear in value, which may be a comma-separated
 * list. The entries come from DictionaryUtils for the category treeCode, filtered by paramMap, and
 * the matching names are joined with commas in the order of that list.
 */
package ths.jdp.component.tags;

import java.io.IOException;
import java.util.List;
import java.util.Map;

import javax.servlet.jsp.JspException;
import javax.servlet.jsp.JspWriter;
import javax.servlet.jsp.tagext.SimpleTagSupport;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import ths.jdp.eform.service.settings.dictionary.DictionaryUtils;

/**
 * 字典标签 
 * 
 */
public class DictionaryTag extends SimpleTagSupport {
	/**
	 * Takes the runtime class, so a subclass logs under its own name.
	 */
	protected final Logger log = LoggerFactory.getLogger(this.getClass());   
	
	/**字典分类代码*/
	private String treeCode;
	/** 字典编码 */
	private String value;
	/** 取字典名称类型：1-字典编码、2-字典ID */
	private int type = 1;
	/** 字典分类参数 */
	private Map<String,Object> paramMap;
	
	@Override
	public void doTag() throws JspException,IOException {
		String outMsg = "";
		
		List<Map<String,String>> dictionarys = DictionaryUtils.getDictionaryByTreeCode(treeCode, paramMap);
		if(dictionarys != null){
			// Any type other than 1 or 2 matches nothing and prints an empty string.
			if(type == 1){
				for(Map<String,String> dictionary : dictionarys){
					// Wrapping both sides in commas makes only whole entries match: with value
					// "01,03" the text ",01,03," contains ",03," but not ",0,".
					if(("," + value + ",").contains("," + dictionary.get("dictionary_code") + ",")){
						// Adds a comma only after the first name, giving for example "Alpha,Beta".
						outMsg += (outMsg.length() > 0 ? "," : "") + dictionary.get("dictionary_name");
					}
				}
			}else if(type == 2){
				for(Map<String,String> dictionary : dictionarys){
					if(("," + value + ",").contains("," + dictionary.get("dictionary_id") + ",")){
						outMsg += (outMsg.length() > 0 ? "," : "") + dictionary.get("dictionary_name");
					}
				}
			}
		}else{
			// A missing category is only logged, and the tag still prints an empty string.
			log.error("字典分类【" + treeCode + "】不存在！！！");
		}
		
        JspWriter out = getJspContext().getOut();
        out.print(outMsg);
    }


	public void setTreeCode(String treeCode) {
		this.treeCode = treeCode;
	}


    public void setValue(String value) {
        this.value = value;
    }

	public void setType(int type) {
		this.type = type;
	}

	public void setParamMap(Map<String, Object> paramMap) {
		this.paramMap = paramMap;
	}
	
}
