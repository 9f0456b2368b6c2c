/*
 * Loads one SQL-backed dictionary on its own thread for EformCommonService.initDictionarys. It
 * runs each SQL definition of one tree id against that definition's data source and turns the rows
 * into code/name maps. Once every query has succeeded, it stores the filled list in the shared
 * result map under that id.
 */
package ths.jdp.eform.web.common;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang.StringUtils;

import ths.jdp.core.datasource.DBContextHolder;
import ths.jdp.eform.service.EformService;
import ths.jdp.util.SqlUtils;
import ths.jdp.util.Tool;

/**
 * SQL字典加载线程类
 */
class SqlDictionaryThread implements Runnable {

    /**
     * Shared by all workers and only read here. initDictionarys starts a worker only for ids whose
     * entry in this map is non-empty.
     */
    private  Map<String,List<Map<String,String>>>  sql_dictionarys_map;
    private String dictionaryTreeId;
    private Map<String, Object> eformVariable;
    private EformService eformService;
    /**
     * A new list owned by this worker alone. The result map is shared by all workers, which is why
     * the caller passes a synchronized map.
     */
    private List<Map<String,String>> dictionaryList;
    private Map<String,List<Map<String,String>>> result;

    public SqlDictionaryThread(Map<String, List<Map<String,String>>> sql_dictionarys_map,String dictionaryTreeId,Map<String,Object> eformVariable,EformService eformService,List<Map<String, String>> dictionaryList,Map<String, List<Map<String, String>>> result) {
       this.sql_dictionarys_map = sql_dictionarys_map;
       this.dictionaryTreeId = dictionaryTreeId;
       this.eformVariable = eformVariable;
       this.eformService = eformService;
       this.dictionaryList = dictionaryList;
       this.result = result;
    }

    @Override
    public void run() {
            try {
                for(Map<String, String> dictionaryMap: sql_dictionarys_map.get(dictionaryTreeId)){
                    String sql = dictionaryMap.get("dic_sql");
                    String dataSource = dictionaryMap.get("dic_datasource");
                    if (StringUtils.isNotBlank(sql) && StringUtils.isNotBlank(dataSource)) {
                        // The data source is switched before each query because each definition
                        // can name a different one.
                        DBContextHolder.setDataSource(dataSource);
                        sql = SqlUtils.replaceSqlParam(sql, eformVariable);
                        List<Map<String, Object>> listFromSql = eformService.getListFromSql(sql);
                        for (Map<String, Object> tempMap : listFromSql) {
                            Map<String, String> transMap = new HashMap<String, String>();
                            for (Map.Entry<String, Object> entry : tempMap.entrySet()) {
                                String key = String.valueOf(entry.getKey()).toLowerCase();
                                String value = String.valueOf(entry.getValue());
                                transMap.put(key, value);
                            }
                            // Uses the same mapping as getDictionarysByTreeId: columns are
                            // lowercased, code and name are preferred, then tree_id and tree_name,
                            // and rows with neither are dropped.
                            if(transMap.get("code")!=null){
                                transMap.put("dictionary_code", transMap.get("code"));
                                transMap.put("dictionary_name", transMap.get("name"));
                                dictionaryList.add(transMap);
                            }else if(!Tool.isNull(transMap.get("tree_id"))){
                                transMap.put("dictionary_code", transMap.get("tree_id"));
                                transMap.put("dictionary_name", transMap.get("tree_name"));
                                dictionaryList.add(transMap);
                            }
                        }
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
                throw e;
            } finally {
                // The worker resets to the default data source instead of restoring a saved one.
                DBContextHolder.setDefaultSource();
            }
            // Reached only when no query threw, so a failing id is left out of result.
            result.put(dictionaryTreeId,dictionaryList);
    }
}
