/*
 * Serializable holder for one form row, split into three maps keyed by column name: key values,
 * other column values and date formats. Each map starts empty.
 */
package ths.jdp.eform.model;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

/**
 * Keeping the key columns apart from the other columns lets a caller build a statement's WHERE
 * part from key and its SET or values part from column.
 */
public class EformColumnsModel implements Serializable{
    private static final long serialVersionUID = 1L;
    //主键 列名->值
    private Map<String,Object> key = new HashMap<String,Object>();
    //字段 列名->值
    private Map<String,Object> column = new HashMap<String,Object>();
    //日期字段格式 列名->"DATE:yyyy-MM-dd HH:mm:ss"
    private Map<String,Object> dateFormat = new HashMap<String,Object>();
    
    public Map<String, Object> getKey() {
        return key;
    }
    public void setKey(Map<String, Object> key) {
        this.key = key;
    }
    public Map<String, Object> getColumn() {
        return column;
    }
    public void setColumn(Map<String, Object> column) {
        this.column = column;
    }
    /**
     * Its entries are separate from column, so a date column's value stays in column while its
     * format goes here.
     */
    public Map<String, Object> getDateFormat() {
        return dateFormat;
    }
    /**
     * All three setters replace their map wholesale, and passing null makes the matching getter
     * return null.
     */
    public void setDateFormat(Map<String, Object> dateFormat) {
        this.dateFormat = dateFormat;
    }

}
