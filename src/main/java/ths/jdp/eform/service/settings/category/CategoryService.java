/*
 * Stores categories and their tenant links, and keeps a path string on each category. insert and
 * update turn the comma-separated tenantsCode/tenantsName pair into Tenant rows through
 * TenantService. list and select fill those fields back by calling TenantService.select on the
 * loaded categories. update can also move a node: it rewrites the path of each descendant before
 * saving the node itself. Methods marked @Transactional roll back on any exception, so link rows
 * and category rows change together.
 */
package ths.jdp.eform.service.settings.category;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.collections.CollectionUtils;
import org.apache.commons.lang.StringUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Qualifier;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

import ths.jdp.core.dao.base.IDao;
import ths.jdp.core.dao.base.Paging;
import ths.jdp.core.service.base.BaseService;
import ths.jdp.util.Tool;
import ths.jdp.eform.model.settings.category.Category;
import ths.jdp.eform.model.settings.category.Tenant;
import ths.jdp.util.PKUtil;

@Service
public class CategoryService extends BaseService {

	/**
	 * Namespace prefix for every statement id; each call appends a suffix such as ".list" or
	 * ".insert".
	 */
	private final String sqlPackage = "ths.jdp.eform.mapper.settings.category.CategoryMapper";

	@Autowired
	@Qualifier("jdpDao")
	protected IDao<Category> dao;
	
	/**
	 * Same "jdpDao" bean as dao, but typed for raw column maps; only tree reads through it.
	 */
	@Autowired
	@Qualifier("jdpDao")
	protected IDao<Map<String, Object>> mapDao;

	@Autowired
	private TenantService tenantService;

	public Paging<Category> list(Paging<Category> pageInfo, Map<String, Object> queryMap) {
		Paging<Category> result = this.dao.list(pageInfo, queryMap, sqlPackage + ".list");
		// Tenant fields are filled in place on the page's own list, so the returned page carries
		// them.
		this.tenantService.select(result.getList());
		return result;
	}

	@Transactional(rollbackFor = Exception.class)
	public void insert(Category category) {
		// A caller-supplied id is kept; otherwise a UUID is made here, before the path is built,
		// because the path ends with the id.
		if (Tool.isNull(category.getCategoryId())) {
			category.setCategoryId(PKUtil.uuid());
		}
		// The incoming categoryPath is used as a prefix and the id is appended with no separator
		// added here, so the caller's value must already end where the id should start.
		category.setCategoryPath(category.getCategoryPath() + category.getCategoryId());
		this.dao.insert(category, sqlPackage + ".insert");

		if (category.getTenantsCode() != null && !StringUtils.isBlank(category.getTenantsCode())) {
			List<Tenant> list = new ArrayList<Tenant>();
			// Codes and names pair by position: names must have at least as many entries as codes,
			// or names[i] throws and the whole insert rolls back.
			String[] codes = category.getTenantsCode().split(",");
			String[] names = category.getTenantsName().split(",");
			for (int i = 0; i < codes.length; i++) {
				list.add(new Tenant(category.getCategoryId(), codes[i], names[i]));
			}
			this.tenantService.insert(list);
		}
	}

	@Transactional(rollbackFor = Exception.class)
	public void delete(String ids) {
		if (StringUtils.isEmpty(ids)) {
			return;
		}
		// Link rows are removed first, both deletes using the same comma-separated id list.
		this.tenantService.delete(ids);
		this.dao.delete(ids.split(","), sqlPackage + ".delete");
	}

	public Category select(String id) {
		Category result = this.dao.get(id, sqlPackage + ".select");
		// An unknown id returns null without any tenant lookup.
		if (result != null) {
			List<Category> list = new ArrayList<Category>();
			list.add(result);
			this.tenantService.select(list);
		}

		return result;
	}

