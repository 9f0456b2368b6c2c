package ths.jdp.custom.util;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * 当前日期文本
 */
public class DateUtil {

	/** 当前日期，格式 yyyy-MM-dd（用作按日期分的文件夹名） */
	public static String getCurrentDateAsString() {
		return getCurrentDateAsString("yyyy-MM-dd");
	}

	/** 当前时间，按给定格式 */
	public static String getCurrentDateAsString(String pattern) {
		return new SimpleDateFormat(pattern).format(new Date());
	}
}
