/*
 * Runs reads and writes against database tables through one generic mapper namespace: each method
 * builds a SQL string, mostly with SqlUtils, puts it under the "SQL" key of a parameter map and
 * hands it to the dao's list, get or update statement. Rows come back as column-to-value maps, and
 * enumToString rewrites each Double or Float value in them as a plain decimal string without
 * trailing zeros. The form-model methods load an EformTableModel table by table from its key maps,
 * and turn an edited model back into delete, update or insert statements that batchSqlUpdate then
 * runs. Overloads taking a data source name switch DBContextHolder before the work and restore the
 * default source in a finally block; the existence checks made while building save SQL run against
 * whichever source is current.
 */
package ths.jdp.eform.service;

import java.beans.IntrospectionException;
import java.lang.reflect.InvocationTargetException;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;
import java.util.regex.Pattern;

import org.apache.commons.lang.StringUtils;
import org.springframework.stereotype.Service;

import ths.jdp.core.dao.base.Paging;
import ths.jdp.core.datasource.DBContextHolder;
import ths.jdp.core.service.base.BaseService;
import ths.jdp.eform.model.EformColumnsModel;
import ths.jdp.eform.model.EformRowModel;
import ths.jdp.eform.model.EformTableModel;
import ths.jdp.util.MapToBeanUtil;
import ths.jdp.util.SqlUtils;
import ths.jdp.util.Tool;

@Service
@SuppressWarnings({ "rawtypes", "unchecked"})
public class EformService extends BaseService {
    
    /**科学计数法正则表达式*/
    private static String regx = "^((-?\\d+.?\\d*)[Ee]{1}(-?\\d+))$";
    /**正则表达式*/
    private static Pattern pattern = Pattern.compile(regx);

    
    // Mapper namespace prefix; the .list, .get and .save statements under it each take the whole
    // SQL text from the "SQL" entry of the parameter map.
    private final String sqlPackage = "ths.jdp.eform.mapper.dynamic.sql";
    
    // Switches DBContextHolder to the named source without restoring it, so later calls made
    // through the holder use that source until setDefaultSource is called, as the data source
    // overloads do in their finally blocks.
    public void setDataSource(String dataSource){
        DBContextHolder.setDataSource(dataSource);
    }
    
    /**
     * 功能说明：根据传入的参数返回一个分页对象
     * @param pageInfo
     * @param tableName
     * @param pkid_list
     * @param data_map
     * @param orderBy_list
     * @return
     */
    public Paging<Map<String, Object>> getPageFromTable(Paging<Map<String, Object>> pageInfo,String tableName, List<String> pkid_list,Map<String, Object> data_map,List<String> orderBy_list){
        // Selects rows of tableName filtered on the pkid_list columns with values taken from
        // data_map, sorted by orderBy_list, and lets the dao apply the paging in pageInfo.
        Map<String, Object> queryParam = new HashMap<String, Object>();
        String SQL = SqlUtils.getSelectSql(tableName, pkid_list, data_map,orderBy_list);
        queryParam.put("SQL", SQL);
        Paging<Map<String, Object>> data_page_list = dao.list(pageInfo,queryParam, sqlPackage+".list");
        // A null page is returned as is; otherwise the numeric values on the current page are
        // rewritten in place by enumToString.
        if(data_page_list!=null){
            enumToString(data_page_list.getList());
        }
        return data_page_list;
    }
    
    /**
     * 功能说明：根据传入的参数返回一个列表
     * @param tableName
     * @param pkid_list
     * @param data_map
     * @return
     */
    public List<Map<String, Object>> getListFromTable(String tableName, List<String> pkid_list,Map<String, Object> data_map){
        Map<String, Object> queryParam = new HashMap<String, Object>();
        // pkid_list is passed both as the filter columns and as the order-by list, so rows come
        // back sorted by the key columns.
        String SQL = SqlUtils.getSelectSql(tableName, pkid_list, data_map, pkid_list);
        queryParam.put("SQL", SQL);
        List<Map<String, Object>> data_list = dao.list(queryParam, sqlPackage+".list");
        enumToString(data_list);
        return data_list;
    }
    
