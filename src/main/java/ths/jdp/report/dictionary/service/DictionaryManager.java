/*
 * Fills a dictionary's items by running its SQL on its named data source through the eformService
 * bean. Column names are lower-cased, so CODE, code and Code all match. Each row becomes a code to
 * name entry in result order. A duplicate code keeps the position of its first occurrence but
 * takes the last name.
 */
package ths.jdp.report.dictionary.service;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang.StringUtils;

import ths.jdp.core.context.SpringContextHelper;
import ths.jdp.eform.service.EformService;
import ths.jdp.report.dictionary.bean.ReportDictionary;

/**
 * SQL字典：在字典的数据源上执行其SQL，结果的 CODE、NAME 列即字典项
 */
public class DictionaryManager {

    public void parseSqlDictionary(ReportDictionary dictionary) {
        String sql = dictionary.getSql();
        String dataSource = dictionary.getDatasource();
        // Unless both sql and datasource are set, the dictionary is left untouched and keeps its
        // items from XML.
        if (StringUtils.isNotBlank(sql) && StringUtils.isNotBlank(dataSource)) {
            EformService eformService = (EformService) SpringContextHelper.getBean("eformService");
            List<Map<String, Object>> rows = eformService.getListFromSql(sql, dataSource);
            Map<String, String> items = new LinkedHashMap<String, String>();
            for (Map<String, Object> row : rows) {
                Map<String, String> transMap = new LinkedHashMap<String, String>();
                for (Map.Entry<String, Object> entry : row.entrySet()) {
                    // String.valueOf turns a SQL NULL into the text null, so the check below only
                    // skips rows that have no code column at all; a missing name column gives a
                    // null name.
                    transMap.put(String.valueOf(entry.getKey()).toLowerCase(), String.valueOf(entry.getValue()));
                }
                if (transMap.get("code") != null) {
                    items.put(transMap.get("code"), transMap.get("name"));
                }
            }
            dictionary.setItems(items);
        }
    }
}
