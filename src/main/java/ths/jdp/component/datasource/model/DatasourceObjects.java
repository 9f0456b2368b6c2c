/*
 * Holds one object entry for a data source: the entry's own id, the owning data source id, a code
 * and a value. All four are plain strings with getters and setters and no checks; nothing here
 * links the code to MetaTypeEnum.
 */
package ths.jdp.component.datasource.model;

public class DatasourceObjects {
	//数据源对象Id
	private String datasourceObjectsId;
	//数据源Id
	private String datasourceId;
	//数据库类型
	private String objectsCode;
	//数据库对象
	private String objectsValue;
	
	public String getDatasourceObjectsId() {
		return datasourceObjectsId;
	}
	public void setDatasourceObjectsId(String datasourceObjectsId) {
		this.datasourceObjectsId = datasourceObjectsId;
	}
	public String getDatasourceId() {
		return datasourceId;
	}
	public void setDatasourceId(String datasourceId) {
		this.datasourceId = datasourceId;
	}
	public String getObjectsCode() {
		return objectsCode;
	}
	public void setObjectsCode(String objectsCode) {
		this.objectsCode = objectsCode;
	}
	public String getObjectsValue() {
		return objectsValue;
	}
	public void setObjectsValue(String objectsValue) {
		this.objectsValue = objectsValue;
	}
	
	
}
