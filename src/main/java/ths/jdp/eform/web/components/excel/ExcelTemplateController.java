package ths.jdp.eform.web.components.excel;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.commons.io.FileUtils;
import org.apache.poi.ss.usermodel.Workbook;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Controller;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.ResponseBody;
import org.springframework.web.multipart.MultipartFile;
import org.springframework.web.servlet.ModelAndView;

import ths.jdp.core.context.PropertyConfigure;
import ths.jdp.core.web.base.BaseController;
import ths.jdp.custom.util.DateUtil;
import ths.jdp.custom.util.res.Path;
import ths.jdp.eform.service.components.excel.ExcelProp;
import ths.jdp.eform.service.components.excel.ExcelTemplateService;
import ths.jdp.eform.service.components.excel.ExcelTemplateUtils;
import ths.jdp.util.JsonUtil;
import ths.jdp.util.PKUtil;
import ths.jdp.util.Tool;

/**
 * excel模板
 */
@Controller
public class ExcelTemplateController extends BaseController {

	@Autowired
	private ExcelTemplateService excelTemplateService;

	/**
	 * 生成excel文件，并下载
	 * 
	 * @param desigerid
	 * @param response
	 * @throws Exception
	 */
	@RequestMapping(value = "/eform/exceltemplate/download")
	public void downloadExcel(@RequestParam String desigerid, HttpServletResponse response) throws Exception {
		List<String> desigerid_list = new ArrayList<String>();
		if (!Tool.isNull(desigerid)) {
			desigerid_list = Arrays.asList(desigerid.split(","));
		}
		Workbook workbook = null;
		String excelname = "";
		for (int i = 0; i < desigerid_list.size(); i++) {
			Map<String, Object> key_map = new HashMap<String, Object>();
			key_map.put("DESIGERID", desigerid_list.get(i));
			Map<String, Object> excelsheets = excelTemplateService.getMapFromTable("JDP_EFORM_EXCELSHEETS", key_map);
			if (excelsheets != null && excelsheets.size() > 0) {
				excelname = String.valueOf(excelsheets.get("EXCELNAME"));
				String sheetname = String.valueOf(excelsheets.get("SHEETNAME"));
				int startrow_int = 0;
				String startrow = String.valueOf(excelsheets.get("STARTROW"));
				if (Tool.isInt(startrow)) {
					startrow_int = Integer.parseInt(startrow);
				}
				if (workbook == null) {
					workbook = ExcelTemplateService.readWorkBook(
							Path.CONF_PATH + File.separator + "eform" + File.separator + "excel" + File.separator + excelname);
				}
				excelTemplateService.handleExcelTemplate(workbook, sheetname, desigerid_list.get(i), startrow_int);
			}
		}
		String encodedfileName = new String(excelname.getBytes("GBK"), "ISO-8859-1");
		response.setCharacterEncoding("utf-8");
		response.setContentType("application/x-msdownload");
		response.setHeader("Content-disposition", "attachment; filename=" + encodedfileName);
		workbook.write(response.getOutputStream());
	}

	/**
	 * 上传excel文件并解析到数据库表
	 * 
	 * @param file
	 * @param request
	 * @return ExcelProp
	 * @throws Exception
	 */
	@RequestMapping(value = "/eform/exceltemplate/upload", produces = "application/json;charset=UTF-8")
	@ResponseBody
	public ExcelProp uploadfile(@RequestParam("excelfile") MultipartFile file, HttpServletRequest request) throws Exception {
		ExcelProp excelProp = new ExcelProp();
		if (!file.isEmpty()) {
			if (!file.getOriginalFilename().endsWith(".xlsx") && !file.getOriginalFilename().endsWith(".xls")) {
				excelProp.setChecked(false);
				excelProp.setErrorMessage("请上传后缀为xlsx或xls的Excel文件");
				return excelProp;
			}
			String desigerid = request.getParameter("desigerid");
			String fileName = file.getOriginalFilename();
			String pk = PKUtil.uuid();
			String filePath = DateUtil.getCurrentDateAsString() + "/";
			String dicPath = PropertyConfigure.getProperty("jdp.eform.file.path").toString() + filePath;
			File dic = new File(dicPath);
			if (!dic.exists()) {
				dic.mkdirs();
			}
			String newFilePath = dicPath + pk + fileName.substring(fileName.lastIndexOf("."));
			FileUtils.copyInputStreamToFile(file.getInputStream(), new File(newFilePath));

			Map<String, Object> variables = new HashMap<String, Object>();
			variables.put("excelFilePath", newFilePath);
			Enumeration enumeration = request.getParameterNames();
			while (enumeration.hasMoreElements()) {
				String key = enumeration.nextElement().toString();
				variables.put(key, request.getParameter(key));
			}
			excelProp = excelTemplateService.parseExcelData(newFilePath, desigerid, variables);
		}
		return excelProp;
	}