    /**
     * 功能说明：根据传入的参数返回一个MAP
     * @param tableName
     * @param pkid_list
     * @param data_map
     * @return
     */
    public Map<String, Object> getMapFromTable(String tableName, List<String> pkid_list,Map<String, Object> data_map){
        Map<String, Object> queryParam = new HashMap<String, Object>();
        // No ordering is requested, since only the first row returned is kept.
        String SQL = SqlUtils.getSelectSql(tableName, pkid_list, data_map, null);
        queryParam.put("SQL", SQL);
        List<Map<String, Object>> data_list = dao.list(queryParam, sqlPackage+".list");
        Map<String, Object> return_map = new HashMap<String, Object>();
        // With no matching row an empty HashMap is returned rather than null.
        if(data_list!=null&&data_list.size()>0){
            return_map = data_list.get(0);
        }
        enumToString(return_map);
        return return_map;
    }
    
    /**
     * 功能说明：根据传入的参数返回一个MAP
     * @param tableName
     * @param key_map
     * @return
     */
    public Map<String, Object> getMapFromTable(String tableName, Map<String, Object> key_map){
        Map<String, Object> queryParam = new HashMap<String, Object>();
        List<String> key_list = new ArrayList<String>();
        // Every entry of key_map becomes a filter column, so the lookup matches on all of its
        // keys; a null or empty key_map gives an empty key list.
        if(key_map!=null&&key_map.size()>0){
            for(Entry<String, Object> entry:key_map.entrySet()){
                key_list.add(String.valueOf(entry.getKey()));
            }
        }
        String SQL = SqlUtils.getSelectSql(tableName, key_list, key_map, null);
        queryParam.put("SQL", SQL);
        List<Map<String, Object>> data_list = dao.list(queryParam, sqlPackage+".list");
        Map<String, Object> return_map = new HashMap<String, Object>();
        if(data_list!=null&&data_list.size()>0){
            return_map = data_list.get(0);
        }
        enumToString(return_map);
        return return_map;
    }

    /**泛型转化bean对象
     * 参数 tableName
     * 参数 key_map
     * 参数 type
     * 功能说明：根据传入的参数返回一个bean对象
     * @throws InvocationTargetException 
     * @throws InstantiationException 
     * @throws IllegalAccessException 
     * @throws IntrospectionException 
     */
    public <T> T getBeanFromTable(String tableName, Map<String, Object> key_map,Class<T> type) throws IntrospectionException, IllegalAccessException, InstantiationException, InvocationTargetException {
        // When no row matches, the empty map from getMapFromTable is what MapToBeanUtil receives.
        Map<String, Object> return_map = getMapFromTable(tableName, key_map);
        return MapToBeanUtil.convertMap(type, return_map);
    }
    
    
    /**
     * 功能说明：根据传入的参数返回记录数
     * @param tableName
     * @param key_map
     * @return
     */
    public int getCountFromTable(String tableName,Map<String, Object> key_map){
        Map<String, Object> queryParam = new HashMap<String, Object>();
        List<String> key_list = new ArrayList<String>();
        if(key_map!=null&&key_map.size()>0){
            for(Entry<String, Object> entry:key_map.entrySet()){
                key_list.add(String.valueOf(entry.getKey()));
            }
        }
        // Builds a count query over the same key columns; its single result column is read back
        // under the name C.
        String SQL = SqlUtils.getSelectCountSql(tableName, key_list, key_map);
        queryParam.put("SQL", SQL);
        List<Map<String, Object>> data_list = dao.list(queryParam, sqlPackage+".list");
        int return_int = 0;
        if(data_list!=null&&data_list.size()>0){
            // C is read as an Object, turned into a String and parsed, so only the first row is
            // used and a value that is not an integer string throws NumberFormatException; no rows
            // give 0.
            return_int = Integer.parseInt(String.valueOf(data_list.get(0).get("C")));
        }
        return return_int;
    }
    
    
    
