/*
 * Serializable holder for one table or view: catalog, schema, name, type and remarks.
 */
package ths.jdp.component.datasource.model;

import java.io.Serializable;

/**
 * 数据库表/视图的元数据（DatabaseMetaData.getTables 的一行）。
 */
public class MetaTable implements Serializable {
	private static final long serialVersionUID = 1L;
	//表所属catalog
	private String tableCat;
	//表所属schema
	private String tableSchem;
	//表名
	private String tableName;
	//表类型，如TABLE、VIEW
	private String tableType;
	//表注释
	private String remarks;
	
	public String getTableCat() {
		return tableCat;
	}
	public void setTableCat(String tableCat) {
		this.tableCat = tableCat;
	}
	public String getTableSchem() {
		return tableSchem;
	}
	public void setTableSchem(String tableSchem) {
		this.tableSchem = tableSchem;
	}
	public String getTableName() {
		return tableName;
	}
	public void setTableName(String tableName) {
		this.tableName = tableName;
	}
	/**
	 * Driver-reported type string; the exact set of values, such as TABLE, VIEW or SYSTEM TABLE,
	 * depends on the database.
	 */
	public String getTableType() {
		return tableType;
	}
	public void setTableType(String tableType) {
		this.tableType = tableType;
	}
	/**
	 * May be null when the object has no comment.
	 */
	public String getRemarks() {
		return remarks;
	}
	public void setRemarks(String remarks) {
		this.remarks = remarks;
	}
	
}
