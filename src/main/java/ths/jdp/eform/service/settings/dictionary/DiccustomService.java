/*
 * Reads custom dictionary rows through the dao inherited from EformService. listBySql and
 * getListBySql both pass a caller-built SQL string under the key "SQL" to the same listBySql
 * statement; the second one adds paging. get and getDiccustomByTreeCode each return a single row
 * as a column map.
 */
package ths.jdp.eform.service.settings.dictionary;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.springframework.stereotype.Service;

import ths.jdp.core.dao.base.Paging;
import ths.jdp.eform.service.EformService;

@Service
public class DiccustomService  extends EformService {
	private final String sqlPackage = "ths.jdp.eform.mapper.DiccustomMapper";
	

	public Map<String, Object> get(Map<String, Object> queryMap) {
		return this.dao.get(queryMap, sqlPackage + ".get");
	}

	
	
	public List<Map<String, Object>> listBySql(String SQL) {
		Map<String, Object> map = new HashMap<>();
		map.put("SQL", SQL);
		return this.dao.list(map, sqlPackage + ".listBySql");
	}

	
	public Paging<Map<String, Object>> getListBySql(Paging<Map<String, Object>> pageInfo, String sql) {
		Map<String, Object> queryParam = new HashMap<>();
		queryParam.put("SQL", sql);
		return this.dao.list(pageInfo, queryParam, sqlPackage + ".listBySql");
	}
	
	public Map<String, Object> getDiccustomByTreeCode(String treeCode) {
		return this.dao.get(treeCode, sqlPackage + ".getDiccustomByTreeCode");
	}
}