    /**
     * 功能说明：根据传入的参数返回一个列表
     * @param tableName
     * @param key_map
     * @param orderby
     * @return
     */
    public List<Map<String, Object>> getListFromTable(String tableName,Map<String, Object> key_map,List orderby){
        Map<String, Object> queryParam = new HashMap<String, Object>();
        List<String> key_list = new ArrayList<String>();
        if(key_map!=null&&key_map.size()>0){
            for(Entry<String, Object> entry:key_map.entrySet()){
                key_list.add(String.valueOf(entry.getKey()));
            }
        }
        // orderby is a raw List handed to SqlUtils unchanged; with a null or empty key_map no
        // filter columns are passed.
        String SQL = SqlUtils.getSelectSql(tableName, key_list, key_map, orderby);
        queryParam.put("SQL", SQL);
        List<Map<String, Object>> data_list = dao.list(queryParam, sqlPackage+".list");
        enumToString(data_list);
        return data_list;
    }
    
    /**
     * 功能说明：根据传入的参数返回一个bean列表
     * @param tableName
     * @param key_map
     * @param orderby
     * @param type
     * @return
     * @throws InvocationTargetException 
     * @throws InstantiationException 
     * @throws IllegalAccessException 
     * @throws IntrospectionException 
     */
    public <T> List<T> getBeanListFromTable(String tableName,Map<String, Object> key_map,List orderby,Class<T> type) throws IntrospectionException, IllegalAccessException, InstantiationException, InvocationTargetException{
        // Each row map is converted separately, so the bean list keeps the row order of the query;
        // no rows give an empty list, not null.
        List<T> objectList = new ArrayList<T>();
        List<Map<String, Object>> data_list = getListFromTable(tableName, key_map, orderby);
        if(data_list!=null&&data_list.size()>0){
            for(int i = 0;i<data_list.size();i++){
                objectList.add(MapToBeanUtil.convertMap(type, data_list.get(i)));
            }
        }
        return objectList;
    }
    
    /**
     * 功能说明：保存数据
     * @param tableName
     * @param pkid_list
     * @param data_map
     * @return
     * @throws Exception
     */
    public int saveTableRecord(String tableName,List<String> pkid_list,Map<String, Object> data_map) throws Exception{
        Map<String, Object> queryParam = new HashMap<String, Object>();
        String saveSql = "";
        // Upsert by existence check: a count on the key columns decides between update and insert,
        // and the count and the save run as two separate statements.
        String countSql = SqlUtils.getSelectCountSql(tableName, pkid_list, data_map);
        queryParam.put("SQL", countSql);
        Map<String, Object> count_map = dao.get(queryParam, sqlPackage+".get");
        int reval = 0;
        // Update only when C is present, not empty per Tool.isNull and not the string "0"; a
        // missing count map or a C of 0 falls through to an insert. For example C = 1 gives an
        // update keyed on pkid_list, C = 0 an insert of every data_map entry.
        if(count_map!=null&&count_map.get("C")!=null&&!Tool.isNull(String.valueOf(count_map.get("C")))&&!"0".equals(String.valueOf(count_map.get("C")))){
            saveSql = SqlUtils.getUpdateSql(tableName, data_map, pkid_list);
        }else{
            saveSql = SqlUtils.getInsertSql(tableName, data_map);
        }
        queryParam.put("SQL", saveSql);
        // Returns the affected row count the dao reports for the update or insert.
        reval = dao.update(queryParam,sqlPackage+".save");
        return reval;
    }
    
    
    /**
     * 功能说明：删除数据
     * @param tableName
     * @param pkid_list
     * @param data_map
     * @return
     * @throws Exception
     */
    public int deleteTableRecord(String tableName,List<String> pkid_list,Map<String, Object> data_map) throws Exception{
        Map<String, Object> queryParam = new HashMap<String, Object>();
        // Deletes the rows whose pkid_list columns equal the matching values in data_map and
        // returns the affected count.
        String saveSql = SqlUtils.getDeleteSql(tableName, pkid_list, data_map);
        queryParam.put("SQL", saveSql);
        return dao.update(queryParam,sqlPackage+".save");
    }
    
    
    /**
     * 功能说明：刪除數據
     * @param tableName
     * @param pkid
     * @param ids
     * @throws Exception
     */
    public void deleteTableRecords(String tableName,String pkid,String ids) throws Exception{
       // ids is a comma-separated list such as "7,8,9", which yields three delete statements keyed
       // on the single column pkid; an empty string still yields one statement with an empty
       // value, and null ids throws NullPointerException.
       String []arryId = ids.split(",");
       List<String> pkid_list = new ArrayList<String>();
       pkid_list.add(pkid);
       List<String> sql_list = new ArrayList<String>();
       for(int i =0;i<arryId.length;i++){
           Map<String, Object> data_map = new HashMap<String, Object>();
           data_map.put(pkid, arryId[i]);
           sql_list.add(SqlUtils.getDeleteSql(tableName, pkid_list, data_map));
       }
       for(int i =0;i<sql_list.size();i++){
           // Each generated statement is written to standard output before the batch runs.
           System.out.println(sql_list.get(i));
       }
       // All deletes go to the dao in one jdbcBatchSave call rather than one update per id.
       dao.jdbcBatchSave(sql_list);
    }
    
