/*
 * Carrier passed to the import callback's beforeCallback and afterCallback. parseExcelData fills
 * it for each template and inserts whatever dataList the callback returns.
 */
package ths.jdp.eform.service.components.excel.model;

import java.util.List;
import java.util.Map;

/**
 * 导入回调的参数：模板ID、请求参数、从sheet读出的行（字段名 -> 值）
 */
public class ImportCallbackProp {

	private String desigerId;

	private Map<String, Object> variables;

	/**
	 * Each map is one sheet row keyed by trimmed column name, in COLUMNNAMES order, with empty
	 * cells as null.
	 */
	private List<Map<String, Object>> dataList;

	public String getDesigerId() {
		return desigerId;
	}

	public void setDesigerId(String desigerId) {
		this.desigerId = desigerId;
	}

	public Map<String, Object> getVariables() {
		return variables;
	}

	public void setVariables(Map<String, Object> variables) {
		this.variables = variables;
	}

	public List<Map<String, Object>> getDataList() {
		return dataList;
	}

	public void setDataList(List<Map<String, Object>> dataList) {
		this.dataList = dataList;
	}
}
