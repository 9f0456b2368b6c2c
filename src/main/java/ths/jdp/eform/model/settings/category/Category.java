/*
 * Serializable bean for one category node, with plain getters and setters and no checks. The path
 * and the two comma-separated tenant lists are stored as given, so the caller must keep
 * tenantsCode and tenantsName aligned position by position.
 */
package ths.jdp.eform.model.settings.category;

import java.io.Serializable;

/**
 * 分类。categoryPath 为从根到本节点的Id路径，以"/"分隔；
 * tenantsCode、tenantsName 为所属租户的编码和名称，多个以逗号分隔，顺序一一对应。
 */
public class Category implements Serializable {
	/**
	 * Explicit version id, so Java serialization does not fall back to an id computed from the
	 * class shape.
	 */
	private static final long serialVersionUID = 1L;
	//分类Id
	private String categoryId;
	//分类名称
	private String categoryName;
	//上级分类Id
	private String parentId;
	//分类路径
	private String categoryPath;
	//租户编码，逗号分隔
	private String tenantsCode;
	//租户名称，逗号分隔
	private String tenantsName;

	public String getCategoryId() {
		return categoryId;
	}
	public void setCategoryId(String categoryId) {
		this.categoryId = categoryId;
	}
	public String getCategoryName() {
		return categoryName;
	}
	public void setCategoryName(String categoryName) {
		this.categoryName = categoryName;
	}
	public String getParentId() {
		return parentId;
	}
	public void setParentId(String parentId) {
		this.parentId = parentId;
	}
	public String getCategoryPath() {
		return categoryPath;
	}
	public void setCategoryPath(String categoryPath) {
		this.categoryPath = categoryPath;
	}
	public String getTenantsCode() {
		return tenantsCode;
	}
	public void setTenantsCode(String tenantsCode) {
		this.tenantsCode = tenantsCode;
	}
	public String getTenantsName() {
		return tenantsName;
	}
	public void setTenantsName(String tenantsName) {
		this.tenantsName = tenantsName;
	}
}