    /**
     * 功能说明：根据传入的参数返回一个分页对象
     * @param pageInfo
     * @param SQL
     * @return
     */
    public Paging<Map<String, Object>> getPageFromSql(Paging<Map<String, Object>> pageInfo,String SQL){
        // Runs caller-supplied SQL as is through the paged list statement.
        Map<String, Object> queryParam = new HashMap<String, Object>();
        queryParam.put("SQL", SQL);
        Paging<Map<String, Object>> data_page_list = dao.list(pageInfo,queryParam, sqlPackage+".list");
        if(data_page_list!=null){
            enumToString(data_page_list.getList());
        }
        return data_page_list;
    }
    
    
    /**
     * 功能说明：根据传入的参数返回一个分页对象
     * @param pageInfo
     * @param SQL
     * @param datasource
     * @return
     */
    public Paging<Map<String, Object>> getPageFromSql(Paging<Map<String, Object>> pageInfo,String SQL,String datasource){
        Paging<Map<String, Object>> data_page_list = new Paging<Map<String, Object>>();
        // The named source is set only for this query; the finally block puts DBContextHolder back
        // to the default even when the dao throws, and the exception is rethrown after its stack
        // trace is printed.
        if(!Tool.isNull(datasource)){
            try{
                DBContextHolder.setDataSource(datasource);

                Map<String, Object> queryParam = new HashMap<String, Object>();
                queryParam.put("SQL", SQL);
                data_page_list = dao.list(pageInfo,queryParam, sqlPackage+".list");
            }catch(Exception e){
                e.printStackTrace();
                throw e;
            }finally{
                DBContextHolder.setDefaultSource();
            }
        }else{
            Map<String, Object> queryParam = new HashMap<String, Object>();
            queryParam.put("SQL", SQL);
            data_page_list = dao.list(pageInfo,queryParam, sqlPackage+".list");
        }
        
        // enumToString runs after the source is restored, since it only touches the returned maps.
        if(data_page_list!=null){
            enumToString(data_page_list.getList());
        }
        
        return data_page_list;
    }
    
