/*
 * Streams a file on disk to an HTTP response as a download under a chosen name, or answers 404
 * when the path is not a file.
 */
package ths.jdp.eform.service.components.excel;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

import javax.servlet.http.HttpServletResponse;

import org.apache.commons.io.IOUtils;

/**
 * Excel文件下载
 */
public class ExcelTemplateUtils {

	/**
	 * 把filePath处的文件以fileName为名发送给浏览器；文件不存在时返回404
	 */
	public static void export(String fileName, String filePath, HttpServletResponse response) {
		File file = new File(filePath);
		// isFile is false for both missing paths and directories, so either one gets a 404.
		if (!file.isFile()) {
			response.setStatus(HttpServletResponse.SC_NOT_FOUND);
			return;
		}
		try (InputStream in = new FileInputStream(file)) {
			// Re-reads the GBK bytes as ISO-8859-1 so that each byte survives as one header
			// character. The name reads correctly only where the client interprets those header
			// bytes as GBK.
			String encodedfileName = new String(fileName.getBytes("GBK"), "ISO-8859-1");
			response.setContentType("application/x-msdownload");
			response.setHeader("Content-disposition", "attachment; filename=" + encodedfileName);
			IOUtils.copy(in, response.getOutputStream());
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
}
