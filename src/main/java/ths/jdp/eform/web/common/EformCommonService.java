/*
 * Builds the option lists (dictionaries) that form fields use, where each list is either stored
 * rows or rows produced by per-list SQL run against a named data source. getFormDictionarys splits
 * a comma list of codes, fetches both kinds from DictionaryUtils and passes them to
 * initDictionarys. That method starts one SqlDictionaryThread per SQL-backed id and joins them all
 * before returning. getDictionarysByTreeId does the same lookup for one id on the calling thread,
 * and getFormatDateValue is a separate date reformatting helper.
 */
package ths.jdp.eform.web.common;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import oracle.sql.TIMESTAMP;

import org.apache.commons.lang.StringUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

import ths.jdp.core.datasource.DBContextHolder;
import ths.jdp.eform.service.EformService;
import ths.jdp.eform.service.settings.dictionary.DictionaryUtils;
import ths.jdp.util.SqlUtils;
import ths.jdp.util.Tool;

@Service
public class EformCommonService {
	@Autowired
	private EformService eformService;

	/**
	 * SQL definitions take precedence: when the id has a non-empty SQL entry, its stored rows are
	 * ignored. An id rejected by Tool.isNull gets a new empty list.
	 */
	public List<Map<String, String>> getDictionarysByTreeId(String dictionaryTreeId, Map<String, List<Map<String, String>>> dictionarys_map,
														   Map<String, List<Map<String, String>>> sql_dictionarys_map,
														   Map<String, Object> eformVariable){
		if(Tool.isNull(dictionaryTreeId)){
			return new ArrayList<Map<String, String>>();
		}
		List<Map<String, String>> dictionaryList = new ArrayList<Map<String, String>>();
		if (sql_dictionarys_map.get(dictionaryTreeId) != null && sql_dictionarys_map.get(dictionaryTreeId).size()>0) {
			// Saved so the finally block restores the caller's data source, since each SQL entry
			// below switches it.
			String currentDataSource = DBContextHolder.getDataSource();
			try {
				for(Map<String, String> dictionaryMap: sql_dictionarys_map.get(dictionaryTreeId)){
					String sql = dictionaryMap.get("dic_sql");
					String dataSource = dictionaryMap.get("dic_datasource");
					if (StringUtils.isNotBlank(sql) && StringUtils.isNotBlank(dataSource)) {
						DBContextHolder.setDataSource(dataSource);
						sql = SqlUtils.replaceSqlParam(sql, eformVariable);
						List<Map<String, Object>> listFromSql = eformService.getListFromSql(sql);
						for (Map<String, Object> tempMap : listFromSql) {
							Map<String, String> transMap = new HashMap<String, String>();
							for (Map.Entry<String, Object> entry : tempMap.entrySet()) {
								// Column names are lowercased so that upper-case labels still
								// match "code" or "tree_id", and String.valueOf turns a null
								// column into the text "null". Example: {CODE=1, NAME=Yes} becomes
								// {code=1, name=Yes, dictionary_code=1, dictionary_name=Yes}.
								String key = String.valueOf(entry.getKey()).toLowerCase();
								String value = String.valueOf(entry.getValue());
								transMap.put(key, value);
							}
							// Rows without a code column fall back to tree_id and tree_name, and
							// rows that have neither are dropped.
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
				DBContextHolder.setDataSource(currentDataSource);
			}
		} else if (dictionarys_map.get(dictionaryTreeId) != null) {
			// Map.get returns the stored list itself, so a caller that changes the result changes
			// the map entry.
			dictionaryList = dictionarys_map.get(dictionaryTreeId);
		}
		return dictionaryList;
	}

	public  Map<String,List<Map<String,String>>> initDictionarys(Map<String,List<Map<String,String>>> dictionarys_map,
														  Map<String,List<Map<String,String>>> sql_dictionarys_map,
														  Map<String, Object> eformVariable) throws Exception{
		// written concurrently by the SQL dictionary threads
		Map<String,List<Map<String,String>>> result = Collections.synchronizedMap(new HashMap<String,List<Map<String,String>>>());
		Map<String,List<Map<String,String>>> alldictionarys = new HashMap<>();
		alldictionarys.putAll(dictionarys_map);
		alldictionarys.putAll(sql_dictionarys_map);
		List<Thread> threads = new ArrayList<>();

		for (String dictionaryTreeId:alldictionarys.keySet()) {
			// Each SQL worker gets its own new list, so the synchronized result map is the only
			// object the threads share.
			List<Map<String,String>> dictionaryList = new ArrayList<Map<String, String>>();
			if (sql_dictionarys_map.get(dictionaryTreeId) != null && sql_dictionarys_map.get(dictionaryTreeId).size()>0) {
				Thread thread = new Thread(new SqlDictionaryThread(sql_dictionarys_map, dictionaryTreeId, eformVariable,eformService,dictionaryList,result));
				threads.add(thread);
				thread.start();
			} else if (dictionarys_map.get(dictionaryTreeId) != null) {
				dictionaryList = dictionarys_map.get(dictionaryTreeId);
				result.put(dictionaryTreeId, dictionaryList);
			}
		}
		// Every worker is joined so that all SQL lists are in result before it is returned. A
		// worker whose query throws never puts its id, so that id is missing from the map.
		for(Thread thread:threads){
			thread.join();
		}
		return result;

	}

	/**
	 * The value's text is parsed with the pattern and formatted back. DateFormat.parse reads only
	 * a leading match, so parsing a timestamp string with a date-only pattern drops the time part.
	 * If parsing fails, an Oracle TIMESTAMP goes through dateValue(), and any other failure
	 * returns null.
	 */
	public String getFormatDateValue(Object dateObj,String dateType){
			String strDateTime = String.valueOf(dateObj);
			String str = null;
			SimpleDateFormat formatter = new SimpleDateFormat(dateType);
			try {
				str = formatter.format(formatter.parse(strDateTime));
			} catch (Exception e) {
				if(dateObj instanceof TIMESTAMP) {
					TIMESTAMP t = (TIMESTAMP) dateObj;
					try {
						str = formatter.format(t.dateValue());
					} catch (Exception e1) {
						e1.printStackTrace();
					}
				}
			}
			return str;
	}

	/**
	 * Codes are split on commas without trimming, so "a, b" asks for "a" and " b".
	 */
	public Map<String, List<Map<String, String>>> getFormDictionarys(String fieldDictionarys_str,Map<String, Object> eformVariable) throws Exception{
		if(Tool.isNull(fieldDictionarys_str)){
			return new HashMap<>();
		}
		List<String> fieldDictionarys = new ArrayList<String>(Arrays.asList(fieldDictionarys_str.split(",")));
		Map<String, List<Map<String, String>>> dictionarys_map = DictionaryUtils.getDictionarysByCodes(fieldDictionarys);
		Map<String, List<Map<String, String>>> sql_dictionarys_map = DictionaryUtils.getSqlDictionarysByCodes(fieldDictionarys);
		return initDictionarys(dictionarys_map,sql_dictionarys_map, eformVariable);
	}

}
