/*
 * Serves two kinds of data dictionary: item dictionaries, whose entries are stored rows, and SQL
 * dictionaries, whose rows hold a query and a datasource that produce the entries. list() and
 * sqlList() build maps from tree code to entry maps and cache them under two fixed keys in
 * JDP.CACHE. Every save and delete here evicts both keys, so the next read rebuilds them.
 * getSqlResultDictionarysByCode runs a SQL dictionary's query on its named datasource and
 * normalises the rows to dictionary_code/dictionary_name.
 */
package ths.jdp.eform.service.settings.dictionary;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang.StringUtils;
import org.springframework.cache.annotation.CacheEvict;
import org.springframework.cache.annotation.Cacheable;
import org.springframework.cache.annotation.Caching;
import org.springframework.stereotype.Service;

import ths.jdp.core.context.SpringContextHelper;
import ths.jdp.core.dao.base.Paging;
import ths.jdp.core.datasource.DBContextHolder;
import ths.jdp.eform.model.EformTableModel;
import ths.jdp.eform.service.EformService;
import ths.jdp.util.SqlUtils;
import ths.jdp.util.Tool;

@Service
public class DictionaryService extends EformService {
	private final String sqlPackage = "ths.jdp.eform.mapper.DictionaryMapper";

	public Paging<Map<String, Object>> list(Paging<Map<String, Object>> pageInfo, Map<String, Object> queryMap) {
		return this.dao.list(pageInfo, queryMap, sqlPackage + ".list");
	}

	/**
	 * 保存数据字典(更新了缓存)
	 * 
	 * @param eformTableModel
	 */
	@Caching(evict = { @CacheEvict(cacheNames = "JDP.CACHE", key = "'alldictionary.item'"),
			@CacheEvict(cacheNames = "JDP.CACHE", key = "'alldictionary.sql'") })
	public void save(EformTableModel eformTableModel) {
		// Statements come from the EformService helper; they are echoed to stdout, then run as one
		// batch.
		List<String> sql_list = super.getSqlListFromEformTableModel(eformTableModel);
		System.out.println("保存表单执行的SQL语句开始----------------------------------------------------");
		for (int i = 0; i < sql_list.size(); i++) {
			System.out.println(sql_list.get(i));
		}
		System.out.println("保存表单执行的SQL语句结束----------------------------------------------------");
		super.batchSqlUpdate(sql_list);

	}

	/**
	 * 删除字典(更新了缓存)
	 * 
	 * @param id
	 * @throws Exception
	 */
	@Caching(evict = { @CacheEvict(cacheNames = "JDP.CACHE", key = "'alldictionary.item'"),
			@CacheEvict(cacheNames = "JDP.CACHE", key = "'alldictionary.sql'") })
	public void delete(String id) throws Exception {
		// Removes JDP_EFORM_DICTIONARY rows keyed by DICTIONARY_ID.
		super.deleteTableRecords("JDP_EFORM_DICTIONARY", "DICTIONARY_ID", id);
	}

	/**
	 * 查询所有数据项字典(获取缓存)
	 * 
	 * @return
	 */
	@Cacheable(value = "JDP.CACHE", key = "'alldictionary.item'")
	public Map<String, List<Map<String, String>>> list() {
		Map<String, List<Map<String, String>>> return_map = new HashMap<String, List<Map<String, String>>>();
		// A null parameter map means the alllist statement runs with no filter.
		Map<String, ?> queryParam = null;
		List<Map<String, Object>> getItemDictionarylist = this.dao.list(queryParam, sqlPackage + ".alllist");
		for (int i = 0; i < getItemDictionarylist.size(); i++) {
			Map<String, Object> itemMap = getItemDictionarylist.get(i);
			// Uppercasing lets TREE_CODE be read whatever key case the row map uses.
			itemMap = Tool.transKey2Upper(itemMap);
			// String.valueOf turns a missing code into "null", so such rows are grouped under the
			// key "null" instead of failing.
			String objtype = String.valueOf(itemMap.get("TREE_CODE")).trim();
			if (return_map.get(objtype) == null) {
				List<Map<String, String>> newList = new ArrayList<Map<String, String>>();
				return_map.put(objtype, newList);
			}
			List<Map<String, String>> existList = return_map.get(objtype);
			Map<String, String> castMap = new HashMap<String, String>();
			if (itemMap != null) {
				for (Map.Entry<String, Object> entry : itemMap.entrySet()) {
					// Every key is lowercased and every value stringified, so nulls become the
					// text "null", e.g. row {TREE_CODE:"sex", NAME:null} becomes {tree_code:"sex",
					// name:"null", dic_type:"item"}.
					String key = String.valueOf(entry.getKey()).toLowerCase();
					String value = String.valueOf(entry.getValue());
					castMap.put(key, value);
				}
			}
			// dic_type records which loader built the entry: "item" here, "sql" in sqlList.
			castMap.put("dic_type", "item");
			existList.add(castMap);
		}
		return return_map;
	}

