/*
 * Describes one registered adapter: its id, name, implementing class string, description, sort
 * position, and a state kept as both an id and a display name. This is a plain bean. The state id
 * and state name are set separately, so nothing keeps them in step.
 */
package ths.jdp.component.datasource.model.settings.adapter;

public class Adapter {
	
	//适配器Id
	private String adapterId;
	//适配器名称
	private String adapterName;
	//对应类
	private String adapterClass;
	//适配器描述
	private String adapterDescription;
	//顺序
	private Integer adapterOrderBy;
	//状态
	private String adapterStateId;
	//状态名称
	private String adapterStateName;
	public String getAdapterId() {
		return adapterId;
	}
	public void setAdapterId(String adapterId) {
		this.adapterId = adapterId;
	}
	public String getAdapterName() {
		return adapterName;
	}
	public void setAdapterName(String adapterName) {
		this.adapterName = adapterName;
	}
	/**
	 * For AdapterTypeEnum.getEnumByAdapterClass to find a type, this string must equal a
	 * constant's full text, including the ".collect" suffix.
	 */
	public String getAdapterClass() {
		return adapterClass;
	}
	public void setAdapterClass(String adapterClass) {
		this.adapterClass = adapterClass;
	}
	public String getAdapterDescription() {
		return adapterDescription;
	}
	public void setAdapterDescription(String adapterDescription) {
		this.adapterDescription = adapterDescription;
	}
	/**
	 * An Integer that may be null, so code that sorts by it must handle a missing position.
	 */
	public Integer getAdapterOrderBy() {
		return adapterOrderBy;
	}
	public void setAdapterOrderBy(Integer adapterOrderBy) {
		this.adapterOrderBy = adapterOrderBy;
	}
	public String getAdapterStateId() {
		return adapterStateId;
	}
	public void setAdapterStateId(String adapterStateId) {
		this.adapterStateId = adapterStateId;
	}
	public String getAdapterStateName() {
		return adapterStateName;
	}
	public void setAdapterStateName(String adapterStateName) {
		this.adapterStateName = adapterStateName;
	}
	
	
}
