/*
 * Handles chunked uploads and stored attachments. getBreakPoint either resumes an interrupted
 * upload or inserts a new file record and returns its pkId. checkChunk tells whether a chunk is
 * already on disk at the expected size, and upload writes each chunk under a directory named by
 * the file MD5. The first chunk for an MD5 starts a FileMergeThread, which is kept in the shared
 * UploaderUtil.fileMergeThreadMap. mergeChunk and deleteMerge end that thread with false and true
 * respectively. The remaining endpoints find records by FILE_ID to download, preview, prepare for
 * an external viewer, list, relink or delete files.
 */
package ths.jdp.eform.web.components.uploader;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.commons.io.FileUtils;
import org.apache.commons.io.IOUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Controller;
import org.springframework.util.StringUtils;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.ResponseBody;
import org.springframework.web.multipart.MultipartFile;

import ths.jdp.core.context.PropertyConfigure;
import ths.jdp.core.model.FormModel;
import ths.jdp.core.web.LoginCache;
import ths.jdp.eform.model.components.uploader.EformFile;
import ths.jdp.eform.model.components.uploader.UploaderParam;
import ths.jdp.eform.model.components.uploader.UploaderResult;
import ths.jdp.eform.service.components.uploader.FileMergeThread;
import ths.jdp.eform.service.components.uploader.FormFileService;
import ths.jdp.eform.service.components.uploader.UploaderService;
import ths.jdp.eform.service.components.uploader.UploaderUtil;
import ths.jdp.util.ExceptionUtil;
import ths.jdp.util.FileUtil;
import ths.jdp.util.JsonUtil;
import ths.jdp.util.PKUtil;
import ths.jdp.util.Tool;
import ths.project.util.HttpUtil;

/**
 * 上传文件请求控制器
 */
@Controller
public class UploaderController {

    @Autowired
    private UploaderService uploaderService;

    @Autowired
    private FormFileService formFileService;

    // 上传文件
    @RequestMapping(value = "/eform/uploader", method = RequestMethod.POST)
    @ResponseBody
    public String upload(@RequestParam("file") MultipartFile file, UploaderParam uploaderParam) throws IOException {
        // An empty upload writes nothing and starts no thread, but still answers success.
        if (!file.isEmpty()) {
            // 写入文件
            String chunkFilePath = UploaderUtil.getAbsolutePath(uploaderParam.getFileDirectory(), uploaderParam.getFileMd5() + "/" + uploaderParam.getFileMd5() + "_" + (uploaderParam.getChunk() == null ? "0" : uploaderParam.getChunk()), uploaderParam.getDicDateFormat());
            String chunkDirectory = UploaderUtil.getAbsolutePath(uploaderParam.getFileDirectory(), "", uploaderParam.getDicDateFormat());
            // A breakpoint from getBreakPoint replaces the resolved directory, so resumed chunks
            // land next to the earlier ones. It is concatenated directly, so it needs a trailing
            // separator.
            if (!Tool.isNull(uploaderParam.getBreakPoint())) {
                chunkFilePath = uploaderParam.getBreakPoint() + uploaderParam.getFileMd5() + "/" + uploaderParam.getFileMd5() + "_" + (uploaderParam.getChunk() == null ? "0" : uploaderParam.getChunk());
                chunkDirectory = uploaderParam.getBreakPoint();
            }
            // 分片目录与合并后的文件所在目录须在上传目录内
            UploaderUtil.checkPath(chunkDirectory, uploaderParam.getFileMd5());
            File chunkFile = new File(chunkFilePath);
            // Commons IO creates missing parent directories and overwrites an existing chunk of
            // the same name.
            FileUtils.copyInputStreamToFile(file.getInputStream(), chunkFile);
            // The class-level lock makes the check and the put one step, so parallel chunks of the
            // same MD5 start a single merge thread.
            synchronized (UploaderController.class) {
                if (!UploaderUtil.fileMergeThreadMap.containsKey(uploaderParam.getFileMd5())) {
                    // The thread keeps the parameters of whichever chunk registered it first,
                    // including its pkId.
                    FileMergeThread thread = new FileMergeThread(uploaderParam.getPkId(), uploaderParam);
                    UploaderUtil.fileMergeThreadMap.put(uploaderParam.getFileMd5(), thread);
                    thread.start();
                }
            }
        }
        return "success";
    }

