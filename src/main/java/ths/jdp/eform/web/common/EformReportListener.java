/*
 * Listens for servlet context startup and fills the report module's in-memory registries. It first
 * loads table metadata from every XML file in the report table folder into MetadataContext, then
 * report dictionaries from their XML definitions into DictionaryContext. Next it loads the form
 * dictionaries from DictionaryUtils and converts them into report dictionaries, so reports can
 * show names for form codes. The cache manager is obtained last, and shutdown does nothing.
 */
package ths.jdp.eform.web.common;

import java.io.File;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.servlet.ServletContextEvent;
import javax.servlet.ServletContextListener;

import org.apache.commons.lang.StringUtils;

import ths.jdp.custom.util.res.Path;
import ths.jdp.eform.service.settings.dictionary.DictionaryUtils;
import ths.jdp.report.cache.EhcacheManager;
import ths.jdp.report.dictionary.bean.DictionaryContext;
import ths.jdp.report.dictionary.bean.ReportDictionary;
import ths.jdp.report.dictionary.service.DictionaryManager;
import ths.jdp.report.dictionary.service.DictionaryXmlParse;
import ths.jdp.report.table.bean.MetadataContext;
import ths.jdp.report.table.bean.MetadataTable;
import ths.jdp.report.table.service.TableXmlParse;

/**
 * 功能：报表初始化监听器
 */
public class EformReportListener implements ServletContextListener {
    /**
     * The steps run in this order on the startup thread. An unchecked exception from one step
     * stops the steps after it.
     */
    @Override
    public void contextInitialized(ServletContextEvent ctxEvt) {
        //初始化数据表、字段信息
        initTableInfoCache();
        //初始化数据字典
        initReportDictionary();
        //初始化表单字典
        initEformDictionary();
        //初始化缓存
        EhcacheManager.getCacheManager();
    }

    @Override
    public void contextDestroyed(ServletContextEvent sce) {

    }

