/*
 * Runs the DatasourceParamMapper statements for the parameter rows of a datasource. Each call
 * pairs an entity or query map with a statement id built from sqlPackage. initDatasourceParams
 * loads the parameters of many datasources in one query and attaches them to the caller's
 * Datasource objects.
 */
package ths.jdp.component.datasource.service;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Qualifier;
import org.springframework.stereotype.Service;

import ths.jdp.component.datasource.model.Datasource;
import ths.jdp.component.datasource.model.DatasourceParam;
import ths.jdp.core.dao.base.IDao;
import ths.jdp.util.PKUtil;

@Service
public class DatasourceParamService {
	/**
	 * Each method appends a statement name such as ".insert" to this prefix to pick the mapped
	 * SQL.
	 */
	private final String sqlPackage = "ths.jdp.component.datasource.mapper.DatasourceParamMapper";

	@Autowired
	@Qualifier("jdpDao")
	protected IDao<DatasourceParam> dao;	

	public int insert(DatasourceParam entity) {
		// Any id already on the entity is replaced, so each single insert gets a new key.
		entity.setDatasourceParamId(PKUtil.uuid());
		return dao.insert(entity, sqlPackage + ".insert");
	}   
	public int update(DatasourceParam entity) {
		return dao.update(entity, sqlPackage + ".update");
	}    
	public int deleteByDatasourceId(String datasourceId) {
		return dao.delete(datasourceId, sqlPackage + ".deleteByDatasourceId");
	}
	
	public List<DatasourceParam> selectByAdapterId(String adapterId, String datasourceId) {
		Map<String,Object> queryParam = new HashMap<String,Object>();
		queryParam.put("adapterId", adapterId);
		queryParam.put("datasourceId", datasourceId);
		return dao.list(queryParam, sqlPackage + ".selectByAdapterId");
	}
	
	public List<DatasourceParam> selectByDatasourceId(String datasourceId) {
		Map<String,Object> queryParam = new HashMap<String,Object>();
		queryParam.put("datasourceId", datasourceId);
		return dao.list(queryParam, sqlPackage + ".selectByDatasourceId");
	}
	/**
	 * <p>Description:通过数据源列表批量查询对应的参数列表并初始化</p>
	 * @param datasourceList
	 */
	public void initDatasourceParams(List<Datasource> datasourceList){
		// Null or empty input returns before any query runs.
		if (datasourceList == null || datasourceList.size() == 0){
			return;
		}
		Map<String,Object> queryParam = new HashMap<String,Object>();
		queryParam.put("datasourceList", datasourceList);
		List<DatasourceParam> datasourceParamList = dao.list(queryParam, sqlPackage + ".selectByDatasourceList");
		// Indexes the datasources by id so each loaded parameter finds its owner; if two entries
		// share an id, only the later one receives parameters.
		Map<String,Datasource> datasourceMap = new HashMap<String,Datasource>();
		for (Datasource datasource : datasourceList){
			datasourceMap.put(datasource.getDatasourceId(), datasource);
		}
		for (DatasourceParam datasourceParam : datasourceParamList){
			// Parameters whose datasource id is not in the input list are skipped.
			if (datasourceMap.get(datasourceParam.getDatasourceId()) != null){
				// An existing list is appended to rather than replaced, so parameters already on
				// the object stay.
				if (datasourceMap.get(datasourceParam.getDatasourceId()).getDatasourceParams() != null){
					datasourceMap.get(datasourceParam.getDatasourceId()).getDatasourceParams().add(datasourceParam);
				}else {
					List<DatasourceParam> list = new ArrayList<DatasourceParam>();
					list.add(datasourceParam);
					datasourceMap.get(datasourceParam.getDatasourceId()).setDatasourceParams(list);
				}
			}
		}
	}
	/**
	 * <p>Description:批量插入数据源参数</p> 
	 * @param list
	 * @return int
	 */
	public int batchInsert(List<DatasourceParam> list){
		 // Reuses the single-row insert statement but, unlike insert, assigns no ids.
		 return dao.batchInsert(sqlPackage + ".insert", list);
	}
	
}
