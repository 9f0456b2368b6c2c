/*
 * Writes and reads upload file records in JDP_EFORM_FILE. It builds SQL text with SqlUtils and
 * runs it through one generic dynamic statement. insertFile and updateFile switch the thread's
 * data source through DBContextHolder for the call, then in finally restore the previous source,
 * or the default if none was set. The read and delete helpers delegate to EformService table
 * methods without switching sources. FileMergeThread calls updateFile or deleteEformFile when a
 * chunked upload finishes or is rolled back.
 */
package ths.jdp.eform.service.components.uploader;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.springframework.stereotype.Service;

import ths.jdp.core.datasource.DBContextHolder;
import ths.jdp.custom.util.DateUtil;
import ths.jdp.eform.model.components.uploader.UploaderParam;
import ths.jdp.eform.service.EformService;
import ths.jdp.util.SqlUtils;
import ths.jdp.util.Tool;

/**
 * 上传组件Service类  用于对文件数据做持久化操作
 */
@Service
public class UploaderService extends EformService {


    private String tableName = "JDP_EFORM_FILE";

    /**
     * The save and delete statements here take one "SQL" parameter holding the complete statement
     * text.
     */
    private final String sqlPackage = "ths.jdp.eform.mapper.dynamic.sql";

    /**
     * insert文件记录到数据库
     *
     * @param createUser
     * @param filePath
     * @param uploaderParam
     */
    public void insertFile(String fileId, String filePath, String createUser, String dataSource, UploaderParam uploaderParam, String fileStatus) {

        // Captured so the finally block can restore it; a blank value restores the default source
        // instead.
        String oldDataSource = DBContextHolder.getDataSource();
        try {

            //设置数据源
            if (!Tool.isNull(dataSource)) {
                DBContextHolder.setDataSource(dataSource);
            } else {
                DBContextHolder.setDefaultSource();
            }

            Map<String, Object> params = new HashMap<String, Object>();
            //对uploaderParam对象进行解析
            params.put("FILE_ID", fileId);
            params.put("FILE_NAME", uploaderParam.getName());
            params.put("FILE_PATH", filePath);
            // Text after the last dot: "a.tar.gz" gives "gz". A name without a dot gives the whole
            // name, since -1 + 1 = 0.
            params.put("FILE_SUFFIX", uploaderParam.getName().substring(uploaderParam.getName().lastIndexOf(".") + 1));
            params.put("CREATE_TIME", DateUtil.getCurrentDateAsString("yyyy-MM-dd HH:mm:ss"));
            params.put("CREATE_USER", createUser);
            params.put("BUSINESS_KEY", uploaderParam.getBusinessKey());
            params.put("INPUT_FILE_ID", uploaderParam.getInputFileId());
            params.put("SUB_BUSINESS_KEY", uploaderParam.getSubBusinessKey());
            params.put("FILE_SIZE", uploaderParam.getSize());
            params.put("FILE_STATUS", fileStatus);
            params.put("FILE_MD5", uploaderParam.getFileMd5());
            params.put("FILE_HASH", uploaderParam.getFileHash());
            // Extra parameters go in last, so they override standard columns of the same name.
            if (uploaderParam.getExtParams() != null && !uploaderParam.getExtParams().isEmpty()) {
                params.putAll(uploaderParam.getExtParams());
            }
            // Before inserting, removes existing rows whose BUSINESS_KEY and INPUT_FILE_ID (plus
            // SUB_BUSINESS_KEY when it is set) match the values in params.
            if (uploaderParam.isDeleteFileBeforeUpload()) {
                List<String> pkidList = new ArrayList<String>(Arrays.asList("BUSINESS_KEY,INPUT_FILE_ID".split(",")));
                if (!Tool.isNull(uploaderParam.getSubBusinessKey())) {
                    pkidList.add("SUB_BUSINESS_KEY");
                }
                String sql = SqlUtils.getDeleteSql(tableName, pkidList, params);
                Map<String, Object> paramMap = new HashMap<String, Object>();
                paramMap.put("SQL", sql);
                dao.update(paramMap, sqlPackage + ".delete");
            }

            String sql = SqlUtils.getInsertSql(tableName, params);
            // The column values are already inside the SQL text, so params is cleared and reused
            // to carry only that text.
            params.clear();
            params.put("SQL", sql);
            dao.update(params, sqlPackage + ".save");
        } finally {
            //还原数据源
            if (!Tool.isNull(oldDataSource)) {
                DBContextHolder.setDataSource(oldDataSource);
            } else {
                DBContextHolder.setDefaultSource();
            }
        }
    }

    /**
     * update文件记录到数据库
     *
     * @param dataSource
     * @param fileId
     */
    public void updateFile(String fileId, String dataSource, Map<String, Object> params) {
        String oldDataSource = DBContextHolder.getDataSource();
        try {
            //设置数据源
            if (!Tool.isNull(dataSource)) {
                DBContextHolder.setDataSource(dataSource);
            } else {
                DBContextHolder.setDefaultSource();
            }

            List<String> pkList = new ArrayList<String>();
            pkList.add("FILE_ID");
            // FILE_ID is the key column. The caller's map is changed and then cleared by this
            // method, so callers must not reuse it.
            params.put("FILE_ID", fileId);

            String sql = SqlUtils.getUpdateSql(tableName, params, pkList);
            params.clear();
            params.put("SQL", sql);
            dao.update(params, sqlPackage + ".save");
        } catch (Exception ex) {
            // Printed and rethrown unchanged; the finally block still restores the data source.
            ex.printStackTrace();
            throw ex;
        } finally {
            //还原数据源
            if (!Tool.isNull(oldDataSource)) {
                DBContextHolder.setDataSource(oldDataSource);
            } else {
                DBContextHolder.setDefaultSource();
            }
        }
    }

    /**
     * getEformFile 获取上传表单项
     *
     * @param params
     * @return
     */
    public Map<String, Object> getEformFile(Map<String, Object> params) {
        // Reads one record from JDP_EFORM_FILE matching params.
        return getMapFromTable(tableName, params);
    }

    /**
     * getEformFiles 获取上传表单项列表
     *
     * @param params
     * @return
     */
    public List<Map<String, Object>> getEformFiles(Map<String, Object> params, List<String> orderby) {
        return getListFromTable(tableName, params, orderby);
    }


    /**
     * deleteEformFile 删除上传表单项
     *
     * @param fileId
     * @throws Exception
     */
    public void deleteEformFile(String fileId) throws Exception {
        // Deletes every row with this FILE_ID.
        deleteTableRecords(tableName, "FILE_ID", fileId);
    }
}
