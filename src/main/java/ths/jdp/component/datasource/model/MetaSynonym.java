/*
 * Pairs a synonym's name with the name of the object it refers to; both are plain unchecked
 * strings.
 */
package ths.jdp.component.datasource.model;

public class MetaSynonym {
	//同义词名称
	private String name;
	//同义词的基础对象名称
	private String baseObjectName;
	public String getName() {
		return name;
	}
	public void setName(String name) {
		this.name = name;
	}
	public String getBaseObjectName() {
		return baseObjectName;
	}
	public void setBaseObjectName(String baseObjectName) {
		this.baseObjectName = baseObjectName;
	}
	
	
}
