/*
 * Serializable holder for a database function's catalog, schema and name.
 */
package ths.jdp.component.datasource.model;

import java.io.Serializable;

/**
 * 函数的元数据。
 */
public class MetaFunction implements Serializable {
	private static final long serialVersionUID = 1L;
	//函数所属catalog
	private String functionCat;
	//函数所属schema
	private String functionSchem;
	//函数名称
	private String functionName;
	
	/**
	 * Under JDBC, FUNCTION_CAT may be null when the database does not use catalogs.
	 */
	public String getFunctionCat() {
		return functionCat;
	}
	public void setFunctionCat(String functionCat) {
		this.functionCat = functionCat;
	}
	public String getFunctionSchem() {
		return functionSchem;
	}
	public void setFunctionSchem(String functionSchem) {
		this.functionSchem = functionSchem;
	}
	public String getFunctionName() {
		return functionName;
	}
	public void setFunctionName(String functionName) {
		this.functionName = functionName;
	}
	
}