    // 获取是否存文件位置
    @RequestMapping(value = "/eform/uploader/getBreakPoint", method = RequestMethod.POST)
    @ResponseBody
    public Map<String, Object> getBreakPoint(String breakPoints, String breakFileids, String breakFileMd5s, UploaderParam uploaderParam) {
        System.out.println("检测断点位置");
        Map<String, Object> result = new HashMap<String, Object>();
        // The three semicolon lists are read together by index, so breakFileids and breakFileMd5s
        // need at least as many entries as breakPoints.
        if (!Tool.isNull(breakPoints)) {
            String[] directorys = breakPoints.split(";");
            String[] fileids = breakFileids.split(";");
            String[] md5s = breakFileMd5s.split(";");
            for (int i = 0; i < directorys.length; i++) {
                String directory = directorys[i];
                String fileid = fileids[i];
                String md5 = md5s[i];
                if (!Tool.isNull(directory)) {
                    // The directory is joined with the MD5 directly, matching the chunk layout
                    // used by upload.
                    File uncompletedDirec = new File(directory + md5);
                    // The first entry whose chunk directory still exists wins, and its earlier
                    // file id is returned so that record is reused.
                    if (uncompletedDirec.exists()) {
                        result.put("breakPoint", directory);
                        result.put("pkId", fileid);
                        result.put("code", 1);
                        result.put("msg", "success");
                        return result;
                    }
                }
            }
        }
        // With no resumable directory, a new id is generated and a record is inserted under the
        // login name, or null when no user is logged in.
        String fileId = PKUtil.uuid();
        try {
            uploaderService.insertFile(fileId, "", (LoginCache.getLoginUser() == null ? null : LoginCache.getLoginUser().getLoginName()), uploaderParam.getDataSource(), uploaderParam, "0");
            result.put("code", 1);
            result.put("msg", "success");
        } catch (Exception ex) {
            ex.printStackTrace();
            result.put("code", 0);
            result.put("msg", ExceptionUtil.getShortMsg(ex));
        }
        result.put("pkId", fileId);
        return result;
    }

    // 校验文件是否存在
    @RequestMapping(value = "/eform/uploader/chunk/check", method = RequestMethod.POST)
    @ResponseBody
    public String checkChunk(String fileDirectory, String fileMd5, String chunk, int chunkSize, String breakPoint, String dicDateFormat) {
        // The literal text undefined is treated as no format and replaced with yyyy-MM-dd.
        if ("undefined".equals(dicDateFormat)) {
            dicDateFormat = "yyyy-MM-dd";
        }
        // Uses the same <md5>/<md5>_<chunk> layout as upload; a breakpoint overrides it in the
        // same way.
        File checkFile = new File(UploaderUtil.getAbsolutePath(fileDirectory, fileMd5 + "/" + fileMd5 + "_" + chunk, dicDateFormat));
        if (!Tool.isNull(breakPoint)) {
            checkFile = new File(breakPoint + fileMd5 + "/" + fileMd5 + "_" + chunk);
        }
        // A chunk counts as present only if its length equals chunkSize, so a partly written chunk
        // gives "false".
        if (checkFile.exists() && checkFile.length() == chunkSize) {
            return "true";
        } else {
            return "false";
        }
    }

    // 文件夹合并文件
    @RequestMapping(value = "/eform/uploader/chunk/merge", method = RequestMethod.POST)
    @ResponseBody
    public String mergeChunk(String fileMd5, String dataSource) throws Exception {
        // Without a registered thread for this MD5 there is nothing to merge, and code 0 is
        // returned.
        if (!UploaderUtil.fileMergeThreadMap.containsKey(fileMd5)) {
            return JsonUtil.toJson(new UploaderResult(0, "合并文件夹不存在！"));
        }
        FileMergeThread thread = UploaderUtil.fileMergeThreadMap.get(fileMd5);
        // 合并文件,并且入数据库
        thread.end((LoginCache.getLoginUser() == null ? null : LoginCache.getLoginUser().getLoginName()), uploaderService, false);
        // Id, name and path are read from the thread after end has run.
        return JsonUtil.toJson(new UploaderResult(1, "success", thread.getFileId(), thread.getUploaderParam().getName(), thread.getFilePath()));
    }

