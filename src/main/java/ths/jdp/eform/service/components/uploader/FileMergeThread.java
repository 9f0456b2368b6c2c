/*
 * Background thread that builds one file from a chunked upload: it keeps scanning the chunk
 * directory and appends chunks in index order. Chunks of exactly the configured size are appended
 * as soon as they appear. Once end() has handed over the service, one last chunk of any size is
 * appended if it exists, and merging stops. The thread then deletes the chunk directory and either
 * records the merged path with status "1" or, on rollback, deletes the merged file and its record.
 * On the finish, idle-timeout and exception paths it removes its own entry, keyed by file MD5,
 * from UploaderUtil.fileMergeThreadMap.
 */
package ths.jdp.eform.service.components.uploader;

import java.io.File;
import java.io.FileInputStream;
import java.io.RandomAccessFile;
import java.nio.channels.FileChannel;
import java.util.HashMap;
import java.util.Map;

import org.apache.commons.io.IOUtils;
import org.apache.commons.lang.StringUtils;

import ths.jdp.util.Tool;
import ths.jdp.eform.model.components.uploader.UploaderParam;

public class FileMergeThread extends Thread{

    private String fileId;

    private String fileAbsolutePath;

    private String filePath;

    /**
     * The loop reads this field as the signal that no more chunks will come: once it is non-null,
     * end() has been called.
     */
    private volatile UploaderService uploaderService;

    private String loginName;

    /**
     * Index of the next chunk expected; chunk files are named <md5>_<index>, starting at 0.
     */
    private int chunkCount = 0;

    private boolean rollback = false;

    private UploaderParam uploaderParam;

    public FileMergeThread(String fileId, UploaderParam uploaderParam){
        this.fileId = fileId;
        this.uploaderParam = uploaderParam;
    }

    /**
     * Called from another thread once the upload is complete; the merge finishes after its next
     * scan. When rollback is true, the result is thrown away.
     */
    public void end(String loginName, UploaderService uploaderService, boolean rollback){
        this.loginName = loginName;
        this.rollback = rollback;
        //最后赋值：合并线程见到uploaderService时，rollback也已可见
        this.uploaderService = uploaderService;
    }

