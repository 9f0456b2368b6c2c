/*
 * Serializable holder for a stored procedure's catalog, schema and name.
 */
package ths.jdp.component.datasource.model;

import java.io.Serializable;

/**
 * 存储过程的元数据。
 */
public class MetaProcedure implements Serializable {
	private static final long serialVersionUID = 1L;
	//存储过程所属catalog
	private String procedureCat;
	//存储过程所属schema
	private String procedureSchem;
	//存储过程名称
	private String procedureName;
	
	/**
	 * Under JDBC, PROCEDURE_CAT may be null when the database does not use catalogs.
	 */
	public String getProcedureCat() {
		return procedureCat;
	}
	public void setProcedureCat(String procedureCat) {
		this.procedureCat = procedureCat;
	}
	public String getProcedureSchem() {
		return procedureSchem;
	}
	public void setProcedureSchem(String procedureSchem) {
		this.procedureSchem = procedureSchem;
	}
	public String getProcedureName() {
		return procedureName;
	}
	public void setProcedureName(String procedureName) {
		this.procedureName = procedureName;
	}
	
}
