/*
 * Base class that gives subclass services the jdpDao bean as a protected field.
 */
package ths.jdp.core.service.base;

import java.util.Map;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Qualifier;

import ths.jdp.core.dao.base.IDao;

public class BaseService {

    /**
     * Injected by bean name, so it is the same MyBatisDao used by OuApi through the helper.
     */
    @Autowired
    @Qualifier("jdpDao")
    protected IDao<Map<String, Object>> dao;
}