	@Transactional(rollbackFor = Exception.class)
	public void update(Category category, String newParentId) {
		// Tenant links are replaced wholesale: every old row for this id is deleted, then rebuilt
		// from the current fields, so a blank tenantsCode leaves the category with none.
		this.tenantService.delete(category.getCategoryId());
		if (category.getTenantsCode() != null && !StringUtils.isBlank(category.getTenantsCode())) {
			List<Tenant> list = new ArrayList<Tenant>();
			String[] codes = category.getTenantsCode().split(",");
			String[] names = category.getTenantsName().split(",");
			for (int i = 0; i < codes.length; i++) {
				list.add(new Tenant(category.getCategoryId(), codes[i], names[i]));
			}
			this.tenantService.insert(list);
		}
		// Same suffix rule as insert; this path is kept when there is no move and replaced further
		// down when there is one.
		category.setCategoryPath(category.getCategoryPath() + category.getCategoryId());
		//存在移动节点操作
		if (!Tool.isNull(newParentId) && !newParentId.equals(category.getCategoryId())) {
			Category parent = this.select(newParentId);

			// select node under path
			Map<String, Object> paramMap = new HashMap<>();
			paramMap.put("CATEGORY_ID", category.getCategoryId());
			// The result is expected to include the category itself as well as its descendants;
			// the loop below skips the category.
			List<Category> childs = this.selectUnderPath(paramMap);

			List<Category> updates = new ArrayList<Category>();
			for (Category temp : childs) {
				if(temp.getCategoryId().equals(category.getCategoryId())){
					continue;
				}
				String tempPath = temp.getCategoryPath();
				// The old path is cut at the moved id and the tail is re-rooted, e.g. parent path
				// "/a", id "b", child path "/x/b/c": split gives "/x/" and "/c", new path
				// "/a/b/c".
				String[] split = tempPath.split(category.getCategoryId());
				String newPath = parent.getCategoryPath() + "/" + category.getCategoryId() + split[1];		
				temp.setCategoryPath(newPath);
				updates.add(temp);
			}
			// Descendants are saved before the node, using the same ".update" statement.
			this.dao.batchUpdate(sqlPackage + ".update", updates);
			// Unlike the plain update path above, a "/" separator is inserted between the parent
			// path and the id here.
			category.setCategoryPath(parent.getCategoryPath() + "/" + category.getCategoryId());
			category.setParentId(newParentId);
		}
		this.dao.update(category, sqlPackage + ".update");
	}

	public List<Map<String,Object>> tree(Map<String, Object> queryParam) {
		// Rows come back as raw maps from mapDao rather than Category objects.
		return this.mapDao.list(queryParam, sqlPackage + ".tree");
	}

	public List<Category> selectUnderPath(Map<String, Object> queryParam) {
		return this.dao.list(queryParam, sqlPackage + ".selectUnderPath");
	}

	public List<Category> checkDelete(Map<String, Object> queryParam) {
		return this.dao.list(queryParam, sqlPackage + ".checkDelete");
	}

	/**
	 * The sqlPackage parameter shadows the field, so the statement namespace comes entirely from
	 * the caller.
	 */
	public List<Category> checkDeleteByMapper(Map<String, Object> queryParam ,String sqlPackage,String mapperId) {
		return this.dao.list(queryParam, sqlPackage + "." + mapperId);
	}

	public void batchInsert(List<Category> categoryList) {
		this.dao.batchInsert(sqlPackage + ".insert", categoryList);
	}

	public void batchUpdate(List<Category> categoryList) {
		this.dao.batchUpdate(sqlPackage+".update", categoryList);
	}

	public List<Category> checkNameUnique(String categoryName, String parentId){
		Map<String, Object> queryMap = new HashMap<String, Object>();
		queryMap.put("categoryName", categoryName);
		queryMap.put("parentId", parentId);
		return this.dao.list(queryMap, sqlPackage + ".checkNameUnique");
	}

	public List<Category> selectByCategoryIdList(List<String> list) {
		Map<String, Object> queryMap = new HashMap<String, Object>();
		queryMap.put("categoryIdList", list);
		return this.dao.list(queryMap, sqlPackage + ".selectByCategoryIdList");
	}

	public int deleteByCategoryIdList(List<String> list) {
		// Uses the same ".delete" statement as delete, but tenant link rows are not touched here.
		return this.dao.delete(list.toArray(), sqlPackage + ".delete");
	}

	@Transactional(rollbackFor = Exception.class)
	public void batchAddOrUpdateCategory(List<Category> categoryList) {
		List<String> idList = new ArrayList<String>();
		for(Category category:categoryList){
			idList.add(category.getCategoryId());
		}
		if(CollectionUtils.isEmpty(idList)){
			return;
		}
		Map<String, Category> oldCategoryMap = new HashMap<String, Category>();
		List<Category> oldCategoryList = selectByCategoryIdList(idList);
		for(Category oldCategory:oldCategoryList){
			oldCategoryMap.put(oldCategory.getCategoryId(), oldCategory);
		}
		List<Category> updateCategoryList = new ArrayList<Category>();
		List<Category> insertCategoryList = new ArrayList<Category>();
		for(Category category:categoryList){
			if(oldCategoryMap.get(category.getCategoryId()) != null){
				updateCategoryList.add(category);
			}else{
				insertCategoryList.add(category);
			}
		}
		if(updateCategoryList.size() > 0){
			batchUpdate(updateCategoryList);
		}
		if(insertCategoryList.size() > 0){
			batchInsert(insertCategoryList);
		}
	}
}
