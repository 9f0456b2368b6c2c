/*
 * Moves rows between database tables and Excel sheets, using per-template settings looked up by
 * template id. handleExcelTemplate reads every row of the configured table and writes it into an
 * existing workbook sheet. parseExcelData opens an uploaded file, reads each configured sheet into
 * column-name maps, lets an optional callback rewrite them, and inserts them one by one through
 * the dao. Rows the insert rejects are collected into a new .xlsx with the error text appended,
 * saved under the temp folder, and reported through ExcelProp.
 */
package ths.jdp.eform.service.components.excel;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang.exception.ExceptionUtils;
import org.apache.poi.ss.usermodel.Cell;
import org.apache.poi.ss.usermodel.DataFormatter;
import org.apache.poi.ss.usermodel.Row;
import org.apache.poi.ss.usermodel.Sheet;
import org.apache.poi.ss.usermodel.Workbook;
import org.apache.poi.ss.usermodel.WorkbookFactory;
import org.apache.poi.xssf.usermodel.XSSFWorkbook;
import org.springframework.stereotype.Service;

import ths.jdp.core.context.PropertyConfigure;
import ths.jdp.eform.service.EformService;
import ths.jdp.eform.service.components.excel.model.ImportCallbackProp;
import ths.jdp.util.PKUtil;
import ths.jdp.util.SqlUtils;
import ths.jdp.util.Tool;

/**
 * Excel模板：按JDP_EFORM_EXCELSHEETS的配置把表数据写入模板sheet，或把上传的sheet导入表。
 * 配置：TABLENAME 表名，COLUMNNAMES 按sheet列顺序、逗号分隔的字段名，STARTROW 数据起始行（从0计），
 * CALLBACKCLASS 可选，ExcelImportCallbackInterface实现类的类名
 */
@Service
public class ExcelTemplateService extends EformService {

	/**
	 * Settings table keyed by DESIGERID; getSheetDesign reads one row from it.
	 */
	private static final String SHEETS_TABLE = "JDP_EFORM_EXCELSHEETS";

	/**
	 * Mapper namespace; each insert runs as its .save statement, with the full SQL text in the SQL
	 * parameter.
	 */
	private final String sqlPackage = "ths.jdp.eform.mapper.dynamic.sql";

	/**
	 * 读取.xls或.xlsx文件
	 */
	public static Workbook readWorkBook(String path) throws Exception {
		// try-with-resources closes the stream once WorkbookFactory has read it; WorkbookFactory
		// picks HSSF or XSSF from the file content.
		try (InputStream in = new FileInputStream(path)) {
			return WorkbookFactory.create(in);
		}
	}

	/**
	 * Settings row for one template id via getMapFromTable; parseExcelData skips an id whose map
	 * is empty.
	 */
	private Map<String, Object> getSheetDesign(String desigerId) {
		Map<String, Object> key_map = new HashMap<String, Object>();
		key_map.put("DESIGERID", desigerId);
		return getMapFromTable(SHEETS_TABLE, key_map);
	}

	/**
	 * 把模板配置的表中数据从startRow行起写入sheet，列顺序同COLUMNNAMES
	 */
	public void handleExcelTemplate(Workbook workbook, String sheetName, String desigerId, int startRow) {
		Map<String, Object> design = getSheetDesign(desigerId);
		// The name at position j of COLUMNNAMES maps to sheet column j; names are trimmed before
		// lookup.
		String[] columns = String.valueOf(design.get("COLUMNNAMES")).split(",");
		List<Map<String, Object>> data_list = getListFromTable(String.valueOf(design.get("TABLENAME")), new HashMap<String, Object>(), null);
		Sheet sheet = workbook.getSheet(sheetName);
		for (int i = 0; i < data_list.size(); i++) {
			// Data row i goes to sheet row startRow + i, e.g. startRow 3 and i 2 give row 5. An
			// existing row and cell are reused, so formatting preset in the template is kept.
			Row row = sheet.getRow(startRow + i);
			if (row == null) {
				row = sheet.createRow(startRow + i);
			}
			for (int j = 0; j < columns.length; j++) {
				Object value = data_list.get(i).get(columns[j].trim());
				// A null value leaves the template cell as it was.
				if (value == null) {
					continue;
				}
				Cell cell = row.getCell(j);
				if (cell == null) {
					cell = row.createCell(j);
				}
				// Numbers are written as numeric (double) cells so Excel can calculate with them;
				// every other value is written as text.
				if (value instanceof Number) {
					cell.setCellValue(((Number) value).doubleValue());
				} else {
					cell.setCellValue(String.valueOf(value));
				}
			}
		}
	}