    /**
     * 功能：初始化表信息缓存
     */
    private void initTableInfoCache(){
        System.out.println(">>>>>初始化数据表信息...........");
        String suffix = "";
        File tableXmlFile = new File(Path.REPORTTABLE_PATH);
        String[] filenames = tableXmlFile.list();
        // Only names whose last extension is .xml, in any letter case, are parsed. A name without
        // a dot gets an empty suffix and is skipped.
        for (int i = 0; i < filenames.length; i++) {
            if (filenames[i].contains(".")) {
                suffix = filenames[i].substring(filenames[i].lastIndexOf("."));
            } else {
                suffix = "";
            }
            if (".xml".equalsIgnoreCase(suffix)) {
                String xmlName = filenames[i].replace(".xml", "");
                // A file that fails to parse is printed and skipped, so the remaining tables still
                // load.
                try {
                    TableXmlParse tableXmlParse = new TableXmlParse(xmlName);
                    MetadataTable table = tableXmlParse.getMetadataTable();
                    System.out.println("------表："+table.getName()+"/"+table.getCode()+"----------");
                    MetadataContext.putTable(table.getSchema(),table.getCode(), table);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        System.out.println(">>>>>初始化数据表信息结束...........");
    }

    /**
     * 功能：初始化报表sql缓存
     */
    private void initReportSqlCache(){

    }

    /**
     * 功能：初始化字典信息
     */
    private void initReportDictionary(){
        System.out.println(">>>>>初始化字典信息...........");
        DictionaryXmlParse dictionaryXmlParse = new DictionaryXmlParse();
        List<ReportDictionary> dictionaries = dictionaryXmlParse.getDictionaries();
        for(ReportDictionary reportDictionary: dictionaries){
            String type = reportDictionary.getType();
            // Dictionaries of type SQL, compared without letter case, are first passed to
            // DictionaryManager.parseSqlDictionary. Every dictionary is registered whatever its
            // type.
            if(type!=null && type.equalsIgnoreCase("SQL")){
                DictionaryManager dm = new DictionaryManager();
                dm.parseSqlDictionary(reportDictionary);
            }
            DictionaryContext.putDictionary(reportDictionary);
        }
        System.out.println(">>>>>字典信息加载完毕...........");
        System.out.println(">>>>>共加载"+dictionaries.size()+"条字典记录...........");
    }

    /**
     * 功能：初始化表单字典信息
     */
    private void initEformDictionary(){
        System.out.println(">>>>>加载表单字典信息...........");
        Map<String,List<Map<String,String>>> dictionarysMap = DictionaryUtils.getDictionarys();
        Map<String,List<Map<String,String>>> sqlDictionarys = DictionaryUtils.getSqlDictionarys();
        // SQL definitions are appended to the item rows of the same tree id, so one list per id
        // holds both kinds of row. This changes the list object that getDictionarys returned.
        for(Map.Entry<String,List<Map<String,String>>> sqlDictionary : sqlDictionarys.entrySet()){
            if(dictionarysMap.get(sqlDictionary.getKey())!=null){
                dictionarysMap.get(sqlDictionary.getKey()).addAll(sqlDictionary.getValue());
            }else{
                dictionarysMap.put(sqlDictionary.getKey(), sqlDictionary.getValue());
            }
        }
        int num = 0;
        for(Map.Entry<String,List<Map<String,String>>> entry : dictionarysMap.entrySet()){
            List<Map<String,String>> value = entry.getValue();
            ReportDictionary reportDictionary = new ReportDictionary();
            // sqlReportDictionary is a scratch object reused for each SQL row of this id. Only
            // reportDictionary is registered, after the scratch items are copied into it.
            ReportDictionary sqlReportDictionary = new ReportDictionary();
            reportDictionary.setCode(entry.getKey());
            sqlReportDictionary.setCode(entry.getKey());
            if(value!=null && value.size()>0){
                // The display name comes from the first row's tree_name, whatever the row's type.
                reportDictionary.setName(value.get(0).get("tree_name"));
                sqlReportDictionary.setName(value.get(0).get("tree_name"));
            }
            LinkedHashMap<String, String> itemMap = new LinkedHashMap<String, String>();
            reportDictionary.setItems(itemMap);
            for(Map<String,String> tempMap : value){
                // Only rows whose jdp_app_code equals JDP.EFORM, ignoring case, add items, and all
                // other rows are ignored.
                if(StringUtils.equalsIgnoreCase(tempMap.get("jdp_app_code"), "JDP.EFORM")){
                    if(StringUtils.equals(tempMap.get("dic_type"), "item")){
                        // The LinkedHashMap keeps insertion order. A later row with the same code
                        // replaces the name but keeps the original position.
                        itemMap.put(tempMap.get("dictionary_code"), tempMap.get("dictionary_name"));
                    }else if(StringUtils.equals(tempMap.get("dic_type"), "sql")){
                        sqlReportDictionary.setDatasource(tempMap.get("dic_datasource"));
                        sqlReportDictionary.setSql(tempMap.get("dic_sql"));
                        sqlReportDictionary.setType("SQL");
                        DictionaryManager dm = new DictionaryManager();
                        dm.parseSqlDictionary(sqlReportDictionary);
                        if(sqlReportDictionary.getItems()!=null){
                            // Query results are merged after the earlier items. Example: item rows
                            // A and B plus a query returning B and C give A, B, C, where B takes
                            // the name from the query.
                            reportDictionary.getItems().putAll(sqlReportDictionary.getItems());
                        }
                    }
                }
            }
            // Dictionaries that end with no items are neither registered nor counted in num.
            if(reportDictionary.getItems()!=null && reportDictionary.getItems().size()>0){
                DictionaryContext.putDictionary(reportDictionary);
                num++;
            }
        }
        System.out.println(">>>>>表单字典信息加载完毕...........");
        System.out.println(">>>>>共加载"+num+"项表单字典记录...........");
    }
}
