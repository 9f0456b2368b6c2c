/*
 * Serializable record of one data source: its id, code, name, adapter id, creator and creation
 * time, plus its parameter values. The parameter list starts as an empty ArrayList, so a new
 * instance never returns null from getDatasourceParams.
 */
package ths.jdp.component.datasource.model;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * 数据源。datasourceCode 是它在动态数据源中的key；连接信息在 datasourceParams 中。
 */
public class Datasource implements Serializable {
	private static final long serialVersionUID = 1L;
	//数据源Id
	private String datasourceId;
	//数据源编码
	private String datasourceCode;
	//数据源名称
	private String datasourceName;
	//适配器Id
	private String adapterId;
	//创建人登录名
	private String createUser;
	//创建人名称
	private String createUserName;
	//创建时间
	private Date createDate;
	//数据源参数
	private List<DatasourceParam> datasourceParams = new ArrayList<DatasourceParam>();
	
	public String getDatasourceId() {
		return datasourceId;
	}
	public void setDatasourceId(String datasourceId) {
		this.datasourceId = datasourceId;
	}
	public String getDatasourceCode() {
		return datasourceCode;
	}
	public void setDatasourceCode(String datasourceCode) {
		this.datasourceCode = datasourceCode;
	}
	public String getDatasourceName() {
		return datasourceName;
	}
	public void setDatasourceName(String datasourceName) {
		this.datasourceName = datasourceName;
	}
	public String getAdapterId() {
		return adapterId;
	}
	public void setAdapterId(String adapterId) {
		this.adapterId = adapterId;
	}
	public String getCreateUser() {
		return createUser;
	}
	public void setCreateUser(String createUser) {
		this.createUser = createUser;
	}
	public String getCreateUserName() {
		return createUserName;
	}
	public void setCreateUserName(String createUserName) {
		this.createUserName = createUserName;
	}
	public Date getCreateDate() {
		return createDate;
	}
	public void setCreateDate(Date createDate) {
		this.createDate = createDate;
	}
	/**
	 * Returns the live list, not a copy; adding to or removing from it changes this object.
	 */
	public List<DatasourceParam> getDatasourceParams() {
		return datasourceParams;
	}
	/**
	 * Replaces the list wholesale; passing null makes the getter return null from then on.
	 */
	public void setDatasourceParams(List<DatasourceParam> datasourceParams) {
		this.datasourceParams = datasourceParams;
	}
	
}
