/*
 * Keeps one c3p0 connection pool per stored datasource that has a jdbcUrl parameter, held in the
 * target map of a shared DynamicDataSource and keyed by datasource code, and reads database
 * metadata through those pools. init registers every stored datasource, while updateDatasource and
 * deleteDatasource replace or close single entries; each change is followed by afterPropertiesSet
 * so the routing data source sees the new map. The metadata readers come in pairs: a key-based
 * method opens a connection, calls the connection-based method and closes the connection. The
 * connection-based method chooses catalog or schema arguments and any extra SQL by the dialect
 * that getDialet derives from the product name. Most readers print failures and return an empty
 * list or null instead of throwing.
 */
package ths.jdp.component.datasource.service;

import com.mchange.v2.c3p0.ComboPooledDataSource;

import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;

import javax.sql.DataSource;

import oracle.jdbc.driver.OracleSql;

import org.apache.commons.lang.StringUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Qualifier;
import org.springframework.stereotype.Service;

import ths.jdp.component.datasource.enums.MetaTypeEnum;
import ths.jdp.component.datasource.model.Datasource;
import ths.jdp.component.datasource.model.DatasourceParam;
import ths.jdp.component.datasource.model.MetaColumn;
import ths.jdp.component.datasource.model.MetaFunction;
import ths.jdp.component.datasource.model.MetaIndex;
import ths.jdp.component.datasource.model.MetaProcedure;
import ths.jdp.component.datasource.model.MetaSynonym;
import ths.jdp.component.datasource.model.MetaTable;
import ths.jdp.core.context.SpringContextHelper;
import ths.jdp.core.datasource.DBContextHolder;
import ths.jdp.core.datasource.DynamicDataSource;
import ths.jdp.util.Tool;

/**
 * The only shared state is the target map inside dynamicDataSource; every pool registered or
 * removed here lives in that map under its datasource code.
 */
@Service
public class DatasourceManager {

	/**
	 * Source of the stored datasource records; init reads all of them with a null filter.
	 */
	@Autowired
	private DatasourceService datasourceService;
	
	@Autowired
	private DatasourceParamService datasourceParamService;
	
	/**
	 * The same "multiDataSource" bean is looked up through SpringContextHelper by getTreeSchemas
	 * and the static getSqlColumns, which cannot use this field.
	 */
	@Autowired
	@Qualifier("multiDataSource") 
	private DynamicDataSource dynamicDataSource;
	
	/**
	 * Called with no arguments; afterPropertiesSet runs again at the end, so the routing source is
	 * refreshed even when no stored datasource exists.
	 */
	public void init() throws Exception {
		List<Datasource> datasources = this.datasourceService.selectAll(null);
		// Runs before the loop because updateDatasource reads each datasource's
		// getDatasourceParams list.
		datasourceParamService.initDatasourceParams(datasources);
		for(Datasource datasource : datasources) {
			updateDatasource(datasource);
		}				
		dynamicDataSource.afterPropertiesSet();
	}
	
	//维护数据源
	public void updateDatasource(Datasource datasource) throws Exception{
		if(this.isDbDatasource(datasource)){
			String key = datasource.getDatasourceCode();
			// Closes and removes the old pool first, so re-registering a code never leaves its
			// previous pool open.
			this.deleteDatasource(key);
			// A bad numeric pool setting makes createC3p0Datasource throw here; by then the old
			// entry is already removed, so the code ends up with no pool.
			this.dynamicDataSource.getDynamicTargetDataSources().put(
					key, 
					createC3p0Datasource(datasource.getDatasourceParams()));
			
			dynamicDataSource.afterPropertiesSet();
		}
	}
	//是否是数据库数据源
	private boolean isDbDatasource(Datasource datasource){
		// True as soon as any parameter's code is exactly "jdbcUrl"; an empty parameter list gives
		// false.
		boolean result = false;
		for(DatasourceParam param : datasource.getDatasourceParams()){
			 if("jdbcUrl".equals(param.getAdapterParam().getParamCode())){
				 result = true;
				 break;
			 }
		}
		return result;
	}
	//删除数据源
	public void deleteDatasource(String key){
		Map<Object, Object> dynamicTargetDataSources = this.dynamicDataSource.getDynamicTargetDataSources();
		if(dynamicTargetDataSources.containsKey(key)){
			Object datasource = dynamicTargetDataSources.get(key);
			if(datasource instanceof ComboPooledDataSource){
				ComboPooledDataSource comboPooledDataSource = (ComboPooledDataSource)datasource;
				comboPooledDataSource.close();
			}
			dynamicTargetDataSources.remove(key);
			dynamicDataSource.afterPropertiesSet();
		}
	}
	//创建C3P0数据源
	private ComboPooledDataSource createC3p0Datasource(List<DatasourceParam> params) throws Exception{
		ComboPooledDataSource datasource = new ComboPooledDataSource();
		Map<String, String> keyVals = new HashMap<String, String>();
		for(DatasourceParam param : params) {
			keyVals.put(param.getAdapterParam().getParamCode(), param.getParamValue());
		}
		
		// The driver, URL, user and password are always set, even when missing from the map, while
		// each optional pool setting below is applied only when Tool.isNull rejects its value, so
		// otherwise the c3p0 default stays.
		datasource.setDriverClass(keyVals.get("driverClass")); 
		datasource.setJdbcUrl(keyVals.get("jdbcUrl")); 
		datasource.setUser(keyVals.get("user")); 
		datasource.setPassword(keyVals.get("password")); 
		
		if(!Tool.isNull(keyVals.get("minPoolSize"))){
			// Integer.parseInt throws NumberFormatException on a value such as "ten", and that
			// exception leaves this method.
			datasource.setMinPoolSize(Integer.parseInt(keyVals.get("minPoolSize")));
		}
		if(!Tool.isNull(keyVals.get("maxPoolSize"))){
			datasource.setMaxPoolSize(Integer.parseInt(keyVals.get("maxPoolSize")));
		}
		if(!Tool.isNull(keyVals.get("initialPoolSize"))){
			datasource.setInitialPoolSize(Integer.parseInt(keyVals.get("initialPoolSize")));
		}
		if(!Tool.isNull(keyVals.get("maxIdleTime"))){
			datasource.setMaxIdleTime(Integer.parseInt(keyVals.get("maxIdleTime")));
		}
		if(!Tool.isNull(keyVals.get("acquireIncrement"))){
			datasource.setAcquireIncrement(Integer.parseInt(keyVals.get("acquireIncrement")));
		}
		if(!Tool.isNull(keyVals.get("maxStatements"))){
			datasource.setMaxStatements(Integer.parseInt(keyVals.get("maxStatements")));
		}
		if(!Tool.isNull(keyVals.get("idleConnectionTestPeriod"))){
			datasource.setIdleConnectionTestPeriod(Integer.parseInt(keyVals.get("idleConnectionTestPeriod")));
		}
		if(!Tool.isNull(keyVals.get("acquireRetryAttempts"))){
			datasource.setAcquireRetryAttempts(Integer.parseInt(keyVals.get("acquireRetryAttempts")));
		}
		if(!Tool.isNull(keyVals.get("breakAfterAcquireFailure"))){
			// Boolean.parseBoolean gives true only for "true" in any letter case; "yes" or "1"
			// give false.
			datasource.setBreakAfterAcquireFailure(Boolean.parseBoolean(keyVals.get("breakAfterAcquireFailure")));
		}
		if(!Tool.isNull(keyVals.get("testConnectionOnCheckout"))){
			datasource.setTestConnectionOnCheckout(Boolean.parseBoolean(keyVals.get("testConnectionOnCheckout")));
		}
		return datasource;
	}
	
