/*
 * Serializable holder for one column's metadata: location (catalog, schema, table), name and type,
 * size and scale, nullability, remarks, default value and a primary-key flag. Size, scale,
 * nullability and the key flag are boxed Integers, so "not set" stays distinguishable from 0.
 */
package ths.jdp.component.datasource.model;

import java.io.Serializable;

/**
 * 表字段的元数据（DatabaseMetaData.getColumns 的一行，或SQL结果集的一列）。数值字段未取到时为null。
 */
public class MetaColumn implements Serializable {
	private static final long serialVersionUID = 1L;
	//表所属catalog
	private String tableCat;
	//表所属schema
	private String tableSchem;
	//表名
	private String tableName;
	//字段名
	private String columnName;
	//字段类型名
	private String typeName;
	//字段长度
	private Integer columnSize;
	//小数位数
	private Integer decimalDigits;
	//是否可空，取DatabaseMetaData.columnNullable等值
	private Integer nullAble;
	//字段注释
	private String remarks;
	//默认值
	private String columnDef;
	//是否主键，1是0否
	private Integer primaryKey;
	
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
	public String getColumnName() {
		return columnName;
	}
	public void setColumnName(String columnName) {
		this.columnName = columnName;
	}
	public String getTypeName() {
		return typeName;
	}
	public void setTypeName(String typeName) {
		this.typeName = typeName;
	}
	/**
	 * In DatabaseMetaData.getColumns terms, COLUMN_SIZE is the maximum length for character types
	 * and the precision for numeric types.
	 */
	public Integer getColumnSize() {
		return columnSize;
	}
	public void setColumnSize(Integer columnSize) {
		this.columnSize = columnSize;
	}
	/**
	 * Digits after the decimal point; in getColumns this is null for types where scale does not
	 * apply.
	 */
	public Integer getDecimalDigits() {
		return decimalDigits;
	}
	public void setDecimalDigits(Integer decimalDigits) {
		this.decimalDigits = decimalDigits;
	}
	/**
	 * JDBC defines columnNoNulls as 0, columnNullable as 1 and columnNullableUnknown as 2.
	 */
	public Integer getNullAble() {
		return nullAble;
	}
	public void setNullAble(Integer nullAble) {
		this.nullAble = nullAble;
	}
	/**
	 * Column comment as reported by the driver; may be null when the database has none.
	 */
	public String getRemarks() {
		return remarks;
	}
	public void setRemarks(String remarks) {
		this.remarks = remarks;
	}
	public String getColumnDef() {
		return columnDef;
	}
	public void setColumnDef(String columnDef) {
		this.columnDef = columnDef;
	}
	/**
	 * Not a getColumns field, so it has to be filled separately from the column row.
	 */
	public Integer getPrimaryKey() {
		return primaryKey;
	}
	public void setPrimaryKey(Integer primaryKey) {
		this.primaryKey = primaryKey;
	}
	
}
