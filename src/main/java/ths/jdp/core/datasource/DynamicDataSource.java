/*
 * Routes each connection request to the target whose key DBContextHolder holds for the current
 * thread. It also keeps its own references to the target map and the default target, so callers
 * can get the live map back, add or remove entries, and call afterPropertiesSet to make the base
 * class re-resolve it.
 */
package ths.jdp.core.datasource;

import java.util.Map;

import org.springframework.jdbc.datasource.lookup.AbstractRoutingDataSource;

/**
 * 按DBContextHolder中的key路由的数据源，目标数据源表可在运行中增删（增删后调用afterPropertiesSet）
 */
public class DynamicDataSource extends AbstractRoutingDataSource {

    private Map<Object, Object> dynamicTargetDataSources;

    private Object dynamicDefaultTargetDataSource;

    @Override
    public void setTargetDataSources(Map<Object, Object> targetDataSources) {
        // Stores the same map instance the superclass gets, so changes made through
        // getDynamicTargetDataSources affect that map.
        this.dynamicTargetDataSources = targetDataSources;
        super.setTargetDataSources(targetDataSources);
    }

    @Override
    public void setDefaultTargetDataSource(Object defaultTargetDataSource) {
        this.dynamicDefaultTargetDataSource = defaultTargetDataSource;
        super.setDefaultTargetDataSource(defaultTargetDataSource);
    }

    public Object getDynamicDefaultTargetDataSource() {
        return dynamicDefaultTargetDataSource;
    }

    /**
     * Returns the live map, not a copy.
     */
    public Map<Object, Object> getDynamicTargetDataSources() {
        return dynamicTargetDataSources;
    }

    @Override
    protected Object determineCurrentLookupKey() {
        return DBContextHolder.getDataSource();
    }
}