	/**得到Connection,以便获取表,字段等注释*/
	public Connection getConnectionForRemarks(String key) throws Exception{
		Connection conn = null;
		if(Tool.isNull(key))
			key = DBContextHolder.getDataSourceDefaultId();
		// The cast fails if the entry under this key is not a c3p0 pool, and an unknown key gives
		// null, so the next line throws.
		ComboPooledDataSource comboPooledDataSource = (ComboPooledDataSource)
				dynamicDataSource.getDynamicTargetDataSources().get(key);
		
		Class.forName(comboPooledDataSource.getDriverClass());
		Properties props = new Properties();
		props.setProperty("user", comboPooledDataSource.getUser());
		props.setProperty("password", comboPooledDataSource.getPassword());
		props.setProperty("remarks", "true");
		conn = DriverManager.getConnection(
				comboPooledDataSource.getJdbcUrl(),props);
		return conn;
	}
	
	/**获取指定key指定数据源下的Schema*/
	public List<String> getSchemas(String key){
		return getSchemas(key,this.dynamicDataSource);
	} 
	
	/**获取指定key指定数据源下的Schema*/
	public List<String> getSchemas(String key, DynamicDataSource dynamicDataSource){
		List<String> schemas = new ArrayList<String>();
		Connection conn = null;
		try{
			conn = getConnection(key,dynamicDataSource);
			schemas = getSchemas(conn);
		}catch(Exception ex){
			ex.printStackTrace();
		}finally{
			try{
				if(conn != null)
					conn.close();
			}catch(Exception e){}
		}
		return schemas;
	} 
	
