/*
 * Serializable record of one uploaded file. It holds the file's id, name, stored path and suffix,
 * creator and creation time, the business keys and input id it is attached to, and its size,
 * status, MD5 and hash.
 */
package ths.jdp.eform.model.components.uploader;

import java.io.Serializable;

/**
 * 文件记录（表JDP_EFORM_FILE）
 */
public class EformFile implements Serializable {
	private static final long serialVersionUID = 1L;
	//文件Id
	private String fileId;
	//文件名
	private String fileName;
	//文件路径
	private String filePath;
	//后缀
	private String fileSuffix;
	//创建时间
	private String createTime;
	//创建人
	private String createUser;
	//业务主键
	private String businessKey;
	//上传控件Id
	private String inputFileId;
	//子业务主键
	private String subBusinessKey;
	//文件大小
	private Long fileSize;
	//状态：0上传中，1完成
	private String fileStatus;
	//文件MD5
	private String fileMd5;
	//文件Hash
	private String fileHash;

	/**
	 * Record id.
	 */
	public String getFileId() {
		return fileId;
	}
	public void setFileId(String fileId) {
		this.fileId = fileId;
	}
	public String getFileName() {
		return fileName;
	}
	public void setFileName(String fileName) {
		this.fileName = fileName;
	}
	public String getFilePath() {
		return filePath;
	}
	public void setFilePath(String filePath) {
		this.filePath = filePath;
	}
	public String getFileSuffix() {
		return fileSuffix;
	}
	public void setFileSuffix(String fileSuffix) {
		this.fileSuffix = fileSuffix;
	}
	/**
	 * Held as text rather than a Date, so its format is whatever the writer used.
	 */
	public String getCreateTime() {
		return createTime;
	}
	public void setCreateTime(String createTime) {
		this.createTime = createTime;
	}
	public String getCreateUser() {
		return createUser;
	}
	public void setCreateUser(String createUser) {
		this.createUser = createUser;
	}
	/**
	 * Together with subBusinessKey and inputFileId, this ties a file to the record and the control
	 * it was uploaded through.
	 */
	public String getBusinessKey() {
		return businessKey;
	}
	public void setBusinessKey(String businessKey) {
		this.businessKey = businessKey;
	}
	public String getInputFileId() {
		return inputFileId;
	}
	public void setInputFileId(String inputFileId) {
		this.inputFileId = inputFileId;
	}
	public String getSubBusinessKey() {
		return subBusinessKey;
	}
	public void setSubBusinessKey(String subBusinessKey) {
		this.subBusinessKey = subBusinessKey;
	}
	/**
	 * Boxed, so it is null until set rather than 0.
	 */
	public Long getFileSize() {
		return fileSize;
	}
	public void setFileSize(Long fileSize) {
		this.fileSize = fileSize;
	}
	/**
	 * A String, so the status values from the field comment have to be compared as "0" and "1",
	 * not as numbers.
	 */
	public String getFileStatus() {
		return fileStatus;
	}
	public void setFileStatus(String fileStatus) {
		this.fileStatus = fileStatus;
	}
	/**
	 * MD5 and hash are kept as separate fields.
	 */
	public String getFileMd5() {
		return fileMd5;
	}
	public void setFileMd5(String fileMd5) {
		this.fileMd5 = fileMd5;
	}
	public String getFileHash() {
		return fileHash;
	}
	public void setFileHash(String fileHash) {
		this.fileHash = fileHash;
	}
}
