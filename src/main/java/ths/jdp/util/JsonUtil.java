/*
 * Static JSON conversion around one shared Jackson ObjectMapper. Each method turns Jackson's
 * checked exceptions into IllegalArgumentException, so callers need no try blocks.
 */
package ths.jdp.util;

import java.io.IOException;
import java.util.List;

import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.ObjectMapper;

/**
 * JSON 转换（Jackson 2），读取时忽略未知属性
 */
public class JsonUtil {

	/**
	 * Configured once and then shared; a configured ObjectMapper is thread-safe for concurrent
	 * reads and writes.
	 */
	private static final ObjectMapper MAPPER = new ObjectMapper()
			.configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);

	public static String toJson(Object obj) {
		try {
			return MAPPER.writeValueAsString(obj);
		} catch (JsonProcessingException e) {
			throw new IllegalArgumentException(e);
		}
	}

	public static <T> T toObject(String json, Class<T> clazz) {
		try {
			return MAPPER.readValue(json, clazz);
		} catch (IOException e) {
			throw new IllegalArgumentException(e);
		}
	}

	/** JSON 数组转为 List */
	public static <T> List<T> json2list(String json, Class<T> clazz) {
		try {
			// constructCollectionType keeps the element type, so items become clazz instances
			// rather than the LinkedHashMaps that readValue(json, List.class) would give.
			return MAPPER.readValue(json, MAPPER.getTypeFactory().constructCollectionType(List.class, clazz));
		} catch (IOException e) {
			throw new IllegalArgumentException(e);
		}
	}
}
