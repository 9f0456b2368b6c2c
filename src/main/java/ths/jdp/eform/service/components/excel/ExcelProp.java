/*
 * Result of an import; ExcelTemplateService.parseExcelData sets checked to false when a sheet is
 * missing, a callback fails or any row is rejected.
 */
package ths.jdp.eform.service.components.excel;

/**
 * Excel导入结果：是否通过、错误信息、错误文件名（jdp.eform.file.path/temp/下）
 */
public class ExcelProp {

	/**
	 * Defaults to true, so a result that nobody touched reads as a successful import.
	 */
	private boolean checked = true;

	private String errorMessage;

	private String errorTempFileName;

	public boolean isChecked() {
		return checked;
	}

	public void setChecked(boolean checked) {
		this.checked = checked;
	}

	public String getErrorMessage() {
		return errorMessage;
	}

	public void setErrorMessage(String errorMessage) {
		this.errorMessage = errorMessage;
	}

	public String getErrorTempFileName() {
		return errorTempFileName;
	}

	public void setErrorTempFileName(String errorTempFileName) {
		this.errorTempFileName = errorTempFileName;
	}
}
