/*
 * Serializable reply to an upload request. It has a code and message, plus the file's id, name and
 * path when one was produced. There are no setters.
 */
package ths.jdp.eform.model.components.uploader;

import java.io.Serializable;

/**
 * 上传请求的应答
 */
public class UploaderResult implements Serializable {
	private static final long serialVersionUID = 1L;
	//1成功，0失败
	private int code;
	//消息
	private String msg;
	//文件Id
	private String fileId;
	//文件名
	private String fileName;
	//文件路径
	private String filePath;

	/**
	 * The short form leaves fileId, fileName and filePath null, for replies that carry no file.
	 */
	public UploaderResult(int code, String msg) {
		this.code = code;
		this.msg = msg;
	}

	/**
	 * Chains to the two-argument constructor for code and msg, then adds the file details.
	 */
	public UploaderResult(int code, String msg, String fileId, String fileName, String filePath) {
		this(code, msg);
		this.fileId = fileId;
		this.fileName = fileName;
		this.filePath = filePath;
	}

	public int getCode() {
		return code;
	}
	public String getMsg() {
		return msg;
	}
	public String getFileId() {
		return fileId;
	}
	public String getFileName() {
		return fileName;
	}
	public String getFilePath() {
		return filePath;
	}
}
