/*
 * Serializable holder for one upload request, bound from request parameters. It carries the file's
 * identity (name, size, MD5, hash), the current chunk, and where and how to store the file. It
 * also carries options for naming, pre-upload deletion, data source choice and extra record
 * fields.
 */
package ths.jdp.eform.model.components.uploader;

import java.io.Serializable;
import java.util.Map;

/**
 * 上传请求参数（由请求参数绑定）
 */
public class UploaderParam implements Serializable {
	private static final long serialVersionUID = 1L;
	//文件记录Id（getBreakPoint返回）
	private String pkId;
	//文件名
	private String name;
	//文件大小
	private Long size;
	//文件MD5
	private String fileMd5;
	//文件Hash
	private String fileHash;
	//分片序号
	private Integer chunk;
	//分片大小
	private int chunkSize;
	//上传目录，空时为jdp.eform.file.path
	private String fileDirectory;
	//按日期分目录的日期格式，空时不分
	private String dicDateFormat;
	//断点续传目录
	private String breakPoint;
	//数据源
	private String dataSource;
	//业务主键
	private String businessKey;
	//子业务主键
	private String subBusinessKey;
	//上传控件Id
	private String inputFileId;
	//合并后用原文件名（否则用记录Id）
	private boolean useFileName;
	//合并后用原后缀（否则用.jdpf）
	private boolean useFileSuffix;
	//上传前删除同一业务主键的记录
	private boolean deleteFileBeforeUpload;
	//写入文件记录的扩展字段
	private Map<String, Object> extParams;

	/**
	 * Empty until a breakpoint lookup has returned a record id, so the first request for a file
	 * arrives without it.
	 */
	public String getPkId() {
		return pkId;
	}
	public void setPkId(String pkId) {
		this.pkId = pkId;
	}
	public String getName() {
		return name;
	}
	public void setName(String name) {
		this.name = name;
	}
	public Long getSize() {
		return size;
	}
	public void setSize(Long size) {
		this.size = size;
	}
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
	/**
	 * Boxed, so it stays null when the request sends no chunk number, while chunkSize is a
	 * primitive and defaults to 0.
	 */
	public Integer getChunk() {
		return chunk;
	}
	public void setChunk(Integer chunk) {
		this.chunk = chunk;
	}
	public int getChunkSize() {
		return chunkSize;
	}
	public void setChunkSize(int chunkSize) {
		this.chunkSize = chunkSize;
	}
	/**
	 * With dicDateFormat set as well, a date-named subfolder sits under this directory.
	 */
	public String getFileDirectory() {
		return fileDirectory;
	}
	public void setFileDirectory(String fileDirectory) {
		this.fileDirectory = fileDirectory;
	}
	public String getDicDateFormat() {
		return dicDateFormat;
	}
	public void setDicDateFormat(String dicDateFormat) {
		this.dicDateFormat = dicDateFormat;
	}
	public String getBreakPoint() {
		return breakPoint;
	}
	public void setBreakPoint(String breakPoint) {
		this.breakPoint = breakPoint;
	}
	/**
	 * Data source key for the request.
	 */
	public String getDataSource() {
		return dataSource;
	}
	public void setDataSource(String dataSource) {
		this.dataSource = dataSource;
	}
	public String getBusinessKey() {
		return businessKey;
	}
	public void setBusinessKey(String businessKey) {
		this.businessKey = businessKey;
	}
	public String getSubBusinessKey() {
		return subBusinessKey;
	}
	public void setSubBusinessKey(String subBusinessKey) {
		this.subBusinessKey = subBusinessKey;
	}
	public String getInputFileId() {
		return inputFileId;
	}
	public void setInputFileId(String inputFileId) {
		this.inputFileId = inputFileId;
	}
	/**
	 * The three flags are primitives and default to false when not sent. The merged file then gets
	 * the record id as its name and .jdpf as its suffix, and existing records are kept.
	 */
	public boolean isUseFileName() {
		return useFileName;
	}
	public void setUseFileName(boolean useFileName) {
		this.useFileName = useFileName;
	}
	public boolean isUseFileSuffix() {
		return useFileSuffix;
	}
	public void setUseFileSuffix(boolean useFileSuffix) {
		this.useFileSuffix = useFileSuffix;
	}
	public boolean isDeleteFileBeforeUpload() {
		return deleteFileBeforeUpload;
	}
	public void setDeleteFileBeforeUpload(boolean deleteFileBeforeUpload) {
		this.deleteFileBeforeUpload = deleteFileBeforeUpload;
	}
	/**
	 * Unlike the other fields that hold maps in this package, this one starts as null, so callers
	 * must check before reading it.
	 */
	public Map<String, Object> getExtParams() {
		return extParams;
	}
	public void setExtParams(Map<String, Object> extParams) {
		this.extParams = extParams;
	}
}
