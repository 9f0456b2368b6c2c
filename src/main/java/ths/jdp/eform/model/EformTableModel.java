/*
 * Groups a form's data by table name. The table map holds one EformColumnsModel per single-record
 * table, and multirowtable holds an EformRowModel per table with many rows. EformService reads the
 * key maps of both to load data and walks both to build save SQL.
 */
package ths.jdp.eform.model;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

public class EformTableModel implements Serializable{
    
    private static final long serialVersionUID = 1L;
    private Map<String,EformColumnsModel> table = new HashMap<String,EformColumnsModel>();
    private Map<String,EformRowModel> multirowtable = new HashMap<String,EformRowModel>();
  
    public Map<String, EformColumnsModel> getTable() {
        return table;
    }
    public void setTable(Map<String, EformColumnsModel> table) {
        this.table = table;
    }
    public Map<String, EformRowModel> getMultirowtable() {
        return multirowtable;
    }
    public void setMultirowtable(Map<String, EformRowModel> multirowtable) {
        this.multirowtable = multirowtable;
    }

}
