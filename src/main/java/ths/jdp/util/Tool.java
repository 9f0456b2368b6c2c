/*
 * Small static helpers that treat the text null as empty, so values built with
 * String.valueOf(null) count as missing, plus an int check and key upper-casing.
 */
package ths.jdp.util;

import java.util.HashMap;
import java.util.Map;

/**
 * 常用工具方法
 */
public class Tool {

	/** null、空白串、文本"null"（String.valueOf(null) 的结果）都视为空 */
	public static boolean isNull(String str) {
		// Example: " null " is empty because the check trims first, but "NULL" is not, since the
		// comparison is case-sensitive.
		return str == null || str.trim().length() == 0 || "null".equals(str.trim());
	}

	/** 能否按 int 解析 */
	public static boolean isInt(String str) {
		if (isNull(str)) {
			return false;
		}
		try {
			// Trims before parsing, so " 12 " counts as an int; values outside the int range, e.g.
			// 3000000000, do not.
			Integer.parseInt(str.trim());
			return true;
		} catch (NumberFormatException e) {
			return false;
		}
	}

	/** 返回键转为大写的新 Map（原 Map 不变），null 返回 null */
	public static <V> Map<String, V> transKey2Upper(Map<String, V> map) {
		if (map == null) {
			return null;
		}
		// Keys that differ only in case collapse into one, and the last one iterated wins; the
		// result is a HashMap, so key order is not kept.
		Map<String, V> result = new HashMap<String, V>();
		for (Map.Entry<String, V> entry : map.entrySet()) {
			result.put(String.valueOf(entry.getKey()).toUpperCase(), entry.getValue());
		}
		return result;
	}
}
