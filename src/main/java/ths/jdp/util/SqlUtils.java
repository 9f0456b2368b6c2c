/*
 * Builds SELECT, COUNT, INSERT, UPDATE and DELETE statements, and fills named placeholders, as
 * plain SQL text. The public builders share where for conditions, value for column values and
 * literal for quoting. value switches to a database date function when dateFormat marks a column
 * with DATE:. Map iteration order decides column order, and keys and orderBy entries are inserted
 * unquoted.
 */
package ths.jdp.util;

import java.lang.reflect.Array;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 拼装 SQL 文本：每个值写成单引号字面量（单引号双写），null 写 NULL，
 * 表名、字段名按原样写出。
 */
@SuppressWarnings("rawtypes")
public class SqlUtils {

	/**
	 * Marker prefix in a dateFormat entry; the rest of the entry is a Java-style date pattern,
	 * e.g. DATE:yyyy-MM-dd.
	 */
	private static final String DATE_PREFIX = "DATE:";

	/**
	 * Matches {NAME}, where NAME is letters, digits, underscores or dots, e.g. {user.id}; group 1
	 * is the name without braces.
	 */
	private static final Pattern PARAM = Pattern.compile("\\{([\\w.]+)\\}");

	/**
	 * SELECT * FROM table WHERE k1='v1' AND ... ORDER BY ...；data 中没有的键不参与条件
	 */
	public static String getSelectSql(String tableName, List<String> keys, Map data, List orderBy) {
		StringBuilder sql = new StringBuilder("SELECT * FROM ").append(tableName);
		// Only keys present in data become conditions; with no keys, or none present, there is no
		// WHERE and the whole table is selected.
		sql.append(where(keys, data, true));
		if (orderBy != null && !orderBy.isEmpty()) {
			sql.append(" ORDER BY ");
			for (int i = 0; i < orderBy.size(); i++) {
				if (i > 0) {
					sql.append(", ");
				}
				// Each entry is written as is, e.g. "NAME DESC".
				sql.append(orderBy.get(i));
			}
		}
		return sql.toString();
	}

	/** SELECT COUNT(1) AS C FROM table WHERE ...；data 中没有的键不参与条件 */
	public static String getSelectCountSql(String tableName, List<String> keys, Map data) {
		return "SELECT COUNT(1) AS C FROM " + tableName + where(keys, data, true);
	}

	public static String getInsertSql(String tableName, Map data) {
		return getInsertSql(tableName, data, null, null);
	}

	/** dateFormat 中以 DATE: 开头的字段经数据库的日期函数写入 */
	public static String getInsertSql(String tableName, Map data, Map dateFormat, String dialect) {
		StringBuilder columns = new StringBuilder();
		StringBuilder values = new StringBuilder();
		// A null data map gives INSERT INTO t () VALUES ().
		if (data != null) {
			for (Object column : data.keySet()) {
				if (columns.length() > 0) {
					columns.append(", ");
					values.append(", ");
				}
				columns.append(column);
				// Example: {A=x, B=null} gives (A, B) VALUES ('x', NULL).
				values.append(value(column, data.get(column), dateFormat, dialect));
			}
		}
		return "INSERT INTO " + tableName + " (" + columns + ") VALUES (" + values + ")";
	}

	public static String getUpdateSql(String tableName, Map data, List<String> keys) {
		return getUpdateSql(tableName, data, keys, null, null);
	}

	/** SET 所有非主键字段，WHERE 主键 */
	public static String getUpdateSql(String tableName, Map data, List<String> keys, Map dateFormat, String dialect) {
		StringBuilder set = new StringBuilder();
		if (data != null) {
			for (Object column : data.keySet()) {
				// Key columns are left out of SET; their values go into the WHERE built by where.
				if (keys != null && keys.contains(String.valueOf(column))) {
					continue;
				}
				if (set.length() > 0) {
					set.append(", ");
				}
				set.append(column).append(" = ").append(value(column, data.get(column), dateFormat, dialect));
			}
		}
		if (set.length() == 0 && keys != null && !keys.isEmpty()) {
			// 只有主键时，把主键写回自身，保持语句合法
			String key = keys.get(0);
			set.append(key).append(" = ").append(key);
		}
		// With skipAbsent false, every key becomes a condition, and a key missing from data
		// becomes IS NULL; null keys give no WHERE at all.
		return "UPDATE " + tableName + " SET " + set + where(keys, data, false);
	}

	/** DELETE FROM table WHERE 主键；每个主键都参与条件（没有值时为 IS NULL） */
	public static String getDeleteSql(String tableName, List<String> keys, Map data) {
		// Null keys, or an empty list, give a DELETE with no WHERE.
		return "DELETE FROM " + tableName + where(keys, data, false);
	}

