/*
 * Formats the current time as text through DateUtils.convertDate2String, with a fixed default
 * pattern or one given by the caller.
 */
package ths.jdp.custom.util;

import java.util.Date;

import ths.jdp.util.DateUtils;

/**
 * 当前日期文本
 */
public class DateUtil {

	/** 当前日期，格式 yyyy-MM-dd（用作按日期分的文件夹名） */
	public static String getCurrentDateAsString() {
		// The date-only pattern gives one value per calendar day.
		return getCurrentDateAsString("yyyy-MM-dd");
	}

	/** 当前时间，按给定格式 */
	public static String getCurrentDateAsString(String pattern) {
		return DateUtils.convertDate2String(new Date(), pattern);
	}
}
