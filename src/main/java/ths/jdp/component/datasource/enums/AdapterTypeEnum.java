/*
 * Maps each adapter type code to a full adapter class-and-method string, and finds a constant from
 * that string. getEnumByAdapterClass walks values() in declaration order and returns the first
 * constant whose string matches exactly. Input for which Tool.isNull is true, and a string with no
 * match, both give null.
 */
package ths.jdp.component.datasource.enums;

import ths.jdp.util.Tool;

public enum AdapterTypeEnum {

	/**
	 * Each string is a class name followed by ".collect". Lookups compare the whole string, so
	 * passing the bare class name finds nothing.
	 */
	DB("DB","ths.jdp.meta.service.collect.adapters.DbCollectAdapter.collect"),
	REPORT("REPORT","ths.jdp.meta.service.collect.adapters.ReportCollectAdapter.collect"),
	SERVICE("SERVICE","ths.jdp.meta.service.collect.adapters.ServiceCollectAdapter.collect"),
	KMX_TSDW("KMX_TSDW","ths.jdp.meta.service.collect.adapters.KmxTsdwCollectAdapter.collect"),
	KMX_OBJECT("KMX_OBJECT","ths.jdp.meta.service.collect.adapters.KmxObjCollectAdapter.collect"),
	KETTLE("KETTLE","ths.jdp.meta.service.collect.adapters.KettleCollectAdapter.collect"),
	HBASE("HBASE","ths.jdp.meta.service.collect.adapters.HbaseCollectAdapter.collect"),
	HIVE("HIVE","ths.jdp.meta.service.collect.adapters.HiveCollectAdapter.collect"),
	HIVE_JDBC("HIVE_JDBC","ths.jdp.meta.service.collect.adapters.HiveJdbcCollectAdapter.collect");
	
	private String type;
	private String adapterClass;
	
	private AdapterTypeEnum(String type, String adapterClass) {
		this.type = type;
		this.adapterClass = adapterClass;
	}
	
	/**
	 * Example: "ths.jdp.meta.service.collect.adapters.HiveJdbcCollectAdapter.collect" returns
	 * HIVE_JDBC, while the same text without ".collect" returns null.
	 */
	public static AdapterTypeEnum getEnumByAdapterClass(String adapterClass){
		if(Tool.isNull(adapterClass)){
			return null;
		}
		AdapterTypeEnum adapter = null;
		for(AdapterTypeEnum e : AdapterTypeEnum.values()){
			if(e.getAdapterClass().equals(adapterClass)){
				adapter = e;
				break;
			}
		}
		return adapter;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public String getAdapterClass() {
		return adapterClass;
	}

	/**
	 * The setters change the single shared enum constant, so every later lookup and every holder
	 * of the constant sees the new value.
	 */
	public void setAdapterClass(String adapterClass) {
		this.adapterClass = adapterClass;
	}
	
	/**
	 * Overloads Object.equals instead of overriding it, and compares only the type code with a
	 * String; null gives false.
	 */
	public boolean equals(String type){
		return this.type.equals(type);
	}

}
