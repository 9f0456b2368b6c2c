/*
 * Streams a stored upload to the client as an attachment. The file's record is looked up by
 * FILE_ID through UploaderService, its stored FILE_PATH is turned into an absolute path by
 * UploaderUtil, and the bytes are copied from disk to the response.
 */
package ths.jdp.eform.api;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;

import javax.servlet.http.HttpServletResponse;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Controller;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.RequestMapping;

import ths.jdp.eform.service.components.uploader.UploaderService;
import ths.jdp.eform.service.components.uploader.UploaderUtil;

@Controller
public class FileApi {

	@Autowired
	private UploaderService uploaderService;

	@RequestMapping(value = "/eform/api/file/uploader/{fileId}/download")
	public void download(@PathVariable("fileId") String fileId, HttpServletResponse response) throws Exception {
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("FILE_ID", fileId);
		Map<String, Object> eformFile = uploaderService.getEformFile(params);
		// A missing record and a missing file on disk both throw before any header is written, so
		// no partial download starts.
		if (eformFile == null || eformFile.isEmpty()) {
			throw new Exception("文件信息不存在，FILE_ID=" + fileId);
		} else {
			String filePath = UploaderUtil.getAbsolutePath(eformFile.get("FILE_PATH").toString());
			File file = new File(filePath);
			if (!file.exists()) {
				throw new Exception("文件不存在，路径=" + filePath);
			}
			try (InputStream is = new FileInputStream(file)) {
				// The name is encoded with the platform default charset and those bytes are read
				// back as ISO-8859-1, the charset header values are sent in, so each byte reaches
				// the browser unchanged.
				response.addHeader("Content-Disposition", "attachment;filename=" + new String(eformFile.get("FILE_NAME").toString().getBytes(), "ISO-8859-1"));
				response.setContentType("multipart/form-data");
				BufferedOutputStream out = new BufferedOutputStream(response.getOutputStream());
				int len = 0;
				byte[] bytes = new byte[2048];
				// Copies in 2048-byte chunks until read returns -1, flushing each chunk to the
				// client as it is written.
				while ((len = is.read(bytes)) != -1) {
					out.write(bytes, 0, len);
					out.flush();
				}
				// This closes the response stream, while try-with-resources closes the file input
				// stream even when the copy fails.
				out.close();
			}
		}

	}
}
