/*
 * Serializable holder for one column of one index. A multi-column index appears as several
 * instances with the same indexName, so callers group by indexName to rebuild it.
 */
package ths.jdp.component.datasource.model;

import java.io.Serializable;

/**
 * 索引的元数据（DatabaseMetaData.getIndexInfo 的一行，一个字段一行）。
 */
public class MetaIndex implements Serializable {
	private static final long serialVersionUID = 1L;
	//表所属catalog
	private String tableCat;
	//表所属schema
	private String tableSchem;
	//表名
	private String tableName;
	//是否非唯一，1是0否
	private Integer nonUnique;
	//索引名称
	private String indexName;
	//索引字段名
	private String columnName;
	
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
	 * With JDBC getIndexInfo, 1 (true) means the index allows duplicate values and 0 means it is
	 * unique.
	 */
	public Integer getNonUnique() {
		return nonUnique;
	}
	public void setNonUnique(Integer nonUnique) {
		this.nonUnique = nonUnique;
	}
	public String getIndexName() {
		return indexName;
	}
	public void setIndexName(String indexName) {
		this.indexName = indexName;
	}
	/**
	 * For getIndexInfo rows of type tableIndexStatistic this column is null.
	 */
	public String getColumnName() {
		return columnName;
	}
	public void setColumnName(String columnName) {
		this.columnName = columnName;
	}
	
}
