package ths.jdp.util;

import java.io.File;
import java.io.IOException;

import org.apache.commons.io.FileUtils;

/**
 * 文件操作
 */
public class FileUtil {

	/**
	 * 把 directory 下的 fileName 复制到 directory 下的 cache 目录，后缀换成 suffix（文档预览服务按后缀识别文件类型）
	 *
	 * @return 复制出的文件的路径（系统分隔符）
	 */
	public static String copyAndRenameFile(String directory, String fileName, String suffix) throws IOException {
		String baseName = fileName.lastIndexOf(".") < 0 ? fileName : fileName.substring(0, fileName.lastIndexOf("."));
		File newFile = new File(new File(directory, "cache"), baseName + "." + suffix);
		FileUtils.copyFile(new File(directory, fileName), newFile);
		return newFile.getPath();
	}
}
