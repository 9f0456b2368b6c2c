/*
 * Implements IDao by passing each named statement to a SqlSessionTemplate built from the injected
 * SqlSessionFactory, and runs plain SQL text through a JdbcTemplate built from the injected
 * DataSource. Both setters must run before the matching methods are used. Paged queries rely on
 * PageHelper's per-thread page setting, so its start and clear calls bracket exactly one select.
 */
package ths.jdp.core.dao.base;

import java.util.List;

import javax.sql.DataSource;

import org.apache.ibatis.session.SqlSessionFactory;
import org.mybatis.spring.SqlSessionTemplate;
import org.springframework.jdbc.core.JdbcTemplate;

import com.github.pagehelper.Page;
import com.github.pagehelper.PageHelper;

/**
 * IDao的MyBatis实现（bean jdpDao），语句在当前线程的数据源上执行
 */
public class MyBatisDao<T> implements IDao<T> {

    private SqlSessionTemplate sqlSession;

    private JdbcTemplate jdbcTemplate;

    /**
     * Each call builds a new template and discards any previous one.
     */
    public void setSqlSessionFactory(SqlSessionFactory sqlSessionFactory) {
        this.sqlSession = new SqlSessionTemplate(sqlSessionFactory);
    }

    public void setDataSource(DataSource dataSource) {
        this.jdbcTemplate = new JdbcTemplate(dataSource);
    }

    @Override
    public List<T> list(Object params, String statement) {
        return sqlSession.selectList(statement, params);
    }

    @Override
    public Paging<T> list(Paging<T> paging, Object params, String statement) {
        // startPage stores the page request on the current thread, and the next select is limited
        // and counted. For example, pageNum 2 and pageSize 10 return rows 11 to 20.
        Page<T> page = PageHelper.startPage(paging.getPageNum(), paging.getPageSize(), paging.getOrderBy());
        try {
            sqlSession.selectList(statement, params);
        } finally {
            // Cleared in finally so that a failed or unconsumed page setting cannot limit a later
            // query on the same pooled thread.
            PageHelper.clearPage();
        }
        // Rows and total are read from the Page that PageHelper filled, so the list selectList
        // returned is not needed. A total of 25 with pageSize 10 gives getPages() = 3.
        paging.setList(page.getResult());
        paging.setTotal(page.getTotal());
        return paging;
    }

    @Override
    public T get(Object params, String statement) {
        return sqlSession.selectOne(statement, params);
    }

    @Override
    public int insert(Object params, String statement) {
        return sqlSession.insert(statement, params);
    }

    @Override
    public int update(Object params, String statement) {
        return sqlSession.update(statement, params);
    }

    @Override
    public int delete(Object params, String statement) {
        // For an id array, each id gets its own delete and the counts are added: {"a","b"} with
        // one row each returns 2. A single id or a Map goes through in one call.
        if (params instanceof Object[]) {
            int count = 0;
            for (Object id : (Object[]) params) {
                count += sqlSession.delete(statement, id);
            }
            return count;
        }
        return sqlSession.delete(statement, params);
    }

    @Override
    public int batchInsert(String statement, List<?> list) {
        // One insert per item, adding up the affected counts; an empty list returns 0.
        int count = 0;
        for (Object item : list) {
            count += sqlSession.insert(statement, item);
        }
        return count;
    }

    @Override
    public int batchUpdate(String statement, List<?> list) {
        int count = 0;
        for (Object item : list) {
            count += sqlSession.update(statement, item);
        }
        return count;
    }

    @Override
    public void jdbcBatchSave(List<String> sqlList) {
        // A null or empty list does nothing. Otherwise all texts go to the database as one JDBC
        // batch on the injected DataSource.
        if (sqlList != null && !sqlList.isEmpty()) {
            jdbcTemplate.batchUpdate(sqlList.toArray(new String[0]));
        }
    }
}