    /**
     * 功能说明：根据传入的参数返回一个List对象
     * @param SQL
     * @param datasource
     * @return
     */
    public List<Map<String, Object>> getListFromSql(String SQL,String datasource){
        
        // Starts as an empty list, so a failed query on the named source still returns a list.
        List<Map<String, Object>> result = new ArrayList<Map<String,Object>>();
        if(!Tool.isNull(datasource)){    
            try{
                DBContextHolder.setDataSource(datasource);
                result =this.getListFromSql(SQL);
                
            }catch(Exception e){
                // Unlike the other data source overloads, this one prints the error and returns
                // the empty list instead of rethrowing.
                e.printStackTrace();
            }finally{
                DBContextHolder.setDefaultSource();
                
            }
        }else{
            result = this.getListFromSql(SQL);
        }        
        
        return result;
 
        
    }
    
    /**
     * 功能说明：根据传入的参数返回一个List对象
     * @param SQL
     * @return
     */
    public List<Map<String, Object>> getListFromSql(String SQL){
        Map<String, Object> queryParam = new HashMap<String, Object>();
        queryParam.put("SQL", SQL);
        List<Map<String, Object>> data_list = dao.list(queryParam,sqlPackage+".list");
        enumToString(data_list);
        return data_list;
    }
    
    /**
     * 功能说明：根据传入的参数返回一个MAP
     * @param SQL
     * @return
     */
    public Map<String, Object> getMapFromSql(String SQL){
        Map<String, Object> queryParam = new HashMap<String, Object>();
        queryParam.put("SQL", SQL);
        // Only the first row is kept; any further rows from the SQL are dropped, and no rows give
        // an empty map.
        List<Map<String, Object>> data_list = dao.list(queryParam, sqlPackage+".list");
        Map<String, Object> return_map = new HashMap<String, Object>();
        if(data_list!=null&&data_list.size()>0){
            return_map = data_list.get(0);
        }
        enumToString(return_map);
        return return_map;
    }
    
    
    /**
     * 功能说明：从EformTableModel返回数据
     * @param eformTableModel
     * @return
     */
    public EformTableModel getEformTableModel(EformTableModel eformTableModel){
        // Loading fills the model in place: each single-record table is looked up by its key map
        // and the found row replaces that entry's column map, so a missing row leaves an empty
        // column map.
        if(eformTableModel!=null&&eformTableModel.getTable()!=null){
            Map<String,EformColumnsModel> table = eformTableModel.getTable();
            for(Entry<String,EformColumnsModel> entry:table.entrySet()){
                String tableName = String.valueOf(entry.getKey());
                EformColumnsModel eformColumnsModel = entry.getValue();
                Map<String,Object> key_map = eformColumnsModel.getKey();
                Map<String,Object> tableValue_map = getMapFromTable(tableName,key_map);
                eformColumnsModel.setColumn(tableValue_map);
            }
            
            // Each multirow table is read with its key map and orderby list, and every returned
            // row is wrapped in a new EformColumnsModel whose column map holds that row; the
            // model's previous row list is replaced.
            Map<String,EformRowModel> tableRow = eformTableModel.getMultirowtable();
            for(Entry<String,EformRowModel> entry:tableRow.entrySet()){
                String tableName = String.valueOf(entry.getKey());
                EformRowModel eformRowModel = entry.getValue();
                Map<String, Object> key_map = eformRowModel.getKey();
                ArrayList<String> orderby = eformRowModel.getOrderby();
                List<Map<String, Object>> tableValue_list = getListFromTable(tableName,key_map,orderby);
                ArrayList<EformColumnsModel> rows = new ArrayList<EformColumnsModel>();
                for(int i = 0;i<tableValue_list.size();i++){
                    EformColumnsModel row = new EformColumnsModel();
                    row.setColumn(tableValue_list.get(i));
                    rows.add(row);
                }
                eformRowModel.setRow(rows);
            }
        }
        // Runs over the whole model after loading so numbers in both single and multirow column
        // maps become plain strings; the same model object is returned.
        enumToString(eformTableModel);
        return eformTableModel;
    }
    
