/*
 * Builds a bean of the given type from a map, matching keys to bean property names without regard
 * to case by upper-casing both. Values are converted to each setter's type through convert. Only
 * properties that have a setter and a matching key are set; all others keep their constructed
 * values.
 */
package ths.jdp.util;

import java.beans.BeanInfo;
import java.beans.IntrospectionException;
import java.beans.Introspector;
import java.beans.PropertyDescriptor;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.Map;

import org.springframework.beans.SimpleTypeConverter;

/**
 * Map 转 bean：键与属性名按不区分大小写匹配（表的结果键为大写）
 */
public class MapToBeanUtil {

	public static <T> T convertMap(Class<T> type, Map<String, ?> map)
			throws IntrospectionException, IllegalAccessException, InstantiationException, InvocationTargetException {
		// Needs an accessible no-arg constructor; a null or empty map returns the new bean
		// untouched.
		T obj = type.newInstance();
		if (map == null || map.isEmpty()) {
			return obj;
		}
		Map<String, Object> upperMap = new HashMap<String, Object>();
		for (Map.Entry<String, ?> entry : map.entrySet()) {
			// If two keys differ only in case, whichever the map iterates last wins.
			upperMap.put(String.valueOf(entry.getKey()).toUpperCase(), entry.getValue());
		}
		BeanInfo beanInfo = Introspector.getBeanInfo(type);
		// Introspector also reports the read-only class property, which has no setter and is
		// skipped.
		for (PropertyDescriptor descriptor : beanInfo.getPropertyDescriptors()) {
			Method setter = descriptor.getWriteMethod();
			String key = descriptor.getName().toUpperCase();
			if (setter == null || !upperMap.containsKey(key)) {
				continue;
			}
			Object value = convert(upperMap.get(key), descriptor.getPropertyType());
			// null cannot be passed to a primitive setter, so such a field keeps its default, e.g.
			// 0 for an int.
			if (value == null && descriptor.getPropertyType().isPrimitive()) {
				continue;
			}
			setter.invoke(obj, value);
		}
		return obj;
	}

	/** 数据库值转为属性类型（字符串按原文，其余经Spring的类型转换，空串为null） */
	private static Object convert(Object value, Class<?> target) {
		if (value == null || target.isInstance(value)) {
			return value;
		}
		if (target == String.class) {
			return String.valueOf(value);
		}
		// Blank text for a non-String type becomes null: "" for an Integer property sets null, and
		// for an int property the setter is skipped.
		if (String.valueOf(value).trim().length() == 0) {
			return null;
		}
		// SimpleTypeConverter throws when it cannot convert, e.g. "abc" to Integer, and that
		// exception ends convertMap.
		return new SimpleTypeConverter().convertIfNecessary(value, target);
	}
}
