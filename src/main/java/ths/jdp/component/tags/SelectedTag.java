/*
 * Writes selected="selected" into the page when optionValue is one of the separator-delimited
 * entries of value, so a JSP can mark a dropdown option as chosen; otherwise it writes nothing.
 */
package ths.jdp.component.tags;

import java.io.IOException;
import java.util.Arrays;

import javax.servlet.jsp.JspException;
import javax.servlet.jsp.JspWriter;
import javax.servlet.jsp.tagext.SimpleTagSupport;

/**
 * 回显下拉框
 * 
 */
public class SelectedTag extends SimpleTagSupport {
	/** 下拉框回显值 */
	private String value;
	/** 下拉框真实值值 */
	private String optionValue;
	/** 下拉框值分隔符，默认“,” */
	private String separator = ",";

	@Override
	public void doTag() throws JspException, IOException {
		String outMsg = "";
		// String.split treats separator as a regular expression, and entries must match whole:
		// value "a,b" selects option "b" but not "ab".
		if (Arrays.asList(value.split(separator)).contains(optionValue)) {
			outMsg = "selected=\"selected\"";
		}

		JspWriter out = getJspContext().getOut();
		out.print(outMsg);
	}

	public void setValue(String value) {
		this.value = value;
	}

	public void setOptionValue(String optionValue) {
		this.optionValue = optionValue;
	}

	public void setSeparator(String separator) {
		this.separator = separator;
	}

}