	/**
	 * 解析上传的Excel：逐个模板读取其sheet（从STARTROW行起），经回调后逐行插入表；
	 * 数据库拒绝的行连同数据库的信息写入错误文件jdp.eform.file.path/temp/
	 */
	public ExcelProp parseExcelData(String filePath, String desigerId, Map<String, Object> variables) throws Exception {
		ExcelProp excelProp = new ExcelProp();
		Workbook workbook = readWorkBook(filePath);
		// DataFormatter turns each cell into the text Excel would display, so numbers and dates
		// arrive as formatted strings; a missing cell gives an empty string.
		DataFormatter formatter = new DataFormatter();
		// Created on the first rejected row and shared by all templates in this call, with one
		// sheet per sheet name.
		Workbook errorWorkbook = null;
		int errorCount = 0;
		// desigerId may list several template ids separated by commas; they are handled in order.
		for (String id : String.valueOf(desigerId).split(",")) {
			Map<String, Object> design = getSheetDesign(id);
			if (design.isEmpty()) {
				continue;
			}
			String tableName = String.valueOf(design.get("TABLENAME"));
			String sheetName = String.valueOf(design.get("SHEETNAME"));
			String[] columns = String.valueOf(design.get("COLUMNNAMES")).split(",");
			String startrow = String.valueOf(design.get("STARTROW"));
			// A missing or non-numeric STARTROW falls back to 0. String.valueOf(null) gives the
			// text null, which Tool.isInt rejects.
			int startRow = Tool.isInt(startrow) ? Integer.parseInt(startrow) : 0;

			List<Map<String, Object>> dataList = new ArrayList<Map<String, Object>>();
			Sheet sheet = workbook.getSheet(sheetName);
			// A missing sheet ends the whole import at once, and any error workbook collected so
			// far is not saved.
			if (sheet == null) {
				excelProp.setChecked(false);
				excelProp.setErrorMessage("Excel中没有名为" + sheetName + "的sheet");
				return excelProp;
			}
			// getLastRowNum is inclusive, hence <=. Rows never created in the file come back null
			// and are skipped.
			for (int r = startRow; r <= sheet.getLastRowNum(); r++) {
				Row row = sheet.getRow(r);
				if (row == null) {
					continue;
				}
				Map<String, Object> data = new LinkedHashMap<String, Object>();
				boolean blank = true;
				for (int c = 0; c < columns.length; c++) {
					String value = formatter.formatCellValue(row.getCell(c));
					// Keys follow COLUMNNAMES order, so the INSERT columns and the error-file
					// columns come out in the configured order. Empty text is stored as null.
					data.put(columns[c].trim(), value.isEmpty() ? null : value);
					// A row whose configured columns are all empty is dropped; cells beyond
					// columns.length are never read.
					blank = blank && value.isEmpty();
				}
				if (!blank) {
					dataList.add(data);
				}
			}

			ImportCallbackProp callbackProp = new ImportCallbackProp();
			callbackProp.setDesigerId(id);
			callbackProp.setVariables(variables);
			callbackProp.setDataList(dataList);
			// The callback may return a different prop, and the insert loop uses the data list
			// from the returned prop.
			ExcelImportCallbackInterface callback = null;
			// An absent CALLBACKCLASS becomes the text null, which Tool.isNull treats as empty, so
			// no callback is loaded.
			String callbackClass = String.valueOf(design.get("CALLBACKCLASS"));
			try {
				if (!Tool.isNull(callbackClass)) {
					// The class needs a public no-arg constructor. A class that is missing, cannot
					// be instantiated or does not implement the interface throws into the outer
					// catch and ends the import.
					callback = (ExcelImportCallbackInterface) Class.forName(callbackClass).newInstance();
					callbackProp = callback.beforeCallback(callbackProp);
				}
				// Each row is its own INSERT, so one rejected row does not stop the rest.
				for (Map<String, Object> data : callbackProp.getDataList()) {
					Map<String, Object> queryParam = new HashMap<String, Object>();
					// SqlUtils quotes every value as a string literal; column names come straight
					// from COLUMNNAMES.
					queryParam.put("SQL", SqlUtils.getInsertSql(tableName, data));
					try {
						dao.update(queryParam, sqlPackage + ".save");
					} catch (Exception e) {
						// getRootCause returns null when e has no cause, so the message below
						// falls back to e itself.
						Throwable cause = ExceptionUtils.getRootCause(e);
						if (errorWorkbook == null) {
							errorWorkbook = new XSSFWorkbook();
						}
						Sheet errorSheet = errorWorkbook.getSheet(sheetName);
						if (errorSheet == null) {
							errorSheet = errorWorkbook.createSheet(sheetName);
						}
						// Appends after the rows already written and leaves the first startRow
						// rows empty, matching the template layout. Example: startRow 2 with two
						// error rows already written gives row 4.
						Row errorRow = errorSheet.createRow(startRow + errorSheet.getPhysicalNumberOfRows());
						int c = 0;
						for (Object value : data.values()) {
							errorRow.createCell(c++).setCellValue(value == null ? "" : String.valueOf(value));
						}
						// The error message goes in the cell right after the last value;
						// data.values() follows the column order.
						errorRow.createCell(c).setCellValue((cause == null ? e : cause).getMessage());
						errorCount++;
					}
				}
				// afterCallback runs only after every row has been tried, failed ones included.
				if (callback != null) {
					callbackProp = callback.afterCallback(callbackProp);
				}
			} catch (Exception e) {
				excelProp.setChecked(false);
				excelProp.setErrorMessage(e.getMessage());
				return excelProp;
			}
		}
		if (errorWorkbook != null) {
			// The property value is concatenated directly, so it must end with a separator; mkdirs
			// creates the temp folder if it is absent.
			String dicPath = PropertyConfigure.getProperty("jdp.eform.file.path").toString() + "temp" + File.separator;
			new File(dicPath).mkdirs();
			// Random uuid name; only the file name, not the folder, goes back in ExcelProp.
			String errorTempFileName = PKUtil.uuid() + ".xlsx";
			try (OutputStream out = new FileOutputStream(dicPath + errorTempFileName)) {
				errorWorkbook.write(out);
			}
			excelProp.setChecked(false);
			excelProp.setErrorMessage(errorCount + "行数据导入失败，请下载错误文件查看原因");
			excelProp.setErrorTempFileName(errorTempFileName);
		}
		return excelProp;
	}
}