    // 下载文件
    @RequestMapping("/eform/uploader/{fileId}/download")
    public void download(@PathVariable("fileId") String fileId, HttpServletRequest request, HttpServletResponse response) throws Exception {
        Map<String, Object> params = new HashMap<>();
        params.put("FILE_ID", fileId);
        Map<String, Object> eformFile = uploaderService.getEformFile(params);
        // An unknown FILE_ID fails the request instead of returning an empty body.
        if (eformFile == null || eformFile.isEmpty()) {
            throw new Exception("文件信息不存在，FILE_ID=" + fileId);
        }
        String filePath = UploaderUtil.getAbsolutePath(eformFile.get("FILE_PATH").toString());
        File file = new File(filePath);
        if (!file.exists()) {
            throw new Exception("文件不存在，路径=" + filePath);
        }
        String browser = HttpUtil.whatBrowser(request);
        String filename = "";
        // IE gets the name encoded as GBK bytes, and other browsers get it in the platform default
        // charset. Either way, the bytes are re-read as ISO-8859-1 so the header carries them
        // unchanged.
        if (browser.equalsIgnoreCase("ie")) {
            filename = new String(eformFile.get("FILE_NAME").toString().getBytes("GBK"), "ISO-8859-1");
        } else {
            filename = new String(eformFile.get("FILE_NAME").toString().getBytes(), "ISO-8859-1");
        }
        // try-with-resources closes the file stream even when writing fails.
        try (InputStream is = new FileInputStream(file)) {
            response.addHeader("Content-Disposition", "attachment;filename=" + filename);
            response.setContentType("multipart/form-data");
            // 设置缓冲区
            BufferedOutputStream out = new BufferedOutputStream(response.getOutputStream());
            int len = 0;
            byte[] bytes = new byte[2048];
            // Copies in 2048-byte blocks and flushes after each block.
            while ((len = is.read(bytes)) != -1) {
                out.write(bytes, 0, len);
                out.flush();
            }
            out.close();
        }
    }

    // 获取附件信息
    @RequestMapping("/eform/uploader/files")
    @ResponseBody
    public List<Map<String, Object>> files(FormModel formModel, String orderBy) {
        // orderBy is split on commas into a list, and it stays null when absent.
        List<String> orderByList = null;
        if (!Tool.isNull(orderBy)) {
            orderByList = new ArrayList<String>(Arrays.asList((orderBy.split(","))));
        }
        // orderBy is removed from the form map, so it is not passed along with the other form
        // entries.
        formModel.getForm().remove("orderBy");
        return uploaderService.getEformFiles(formModel.getForm(), orderByList);
    }

    // 删除附件
    @RequestMapping("/eform/uploader/{fileId}/delete")
    @ResponseBody
    public String delete(@PathVariable("fileId") String fileId, HttpServletResponse response) throws Exception {
        Map<String, Object> params = new HashMap<>();
        params.put("FILE_ID", fileId);
        Map<String, Object> eformFile = uploaderService.getEformFile(params);
        // An unknown fileId skips both deletions but still reports success.
        if (eformFile != null && !eformFile.isEmpty()) {
	        File file = new File(UploaderUtil.getAbsolutePath(eformFile.get("FILE_PATH").toString()));
	        if(file.exists()){
	        	file.delete();
	        }
	        // The record is removed whether or not the file existed on disk.
	        uploaderService.deleteEformFile(fileId);
        }
        return JsonUtil.toJson(new UploaderResult(1, "success"));
    }

    // 删除文件夹
    @RequestMapping("/eform/uploader/thread/{fileMd5}/delete")
    @ResponseBody
    public String deleteMerge(@PathVariable("fileMd5") String fileMd5,HttpServletResponse response) throws Exception {
        FileMergeThread thread = UploaderUtil.fileMergeThreadMap.get(fileMd5);
        // A missing thread is not an error; the call still reports success.
        if (thread != null) {
            thread.end(null, uploaderService, true);
        }
        return JsonUtil.toJson(new UploaderResult(1, "success"));
    }