    /**
     * 功能说明：从EformTableModel返回数据
     * @param eformTableModel
     * @param dataSource
     * @return
     */
    public EformTableModel getEformTableModel(EformTableModel eformTableModel,String dataSource){
        EformTableModel return_eformTableModel = null;
        // Loads against the named source and restores the default source in finally, whether or
        // not loading throws.
        if(!Tool.isNull(dataSource)){
            try{
                DBContextHolder.setDataSource(dataSource);
                return_eformTableModel = getEformTableModel(eformTableModel);
            } catch (Exception e) {
                e.printStackTrace();
                throw e;
            }finally{
                DBContextHolder.setDefaultSource();
            }
        }else{
            return_eformTableModel = getEformTableModel(eformTableModel);
        }
        enumToString(return_eformTableModel);
        
        return return_eformTableModel;
    }

    /**生成保存sql列表
     * 从EformTableModel返回保存SQL
     * @param eformTableModel
     * @return
     */
    public List<String> getSqlListFromEformTableModel(EformTableModel eformTableModel){
        // Statements are collected for the single-record tables first, then for every row of every
        // multirow table; within each map the order is the HashMap iteration order.
        List<String> sqlList =  new ArrayList<String>();
        if(eformTableModel!=null&&eformTableModel.getTable()!=null){
            Map<String,EformColumnsModel> table = eformTableModel.getTable();
            for(Entry<String,EformColumnsModel> entry:table.entrySet()){
                String tableName = String.valueOf(entry.getKey());
                EformColumnsModel eformColumnsModel = entry.getValue();
                String saveSql = getSqlFromEformColumnsModel(tableName, eformColumnsModel);  
                // getSqlFromEformColumnsModel returns an empty string for records without a usable
                // key, and those are left out of the list.
                if(!Tool.isNull(saveSql)){
                    sqlList.add(saveSql);
                }
            }
            
        }
        if(eformTableModel!=null&&eformTableModel.getMultirowtable()!=null){
            Map<String,EformRowModel> multirowtable = eformTableModel.getMultirowtable();
            for(Entry<String,EformRowModel> entry:multirowtable.entrySet()){
                String tableName = String.valueOf(entry.getKey());
                EformRowModel eformRowModel = entry.getValue();
                // Tables with an empty name, a null model or a null row list add nothing.
                if(!Tool.isNull(tableName)&&eformRowModel!=null&&eformRowModel.getRow()!=null){
                    ArrayList<EformColumnsModel> eformRowList = eformRowModel.getRow();               
                    for(int i = 0;i<eformRowList.size();i++){
                        EformColumnsModel eformColumnsModel = eformRowList.get(i);
                        String saveSql = getSqlFromEformColumnsModel(tableName, eformColumnsModel);  
                        if(!Tool.isNull(saveSql)){
                            sqlList.add(saveSql);
                        }
                    }
                }
            }
            
        }
        
        return sqlList;
    }
    
    
    /**
     * 功能说明：从EformTableModel返回保存SQL
     * @param eformTableModel
     * @param dataSource
     * @return
     */
    public List<String> getSqlListFromEformTableModel(EformTableModel eformTableModel,String dataSource){
        List<String> sqlList =  new ArrayList<String>();
        if(!Tool.isNull(dataSource)){
            try{
                // The source matters even though nothing is written here: building each update or
                // insert runs a count query, so the existence checks hit the named source, which
                // is restored in finally.
                DBContextHolder.setDataSource(dataSource);
                sqlList = getSqlListFromEformTableModel(eformTableModel);
                
            } catch (Exception e) {
                e.printStackTrace();
                throw e;
            }finally{
                DBContextHolder.setDefaultSource();
            }

        }else{
            sqlList = getSqlListFromEformTableModel(eformTableModel);

        }
        
   
        return sqlList;
    }

