package ths.jdp.util;

import java.beans.BeanInfo;
import java.beans.IntrospectionException;
import java.beans.Introspector;
import java.beans.PropertyDescriptor;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.Map;

/**
 * Map 转 bean：键与属性名按不区分大小写匹配（表的结果键为大写），也可去掉下划线匹配（TREE_ID 对 treeId）
 */
public class MapToBeanUtil {

	public static <T> T convertMap(Class<T> type, Map<String, ?> map)
			throws IntrospectionException, IllegalAccessException, InstantiationException, InvocationTargetException {
		T obj = type.newInstance();
		if (map == null || map.isEmpty()) {
			return obj;
		}
		Map<String, Object> upperMap = new HashMap<String, Object>();
		for (Map.Entry<String, ?> entry : map.entrySet()) {
			String key = String.valueOf(entry.getKey()).toUpperCase();
			if (!upperMap.containsKey(key.replace("_", ""))) {
				upperMap.put(key.replace("_", ""), entry.getValue());
			}
			upperMap.put(key, entry.getValue());
		}
		BeanInfo beanInfo = Introspector.getBeanInfo(type);
		for (PropertyDescriptor descriptor : beanInfo.getPropertyDescriptors()) {
			Method setter = descriptor.getWriteMethod();
			String key = descriptor.getName().toUpperCase();
			if (setter == null || !upperMap.containsKey(key)) {
				continue;
			}
			Object value = convert(upperMap.get(key), descriptor.getPropertyType());
			if (value == null && descriptor.getPropertyType().isPrimitive()) {
				continue;
			}
			setter.invoke(obj, value);
		}
		return obj;
	}

	/** 数据库值转为属性类型（字符串、数字、布尔），无法转换时原样返回 */
	private static Object convert(Object value, Class<?> target) {
		if (value == null || target.isInstance(value)) {
			return value;
		}
		String text = String.valueOf(value).trim();
		if (target == String.class) {
			return String.valueOf(value);
		}
		if (text.length() == 0) {
			return null;
		}
		if (target == Integer.class || target == int.class) {
			return value instanceof Number ? ((Number) value).intValue() : Integer.valueOf(text);
		}
		if (target == Long.class || target == long.class) {
			return value instanceof Number ? ((Number) value).longValue() : Long.valueOf(text);
		}
		if (target == Double.class || target == double.class) {
			return value instanceof Number ? ((Number) value).doubleValue() : Double.valueOf(text);
		}
		if (target == Float.class || target == float.class) {
			return value instanceof Number ? ((Number) value).floatValue() : Float.valueOf(text);
		}
		if (target == Short.class || target == short.class) {
			return value instanceof Number ? ((Number) value).shortValue() : Short.valueOf(text);
		}
		if (target == Boolean.class || target == boolean.class) {
			return "1".equals(text) || Boolean.parseBoolean(text);
		}
		if (target == java.math.BigDecimal.class) {
			return new java.math.BigDecimal(text);
		}
		return value;
	}
}
