/*
 * Plain mutable description of one table, filled from XML attributes by TableXmlParse and stored
 * in MetadataContext under schema and code; a field stays null when its attribute is absent.
 */
package ths.jdp.report.table.bean;

/**
 * 数据表描述：名称、表名（编码）、所属schema
 */
public class MetadataTable {
    private String name;
    private String code;
    private String schema;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public String getSchema() {
        return schema;
    }

    public void setSchema(String schema) {
        this.schema = schema;
    }
}
