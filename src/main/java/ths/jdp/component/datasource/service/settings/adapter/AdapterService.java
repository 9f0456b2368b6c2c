/*
 * Stores and reads adapter configuration records through the shared "jdpDao" DAO, with statement
 * ids built from the sqlPackage prefix. Inserts assign a PKUtil key first. deleteByIds calls
 * dao.delete but runs the ".updateIsDel" statement, so that mapper statement decides what happens
 * to each row.
 */
package ths.jdp.component.datasource.service.settings.adapter;

import java.util.Map;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Qualifier;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

import ths.jdp.component.datasource.model.settings.adapter.Adapter;
import ths.jdp.core.dao.base.IDao;
import ths.jdp.core.dao.base.Paging;
import ths.jdp.util.PKUtil;

/**
 * 连接器配置Service
 */
@Service
public class AdapterService {

    private final String sqlPackage = "ths.jdp.component.datasource.mapper.AdapterMapper";

    @Autowired
    @Qualifier(value = "jdpDao")
    protected IDao<Adapter> dao;

    public Paging<Adapter> selectPage(Paging<Adapter> pageInfo, Map<String, Object> queryParam) {
        return this.dao.list(pageInfo, queryParam, sqlPackage + ".selectAll");
    }

    public Adapter selectById(String id) {
        return this.dao.get(id, sqlPackage + ".selectById");
    }

    public int insert(Adapter entity) {
        // Overwrites any caller-supplied id, so each insert gets a new key.
        entity.setAdapterId(PKUtil.uuid());
        return this.dao.insert(entity, sqlPackage + ".insert");
    }

    public int update(Adapter entity) {
        return this.dao.update(entity, sqlPackage + ".update");
    }

    @Transactional
    public int deleteByIds(String[] ids) {
        // Sums the per-id counts inside one transaction, so a runtime exception on any id rolls
        // back the whole batch.
        int result = 0;
        for (String id : ids) {
            result += this.dao.delete(id, sqlPackage + ".updateIsDel");
        }
        return result;
    }

}
