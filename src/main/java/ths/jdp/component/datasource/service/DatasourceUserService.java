/*
 * Records which login names are linked to a datasource. insert adds links for one datasource and
 * skips names that are already linked; the other methods page through and delete rows by id.
 */
package ths.jdp.component.datasource.service;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Qualifier;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

import ths.jdp.component.datasource.model.DatasourceUser;
import ths.jdp.core.dao.base.IDao;
import ths.jdp.core.dao.base.Paging;
import ths.jdp.util.PKUtil;

@Service
public class DatasourceUserService {
private final String sqlPackage = "ths.jdp.component.datasource.mapper.DatasourceUserMapper";
	
	@Autowired
	@Qualifier("jdpDao")
	protected IDao<DatasourceUser> dao;

	public Paging<DatasourceUser> selectList(Paging<DatasourceUser> pageInfo, Map<String, Object> queryParam) {
		pageInfo = dao.list(pageInfo, queryParam, sqlPackage + ".selectAll");
		return pageInfo;
	}
	
	@Transactional
	public int insert(String datasourceId, String[] loginNames, String[] userNames) {
		int result = 0;
		Map<String,Object> queryParam = new HashMap<String,Object>();
		queryParam.put("DATASOURCE_ID", datasourceId);
		// Loads the current links of this datasource (mapper key DATASOURCE_ID) so names already
		// present can be skipped.
		List<DatasourceUser> datasourceUsers = dao.list(queryParam, sqlPackage + ".selectAll");
		Map<String,Object> datasourceUserMap = new  HashMap<String,Object>();
		if(datasourceUsers!=null && datasourceUsers.size()>0){
			for(DatasourceUser datasourceUser : datasourceUsers){
				datasourceUserMap.put(datasourceUser.getLoginName(), datasourceUser);
			}
		}
		// loginNames and userNames are paired by index, so userNames needs at least as many
		// entries as loginNames.
		for(int i = 0; i < loginNames.length; i++) {
			if(!datasourceUserMap.containsKey(loginNames[i])){
				// Counts only rows actually inserted; e.g. three names with one already linked
				// give 2.
				result += dao.insert(new DatasourceUser(PKUtil.uuid(), datasourceId, loginNames[i], userNames[i]), sqlPackage + ".insert");
			}
		}
		return result;
	}

	@Transactional
	public int deleteByIds(String[] ids) {
		int result = 0;
		for (String id : ids) {
			// Deletes one row per id and sums the counts.
			result += dao.delete(id, sqlPackage + ".deleteById");
		}
		return result;
	}
	
}
