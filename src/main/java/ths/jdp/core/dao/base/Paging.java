/*
 * Bound from request parameters with defaults of page 1, 10 rows per page and no ordering. Total
 * and list are filled in by MyBatisDao's paged list.
 */
package ths.jdp.core.dao.base;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * 分页对象：页号、每页条数、排序、总数及当前页数据，由请求参数绑定
 */
public class Paging<T> implements Serializable {

    private static final long serialVersionUID = 1L;
    private int pageNum = 1;
    private int pageSize = 10;
    private String orderBy;
    private long total;
    private List<T> list = new ArrayList<T>();

    public int getPageNum() {
        return pageNum;
    }
    public void setPageNum(int pageNum) {
        this.pageNum = pageNum;
    }
    public int getPageSize() {
        return pageSize;
    }
    public void setPageSize(int pageSize) {
        this.pageSize = pageSize;
    }
    public String getOrderBy() {
        return orderBy;
    }
    public void setOrderBy(String orderBy) {
        this.orderBy = orderBy;
    }
    public long getTotal() {
        return total;
    }
    public void setTotal(long total) {
        this.total = total;
    }
    public List<T> getList() {
        return list;
    }
    public void setList(List<T> list) {
        this.list = list;
    }
    /**
     * Rounds up: total 25 with size 10 gives (25+9)/10 = 3, and total 0 gives 0. A size of 0 or
     * less returns 1 to avoid dividing by zero.
     */
    public int getPages() {
        return pageSize <= 0 ? 1 : (int) ((total + pageSize - 1) / pageSize);
    }
}
