/*
 * Holds each thread's data source key in a ThreadLocal, which DynamicDataSource reads to choose
 * the connection target. A thread that never set a key reads null.
 */
package ths.jdp.core.datasource;

import java.sql.Connection;

import javax.sql.DataSource;

import ths.jdp.component.datasource.service.DatasourceManager;
import ths.jdp.core.context.SpringContextHelper;

/**
 * 当前线程使用的数据源key
 */
public class DBContextHolder {

    /** 默认数据源在multiDataSource中的key */
    private static final String DEFAULT_ID = "dataSource";

    /**
     * The key stays on a pooled thread until it is set again, so later work on that thread keeps
     * using the same source.
     */
    private static final ThreadLocal<String> contextHolder = new ThreadLocal<String>();

    /**
     * Returns the same constant that setDefaultSource stores.
     */
    public static String getDataSourceDefaultId() {
        return DEFAULT_ID;
    }

    public static void setDataSource(String dataSource) {
        contextHolder.set(dataSource);
    }

    public static String getDataSource() {
        return contextHolder.get();
    }

    public static void setDefaultSource() {
        contextHolder.set(DEFAULT_ID);
    }

    /** 当前数据源的数据库方言：mysql、oracle、db2、sqlserver、postgresql */
    public static String getDialet() {
        // The connection comes from the routing bean, so the dialect reflects the current thread's
        // key. Try-with-resources closes the connection, and any failure is rethrown as
        // IllegalStateException.
        DataSource dataSource = (DataSource) SpringContextHelper.getBean("multiDataSource");
        try (Connection conn = dataSource.getConnection()) {
            return new DatasourceManager().getDialet(conn);
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }
}
