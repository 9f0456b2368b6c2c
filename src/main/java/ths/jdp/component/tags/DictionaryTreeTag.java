/*
 * Prints the TREE_NAME of a dictionary tree, found through DictionaryTreeUtil by tree ID when type
 * is 1 or by tree code when type is 2.
 */
package ths.jdp.component.tags;

import java.io.IOException;
import java.util.Map;

import javax.servlet.jsp.JspException;
import javax.servlet.jsp.JspWriter;
import javax.servlet.jsp.tagext.SimpleTagSupport;

import ths.jdp.eform.service.settings.dictionary.DictionaryTreeUtil;

/**
 * 根据字典树ID、树Value获取字典树名称
 *
 */
public class DictionaryTreeTag extends SimpleTagSupport {
	
    private String value;
    
    /** 取字典树名称类型：1-字典树ID、2-字典树代码 */
    private int type;

    public void doTag() throws JspException,IOException {
        String outMsg = "";
        
        if(type == 1){
        	Map<String,Object> map = DictionaryTreeUtil.getDictionaryTreeByTreeId(value);
        	// A null or empty result leaves the output empty; a found row must contain TREE_NAME
        	// for toString to work.
        	if(map != null && !map.isEmpty()){
        		outMsg = map.get("TREE_NAME").toString();
        	}
        }else if(type == 2){
        	Map<String,Object> map = DictionaryTreeUtil.getDictionaryTreeByTreeCode(value);
        	if(map != null && !map.isEmpty()){
        		outMsg = map.get("TREE_NAME").toString();
        	}
        }
        
        JspWriter out = getJspContext().getOut();
        out.print(outMsg);
    }


    public String getValue() {
		return value;
	}
	

	public void setValue(String value) {
        this.value = value;
    }


	public int getType() {
		return type;
	}


	public void setType(int type) {
		this.type = type;
	}
}
