/*
 * Wraps commons-lang to give the innermost cause as its short class name and message.
 */
package ths.jdp.util;

import org.apache.commons.lang.exception.ExceptionUtils;

/**
 * 异常信息
 */
public class ExceptionUtil {

	/** 最内层原因的类名与消息 */
	public static String getShortMsg(Throwable ex) {
		return ExceptionUtils.getRootCauseMessage(ex);
	}
}
