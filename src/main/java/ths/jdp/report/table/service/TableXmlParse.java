/*
 * Parses a single table XML file in the constructor and exposes the result, copying the root
 * element's code, name and schema attributes into a MetadataTable.
 */
package ths.jdp.report.table.service;

import java.io.File;

import org.dom4j.DocumentException;
import org.dom4j.Element;
import org.dom4j.io.SAXReader;

import ths.jdp.custom.util.res.Path;
import ths.jdp.report.table.bean.MetadataTable;

/**
 * 读取一个数据表描述 conf/report/table/&lt;名称&gt;.xml：table 元素的 code、name、schema 属性
 */
public class TableXmlParse {
    private MetadataTable metadataTable = new MetadataTable();

    /**
     * xmlName is the file's base name, and REPORTTABLE_PATH must end with a separator. A missing
     * or malformed file throws DocumentException, so no instance exists without a parsed table.
     */
    public TableXmlParse(String xmlName) throws DocumentException {
        Element table = new SAXReader().read(new File(Path.REPORTTABLE_PATH + xmlName + ".xml")).getRootElement();
        metadataTable.setCode(table.attributeValue("code"));
        metadataTable.setName(table.attributeValue("name"));
        metadataTable.setSchema(table.attributeValue("schema"));
    }

    public MetadataTable getMetadataTable() {
        return metadataTable;
    }
}
