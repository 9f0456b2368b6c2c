/*
 * Static helpers for the uploader: they resolve storage paths with placeholders, check a directory
 * against the allowed roots, map image suffixes to content types, and hold the registry of running
 * merge threads. Stored paths use the "{jdp.eform.file.path}" and "{webapp}" placeholders plus an
 * optional date folder, and the getAbsolutePath methods expand these with the jdp.eform.file.path
 * property and Path.ROOT. For the same arguments, getFilePath gives the stored form and the
 * three-argument getAbsolutePath gives the on-disk form.
 */
package ths.jdp.eform.service.components.uploader;

import java.io.IOException;
import java.nio.file.Paths;
import java.util.HashMap;
import java.util.Map;
import java.util.regex.Pattern;

import org.apache.commons.lang.StringUtils;

import ths.jdp.core.context.PropertyConfigure;
import ths.jdp.custom.util.DateUtil;
import ths.jdp.custom.util.res.Path;
import ths.jdp.util.Tool;

public class UploaderUtil {

    /**
     * Keys are lowercase suffixes without the dot; an unknown suffix gives null.
     */
    public static final Map<String, String> imageContentTypeMap = new HashMap<>();

    static {
        imageContentTypeMap.put("tif", "image/tiff");
        imageContentTypeMap.put("tiff", "image/tiff");
        imageContentTypeMap.put("gif", "image/gif");
        imageContentTypeMap.put("ico", "image/x-icon");
        imageContentTypeMap.put("jfif", "image/jpeg");
        imageContentTypeMap.put("jpe", "image/jpeg");
        imageContentTypeMap.put("jpeg", "image/jpeg");
        imageContentTypeMap.put("jpg", "image/jpeg");
        imageContentTypeMap.put("png", "image/png");
        imageContentTypeMap.put("fax", "image/fax");
        imageContentTypeMap.put("net", "image/pnetvue");
        imageContentTypeMap.put("rp", "image/vnd.rn-realpix");
        imageContentTypeMap.put("wbmp", "image/vnd.wap.wbmp");
    }

    public static final String JDP_FILE_SUFFIX = ".jdpf";

    /**
     * Keyed by file MD5; each merge thread removes its own entry when it stops.
     */
    public static Map<String, FileMergeThread> fileMergeThreadMap = new HashMap<>();


    /**
     * getFilePath 获取上传文件目录
     *
     * @Description getFilePath 获取上传文件目录 示例：/2018-11-03/abc.png
     *
     * @param fileDirectory
     * @param fileName
     * @param dicDateFormat
     * @return
     */
    public static String getFilePath(String fileDirectory, String fileName, String dicDateFormat) {
        if (Tool.isNull(fileDirectory)) {
            // The default stays a placeholder, so the stored path does not depend on the
            // configured root.
            fileDirectory = "{jdp.eform.file.path}";
        }
        String filePath = "";
        if (fileDirectory.endsWith("/")) {
            // Example: directory "{jdp.eform.file.path}", file "a.png" and format "yyyy-MM-dd"
            // become "{jdp.eform.file.path}/{dicDateFormat}/a.png". The date folder is then filled
            // with the current date in that format.
            filePath = fileDirectory + "{dicDateFormat}/" + fileName;
        } else {
            filePath = fileDirectory + "/{dicDateFormat}/" + fileName;
        }

        if (Tool.isNull(dicDateFormat)) {
            // Without a format, the placeholder and one slash are dropped:
            // "dir/{dicDateFormat}/a.png" becomes "dir/a.png".
            filePath = filePath.replace("/{dicDateFormat}/", "/");
        } else {
            filePath = filePath.replace("{dicDateFormat}", DateUtil.getCurrentDateAsString(dicDateFormat));
        }

        return filePath;
    }

