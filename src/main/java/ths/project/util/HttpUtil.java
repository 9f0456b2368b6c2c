/*
 * Classifies a request's client by substring tests on its User-Agent header; both public checks
 * read the header through one helper that lowercases it and maps a missing header to an empty
 * string, which yields "other" and false.
 */
package ths.project.util;

import javax.servlet.http.HttpServletRequest;

/**
 * 按请求的User-Agent判断客户端
 */
public class HttpUtil {

	private static final String[] MOBILE_AGENTS = { "android", "iphone", "ipad", "ipod", "windows phone", "mobile" };

	/** IE（MSIE、Trident）时为"ie"，否则为"other" */
	public static String whatBrowser(HttpServletRequest request) {
		String agent = userAgent(request);
		return agent.contains("msie") || agent.contains("trident") ? "ie" : "other";
	}

	/** 手机或平板浏览器 */
	public static boolean JudgeIsMoblie(HttpServletRequest request) {
		String agent = userAgent(request);
		// First match wins, and "mobile" also catches agents that name no listed device.
		for (String mobile : MOBILE_AGENTS) {
			if (agent.contains(mobile)) {
				return true;
			}
		}
		return false;
	}

	private static String userAgent(HttpServletRequest request) {
		String agent = request.getHeader("User-Agent");
		return agent == null ? "" : agent.toLowerCase();
	}
}
