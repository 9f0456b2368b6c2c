/*
 * Mutable holder for one dictionary definition. DictionaryXmlParse fills it from XML, and
 * DictionaryManager replaces items with SQL rows when both sql and datasource are non-blank.
 */
package ths.jdp.report.dictionary.bean;

import java.util.Map;

/**
 * 报表字典：编码、名称、类型（SQL字典为"SQL"）、数据源、SQL，字典项为 编码 -> 名称
 */
public class ReportDictionary {
    private String code;
    private String name;
    private String type;
    private String datasource;
    /**
     * Trimmed text of the sql child element; null when that element is absent.
     */
    private String sql;
    /**
     * Insertion-ordered map from item code to name when built by the parsers here; getItems
     * returns this same instance, not a copy.
     */
    private Map<String, String> items;

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getDatasource() {
        return datasource;
    }

    public void setDatasource(String datasource) {
        this.datasource = datasource;
    }

    public String getSql() {
        return sql;
    }

    public void setSql(String sql) {
        this.sql = sql;
    }

    public Map<String, String> getItems() {
        return items;
    }

    public void setItems(Map<String, String> items) {
        this.items = items;
    }
}