    // Turns one record into one SQL statement: a delete when a key value is wrapped in the $hidden
    // marker, otherwise an update or insert chosen by counting existing rows with the same key.
    private String getSqlFromEformColumnsModel(String tableName,EformColumnsModel eformColumnsModel){
        List<String> key_list = new ArrayList<String>();
        String saveSql = "";
        Boolean checkKeyIsNull = false;
        Boolean isDelete = false;
        Map<String,Object> key_map = eformColumnsModel.getKey();
        // Every key entry becomes a key column; values are checked in their String.valueOf form.
        if(key_map!=null&&key_map.size()>0){
            for(Entry<String, Object> key_entry:key_map.entrySet()){
                String key_str = String.valueOf(key_entry.getKey());
                key_list.add( key_str);
                String key_value = String.valueOf(key_entry.getValue());
                // One empty key value is enough to skip the whole record.
                if(Tool.isNull(key_value)){
                    checkKeyIsNull = true;
                }
                // A value wrapped at both ends in $hidden marks the record for deletion; the
                // marker is stripped and the cleaned value written back into the model's own key
                // map, so $hidden42$hidden becomes 42.
                if(key_value.startsWith("$hidden")&&key_value.endsWith("$hidden")){
                    isDelete = true;
                    key_map.put(key_str, key_value.replace("$hidden",""));
                }
            }
        }else{
            // A record with no key map or an empty one has no key to save by, so it is skipped as
            // well.
            checkKeyIsNull = true;
        }
        //主键为空时不保存数据
        if(checkKeyIsNull){
           return ""; 
        }
        
        // The delete keys only on the cleaned key values; the column map is not used.
        if(isDelete){
            Map<String,Object> data_map = new HashMap<String,Object>();
            data_map.putAll(key_map);
            saveSql = SqlUtils.getDeleteSql(tableName, key_list, data_map);
        }else{
            Map<String,Object> data_map = new HashMap<String,Object>();
            data_map.putAll(key_map);
            Map<String,Object> column_map = eformColumnsModel.getColumn();
            // Columns are added after the keys, so a column with the same name as a key overrides
            // the key value in both the count query and the generated statement.
            data_map.putAll(column_map);
            
            Map<String,Object> dateFormat_map = eformColumnsModel.getDateFormat();
            Map<String, Object> queryParam = new HashMap<String, Object>();
            // The count runs on the current data source while the SQL is only being built, so the
            // choice between update and insert reflects the database at this moment, not when the
            // batch later runs.
            String countSql = SqlUtils.getSelectCountSql(tableName, key_list, data_map);
            queryParam.put("SQL", countSql);
            Map<String, Object> count_map = dao.get(queryParam, sqlPackage+".get");
            if(count_map!=null&&count_map.get("C")!=null&&!Tool.isNull(String.valueOf(count_map.get("C")))&&!"0".equals(String.valueOf(count_map.get("C")))){
                // Update and insert also get the record's date format map and the dialect of the
                // current source from DBContextHolder.getDialet, so the same model can yield
                // different SQL text per database.
                saveSql = SqlUtils.getUpdateSql(tableName, data_map, key_list,dateFormat_map,DBContextHolder.getDialet());
            }else{
                saveSql = SqlUtils.getInsertSql(tableName, data_map,dateFormat_map,DBContextHolder.getDialet());
            }
        }
        return saveSql;

    }
    
    public void batchSqlUpdate(List<String> sqlList){
        // Runs the given statements, such as the list built by getSqlListFromEformTableModel, in
        // one dao jdbcBatchSave call.
        dao.jdbcBatchSave(sqlList);
    }
    
    public void batchSqlUpdate(List<String> sqlList,String dataSource) throws Exception{
        // Same switch and restore around the batch as the loaders; errors are printed and
        // rethrown.
        if(!Tool.isNull(dataSource)){
            try{
                DBContextHolder.setDataSource(dataSource);
                batchSqlUpdate(sqlList);
            }catch (Exception e) {
                e.printStackTrace();
                throw e;
            }finally{
                DBContextHolder.setDefaultSource();
            }
        }else{
            batchSqlUpdate(sqlList);
        }
        
    }
    