    /**
     * getAbsolutePath 获取上传文件目录绝对路径
     *
     * @Description getAbsolutePath 获取上传文件目录绝对路径 示例：c:/upload/2018-11-03/abc.png
     *
     * @param fileDirectory
     * @param fileName
     * @param dicDateFormat
     * @return
     */
    public static String getAbsolutePath(String fileDirectory, String fileName, String dicDateFormat) {
    	
    	if (Tool.isNull(fileDirectory)) {
            // Unlike getFilePath, a blank directory resolves straight to the configured root.
            fileDirectory = PropertyConfigure.getProperty("jdp.eform.file.path").toString();
        }
    	
        String filePath = "";
        if (fileDirectory.endsWith("/")) {
            filePath = fileDirectory + "{dicDateFormat}/" + fileName;
        } else {
            filePath = fileDirectory + "/{dicDateFormat}/" + fileName;
        }
        
        // "{jdp.eform.file.path}/" becomes the configured root with exactly one trailing slash.
        // "{webapp}/" is replaced by Path.ROOT as it is, so that value must end with a separator.
        filePath = filePath.replace("{jdp.eform.file.path}/", StringUtils.removeEnd(PropertyConfigure.getProperty("jdp.eform.file.path").toString(), "/") + "/")
        		.replace("{webapp}/", Path.ROOT);

        if (Tool.isNull(dicDateFormat)) {
            filePath = filePath.replace("/{dicDateFormat}/", "/");
        } else {
            filePath = filePath.replace("{dicDateFormat}", DateUtil.getCurrentDateAsString(dicDateFormat));
        }

        return filePath;
    }

    /**
     * getAbsolutePath 获取上传文件目录绝对路径
     *
     * @Description getAbsolutePath 获取上传文件目录绝对路径 示例：c:/upload/2018-11-03/abc.png
     *
     * @param filePath
     * @return
     */
    public static String getAbsolutePath(String filePath) {
        // Paths that start with the root placeholder or with a yyyy-MM-dd style date folder are
        // taken as relative to the configured root.
        if(filePath.startsWith("{jdp.eform.file.path}/") || Pattern.matches("^\\d{4}-\\d{2}-\\d{2}.*", filePath)){
            String fileDirectory = PropertyConfigure.getProperty("jdp.eform.file.path").toString();
            if (fileDirectory.endsWith("/")) {
                filePath = fileDirectory + filePath.replace("{jdp.eform.file.path}/", "");
            } else {
                filePath = fileDirectory + "/" + filePath.replace("{jdp.eform.file.path}/", "");
            }
        }else{
        	// Any other path passes through unchanged unless it starts with "{webapp}/".
        	if(filePath.startsWith("{webapp}/")){
        		filePath = filePath.replace("{webapp}/", Path.ROOT);
        	}
        }

        return filePath;
    }

    /**
     * checkPath 校验上传路径在上传目录内
     *
     * @Description checkPath 目录须在jdp.eform.file.path或{webapp}内，文件名须是目录下一层的名称，否则抛出异常
     *
     * @param directory
     * @param fileName
     * @throws IOException
     */
    public static void checkPath(String directory, String fileName) throws IOException {
        // Normalizing resolves ".." segments before the prefix test, so the directory must really
        // lie under the configured root or Path.ROOT.
        java.nio.file.Path folder = Paths.get(directory).toAbsolutePath().normalize();
        if (!(folder.startsWith(Paths.get(PropertyConfigure.getProperty("jdp.eform.file.path").toString()).toAbsolutePath().normalize())
                || folder.startsWith(Paths.get(Path.ROOT).toAbsolutePath().normalize()))
                || !folder.equals(folder.resolve(fileName).normalize().getParent())) {
            throw new IOException("上传路径不在上传目录内，路径=" + directory + fileName);
        }
    }

    /**
     * getImageContentType 获取图片流输出的ContentType头
     *
     * @Description getImageContentType 获取图片流输出的ContentType头
     *
     * @param suffix
     * @return
     */
    public static String getImageContentType(String suffix){
        // Lowercases the suffix first, so "PNG" finds "image/png"; suffix must not be null.
        return imageContentTypeMap.get(suffix.toLowerCase());
    }
}