	/**
	 * 下载校验不通过的excel
	 * 
	 * @param errorTempFileName
	 * @param request
	 * @param response
	 */
	@RequestMapping(value = "/eform/exceltemplate/downloaderror")
	public void downloadErrorExcel(@RequestParam String errorTempFileName, HttpServletRequest request, HttpServletResponse response) {
		String errorFileName = request.getParameter("errorFileName");
		if (Tool.isNull(errorFileName)) {
			errorFileName = DateUtil.getCurrentDateAsString() + errorTempFileName;
		}
		String errorTempDirPath = PropertyConfigure.getProperty("jdp.eform.file.path").toString() + File.separator + "temp";
		String errorTempFilePath = errorTempDirPath + File.separator + errorTempFileName;
		if (!isInsideFolder(errorTempDirPath, errorTempFilePath)) {
			response.setStatus(HttpServletResponse.SC_BAD_REQUEST);
			return;
		}
		ExcelTemplateUtils.export(errorFileName, errorTempFilePath, response);
	}

	private static boolean isInsideFolder(String folderPath, String filePath) {
		try {
			String base = new File(folderPath).getCanonicalPath();
			String target = new File(filePath).getCanonicalPath();
			return target.startsWith(base.endsWith(File.separator) ? base : base + File.separator);
		} catch (IOException e) {
			return false;
		}
	}

	/**
	 * 校验excel模板是否维护
	 * 
	 * @param desigerid
	 * @return Map
	 */
	@RequestMapping(value = "/eform/exceltemplate/checkdownload", produces = "application/json;charset=UTF-8")
	@ResponseBody
	public Map<String, String> checkdownload(@RequestParam String desigerid) {
		Map<String, String> returnMessage = new HashMap<String, String>();
		returnMessage.put("returnMessage", "OK");
		List<String> desigerid_list = new ArrayList<String>();
		if (!Tool.isNull(desigerid)) {
			desigerid_list = Arrays.asList(desigerid.split(","));
		}
		String excelname = "";
		for (int i = 0; i < desigerid_list.size(); i++) {
			Map<String, Object> key_map = new HashMap<String, Object>();
			key_map.put("DESIGERID", desigerid_list.get(i));
			Map<String, Object> excelsheets = excelTemplateService.getMapFromTable("JDP_EFORM_EXCELSHEETS", key_map);
			if (excelsheets != null && excelsheets.size() > 0) {
				if (Tool.isNull(excelname)) {
					excelname = String.valueOf(excelsheets.get("EXCELNAME"));
				} else if (!excelname.equalsIgnoreCase(String.valueOf(excelsheets.get("EXCELNAME")))) {
					returnMessage.put("returnMessage", "模版指定的SHEET属于不同Excel");
				}
			}
		}
		if (Tool.isNull(excelname)) {
			returnMessage.put("returnMessage", "模版不存在，请在表【JDP_EFORM_EXCELSHEETS】中配置");
		}
		return returnMessage;
	}

	@RequestMapping(value = "/eform/excelhelp")
	public ModelAndView excelindex() {
		ModelAndView mav = new ModelAndView("eform/components/excel/excel_index");
		return mav;
	}

	@RequestMapping(value = "/eform/exceltemplate/godownload")
	public ModelAndView godownload() {
		ModelAndView mav = new ModelAndView("eform/components/excel/godownload");
		return mav;
	}

	@RequestMapping(value = "/eform/exceltemplate/goupload")
	public ModelAndView goupload(HttpServletRequest request) {
		ModelAndView mav = new ModelAndView("eform/components/excel/goupload");
		Map<String, Object> variables = new HashMap<String, Object>();
		Enumeration enumeration = request.getParameterNames();
		while (enumeration.hasMoreElements()) {
			String key = enumeration.nextElement().toString();
			variables.put(key, request.getParameter(key));
		}
		mav.addObject("variables", JsonUtil.toJson(variables));
		return mav;
	}

}
