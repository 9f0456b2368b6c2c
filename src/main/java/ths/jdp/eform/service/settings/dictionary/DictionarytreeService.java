package ths.jdp.eform.service.settings.dictionary;

import java.util.List;
import java.util.Map;

import org.springframework.cache.annotation.CacheEvict;
import org.springframework.cache.annotation.Cacheable;
import org.springframework.cache.annotation.Caching;
import org.springframework.stereotype.Service;

import ths.jdp.core.dao.base.Paging;
import ths.jdp.eform.model.EformTableModel;
import ths.jdp.eform.service.EformService;

/**
 * The default Spring bean name is "dictionarytreeService", which is the name DictionaryUtils looks
 * up.
 */
@Service
public class DictionarytreeService extends EformService {

	/**
	 * Statement ids are built as sqlPackage + "." + id, e.g.
	 * "ths.jdp.eform.mapper.DictionarytreeMapper.tree".
	 */
	private final String sqlPackage = "ths.jdp.eform.mapper.DictionarytreeMapper";

	/**
	 * 根据条件获取字典树信息
	 * 
	 * @param queryMap
	 * @return List
	 */
	public List<Map<String, Object>> tree(Map<String, Object> queryMap) {

		return dao.list(queryMap, sqlPackage + ".tree");

	}

	/**
	 * 初始顶层父类
	 * 
	 * @param queryParam
	 * @return int
	 */
	public int initDicRoot(Map<String, Object> queryParam) {

		return dao.insert(queryParam, sqlPackage + ".initDicRoot");

	}

	/**
	 * 添加或者修改字典树信息
	 * 
	 * @param eformTableModel
	 * @return void
	 */
	@Caching(evict = { @CacheEvict(value = "JDP.CACHE", key = "'alldictionary.item'"), @CacheEvict(value = "JDP.CACHE", key = "'alldictionary.sql'"), @CacheEvict(value = "JDP.CACHE", key = "'alldictionarytree'") })
	public void save(EformTableModel eformTableModel) {

		// The cache keys are evicted after a successful return, so the cached list(Map) is read
		// again. If the batch throws, nothing is evicted.
		List<String> sql_list = super.getSqlListFromEformTableModel(eformTableModel);

		// The statements are printed before execution, so a failing batch still shows what it ran.
		System.out.println("保存表单执行的SQL语句开始----------------------------------------------------");
		for (int i = 0; i < sql_list.size(); i++) {
			System.out.println(sql_list.get(i));
		}
		System.out.println("保存表单执行的SQL语句结束----------------------------------------------------");

		super.batchSqlUpdate(sql_list);
	}

	/**
	 * 删除节点数据
	 * 
	 * @param id
	 * @return void
	 * @throws Exception
	 */
	@Caching(evict = { @CacheEvict(value = "JDP.CACHE", key = "'alldictionary.item'"), @CacheEvict(value = "JDP.CACHE", key = "'alldictionary.sql'"), @CacheEvict(value = "JDP.CACHE", key = "'alldictionarytree'") })
	public void delete(String id) throws Exception {

		// This does not consult deleteCheck; child nodes are checked only if the caller does so
		// first.
		super.deleteTableRecords("JDP_EFORM_DICTIONARYTREE", "TREE_ID", id);

	}

	/**
	 * 根据条件分页获取字典树节点列表
	 * 
	 * @param pageInfo
	 * @param queryParam
	 * @return Paging
	 */
	public Paging<Map<String, Object>> list(Paging<Map<String, Object>> pageInfo, Map<String, Object> queryParam) {
		return dao.list(pageInfo, queryParam, sqlPackage + ".list");

	}

	/**
	 * 根据条件获取字典树节点数据
	 * 
	 * @param paraMap
	 * @return Map<String, Object>
	 */

	public Map<String, Object> get(Map<String, Object> paraMap) {

		return dao.get(paraMap, sqlPackage + ".get");

	}

	/**
	 * 删除前检查子节点
	 * 
	 * @param queryParam
	 * @return List
	 */
	public List<Map<String, Object>> deleteCheck(Map<String, Object> queryParam) {

		return dao.list(queryParam, sqlPackage + ".deleteCheck");

	}

	/**
	 * 根据父级树编码获取字典树
	 * 
	 * @param queryParam
	 * @return List
	 */
	public List<Map<String, Object>> getByParentTreeCode(Map<String, Object> queryParam) {

		return dao.list(queryParam, sqlPackage + ".getByParentTreeCode");

	}

	/**
	 * 根据条件获取字典树列表
	 * 
	 * @param queryParam
	 * @return List
	 */
	@Cacheable(value = "JDP.CACHE", key = "'alldictionarytree'")
	public List<Map<String, Object>> list(Map<String, Object> queryParam) {
		// The cache key ignores queryParam, so every call returns the first call's result until
		// save or delete evicts it.
		return dao.list(queryParam, sqlPackage + ".list");

	}

}
