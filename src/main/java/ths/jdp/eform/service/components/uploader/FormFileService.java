/*
 * Batch data access for uploaded-file records, selected by lists of file ids, using statements in
 * the FormFileMapper namespace. Both DAO fields point to the same jdpDao bean with different
 * element types: dao reads and inserts EformFile rows, and mapDao runs updates and deletes with
 * map parameters.
 */
package ths.jdp.eform.service.components.uploader;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Qualifier;
import org.springframework.stereotype.Service;

import ths.jdp.core.dao.base.IDao;
import ths.jdp.eform.model.components.uploader.EformFile;

@Service
public class FormFileService {

    private final String sqlPackage = "ths.jdp.eform.mapper.FormFileMapper";
    
    @Autowired
    @Qualifier("jdpDao")
    protected IDao<EformFile> dao;
    
    @Autowired
    @Qualifier("jdpDao")
    protected IDao<Map<String, Object>> mapDao;

    /**
     * Sets businessKey on every record whose id is in fileIdList and returns the count the DAO
     * reports.
     */
    public int updateBusinessKeyByIdList(String businessKey, List<String> fileIdList){
        Map<String, Object> paramMap = new HashMap<>();
        paramMap.put("businessKey", businessKey);
        paramMap.put("fileIdList", fileIdList);
        return mapDao.update(paramMap, sqlPackage + ".updateBusinessKeyByIdList");
    }

    public List<EformFile> selectByIdList(List<String> fileIdList){
        Map<String, Object> queryMap = new HashMap<>();
        queryMap.put("fileIdList", fileIdList);
        return dao.list(queryMap, sqlPackage + ".selectByIdList");
    }

    /**
     * Deletes the records whose ids are in fileIdList and returns the count the DAO reports.
     */
    public int deleteByIdList(List<String> fileIdList){
        Map<String, Object> paramMap = new HashMap<>();
        paramMap.put("fileIdList", fileIdList);
        return mapDao.delete(paramMap, sqlPackage + ".deleteByIdList");
    }

    /**
     * Inserts each EformFile through the single-record insert statement.
     */
    public int batchInsert(List<EformFile> eformFileList){
        return dao.batchInsert(sqlPackage + ".insert", eformFileList);
    }
}
