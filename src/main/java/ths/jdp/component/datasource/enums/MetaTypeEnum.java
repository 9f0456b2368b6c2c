/*
 * Lists the kinds of metadata object, each with a code value and a display description, and turns
 * a code into its description. getDescByValue walks values() in order through the String overload
 * of equals, so matching is exact and case-sensitive. An unknown or null code returns null.
 * equalsIgnoreCase compares one constant's code while ignoring case.
 */
package ths.jdp.component.datasource.enums;

public enum MetaTypeEnum {

	/**
	 * In every entry the value equals the constant name, so name() and getValue() agree unless
	 * setValue changes one.
	 */
	DATASOURCE("DATASOURCE","数据源"),
	SCHEMA("SCHEMA","SCHEMA"),
	DATASOURCE_OBJECT("DATASOURCE_OBJECT","数据库对象对象"),
	HIVE_OBJECT("HIVE_OBJECT","hive对象"),
	TABLE("TABLE","表"),
	COLUMN("COLUMN","字段"),
	VIEW("VIEW","视图"),
	SYSTEM_TABLE("SYSTEM_TABLE","系统表"),
	SYNONYM("SYNONYM","同义词"),
	INDEX("INDEX","索引"),
	FUNCTION("FUNCTION","函数"),
	PROCEDURE("PROCEDURE","存储过程"),
	REPORT("REPORT","报表"),
	SERVICE("SERVICE","接口"),
	KMX_TSDW_TABLE("KMX_TSDW_TABLE","KMX时序数据表"),
	KMX_TSDW_COLUMN("KMX_TSDW_COLUMN","KMX时序数据表字段"),
	KMX_OBJECT("KMX_OBJECT","KMX内容管理对象"),
	KMX_OBJECT_PROPERTY("KMX_OBJECT_PROPERTY","KMX内容管理对象属性"),
	KETTLE_OBJECT("KETTLE_OBJECT","kettle对象"),
	KETTLE_TRANS("KETTLE_TRANS","kettle转换"),
	KETTLE_JOB("KETTLE_JOB","kettle作业"),
	KETTLE_CONNECTION("KETTLE_CONNECTION","kettle数据库连接"),
	HBASE_NAMESPACE("HBASE_NAMESPACE","hbase命名空间"),
	HBASE_TABLE("HBASE_TABLE","hbase数据表"),
	HIVE_DATABASE("HIVE_DATABASE","hive数据库"),
	HIVE_SCHEMA("HIVE_SCHEMA","hive的SCHEMA"),
	HIVE_TABLE("HIVE_TABLE","hive数据表"),
	HIVE_COLUMN("HIVE_COLUMN","hive表字段");

	
	private String value;
	private String desc;
	
	private MetaTypeEnum(String value, String desc) {
		this.value = value;
		this.desc = desc;
	}

	public String getValue() {
		return value;
	}

	public void setValue(String value) {
		this.value = value;
	}

	public String getDesc() {
		return desc;
	}

	/**
	 * These setters change the shared constant for all its users, and getDescByValue then matches
	 * against the changed value.
	 */
	public void setDesc(String desc) {
		this.desc = desc;
	}
	
	public boolean equals(String value){
		return this.value.equals(value);
	}
	
	/**
	 * Returns false for null, the same as equals.
	 */
	public boolean equalsIgnoreCase(String value){
		return this.value.equalsIgnoreCase(value);
	}
	
	/**
	 * Example: "TABLE" returns that constant's description, but "table" returns null because the
	 * loop does not use equalsIgnoreCase.
	 */
	public static String getDescByValue(String value){
		String result = null;
		for(MetaTypeEnum e : MetaTypeEnum.values()){
			// value is typed String, so this calls the String overload and not Object.equals.
			if(e.equals(value)){
				result = e.getDesc();
				break;
			}
		}
		return result;
	}
}