    //预览图片
    @SuppressWarnings("resource")
	@RequestMapping("/eform/uploader/{fileId}/preview")
	public void preview(@PathVariable("fileId") String fileId, HttpServletResponse response) throws Exception {
		Map<String, Object> params = new HashMap<>();
		params.put("FILE_ID", fileId);
		Map<String, Object> eformFile = uploaderService.getEformFile(params);
		if (eformFile == null || eformFile.isEmpty()) {
			throw new Exception("文件信息不存在！");
		}
		
		// The content type comes from the stored suffix, and null means the suffix is not an image
		// type.
		String contentType = UploaderUtil.getImageContentType(eformFile.get("FILE_SUFFIX").toString());
		if(contentType==null){
			throw new Exception("非图片信息！");
		}
		
		// A stored path starting with {jdp.eform.file.path}/ gets the configured root, with
		// trailing slashes trimmed and one slash added; e.g. root /data/files/ turns
		// {jdp.eform.file.path}/a.png into /data/files/a.png.
		File file = new File(UploaderUtil.getAbsolutePath(StringUtils.replace(eformFile.get("FILE_PATH").toString(),"{jdp.eform.file.path}/",StringUtils.trimTrailingCharacter(PropertyConfigure.getProperty("jdp.eform.file.path").toString(), '/') + "/")));
		if(!file.exists()){
			throw new Exception("文件不存在！");
		}
		FileInputStream inputStream = new FileInputStream(file);
        // The whole file is read into one array sized from its length before anything is written
        // to the response.
        byte[] data = new byte[(int)file.length()];
        IOUtils.readFully(inputStream, data);
        inputStream.close();
        
        response.setContentType(contentType);
        OutputStream stream = response.getOutputStream();
        stream.write(data);
        stream.flush();
        stream.close();
	}

