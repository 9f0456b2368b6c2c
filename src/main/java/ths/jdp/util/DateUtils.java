package ths.jdp.util;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * 日期工具
 */
public class DateUtils {

	/** 当前时间，格式 yyyy-MM-dd HH:mm:ss */
	public static String now() {
		return convertDate2String(new Date(), "yyyy-MM-dd HH:mm:ss");
	}

	/** 按 pattern 格式化日期，pattern 为空时用 yyyy-MM-dd HH:mm:ss */
	public static String convertDate2String(Date date, String pattern) {
		if (Tool.isNull(pattern)) {
			pattern = "yyyy-MM-dd HH:mm:ss";
		}
		return new SimpleDateFormat(pattern).format(date);
	}
}