    @Override
	public void run(){
        // Time of the last chunk appended; the loop ends when three minutes pass without a new
        // one.
        double startMills = System.currentTimeMillis();
        boolean merging = true;
        RandomAccessFile raf = null;
        try {
            //合并文件名（原文件名无"."时整个是名称，后缀为空）
            String fileName = "";
            if (uploaderParam.isUseFileName()) {
                fileName += StringUtils.substringBeforeLast(uploaderParam.getName(), ".");
            } else {
                fileName += fileId;
            }

            if (uploaderParam.isUseFileSuffix()) {
                // For example, "report.v2.pdf" has base "report.v2" and keeps the suffix ".pdf".
                fileName += uploaderParam.getName().substring(StringUtils.substringBeforeLast(uploaderParam.getName(), ".").length());
            } else {
                fileName += UploaderUtil.JDP_FILE_SUFFIX;
            }

            fileAbsolutePath = UploaderUtil.getAbsolutePath(uploaderParam.getFileDirectory(), fileName, uploaderParam.getDicDateFormat());
            // The breakPoint directory replaces the computed path and is joined by plain string
            // concatenation, so it must end with a path separator.
            if(!Tool.isNull(uploaderParam.getBreakPoint())){
                // 断点续传的path
                fileAbsolutePath = uploaderParam.getBreakPoint() + fileName;
            }
            //文件采用随机流写入
            raf = new RandomAccessFile(fileAbsolutePath, "rw");//可进行随机写入读取的流
            raf.setLength(0);//分片目录保留全部分片直到合并结束，续传时重新合并
            FileChannel outChannel = raf.getChannel();

            File file = null;
            //算法特点：循环扫描分片目录下的分片文件并依次合并，直到有三分钟没有扫描到
            do{
                if(merging) {
                    file = new File(UploaderUtil.getAbsolutePath(uploaderParam.getFileDirectory(), uploaderParam.getFileMd5() + "/" + uploaderParam.getFileMd5()+"_"+chunkCount, uploaderParam.getDicDateFormat()));
                    if(!Tool.isNull(uploaderParam.getBreakPoint())){
                        file = new File(uploaderParam.getBreakPoint() + uploaderParam.getFileMd5() + "/" + uploaderParam.getFileMd5()+"_"+chunkCount);
                    }
                    // A full-size chunk is appended at the current end (position
                    // outChannel.size()). A missing or shorter chunk may still be uploading, so it
                    // is waited for until end() is called.
                    if(file.exists() && file.length() == uploaderParam.getChunkSize()) {
                        startMills = System.currentTimeMillis();

                        try (FileChannel inChannel = new FileInputStream(file).getChannel()) {
                            outChannel.transferFrom(inChannel,outChannel.size(),inChannel.size());
                        }
                        chunkCount++;
                    }else if(uploaderService != null){
						if (file.exists()) {
							startMills = System.currentTimeMillis();

							try (FileChannel inChannel = new FileInputStream(file).getChannel()) {
								outChannel.transferFrom(inChannel, outChannel.size(), inChannel.size());
							}
						}
                        // Makes the next iteration take the cleanup branch.
                        merging = false;
                    }
                    file = null;
                }else{
                    // The output is closed before the chunks are deleted and the record is
                    // updated.
                    outChannel.close();
                    raf.close();
                    File inputFileDic = new File(UploaderUtil.getAbsolutePath(uploaderParam.getFileDirectory(), uploaderParam.getFileMd5(), uploaderParam.getDicDateFormat()));
                    if (!Tool.isNull(uploaderParam.getBreakPoint())) {
                        inputFileDic = new File(uploaderParam.getBreakPoint()+uploaderParam.getFileMd5());
                    }
                    File[] listFiles = inputFileDic.listFiles();
                    for(File tempFile : listFiles){
                        tempFile.delete();
                    }
                    inputFileDic.delete();
                    inputFileDic = null;
                    if(!rollback){
                        // The record stores the placeholder form from getFilePath, not the
                        // absolute path written above.
                        filePath = UploaderUtil.getFilePath(uploaderParam.getFileDirectory(), fileName, uploaderParam.getDicDateFormat());
                        Map<String, Object> params = new HashMap<>();
                        params.put("FILE_PATH", filePath);
                        params.put("FILE_STATUS", "1");
                        uploaderService.updateFile(fileId, uploaderParam.getDataSource(), params);
                    }else{
                        // Rollback removes both the merged file on disk and its file record.
                        new File(fileAbsolutePath).delete();
                        uploaderService.deleteEformFile(fileId);
                    }
                    UploaderUtil.fileMergeThreadMap.remove(uploaderParam.getFileMd5());
                    return;
                }
            }while(System.currentTimeMillis() - startMills < 3 * 60 * 1000);//限定3分钟内未扫描到文件内容，系统自动退出
            // Idle-timeout path: only the stream is closed and the map entry removed; the chunks
            // and the record are left as they are.
            outChannel.close();
            raf.close();
            UploaderUtil.fileMergeThreadMap.remove(uploaderParam.getFileMd5());
            System.out.println(uploaderParam.getFileMd5()+"文件的合并线程已空闲3分钟，现终止");
        }catch(Exception ex){
            // On any exception the stream is closed quietly and the map entry dropped, so the map
            // no longer points at this thread.
            ex.printStackTrace();
            IOUtils.closeQuietly(raf);
            UploaderUtil.fileMergeThreadMap.remove(uploaderParam.getFileMd5());
        }
    }

    public String getFileId() {
        return fileId;
    }

    public void setFileId(String fileId) {
        this.fileId = fileId;
    }

    public String getFileAbsolutePath() {
        return fileAbsolutePath;
    }

    public void setFileAbsolutePath(String fileAbsolutePath) {
        this.fileAbsolutePath = fileAbsolutePath;
    }

    public UploaderService getUploaderService() {
        return uploaderService;
    }

    /**
     * Setting a non-null service here also ends merging, just as end() does, but leaves rollback
     * and loginName unchanged.
     */
    public void setUploaderService(UploaderService uploaderService) {
        this.uploaderService = uploaderService;
    }

    public String getLoginName() {
        return loginName;
    }

    public void setLoginName(String loginName) {
        this.loginName = loginName;
    }

    public String getFilePath() {
        return filePath;
    }

    public void setFilePath(String filePath) {
        this.filePath = filePath;
    }

    public UploaderParam getUploaderParam() {
        return uploaderParam;
    }

    public void setUploaderParam(UploaderParam uploaderParam) {
        this.uploaderParam = uploaderParam;
    }
}