	/**
	 * 将 sql 中的 {NAME} 替换为 params 中 NAME 的值（单引号字面量）；List 或数组写成逗号分隔的字面量，
	 * 供 IN ({NAME}) 使用；params 中没有的占位符保持原样。
	 */
	public static String replaceSqlParam(String sql, Map params) {
		// With nothing to substitute, the original text, null included, comes back unchanged.
		if (sql == null || params == null || params.isEmpty()) {
			return sql;
		}
		Matcher matcher = PARAM.matcher(sql);
		StringBuffer result = new StringBuffer();
		while (matcher.find()) {
			String name = matcher.group(1);
			// Defaults to the whole match, so an unknown placeholder is written back as {NAME}.
			String replacement = matcher.group();
			if (params.containsKey(name)) {
				// containsKey decides, not get, so a key mapped to null yields NULL.
				replacement = literalList(params.get(name));
			}
			// quoteReplacement keeps $ and \ in values from being read as group references.
			matcher.appendReplacement(result, Matcher.quoteReplacement(replacement));
		}
		matcher.appendTail(result);
		return result.toString();
	}

	/** WHERE 子句；skipAbsent 为 true 时 data 中没有的键不参与条件 */
	private static String where(List<String> keys, Map data, boolean skipAbsent) {
		// Example: keys [ID, NAME] and data {ID=1} with skipAbsent true give " WHERE ID = '1'";
		// with skipAbsent false they give " WHERE ID = '1' AND NAME IS NULL".
		StringBuilder where = new StringBuilder();
		if (keys == null) {
			return "";
		}
		for (String key : keys) {
			// A key present with a null value still counts here and yields IS NULL.
			if (skipAbsent && (data == null || !data.containsKey(key))) {
				continue;
			}
			Object value = data == null ? null : data.get(key);
			where.append(where.length() == 0 ? " WHERE " : " AND ");
			// IS NULL is needed because = NULL never matches in SQL.
			if (value == null) {
				where.append(key).append(" IS NULL");
			} else {
				where.append(key).append(" = ").append(literal(value));
			}
		}
		return where.toString();
	}

	/** 字段值：按 dateFormat 走日期函数，否则为字面量 */
	private static String value(Object column, Object value, Map dateFormat, String dialect) {
		// The format is looked up by the column key exactly as given, so dateFormat keys must
		// match data keys.
		Object format = dateFormat == null ? null : dateFormat.get(column);
		if (format != null && String.valueOf(format).startsWith(DATE_PREFIX)) {
			// Blank date text becomes NULL instead of going through a date conversion.
			if (value == null || String.valueOf(value).trim().length() == 0) {
				return "NULL";
			}
			String pattern = String.valueOf(format).substring(DATE_PREFIX.length());
			String text = literal(value);
			// Dialect names are compared case-sensitively; any other value, null included, gets
			// TO_DATE.
			if ("mysql".equals(dialect)) {
				return "STR_TO_DATE(" + text + ", '" + datePattern(pattern, true) + "')";
			}
			if ("postgresql".equals(dialect)) {
				return "TO_TIMESTAMP(" + text + ", '" + datePattern(pattern, false) + "')";
			}
			return "TO_DATE(" + text + ", '" + datePattern(pattern, false) + "')";
		}
		return literal(value);
	}

	/** Java 日期格式（yyyy-MM-dd HH:mm:ss 类）转为 mysql（%Y-%m-%d %H:%i:%s）或 oracle（yyyy-mm-dd hh24:mi:ss）格式 */
	private static String datePattern(String pattern, boolean mysql) {
		if (mysql) {
			// MM is replaced before mm, so month and minute stay apart. Example: yyyy-MM-dd
			// HH:mm:ss gives %Y-%m-%d %H:%i:%s.
			return pattern.replace("yyyy", "%Y").replace("MM", "%m").replace("dd", "%d").replace("HH", "%H").replace("mm", "%i").replace("ss", "%s");
		}
		// mm becomes mi before MM becomes mm; otherwise months would then turn into minutes.
		// Example: yyyy-MM-dd HH:mm:ss gives yyyy-mm-dd hh24:mi:ss.
		return pattern.replace("mm", "mi").replace("MM", "mm").replace("HH", "hh24");
	}

	/** List 或数组写成逗号分隔的字面量，空集合写 NULL */
	private static String literalList(Object value) {
		List<Object> items = null;
		if (value instanceof Collection) {
			// Copying lets lists and sets be handled the same way, keeping the collection's
			// iteration order.
			items = new ArrayList<Object>((Collection) value);
		} else if (value != null && value.getClass().isArray()) {
			items = new ArrayList<Object>();
			// java.lang.reflect.Array also reads primitive arrays, e.g. int[] {1, 2} gives
			// '1','2'.
			for (int i = 0; i < Array.getLength(value); i++) {
				items.add(Array.get(value, i));
			}
		}
		if (items == null) {
			return literal(value);
		}
		if (items.isEmpty()) {
			// NULL makes IN ({NAME}) become IN (NULL) instead of an empty IN ().
			return "NULL";
		}
		StringBuilder result = new StringBuilder();
		for (Object item : items) {
			if (result.length() > 0) {
				result.append(",");
			}
			result.append(literal(item));
		}
		return result.toString();
	}

	/** 单引号字面量：单引号双写；null 为 NULL */
	private static String literal(Object value) {
		if (value == null) {
			return "NULL";
		}
		// Example: O'Brien becomes 'O''Brien'. Numbers are quoted too, so 5 becomes '5'.
		return "'" + String.valueOf(value).replace("'", "''") + "'";
	}
}
