/*
 * Serializable record of one parameter value for a data source, holding the data source id and the
 * adapter parameter id, and optionally the AdapterParam object itself.
 */
package ths.jdp.component.datasource.model;

import java.io.Serializable;

import ths.jdp.component.datasource.model.settings.adapter.AdapterParam;

/**
 * 数据源参数：某个适配器参数在一个数据源上的取值。
 */
public class DatasourceParam implements Serializable {
	private static final long serialVersionUID = 1L;
	//记录Id
	private String datasourceParamId;
	//数据源Id
	private String datasourceId;
	//适配器参数Id
	private String adapterParamId;
	//参数值
	private String paramValue;
	//对应的适配器参数（参数编码等）
	private AdapterParam adapterParam;
	
	public String getDatasourceParamId() {
		return datasourceParamId;
	}
	public void setDatasourceParamId(String datasourceParamId) {
		this.datasourceParamId = datasourceParamId;
	}
	public String getDatasourceId() {
		return datasourceId;
	}
	public void setDatasourceId(String datasourceId) {
		this.datasourceId = datasourceId;
	}
	/**
	 * Only the id is stored here; it is set separately from adapterParam.
	 */
	public String getAdapterParamId() {
		return adapterParamId;
	}
	public void setAdapterParamId(String adapterParamId) {
		this.adapterParamId = adapterParamId;
	}
	public String getParamValue() {
		return paramValue;
	}
	public void setParamValue(String paramValue) {
		this.paramValue = paramValue;
	}
	/**
	 * Independent of adapterParamId: setting one does not update the other, so nothing in this
	 * class keeps the two in step.
	 */
	public AdapterParam getAdapterParam() {
		return adapterParam;
	}
	public void setAdapterParam(AdapterParam adapterParam) {
		this.adapterParam = adapterParam;
	}
	
}