	//文件类型转换
	@RequestMapping("/eform/uploader/{fileId}/conversionSuffix")
	@ResponseBody
	public String conversionSuffix(@PathVariable("fileId") String fileId,HttpServletRequest request){
		Map<String,Object> result = new HashMap<String,Object>();
		Map<String,Object> params = new HashMap<String,Object>();
		params.put("FILE_ID", fileId);
		Map<String,Object> eformFile = uploaderService.getEformFile(params);
		// Errors are returned as JSON with code 400 rather than thrown.
		if(eformFile == null || eformFile.isEmpty()){
			result.put("code", HttpServletResponse.SC_BAD_REQUEST);
			result.put("message", "文件信息不存在");
			return JsonUtil.toJson(result);
		}
		String filePath = UploaderUtil.getAbsolutePath(StringUtils.replace(eformFile.get("FILE_PATH").toString(),"{jdp.eform.file.path}/",StringUtils.trimTrailingCharacter(PropertyConfigure.getProperty("jdp.eform.file.path").toString(), '/') + "/"));
		// Here the placeholder is replaced by the jdp.file.server value as it stands, with no
		// slash trimming.
		String serverFilePath = StringUtils.replace(eformFile.get("FILE_PATH").toString(),"{jdp.eform.file.path}/",PropertyConfigure.getProperty("jdp.file.server").toString());
		File file = new File(filePath);
		if(!file.exists()){
			result.put("code", HttpServletResponse.SC_BAD_REQUEST);
			result.put("message", "文件不存在");
		}else{
			//获取kkfileview版本
			String kkFileViewVersion = String.valueOf(PropertyConfigure.getProperty("jdp.kkfikeview.version"));
			// The version defaults to 3 when Tool.isNull judges the property empty.
			if(Tool.isNull(kkFileViewVersion)){
				kkFileViewVersion = "3";
			}
			// The path is split at the last '/'; e.g. /data/a/b.docx gives directory /data/a/ and
			// name b.docx.
			String directory = filePath.substring(0, filePath.lastIndexOf("/")+1);
			int length = filePath.length();
			String fileName = filePath.substring(filePath.lastIndexOf("/")+1, length);
			try {
				String fileSuffix = String.valueOf(eformFile.get("FILE_SUFFIX"));
				String newFilePath = FileUtil.copyAndRenameFile(directory, fileName,fileSuffix);
				String kkFileViewUrl = "";
				String fileServer = "";
				//文件盘符
				String fileDisk = "";
				//重新生成的文件名称
				String realFileName = "";
				// If the copy returns no path, result stays empty and the response is an empty
				// JSON object.
				if(!Tool.isNull(newFilePath)){
					// fileDisk ends up equal to directory above.
					fileDisk = filePath.substring(0, filePath.lastIndexOf("/")+1);
					// The new name is cut at the last File.separator, not at '/', unlike the split
					// above.
					realFileName = newFilePath.substring(newFilePath.lastIndexOf(File.separator)+1, newFilePath.length());
					//判断客户端类型 PC or Mobile
					boolean isMobile = HttpUtil.JudgeIsMoblie(request);
					//获取转换后访问的url
					if(isMobile) {
						if(!Tool.isNull(String.valueOf(PropertyConfigure.getProperty("jdp.kkfileview.mobile.url")))){
							kkFileViewUrl = String.valueOf(PropertyConfigure.getProperty("jdp.kkfileview.mobile.url"));
						}

					}else{
						if(!Tool.isNull(String.valueOf(PropertyConfigure.getProperty("jdp.kkfileview.url")))){
							kkFileViewUrl = String.valueOf(PropertyConfigure.getProperty("jdp.kkfileview.url"));
						}
					}
					if(!Tool.isNull(String.valueOf(PropertyConfigure.getProperty("jdp.file.server")))){
						// The server path's directory plus cache/ is used; e.g. S/a/b.docx gives
						// S/a/cache/.
						fileServer = serverFilePath.substring(0, serverFilePath.lastIndexOf("/")+1)+"cache/";
					}
					result.put("code", HttpServletResponse.SC_OK);
					result.put("message", "成功");
					result.put("kkFileViewUrl", kkFileViewUrl);
					result.put("fileServer", fileServer);
					// fileDisk is returned under the key fileDesk.
					result.put("fileDesk", fileDisk);
					result.put("realFileName", realFileName);
					result.put("kkFileViewVersion", kkFileViewVersion);
				}
			} catch (Exception e) {
				// Any failure from copying or reading settings becomes a 400 result carrying the
				// exception message.
				result.put("code", HttpServletResponse.SC_BAD_REQUEST);
				result.put("message", e.getMessage());
			}
		}
		return JsonUtil.toJson(result);
	}

    //文件更新业务主键
    @RequestMapping("/eform/uploader/{businessKey}/update")
	@ResponseBody
    public String updateBusinessKey(@PathVariable("businessKey") String businessKey,@RequestParam String fileIds) throws Exception {
    	// fileIds is comma-separated; an empty value updates nothing and still reports success.
    	if(!Tool.isNull(fileIds)){
    		formFileService.updateBusinessKeyByIdList(businessKey,Arrays.asList(fileIds.split(",")));
    	}
        return JsonUtil.toJson(new UploaderResult(1, "success"));
    }

    /**
     * Deletes records by comma-separated ids, then removes the files of the records found. Nothing
     * is deleted when none of the ids match a record.
     */
    @RequestMapping("/eform/uploader/delete")
    @ResponseBody
    public String delete(String fileIds) throws Exception {
        if(!Tool.isNull(fileIds)){
            List<EformFile> fileList = formFileService.selectByIdList(Arrays.asList(fileIds.split(",")));
            if(fileList!=null && fileList.size()>0){
                // Records are deleted before the disk files, using the file paths already loaded
                // into fileList.
                formFileService.deleteByIdList(Arrays.asList(fileIds.split(",")));
                for(EformFile eformFile:fileList){
                    File file = new File(UploaderUtil.getAbsolutePath(eformFile.getFilePath()));
                    if(file.exists()){
                        file.delete();
                    }
                }
            }
        }
        return JsonUtil.toJson(new UploaderResult(1, "success"));
    }
}
