/*
 * Random version 4 UUID with its four hyphens removed, giving 32 hex characters.
 */
package ths.jdp.util;

import java.util.UUID;

/**
 * 主键生成
 */
public class PKUtil {

	/** 32 位无横线 uuid */
	public static String uuid() {
		return UUID.randomUUID().toString().replace("-", "");
	}
}
