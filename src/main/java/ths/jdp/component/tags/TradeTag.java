/*
 * Looks up the trade name for the code in value through DictionaryUtils, passing the optional
 * paramMap along, and prints it into the page.
 */
package ths.jdp.component.tags;

import java.io.IOException;
import java.util.Map;

import javax.servlet.jsp.JspException;
import javax.servlet.jsp.JspWriter;
import javax.servlet.jsp.tagext.SimpleTagSupport;

import ths.jdp.eform.service.settings.dictionary.DictionaryUtils;

/**
 * 行业
 *
 */
public class TradeTag extends SimpleTagSupport {
	
	private String value;
	private Map<String,Object> paramMap;
	
	public void doTag() throws JspException,IOException {
		 // paramMap goes to DictionaryUtils unchanged, and stays null when the page does not set
		 // it.
		 String outMsg = DictionaryUtils.getTradeNameByCode(value, paramMap);
        // A code with no name found prints an empty string rather than the text "null".
        if(outMsg == null){
        	outMsg = "";
        }
        JspWriter out = getJspContext().getOut();
        out.print(outMsg);
    }

    public void setValue(String value) {
        this.value = value;
    }

	public void setParamMap(Map<String, Object> paramMap) {
		this.paramMap = paramMap;
	}
}
