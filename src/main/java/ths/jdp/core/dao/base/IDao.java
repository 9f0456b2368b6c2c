/*
 * Generic data-access contract whose methods each run one named statement with a parameter object.
 */
package ths.jdp.core.dao.base;

import java.util.List;

/**
 * 数据访问接口：statement 为 MyBatis 语句的全名（namespace.id）
 */
public interface IDao<T> {

    List<T> list(Object params, String statement);

    /**
     * The MyBatisDao implementation fills the given Paging with the page's rows and total, then
     * returns that same object.
     */
    Paging<T> list(Paging<T> paging, Object params, String statement);

    T get(Object params, String statement);

    int insert(Object params, String statement);

    int update(Object params, String statement);

    /** params 可以是一个id、一个id数组或一个Map */
    int delete(Object params, String statement);

    /**
     * Runs the statement once per list item.
     */
    int batchInsert(String statement, List<?> list);

    int batchUpdate(String statement, List<?> list);

    /** 在当前数据源上执行一组SQL文本 */
    void jdbcBatchSave(List<String> sqlList);
}