	/**
	 * 查询所有sql字典(获取缓存)
	 * 
	 * @return
	 */
	@Cacheable(value = "JDP.CACHE", key = "'alldictionary.sql'")
	public Map<String, List<Map<String, String>>> sqlList() {
		Map<String, List<Map<String, String>>> return_map = new HashMap<String, List<Map<String, String>>>();
		Map<String, ?> queryParam = null;
		// Same grouping and conversion as list(), but fed from the allsqllist statement.
		List<Map<String, Object>> getSqlDictionarylist = this.dao.list(queryParam, sqlPackage + ".allsqllist");
		for (int i = 0; i < getSqlDictionarylist.size(); i++) {
			Map<String, Object> itemMap = getSqlDictionarylist.get(i);
			itemMap = Tool.transKey2Upper(itemMap);
			String objtype = String.valueOf(itemMap.get("TREE_CODE")).trim();
			if (return_map.get(objtype) == null) {
				List<Map<String, String>> newList = new ArrayList<Map<String, String>>();
				return_map.put(objtype, newList);
			}
			List<Map<String, String>> existList = return_map.get(objtype);
			Map<String, String> castMap = new HashMap<String, String>();
			if (itemMap != null) {
				for (Map.Entry<String, Object> entry : itemMap.entrySet()) {
					String key = String.valueOf(entry.getKey()).toLowerCase();
					String value = String.valueOf(entry.getValue());
					castMap.put(key, value);
				}
			}
			castMap.put("dic_type", "sql");
			existList.add(castMap);
		}
		return return_map;
	}

	/**
	 * 保存数据字典(更新了缓存)
	 * 
	 * @param eformTableModel
	 */
	@Caching(evict = { @CacheEvict(cacheNames = "JDP.CACHE", key = "'alldictionary.item'"),
			@CacheEvict(cacheNames = "JDP.CACHE", key = "'alldictionary.sql'") })
	public void customSave(EformTableModel eformTableModel) {
		List<String> sql_list = super.getSqlListFromEformTableModel(eformTableModel);
		for (int i = 0; i < sql_list.size(); i++) {
			System.out.println(sql_list.get(i));
		}
		super.batchSqlUpdate(sql_list);

	}

	/**
	 * 删除自定义字典
	 * 
	 * @param id
	 * @throws Exception
	 */
	@Caching(evict = { @CacheEvict(cacheNames = "JDP.CACHE", key = "'alldictionary.item'"),
			@CacheEvict(cacheNames = "JDP.CACHE", key = "'alldictionary.sql'") })
	public void customDelete(String id) throws Exception {
		// Custom dictionaries live in JDP_EFORM_DICCUSTOM, keyed by DICTIONARY_TREE_ID; both cache
		// keys are evicted here as well.
		super.deleteTableRecords("JDP_EFORM_DICCUSTOM", "DICTIONARY_TREE_ID", id);
	}

	/**
	 * 从字典的sql语句中获取字典
	 * 
	 * @param dictionaryListMap  -- 只使用第一项
	 * @param paramMap
	 */
	@Cacheable("JDP.CACHE")
	public List<Map<String, String>> getSqlResultDictionarysByCode(List<Map<String, String>> dictionaryListMap,
			Map<String, Object> paramMap) {
		// Cached under a key built from both arguments, so a repeat call with equal dictionary and
		// parameters skips the query.
		List<Map<String, String>> dictionaryList = new ArrayList<Map<String, String>>();
		try {
			if ((dictionaryListMap != null && dictionaryListMap.size() > 0)) {
				Map<String, String> dictionaryMap = dictionaryListMap.get(0);
				String sql = dictionaryMap.get("dic_sql");
				String dataSource = dictionaryMap.get("dic_datasource");
				if (StringUtils.isNotBlank(sql) && StringUtils.isNotBlank(dataSource)) {
					// The datasource is switched before the query, and the finally block restores
					// the default even when the query throws.
					DBContextHolder.setDataSource(dataSource);
					// Values from paramMap are substituted into the SQL text by SqlUtils before it
					// runs.
					sql = SqlUtils.replaceSqlParam(sql, paramMap);
					EformService eformService = ((EformService) SpringContextHelper.getBean("eformService"));
					List<Map<String, Object>> listFromSql = eformService.getListFromSql(sql);
					for (Map<String, Object> tempMap : listFromSql) {
						Map<String, String> transMap = new HashMap<String, String>();
						for (Map.Entry<String, Object> entry : tempMap.entrySet()) {
							String key = String.valueOf(entry.getKey()).toLowerCase();
							String value = String.valueOf(entry.getValue());
							transMap.put(key, value);
						}

						// Because values were stringified, get("code") is non-null whenever the
						// row has a code column. Rows without one fall back to tree_id/tree_name
						// when Tool.isNull rejects tree_id, and rows with neither are dropped.
						if (transMap.get("code") != null) {
							transMap.put("dictionary_code", transMap.get("code"));
							transMap.put("dictionary_name", transMap.get("name"));
							dictionaryList.add(transMap);
						} else if (!Tool.isNull(transMap.get("tree_id"))) {
							transMap.put("dictionary_code", transMap.get("tree_id"));
							transMap.put("dictionary_name", transMap.get("tree_name"));
							dictionaryList.add(transMap);
						}
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
			// The error is printed and rethrown, so callers still see the failure.
			throw e;
		} finally {
			DBContextHolder.setDefaultSource();
		}
		return dictionaryList;
	}

	public Paging<Map<String, Object>> getDictionaryByTreeCode(Paging<Map<String, Object>> pageInfo, String treeCode,
			Map<String, Object> queryMap) {
		if (queryMap == null) {
			queryMap = new HashMap<String, Object>();
		}
		// Caller keys are uppercased first, so the TREE_CODE put next overrides any tree code
		// already in queryMap.
		queryMap = Tool.transKey2Upper(queryMap);
		queryMap.put("TREE_CODE", treeCode);
		return dao.list(pageInfo, queryMap, sqlPackage + ".getDictionaryByTreeCode");
	}

}
