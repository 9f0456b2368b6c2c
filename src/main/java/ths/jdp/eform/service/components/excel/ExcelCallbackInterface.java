package ths.jdp.eform.service.components.excel;

import java.util.HashMap;

import org.apache.poi.xssf.usermodel.XSSFWorkbook;

/**
 * Deprecated callback pair run before and after a task on an XSSF workbook, sharing one parameter
 * map.
 */
@Deprecated
public interface ExcelCallbackInterface {
	
	/**
	 * 执行任务之前
	 * @param excel
	 * @param param
	 * @throws Exception 
	 */
	public void beforeCallback(XSSFWorkbook excel, HashMap<String,Object> param) throws Exception;
	/**
	 * 执行任务之后，一般可做清空和回滚等。。。
	 * @param excel
	 * @param param
	 * @throws Exception 
	 */
	public void afterCallback(XSSFWorkbook excel, HashMap<String,Object> param) throws Exception;
}
