/*
 * Serializable link between one category and one tenant. Unlike Category's comma-separated lists,
 * each instance carries a single tenant code and name.
 */
package ths.jdp.eform.model.settings.category;

import java.io.Serializable;

/**
 * 分类与租户的关系
 */
public class Tenant implements Serializable {
	private static final long serialVersionUID = 1L;
	//分类Id
	private String categoryId;
	//租户编码
	private String tenantCode;
	//租户名称
	private String tenantName;

	/**
	 * Leaves every field null; fill them through the setters.
	 */
	public Tenant() {
	}

	public Tenant(String categoryId, String tenantCode, String tenantName) {
		this.categoryId = categoryId;
		this.tenantCode = tenantCode;
		this.tenantName = tenantName;
	}

	public String getCategoryId() {
		return categoryId;
	}
	public void setCategoryId(String categoryId) {
		this.categoryId = categoryId;
	}
	public String getTenantCode() {
		return tenantCode;
	}
	public void setTenantCode(String tenantCode) {
		this.tenantCode = tenantCode;
	}
	public String getTenantName() {
		return tenantName;
	}
	public void setTenantName(String tenantName) {
		this.tenantName = tenantName;
	}
}
