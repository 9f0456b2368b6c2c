/*
 * Turns a millisecond timestamp into a date and prints it as text in the given pattern through
 * DateUtils.
 */
package ths.jdp.component.tags;

import java.io.IOException;
import java.util.Calendar;

import javax.servlet.jsp.JspException;
import javax.servlet.jsp.JspWriter;
import javax.servlet.jsp.tagext.SimpleTagSupport;

import ths.jdp.util.DateUtils;

/**
 * 将毫秒时间戳按指定格式转化为字符串
 * 
 */
public class MillisDateTag extends SimpleTagSupport {
	private long value;
	private String pattern;

	@Override
	public void doTag() throws JspException, IOException {
		// Calendar.getInstance uses the server's default time zone, so the same millis can print a
		// different clock time on another server.
		Calendar calendar = Calendar.getInstance();
		// If value is never set it stays 0, the epoch start.
		calendar.setTimeInMillis(value);

		JspWriter out = getJspContext().getOut();
		out.print(DateUtils.convertDate2String(calendar.getTime(), pattern));
	}

	public void setValue(long value) {
		this.value = value;
	}

	public void setPattern(String pattern) {
		this.pattern = pattern;
	}

}
