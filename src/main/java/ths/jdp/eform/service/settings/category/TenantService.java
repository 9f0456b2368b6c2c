/*
 * Keeps the link rows between categories and tenants and turns them into comma-joined fields on
 * Category objects. select(List) enriches already-loaded categories with one bulk query. insert
 * and delete are the write side CategoryService calls when those fields change.
 */
package ths.jdp.eform.service.settings.category;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Qualifier;
import org.springframework.stereotype.Service;

import ths.jdp.core.dao.base.IDao;
import ths.jdp.core.service.base.BaseService;
import ths.jdp.eform.model.settings.category.Category;
import ths.jdp.eform.model.settings.category.Tenant;

@Service
public class TenantService extends BaseService {

	@Autowired
	@Qualifier("jdpDao")
	protected IDao<Tenant> dao;

	private final String sqlPackage = "ths.jdp.eform.mapper.settings.category.TenantMapper";

	/**
	 * 批量新增租户关系
	 * @param list
	 */
	public void insert(List<Tenant> list) {
		this.dao.batchInsert(sqlPackage + ".insert", list);
	}

	/**
	 * 根据分类编号删除租户关系(多个以逗号分隔)
	 * @param CATEGORY_ID
	 */
	public void delete(String CATEGORY_ID) {
		// Each comma-separated category id becomes a separate delete key; a null argument fails on
		// split.
		this.dao.delete(CATEGORY_ID.split(","), sqlPackage + ".delete");
	}

	/**
	 * 根据分类编号获取租户信息
	 * @param categoryId
	 * @return
	 */
	public List<Tenant> selectByCategoryId(String categoryId) {
		Map<String, Object> queryMap = new HashMap<>();
		queryMap.put("categoryId", categoryId);
		return this.dao.list(queryMap, sqlPackage + ".selectByCategoryId");
	}

	/**
	 * 查询所有关系数据
	 * @return
	 */
	public List<Tenant> selectAll(Map<String, Object> queryMap) {
		return this.dao.list(queryMap, sqlPackage + ".select");
	}
	
	/**
	 * Loads links for all given categories in one query, passing the list under "list". It then
	 * indexes the categories by id and appends each tenant's code and name to its category. A null
	 * or empty list returns without querying.
	 */
	public void select(List<Category> categorys) {
		if (categorys == null || categorys.size() == 0) {
			return;
		}
		
		Map<String, Object> params = new HashMap<>();
		params.put("list", categorys);
		List<Tenant> result = selectAll(params);
		if (result != null && result.size() > 0) {
			Map<String, Category> categoryMap = new HashMap<>();
			for (Category category : categorys) {
				categoryMap.put(category.getCategoryId(), category);
			}
			for (Tenant tenant : result) {
				Category category = categoryMap.get(tenant.getCategoryId());
				
				// Appends rather than resets: the first tenant gives "T1" and a second gives
				// "T1,T2"; any value already set on the category stays in front.
				category.setTenantsCode((category.getTenantsCode() == null ? "" : category.getTenantsCode() + ",") + tenant.getTenantCode());
				category.setTenantsName((category.getTenantsName() == null ? "" : category.getTenantsName() + ",") + tenant.getTenantName());
			}
		}
	}

	public List<Tenant> selectByTenantCode(String tenantCode) {
		Map<String, Object> paramMap = new HashMap<>();
		paramMap.put("tenantCode", tenantCode);
		return this.dao.list(paramMap, sqlPackage + ".selectByTenantCode");
	}
}
