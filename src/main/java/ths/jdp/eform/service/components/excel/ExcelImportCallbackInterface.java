/*
 * Hooks for an Excel import, one before and one after its task; each takes an ImportCallbackProp
 * and returns one, so changed values can be passed on.
 */
package ths.jdp.eform.service.components.excel;

import ths.jdp.eform.service.components.excel.model.ImportCallbackProp;

public interface ExcelImportCallbackInterface {

	/**
	 * 执行任务之前
	 * @param excelCallback
	 * @return
	 */
	public ImportCallbackProp beforeCallback(ImportCallbackProp excelCallback) throws Exception;
	/**
	 * 执行任务之后，一般可做清空和回滚等
	 * @param excelCallback
	 * @return
	 */
	public ImportCallbackProp afterCallback(ImportCallbackProp excelCallback) throws Exception;
}
