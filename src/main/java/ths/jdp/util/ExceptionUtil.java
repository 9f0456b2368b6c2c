package ths.jdp.util;

/**
 * 异常信息
 */
public class ExceptionUtil {

	/** 最内层原因的消息，没有消息时为其类名 */
	public static String getShortMsg(Throwable ex) {
		Throwable cause = ex;
		while (cause.getCause() != null && cause.getCause() != cause) {
			cause = cause.getCause();
		}
		return cause.getMessage() == null ? cause.getClass().getName() : cause.getMessage();
	}
}
