/*
 * Stores and reads adapter input-parameter records through the shared "jdpDao" DAO, naming each
 * mapper statement by appending a suffix to sqlPackage. Inserts get a fresh key from PKUtil before
 * the write. Batch deletes run one statement per id inside one transaction. selectByParam lets
 * callers test whether a matching record already exists.
 */
package ths.jdp.component.datasource.service.settings.adapter;

import java.util.Map;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Qualifier;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

import ths.jdp.component.datasource.model.settings.adapter.AdapterParam;
import ths.jdp.core.dao.base.IDao;
import ths.jdp.core.dao.base.Paging;
import ths.jdp.util.PKUtil;

/**
 * 适配器自定义入参Service
 */
@Service
public class AdapterParamService {

    /**
     * Every statement id below is this prefix plus a suffix, e.g. ".selectAll" gives
     * "ths.jdp.component.datasource.mapper.AdapterParamMapper.selectAll", so the mapper namespace
     * is changed here only.
     */
    private final String sqlPackage = "ths.jdp.component.datasource.mapper.AdapterParamMapper";

    @Autowired
    @Qualifier(value = "jdpDao")
    protected IDao<AdapterParam> dao;

    public Paging<AdapterParam> selectPage(Paging<AdapterParam> pageInfo, Map<String, Object> queryParam) {
        return this.dao.list(pageInfo, queryParam, sqlPackage + ".selectAll");
    }

    public AdapterParam selectById(String id) {
        return this.dao.get(id, sqlPackage + ".selectById");
    }

    public int insert(AdapterParam entity) {
        // Any id already on the entity is overwritten, so insert creates a new key on each call.
        entity.setAdapterParamId(PKUtil.uuid());
        return this.dao.insert(entity, sqlPackage + ".insert");
    }

    public int update(AdapterParam entity) {
        return this.dao.update(entity, sqlPackage + ".update");
    }

    @Transactional
    public int deleteByIds(String[] ids) {
        // Adds up the counts returned by each per-id delete; because the method is @Transactional,
        // a runtime exception on a later id rolls back the deletes already done in this call.
        int result = 0;
        for (String id : ids) {
            result += this.dao.delete(id, sqlPackage + ".deleteById");
        }
        return result;
    }

    public int deleteByAdapterId(String adapterId) {
        // Takes an adapter id rather than a parameter id and runs a separate statement for it.
        return this.dao.delete(adapterId, sqlPackage + ".deleteByAdapterId");
    }

    /**
     * 检测编码是否可用
     */
    public AdapterParam selectByParam(Map<String, Object> queryParam) {
        // The controller's checkCode treats any non-null result as the code being taken and
        // answers "error".
        return this.dao.get(queryParam, sqlPackage + ".selectByParam");
    }

}