    public void enumToString(List<Map<String, Object>> results){
        // Null lists are ignored; each row map is converted in place.
        if(results==null){
            return;
        }
        for(Map<String, Object> result :results){
            enumToString(result);
        }
    }
    
    
    
    public void enumToString(Map<String, Object> result){
        if(result==null){
            return;
        }
        // Only Double and Float values change, and they are replaced by Strings; other types and
        // nulls stay as they are. Replacing the value of an existing key leaves the key set being
        // iterated unchanged.
        for(String column:result.keySet()){
            Object columnValue = result.get(column);
            if((null!=columnValue)){
              if(columnValue instanceof Double || columnValue instanceof Float){
                  String columnStringValue=columnValue.toString();
                  // A toString in E notation goes through BigDecimal to spell it out: 1.5E-7
                  // becomes 0.00000015 and 1.0E10 becomes 10000000000.
                  if(isENum(columnValue.toString())){
                      columnStringValue= new BigDecimal(columnValue.toString()).toPlainString();  
                      columnStringValue = subZeroAndDot(columnStringValue);
                  }
                  // Every Double or Float ends as a String with trailing fractional zeros removed,
                  // so 3.0 becomes "3" and 2.5 stays "2.5".
                  result.put(column, subZeroAndDot(columnStringValue));
              }
            }
        }
        
    }
    
    // Converts the column maps of every single-record table and of every row of every multirow
    // table in the model.
    public void enumToString(EformTableModel eformTableModel){
        if(eformTableModel==null){
            return;
        }
        if(eformTableModel.getTable()!=null){
            for(String table:eformTableModel.getTable().keySet()){
                enumToString((eformTableModel.getTable().get(table)).getColumn());
            }
        }
        if(eformTableModel.getMultirowtable()!=null){
            for(String table:eformTableModel.getMultirowtable().keySet()){
                for(EformColumnsModel columnModel :eformTableModel.getMultirowtable().get(table).getRow()){
                    enumToString(columnModel.getColumn());
                }
            }
        }
        
    }
    
    public boolean isENum(String input){
        
        // True only when the whole input matches the scientific-notation pattern, as the toString
        // of 1.0E10 does.
        return pattern.matcher(input).matches();
    }
    
    public String subZeroAndDot(String str){
        // Only strings with a dot after the first character are trimmed, so integers such as 100
        // keep their zeros and ".5" is left untouched.
        if(str.indexOf(".") > 0){

            // The end-anchored pattern removes the run of trailing zeros, then a dot left at the
            // end is dropped: 12.500 becomes 12.5 and 3.000 becomes 3.
            str = str.replaceAll("0+?$", "");

            str = str.replaceAll("[.]$", "");

        }

        return str;
    }
    
    public Paging<Map<String, Object>> getListByStatementId(Paging<Map<String, Object>> pageInfo, Map<String, Object> queryParam, String statementId) {
    	// Runs any mapper statement by id with the caller's parameters and paging; enumToString is
    	// not applied here.
    	Paging<Map<String, Object>> pageList= dao.list(pageInfo, queryParam, statementId);
    	if(pageList !=null && pageList.getList() !=null && !pageList.getList().isEmpty()){
    		List<Map<String, Object>> listInfo = pageList.getList();
    		for(Map<String, Object> lineMap:listInfo){
    			for(String code:lineMap.keySet()){
    				// In each String value ASCII commas become the fullwidth comma U+FF0C and
    				// apostrophes become U+2018, so a,b'c turns into a，b‘c; values of other types
    				// stay as they are.
    				if(lineMap.get(code) instanceof String){
    					String value = StringUtils.replace(lineMap.get(code).toString(), ",", "\uff0c");
    					value = StringUtils.replace(value, "'", "\u2018");
    					lineMap.put(code, value);
    				}
    			}
    		}
    	}
		return pageList;
    	
		
	}
    

}
