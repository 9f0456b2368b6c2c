/*
 * Static, thread-safe registry of table descriptions under the key schema.code; a null schema or
 * code becomes the text null inside the key.
 */
package ths.jdp.report.table.bean;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * 启动时加载的数据表描述，按 schema 与表编码存取
 */
public class MetadataContext {
    private static final Map<String, MetadataTable> TABLES = new ConcurrentHashMap<String, MetadataTable>();

    public static void putTable(String schema, String code, MetadataTable table) {
        // A later put for the same schema and code replaces the earlier table.
        TABLES.put(schema + "." + code, table);
    }

    public static MetadataTable getTable(String schema, String code) {
        return TABLES.get(schema + "." + code);
    }
}
