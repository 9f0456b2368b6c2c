/*
 * Holds one multi-row table section of a form: the key map that filters its rows, the column names
 * to sort them by, and the rows themselves as EformColumnsModel objects, which EformService fills
 * on load and turns into SQL on save.
 */
package ths.jdp.eform.model;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class EformRowModel implements Serializable{
    private static final long serialVersionUID = 1L;
    private Map<String,Object> key = new HashMap<String,Object>();
    private ArrayList<EformColumnsModel> row = new ArrayList<EformColumnsModel>();
    /**
     * Column names handed to SqlUtils as the ORDER BY list when EformService loads these rows.
     */
    private ArrayList<String> orderby = new ArrayList<String>();
    
    
    
    public ArrayList<EformColumnsModel> getRow() {
        return row;
    }
    public void setRow(ArrayList<EformColumnsModel> row) {
        this.row = row;
    }
    public Map<String, Object> getKey() {
        return key;
    }
    public void setKey(Map<String, Object> key) {
        this.key = key;
    }

    public ArrayList<String> getOrderby() {
        return orderby;
    }
    public void setOrderby(ArrayList<String> orderby) {
        this.orderby = orderby;
    }
    
    

}
