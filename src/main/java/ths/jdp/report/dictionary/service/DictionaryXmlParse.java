/*
 * Builds ReportDictionary objects from the dictionary XML, one per dictionary element under the
 * root, in document order. Attributes map straight to fields, the sql child's trimmed text becomes
 * sql, and item children become an ordered code to name map. A read or parse failure is printed
 * and the list built so far is returned, rather than an exception being thrown.
 */
package ths.jdp.report.dictionary.service;

import java.io.File;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.dom4j.Document;
import org.dom4j.Element;
import org.dom4j.io.SAXReader;

import ths.jdp.custom.util.res.Path;
import ths.jdp.report.dictionary.bean.ReportDictionary;

/**
 * 读取报表字典文件 conf/report/dictionary.xml：
 * 每个 dictionary 元素（code、name、type、datasource 属性）含 item（code、name 属性）或 sql 元素
 */
public class DictionaryXmlParse {
    /**
     * Built once at class load by plain concatenation, so CONF_PATH must end with a separator.
     */
    private static final String XML = Path.CONF_PATH + "report" + File.separator + "dictionary.xml";

    public List<ReportDictionary> getDictionaries() {
        List<ReportDictionary> dictionaries = new ArrayList<ReportDictionary>();
        try {
            Document document = new SAXReader().read(new File(XML));
            for (Element element : document.getRootElement().elements("dictionary")) {
                ReportDictionary dictionary = new ReportDictionary();
                // dom4j returns null for a missing attribute, so absent attributes leave fields
                // null.
                dictionary.setCode(element.attributeValue("code"));
                dictionary.setName(element.attributeValue("name"));
                dictionary.setType(element.attributeValue("type"));
                dictionary.setDatasource(element.attributeValue("datasource"));
                dictionary.setSql(element.elementTextTrim("sql"));
                Map<String, String> items = new LinkedHashMap<String, String>();
                // Every dictionary gets an items map, which is empty when there are no item
                // elements; a repeated item code keeps its first position and the later name.
                for (Element item : element.elements("item")) {
                    items.put(item.attributeValue("code"), item.attributeValue("name"));
                }
                dictionary.setItems(items);
                dictionaries.add(dictionary);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return dictionaries;
    }
}