	/**获取指定connection找到所有schema*/
	public List<String> getSchemas(Connection conn){
		List<String> schemas = new ArrayList<String>();
		ResultSet rs = null;
		try {
			DatabaseMetaData meta = conn.getMetaData();
			String dialet = getDialet(meta);
			if("mysql".equals(dialet)){
				rs = meta.getCatalogs();
			}else{
				rs = meta.getSchemas();
			}
			while(rs.next()){
				schemas.add(rs.getObject(1).toString());
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		} finally{
			try{
				if(rs != null)
					rs.close();
			}catch(Exception e){}
		}
		return schemas;
	}
	
	public String getDialet(Connection conn) throws Exception{
		return getDialet(conn.getMetaData());
	}
	
	/**
	 * Tests the upper-cased product name for substrings in a fixed order, and the first match
	 * wins; "DM DBMS" maps to "oracle", and "HIGHGO" and "KINGBASEES" map to "postgresql". Any
	 * other product gives null, which matches none of the dialect checks in this class, so callers
	 * take their default branch.
	 */
	private String getDialet(DatabaseMetaData meta) throws Exception{
		String dialet = null;
		String dbType = meta.getDatabaseProductName();
		if(dbType.toUpperCase().contains("DB2")){
			dialet = "db2";
		}else if(dbType.toUpperCase().contains("SQL SERVER")){
			dialet = "sqlserver";
		}else if(dbType.toUpperCase().contains("ORACLE")){
			dialet = "oracle";
		}else if(dbType.toUpperCase().contains("MYSQL")){
			dialet = "mysql";
		}else if(dbType.toUpperCase().contains("DM DBMS")){ //达梦
			dialet = "oracle";
		}else if(dbType.toUpperCase().contains("POSTGRESQL")){//PostgreSQL数据库
			dialet = "postgresql";
		}else if(dbType.toUpperCase().contains("HIGHGO")){//瀚高数据库
			dialet = "postgresql";
		}else if(dbType.toUpperCase().contains("KINGBASEES")){//人大金仓数据库
			dialet = "postgresql";
		}
		return dialet;
	}
	
	/**获取指定数据源下的Schema树节点*/
	public List<Map<String, Object>> getTreeSchemas(LinkedHashMap<String,Object> queryMap){
		List<Map<String, Object>> result = new ArrayList<Map<String, Object>>();
		if(queryMap.get("datasourceId") != null) {
			DatasourceService dsService = (DatasourceService) SpringContextHelper.getBean("datasourceService");
			DynamicDataSource dynamicDataSource = (DynamicDataSource) SpringContextHelper.getBean("multiDataSource");
			Datasource datasource = dsService.selectById(queryMap.get("datasourceId").toString());
			if(datasource != null) {
				List<String> schemas = getSchemas(datasource.getDatasourceCode(),dynamicDataSource);
				for(String schema : schemas){
					Map<String, Object> treeNode = new HashMap<String, Object>();
					treeNode.put("TREE_ID", schema);
					treeNode.put("TREE_NAME", schema);
					treeNode.put("TREE_PID", "-1");
					result.add(treeNode);
				}
			}
		}
		return result;
	}
	
	/**获取指定连接指定schema下的所有表*/
	public List<MetaTable> getTables(String key, String schema, String[] types){
		List<MetaTable> tables = new ArrayList<MetaTable>();
		Connection conn = null;
		try{
			conn = getConnectionForRemarks(key);
			tables = getTables(conn, schema, types);
		}catch(Exception ex){
			ex.printStackTrace();
		}finally{
			try{
				if(conn != null)
					conn.close();
			}catch(Exception e){}
		}
		return tables;
	} 
	
	/**
	 * For "mysql" the schema is passed as the catalog argument, and for other dialects as the
	 * schema argument; a null types array asks the driver for all table types.
	 */
	public List<MetaTable> getTables(Connection conn, String schema, String[] types) throws Exception {
		List<MetaTable> tables = new ArrayList<MetaTable>();
		ResultSet rs = null;
		try {
			DatabaseMetaData meta = conn.getMetaData();
			String dialet = getDialet(meta);
			if("mysql".equals(dialet)){
				rs = meta.getTables(schema, null, null, types);
			}else{
				rs = meta.getTables(null, schema, null, types);
			}
			while (rs.next()) {
				MetaTable table = new MetaTable();
				table.setTableCat(rs.getString("TABLE_CAT"));
				table.setTableSchem(rs.getString("TABLE_SCHEM"));
				table.setTableName(rs.getString("TABLE_NAME"));
				table.setTableType(rs.getString("TABLE_TYPE"));
				table.setRemarks(rs.getString("REMARKS"));
				tables.add(table);
				if("mysql".equals(dialet)){
					// The driver's REMARKS value is replaced here by the MySQL table comment, and
					// for "sqlserver" by the table-level extended property.
					table.setRemarks(getTableRemarksForMysql(conn,table.getTableName(),schema));
				}else if("sqlserver".equals(dialet)){
					Map<String,String> remarks = getRemarksForSqlServer(conn,table.getTableName(),schema);
					// In getRemarksForSqlServer's result, the property row that matches no column
					// has a null COLUMN_NAME, so the null key holds the table's own remark.
					table.setRemarks(remarks.get(null)); 
				}
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		} finally{
			if(rs != null)
				rs.close();
		}
		return tables;
	}
	
	/**获取指定连接schema下的指定表*/
	public MetaTable getTable(String key, String schema, String tableName){
		MetaTable metaTable = null;
		Connection conn = null;
		try{
			conn = getConnectionForRemarks(key);
			metaTable = getTable(conn, schema, tableName);
		}catch(Exception ex){
			ex.printStackTrace();
		}finally{
			try{
				if(conn != null)
					conn.close();
			}catch(Exception e){}
		}
		return metaTable;
	} 
	
	/**
	 * Only "TABLE" rows are asked for, and only the first matching row is used; null is returned
	 * when nothing matches or the lookup fails.
	 */
	public MetaTable getTable(Connection conn, String schema, String tableName) throws Exception {
		MetaTable metaTable = null;
		ResultSet rs = null;
		try {
			DatabaseMetaData meta = conn.getMetaData();
			String dialet = getDialet(meta);
			if("mysql".equals(dialet)){
				rs = meta.getTables(schema, null, tableName, new String[]{"TABLE"});
			}else{
				rs = meta.getTables(null, schema, tableName, new String[]{"TABLE"});
			}
			
			if (rs.next()) {
				metaTable = new MetaTable();
				metaTable.setTableCat(rs.getString("TABLE_CAT"));
				metaTable.setTableSchem(rs.getString("TABLE_SCHEM"));
				metaTable.setTableName(rs.getString("TABLE_NAME"));
				metaTable.setTableType(rs.getString("TABLE_TYPE"));
				metaTable.setRemarks(rs.getString("REMARKS"));
				if("mysql".equals(dialet)){
					metaTable.setRemarks(getTableRemarksForMysql(conn,metaTable.getTableName(),schema));
				}else if("sqlserver".equals(dialet)){
					Map<String,String> remarks = getRemarksForSqlServer(conn,metaTable.getTableName(),schema);
					metaTable.setRemarks(remarks.get(null)); 
				}
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		} finally{
			if(rs != null)
				rs.close();
		}
		return metaTable;
	}
	
	/**获取指定连接schema下的表的所有字段*/
	public List<MetaColumn> getTableColumns(String key, String schema, String tableName){
		List<MetaColumn> columns = new ArrayList<MetaColumn>();
		Connection conn = null;
		try{
			conn = getConnectionForRemarks(key);
			columns = getTableColumns(conn, schema, tableName);
		}catch(Exception ex){
			ex.printStackTrace();
		}finally{
			try{
				if(conn != null)
					conn.close();
			}catch(Exception e){}
		}
		return columns;
	} 
	
	/**获取指定连接schema下的表的所有字段*/
	public List<MetaColumn> getTableColumns(Connection conn, String schema, String tableName) throws Exception{
		List<MetaColumn> columns = new ArrayList<MetaColumn>();
		ResultSet rs = null;
		try {
			List<String> primaryKeys = getTablePrimaryKey(conn, schema, tableName);
			DatabaseMetaData meta = conn.getMetaData();
			String dialet = getDialet(meta);
			if("mysql".equals(dialet)){
				rs = meta.getColumns(schema,null,tableName,null);
			}else{
				rs = meta.getColumns(null,schema,tableName,null);
			}
			while (rs.next()) {
				// In JDBC metadata the table name is a pattern in which "_" matches any character,
				// so "U_MAN" can also match "UXMAN"; comparing names exactly drops such rows.
				if(!tableName.equals(rs.getString("TABLE_NAME"))){ //用于获取不带用户名的指定表名称,如UAT.U_MAN  获取不带UAT用户的表
					continue;
				}
				MetaColumn column = new MetaColumn();
				column.setTableCat(rs.getString("TABLE_CAT"));
				column.setTableSchem(rs.getString("TABLE_SCHEM"));
				column.setTableName(rs.getString("TABLE_NAME"));
				column.setColumnName(rs.getString("COLUMN_NAME"));
				column.setTypeName(rs.getString("TYPE_NAME"));
				column.setColumnSize(rs.getInt("COLUMN_SIZE"));
				// getInt returns 0 when DECIMAL_DIGITS is SQL NULL, so non-numeric columns report
				// 0.
				column.setDecimalDigits(rs.getInt("DECIMAL_DIGITS"));
				column.setNullAble(rs.getInt("NULLABLE"));
				column.setRemarks(rs.getString("REMARKS"));
				column.setColumnDef(rs.getString("COLUMN_DEF"));
				
				column.setPrimaryKey(primaryKeys.contains(rs.getString("COLUMN_NAME"))?1:0);
				columns.add(column);
				if("sqlserver".equals(dialet)){
					// Runs the SQL Server remarks query again for each column and takes that
					// column's entry, so a column with no extended property gets a null remark.
					Map<String,String> remarks = getRemarksForSqlServer(conn,tableName,schema);
					column.setRemarks(remarks.get(column.getColumnName())); 
				}
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		} finally{
			if(rs != null)
				rs.close();
		}
		return columns;
	}
	
	/**获取指定连接指定schema下的table的主键*/
	public List<String> getTablePrimaryKey(String key, String schema, String tableName){
		List<String> primaryKeys = new ArrayList<String>();
		Connection conn = null;
		try{
			conn = getConnection(key);
			primaryKeys = getTablePrimaryKey(conn, schema, tableName);
		}catch(Exception ex){
			ex.printStackTrace();
		}finally{
			try{
				if(conn != null)
					conn.close();
			}catch(Exception e){}
		}
		return primaryKeys;
	} 
	
	/**
	 * Returns one column name per primary key column in the order the driver reports them; an
	 * empty list means no key or a printed failure.
	 */
	public List<String> getTablePrimaryKey(Connection conn, String schema,
			String tableName) throws Exception {
		List<String> primaryKeys = new ArrayList<String>();
		ResultSet rs = null;
		try {
			DatabaseMetaData meta = conn.getMetaData();
			String dialet = getDialet(meta);
			if("mysql".equals(dialet)){
				rs = meta.getPrimaryKeys(schema,null,tableName);
			}else{
				rs = meta.getPrimaryKeys(null,schema,tableName);
			}
			while (rs.next()) {
				primaryKeys.add(rs.getString("COLUMN_NAME"));
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		} finally{
			if(rs != null)
				rs.close();
		}
		return primaryKeys;
	}
	
	/**获取指定连接指定schema下的table的索引*/
	public List<MetaIndex> getIndexes(String key, String schema, String tableName) throws Exception{
		List<MetaIndex> indexes = new ArrayList<MetaIndex>();
		Connection conn = null;
		try{
			conn = getConnectionForRemarks(key);
			indexes = getIndexes(conn,schema,tableName);
		}catch(Exception ex){
			ex.printStackTrace();
		}finally{
			try{
				if(conn != null)
					conn.close();
			}catch(Exception e){}
		}
		return indexes;
	} 
	
	public List<MetaIndex> getIndexes(Connection conn, String schema, String tableName) throws Exception{
		List<MetaIndex> indexes = new ArrayList<MetaIndex>();
		ResultSet rs = null;
		PreparedStatement pstmt = null;
		try {
			DatabaseMetaData meta = conn.getMetaData();
			String dialet = getDialet(meta);
			// When the Oracle driver's object-name check rejects tableName, indexes are read from
			// the ALL_INDEXES and ALL_IND_COLUMNS views with the owner and table bound as
			// parameters, instead of through getIndexInfo.
			if ("oracle".equals(dialet) && !OracleSql.isValidObjectName(tableName)) {
				String sql = "SELECT DISTINCT AI.INDEX_NAME, AI.TABLE_OWNER AS TABLE_SCHEM, AI.TABLE_NAME, NULL AS TABLE_CAT, "
						   + "CASE WHEN AI.UNIQUENESS = 'UNIQUE' THEN 0 ELSE 1 END AS NON_UNIQUE, AIC.COLUMN_NAME "
						   + "FROM ALL_INDEXES AI INNER JOIN ALL_IND_COLUMNS AIC ON AI.INDEX_NAME = AIC.INDEX_NAME "
						   + "WHERE AI.OWNER = ? AND AI.TABLE_NAME = ?";
				pstmt = conn.prepareStatement(sql);
				pstmt.setString(1, schema);
				pstmt.setString(2, tableName);
				rs = pstmt.executeQuery();
			} else if ("mysql".equals(dialet)) {
				// The false argument asks for all indexes, not only unique ones, and the true
				// argument allows approximate statistics.
				rs = meta.getIndexInfo(schema, null, tableName, false, true);
			} else {
				rs = meta.getIndexInfo(null, schema, tableName, false, true);
			}
			while(rs.next()){
				MetaIndex index = new MetaIndex();
				index.setTableCat(rs.getString("TABLE_CAT"));
				index.setTableSchem(rs.getString("TABLE_SCHEM"));
				index.setTableName(rs.getString("TABLE_NAME"));
				// Drivers report NON_UNIQUE as "true"/"false" or "1"/"0", and the Oracle query
				// gives 0 or 1; both forms map to 1 for non-unique and 0 for unique.
				index.setNonUnique(StringUtils.equalsIgnoreCase("1", rs.getString("NON_UNIQUE"))
						|| StringUtils.equalsIgnoreCase("true", rs.getString("NON_UNIQUE")) ? 1 : 0);
				
				// MySQL names its primary key index "PRIMARY", so for table orders it becomes
				// "PK_orders".
				if ("mysql".equals(dialet) && "PRIMARY".equals(rs.getString("INDEX_NAME"))) {
					index.setIndexName("PK_" + rs.getString("TABLE_NAME"));
				} else {
					index.setIndexName(rs.getString("INDEX_NAME"));
				}
				index.setColumnName(rs.getString("COLUMN_NAME"));
				// Statistic rows from getIndexInfo have no index name and are dropped; the list
				// keeps one entry per index column, so a two-column index gives two entries.
				if(index.getIndexName() == null){
					continue;
				}
				indexes.add(index);
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally{
			if(rs != null){
				rs.close();
			}
			if(pstmt != null){
				pstmt.close();
			}
		}
		return indexes;
	}
	
	/**获取指定连接指定schema下的function*/
	public List<MetaFunction> getFunctions(String key, String schema) throws Exception{
		List<MetaFunction> functions = new ArrayList<MetaFunction>();
		Connection conn = null;
		try{
			conn = getConnection(key);
			functions = getFunctions(conn,schema);
		}catch(Exception ex){
			ex.printStackTrace();
		}finally{
			try{
				if(conn != null)
					conn.close();
			}catch(Exception e){}
		}
		return functions;
	} 
	
	/**
	 * Rows are filtered per dialect. For "oracle", rows with a PROCEDURE_CAT value are skipped.
	 * For "sqlserver", only names ending in ";0" are kept, with the suffix cut, so "calc;0"
	 * becomes "calc". For every other dialect, and for remaining Oracle rows, only rows typed
	 * procedureReturnsResult are kept.
	 */
	public List<MetaFunction> getFunctions(Connection conn, String schema) throws Exception{
		List<MetaFunction> functions = new ArrayList<MetaFunction>();
		ResultSet rs = null;
		try {
			DatabaseMetaData meta = conn.getMetaData();
			String dialet = getDialet(meta);
			if("mysql".equals(dialet)){
				rs = meta.getProcedures(schema, null, null);
			}else{
				rs = meta.getProcedures(null, schema, null);
			}
			while (rs.next()) {
				String functionName = rs.getString("PROCEDURE_NAME");
				if("oracle".equals(dialet) && !Tool.isNull(rs.getString("PROCEDURE_CAT"))){
					continue;
				}else if("sqlserver".equals(dialet)){
					if(rs.getString("PROCEDURE_NAME").endsWith(";0")){
						functionName = functionName.substring(0,functionName.length()-2);
					}else{
						continue;
					}
				}else if(rs.getInt("PROCEDURE_TYPE") != DatabaseMetaData.procedureReturnsResult){
					continue;
				}
				MetaFunction function = new MetaFunction();
				function.setFunctionCat(rs.getString("PROCEDURE_CAT"));
				function.setFunctionSchem(rs.getString("PROCEDURE_SCHEM"));
				function.setFunctionName(functionName);
				functions.add(function);
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		} finally{
			if(rs != null)
				rs.close();
		}
		return functions;
	}
	
	/**获取指定连接指定schema下的存储过程*/
	public List<MetaProcedure> getProcedures(String key, String schema) throws Exception{
		List<MetaProcedure> procedures = new ArrayList<MetaProcedure>();
		Connection conn = null;
		try{
			conn = getConnection(key);
			procedures = getProcedures(conn,schema);
		}catch(Exception ex){
			ex.printStackTrace();
		}finally{
			try{
				if(conn != null)
					conn.close();
			}catch(Exception e){}
		}
		return procedures;
	} 
	
	/**
	 * Keeps the rows that getFunctions rejects for "sqlserver", that is names not ending in ";0",
	 * and keeps their full names with the suffix; for other dialects only rows typed
	 * procedureNoResult are kept, after the same Oracle PROCEDURE_CAT filter.
	 */
	public List<MetaProcedure> getProcedures(Connection conn, String schema) throws Exception {
		List<MetaProcedure> procedures = new ArrayList<MetaProcedure>();
		ResultSet rs = null;
		try {
			DatabaseMetaData meta = conn.getMetaData();
			String dialet = getDialet(meta);
			if("mysql".equals(dialet)){
				rs = meta.getProcedures(schema, null, null);
			}else{
				rs = meta.getProcedures(null, schema, null);
			}
			while (rs.next()) {
				if("oracle".equals(dialet) && !Tool.isNull(rs.getString("PROCEDURE_CAT"))){
					continue;
				}else if("sqlserver".equals(dialet)){
					if(rs.getString("PROCEDURE_NAME").endsWith(";0")){
						continue;
					}
				}else if(rs.getInt("PROCEDURE_TYPE") != DatabaseMetaData.procedureNoResult){
					continue;
				}
				MetaProcedure procedure = new MetaProcedure();
				procedure.setProcedureCat(rs.getString("PROCEDURE_CAT"));
				procedure.setProcedureSchem(rs.getString("PROCEDURE_SCHEM"));
				procedure.setProcedureName(rs.getString("PROCEDURE_NAME"));
				procedures.add(procedure);
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		} finally{
			if(rs != null)
				rs.close();
		}
		return procedures;
	}
	
	/**获取函数或过程或视图的定义SQL*/
	public String getDefinitionSql(Connection conn, String schema, String name, MetaTypeEnum metaType) {
		String result = null;
		PreparedStatement pstmt = null;
		ResultSet rs = null;
		try{
			String dialet = getDialet(conn);
			String sql = null;
			if("oracle".equals(dialet)){
				if(MetaTypeEnum.VIEW == metaType) {
					sql = "SELECT TEXT FROM ALL_VIEWS WHERE OWNER = ? AND VIEW_NAME = ?";
				} else if(MetaTypeEnum.FUNCTION == metaType) {
					// The source-text views start at the FUNCTION or PROCEDURE keyword, so this
					// prefix turns the joined text into a CREATE statement; if no row is found,
					// only the prefix is returned.
					result = "CREATE OR REPLACE ";
					sql = "SELECT TEXT FROM ALL_SOURCE WHERE TYPE = 'FUNCTION' AND OWNER = ? AND NAME = ?";
				} else if(MetaTypeEnum.PROCEDURE == metaType) {
					result = "CREATE OR REPLACE ";
					sql = "SELECT TEXT FROM ALL_SOURCE WHERE TYPE = 'PROCEDURE' AND OWNER = ? AND NAME = ?";
				} 
			}else if("sqlserver".equals(dialet)){
				// sp_helptext is used whatever metaType is, and takes one qualified name, so
				// schema "dbo" and name "v_orders" are bound as "dbo.v_orders".
				sql = "sp_helptext ?";
			}else if("mysql".equals(dialet)){
				if(MetaTypeEnum.VIEW == metaType) {
					sql = "SELECT VIEW_DEFINITION FROM INFORMATION_SCHEMA.VIEWS WHERE TABLE_SCHEMA = ? AND TABLE_NAME = ?";
				} else if(MetaTypeEnum.FUNCTION == metaType) {
					sql = "SELECT ROUTINE_DEFINITION FROM INFORMATION_SCHEMA.ROUTINES WHERE ROUTINE_TYPE = 'FUNCTION' AND ROUTINE_SCHEMA = ? AND ROUTINE_NAME = ?";
				} else if(MetaTypeEnum.PROCEDURE == metaType) {
					sql = "SELECT ROUTINE_DEFINITION FROM INFORMATION_SCHEMA.ROUTINES WHERE ROUTINE_TYPE = 'PROCEDURE' AND ROUTINE_SCHEMA = ? AND ROUTINE_NAME = ?";
				}
			}else if("db2".equals(dialet)){
				if(MetaTypeEnum.VIEW == metaType) {
					sql = "SELECT TEXT FROM ALL_VIEWS WHERE OWNER = ? AND VIEW_NAME = ?";
				} else if(MetaTypeEnum.FUNCTION == metaType) {
					result = "CREATE OR REPLACE ";
					sql = "SELECT TEXT FROM ALL_SOURCE WHERE TYPE = 'FUNCTION' AND OWNER = ? AND NAME = ?";
				} else if(MetaTypeEnum.PROCEDURE == metaType) {
					result = "CREATE OR REPLACE ";
					sql = "SELECT TEXT FROM ALL_SOURCE WHERE TYPE = 'PROCEDURE' AND OWNER = ? AND NAME = ?";
				} 
			}else if("postgresql".equals(dialet)){
				if(MetaTypeEnum.VIEW == metaType) {
					sql = "SELECT DEFINITION FROM PG_CATALOG.PG_VIEWS WHERE SCHEMANAME = ? AND VIEWNAME = ?";
				}else if(MetaTypeEnum.FUNCTION == metaType) {
					// Matches the routine to pg_proc by building proname plus "_" plus oid to
					// compare with specific_name; overloads with the same name each add a
					// definition ending in ";".
					sql = "select pg_get_functiondef(p.oid) || ';' as definesql from  information_schema.routines rs join pg_proc p on p.proname || '_' || p.oid = rs.specific_name  where routine_type = 'FUNCTION' and routine_schema = ? and ROUTINE_NAME = ?";
				} else if(MetaTypeEnum.PROCEDURE == metaType) {
					sql = "select pg_get_functiondef(p.oid) || ';' as definesql from  information_schema.routines rs join pg_proc p on p.proname || '_' || p.oid = rs.specific_name  where routine_type = 'PROCEDURE' and routine_schema = ? and ROUTINE_NAME = ?";
				}
			}
			if(sql != null) {
				pstmt = conn.prepareStatement(sql);
				if("sqlserver".equals(dialet)){
					pstmt.setString(1, schema+"."+name);
				}else{
					pstmt.setString(1, schema);
					pstmt.setString(2, name);
				}
				
				rs = pstmt.executeQuery();
				while(rs.next()) {
					if(result == null) {
						result = rs.getString(1);
					} else {
						result += rs.getString(1);
					}
				}
			}
		} catch(Exception ex){
			ex.printStackTrace();
		} finally {
			try{
				if(rs != null)
					rs.close();
				if(pstmt != null)
					pstmt.close();
			}catch(Exception e){}
		}
		return result;
	}
	
	/**获取mysql表备注*/
	private String getTableRemarksForMysql(Connection conn,String tableName,String schema) throws Exception{
		String result = null;
		ResultSet rs = null;
		PreparedStatement pstmt = null;
		try{
			String sql = "SELECT TABLE_COMMENT FROM INFORMATION_SCHEMA.TABLES WHERE TABLE_SCHEMA = ? AND TABLE_NAME = ?";
			pstmt = conn.prepareStatement(sql);
			pstmt.setString(1, schema);
			pstmt.setString(2, tableName);
			rs = pstmt.executeQuery();
			while(rs.next()){
				result = rs.getString("TABLE_COMMENT");
			}
		}catch (Exception ex){
			ex.printStackTrace();
		} finally{
			if(rs != null)
				rs.close();
			if(pstmt != null)
				pstmt.close();
		}
		return result != null ? result.split(";")[0] : result;
	}
	
	/**获取sqlserver表字段备注*/
	private Map<String,String> getRemarksForSqlServer(Connection conn, String tableName, String schema){
		Map<String,String> result = new HashMap<String, String>();
		try{
			String sql = "SELECT SC.NAME AS COLUMN_NAME, SEP.VALUE AS REMARKS FROM SYS.TABLES AS ST " 
					   + "LEFT JOIN SYS.SCHEMAS AS SSCHEMA ON SSCHEMA.SCHEMA_ID = ST.SCHEMA_ID " 
					   + "LEFT JOIN SYS.EXTENDED_PROPERTIES SEP ON SEP.MAJOR_ID = ST.OBJECT_ID "
					   + "LEFT JOIN SYS.COLUMNS SC ON SC.OBJECT_ID = ST.OBJECT_ID AND SC.COLUMN_ID = SEP.MINOR_ID "
					   + "WHERE SSCHEMA.NAME = ? AND ST.NAME = ?"; 
			PreparedStatement pstmt = conn.prepareStatement(sql);
			pstmt.setString(1, schema);
			pstmt.setString(2, tableName);
			ResultSet rs = pstmt.executeQuery();
			while(rs.next()){
				result.put(rs.getString("COLUMN_NAME"), rs.getString("REMARKS"));
			}
			rs.close();
			pstmt.close();
		}catch (Exception ex){
			ex.printStackTrace();
		}
		return result;
	}
	/**获取指定连接指定schema下的synonym*/
	public List<MetaSynonym> getSynonyms(String key, String schema){
		List<MetaSynonym> synonyms = new ArrayList<MetaSynonym>();
		Connection conn = null;
		try{
			conn = getConnection(key);
			synonyms = getSynonyms(conn,schema);
		}catch(Exception ex){
			ex.printStackTrace();
		}finally{
			try{
				if(conn != null)
					conn.close();
			}catch(Exception e){}
		}
		return synonyms;
	} 
	
	/**
	 * Only "sqlserver" and "oracle" have a query; for other dialects no SQL is run and the list
	 * stays empty. For Oracle the target is given as owner.table.
	 */
	public List<MetaSynonym> getSynonyms(Connection conn, String schema) throws Exception{
		List<MetaSynonym> synonyms = new ArrayList<MetaSynonym>();
		ResultSet rs = null;
		PreparedStatement pstmt = null;
		try {
			DatabaseMetaData meta = conn.getMetaData();
			String dialet = getDialet(meta);
			String sql = null;
			if("sqlserver".equals(dialet)){
				sql = "SELECT SSYNONYMS.NAME, SSYNONYMS.BASE_OBJECT_NAME FROM SYS.SYNONYMS SSYNONYMS "
						   + "INNER JOIN SYS.SCHEMAS AS SSCHEMA ON SSYNONYMS.SCHEMA_ID = SSCHEMA.SCHEMA_ID "
						   + "WHERE SSCHEMA.NAME = ?";
			}else if("oracle".equals(dialet)){ 
				sql = "SELECT SYNONYM_NAME AS NAME, CONCAT(CONCAT(TABLE_OWNER, '.'), TABLE_NAME) AS BASE_OBJECT_NAME "
					+ "FROM ALL_SYNONYMS "
					+ "WHERE OWNER = ?";
			}
			if(sql != null){
				pstmt = conn.prepareStatement(sql);
				pstmt.setString(1, schema);
				rs = pstmt.executeQuery();
				while(rs.next()){
					MetaSynonym metaSynonym = new MetaSynonym();
					metaSynonym.setName(rs.getString("NAME"));
					metaSynonym.setBaseObjectName(rs.getString("BASE_OBJECT_NAME"));
					synonyms.add(metaSynonym);
				}
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		} finally{
			if(rs != null)
				rs.close();
			if(pstmt != null)
				pstmt.close();
		}
		return synonyms;
	}
	
	
	/**获取指定key对应数据源的Connection*/
	public Connection getConnection(String key) throws Exception{
		return getConnection(key,this.dynamicDataSource);
	} 
	
	/**获取指定key对应数据源的Connection*/
	public Connection getConnection(String key, DynamicDataSource dynamicDataSource) throws Exception{
		Connection conn = null;
		if(!Tool.isNull(key)){
			DataSource dataSource = (DataSource)
					dynamicDataSource.getDynamicTargetDataSources().get(key);
			conn = dataSource.getConnection();
		}
		return conn;
	}
	
	/**
	 * 根据当前SQL和数据源获取结构集的字段类型
	 * @param sql
	 * @return List<MetaColumn> 
	 */
	public static List<MetaColumn> getSqlColumns(String sql,String datasource){
		DynamicDataSource dynamicDataSource = (DynamicDataSource) SpringContextHelper.getBean("multiDataSource");
		DataSource dataSource = (DataSource)dynamicDataSource.getDynamicTargetDataSources().get(datasource);
		if(Tool.isNull(datasource)){
			dataSource = (DataSource)dynamicDataSource.getDynamicDefaultTargetDataSource();
		}
		Connection conn = null;
		List<MetaColumn> columnList = null;
		try {
			conn = dataSource.getConnection();
			columnList = getSqlColumns(sql, conn);
		} catch(Exception e) {
			e.printStackTrace();
		} finally {
			try {
				if (conn != null)
					conn.close();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return columnList;
	}

	public static List<MetaColumn> getSqlColumns(String sql,Connection conn){
		List<MetaColumn> columnList = new ArrayList<MetaColumn>();
		ResultSet rs = null;
		Statement statement = null;
		try {
			statement = conn.createStatement(ResultSet.TYPE_SCROLL_INSENSITIVE,ResultSet.CONCUR_READ_ONLY);
			// Wrapping the query with a false condition returns no rows but keeps the column
			// metadata; "select id from t" becomes "SELECT T.* FROM (select id from t) T WHERE
			// 1!=1".
			sql = "SELECT T.* FROM (" + sql + ") T WHERE 1!=1";//一定要加上这句,否则有的数据库将会执行整条SQL
			rs = statement.executeQuery(sql);
			ResultSetMetaData rsmd = rs.getMetaData();
			for (int i = 1; i <= rsmd.getColumnCount(); i++) {
				MetaColumn tempColumn = new MetaColumn();
				// getColumnLabel is used so that aliases such as "select a as b" report "b".
				tempColumn.setColumnName(rsmd.getColumnLabel(i));
				tempColumn.setTypeName(rsmd.getColumnTypeName(i));
				tempColumn.setTableName(rsmd.getTableName(i));
				tempColumn.setTableSchem(rsmd.getSchemaName(i));
				columnList.add(tempColumn);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}finally {
			try {
				if (rs != null)
					rs.close();
				if(statement != null)
					statement.close();
			} catch (SQLException e) {
				e.printStackTrace();
			}
		}
		return columnList;
	}
	
	/**
	 * Standalone check that opens a plain Oracle connection, lists the procedures of one schema,
	 * and prints every column name and value of each row.
	 */
	public static void main(String[] args) throws Exception {
		Class.forName("oracle.jdbc.driver.OracleDriver");
		Connection conn = DriverManager.getConnection("jdbc:oracle:thin:@203.0.113.10:1521:orcl", "<DB_USER>", "<DB_PASSWORD>");
		DatabaseMetaData dbMetaData = conn.getMetaData();
		
		ResultSet rs = dbMetaData.getProcedures(null,"TENV",null);
		ResultSetMetaData rsMetaData = rs.getMetaData();
		
		while(rs.next()) {
			for(int i = 0; i < rsMetaData.getColumnCount(); i++) {
				System.out.println(rsMetaData.getColumnName(i + 1) + ":" + rs.getString(rsMetaData.getColumnName(i + 1)));
			}
		}
		
		conn.close();
	}
}
