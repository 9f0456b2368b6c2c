/*
 * Looks up the user's display name for the login name in value through DictionaryUtils and prints
 * it into the page.
 */
package ths.jdp.component.tags;

import java.io.IOException;

import javax.servlet.jsp.JspException;
import javax.servlet.jsp.JspWriter;
import javax.servlet.jsp.tagext.SimpleTagSupport;

import ths.jdp.eform.service.settings.dictionary.DictionaryUtils;

/**
 * 用户
 *
 */
public class UserTag extends SimpleTagSupport {
	private String value;
	public void doTag() throws JspException,IOException {

        String outMsg = DictionaryUtils.getUserNameByLoginName(value);
        // A login name with no user found prints an empty string rather than the text "null".
        if(outMsg == null){
        	outMsg = "";
        }
        JspWriter out = getJspContext().getOut();
        out.print(outMsg);
    }

    public void setValue(String value) {
        this.value = value;
    }
}
