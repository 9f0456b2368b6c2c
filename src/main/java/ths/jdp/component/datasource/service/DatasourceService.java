/*
 * Manages datasource records and their parameters, keeps the DatasourceManager cache in step with
 * writes, tests JDBC connections and reads rows from a table in another datasource. Writes go
 * parameters first, then the datasource row, then the cache. synUpdate reaches insert and update
 * through the Spring bean so their transactions apply. getDynamicPageInfo switches the thread's
 * current datasource through DBContextHolder for one query and restores it afterwards.
 */
package ths.jdp.component.datasource.service;

import java.lang.reflect.Method;
import java.sql.Connection;
import java.sql.Driver;
import java.sql.DriverManager;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Qualifier;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

import ths.jdp.component.datasource.model.Datasource;
import ths.jdp.component.datasource.model.DatasourceParam;
import ths.jdp.component.datasource.model.settings.adapter.Adapter;
import ths.jdp.core.context.SpringContextHelper;
import ths.jdp.core.dao.base.IDao;
import ths.jdp.core.dao.base.Paging;
import ths.jdp.core.datasource.DBContextHolder;
import ths.jdp.util.PKUtil;
import ths.jdp.util.Tool;

@Service
public class DatasourceService {
	
	private static final String sqlPackage = "ths.jdp.component.datasource.mapper.DatasourceMapper";
	
	/**
	 * Namespace of a generic statement that runs the SQL string passed under the "SQL" key.
	 */
	private static final String dynamicSqlPackage = "ths.jdp.eform.mapper.dynamic.sql";
	
	@Autowired
	@Qualifier("jdpDao")
	protected IDao<Datasource> dao;

	/**
	 * Same dao bean, typed for rows returned as column maps, used by the dynamic table query.
	 */
	@Autowired
	@Qualifier("jdpDao")
	protected IDao<Map<String,Object>> mapDao;
	
	@Autowired
	private DatasourceParamService datasourceParamService;
		
	@Autowired
	private DatasourceManager datasourceManager;
	
	public List<Datasource> selectAll(Map<String,Object> queryParam) {
		return dao.list(queryParam, sqlPackage + ".selectAll");
	}
	
	public List<Datasource> selectAllWithParams(Map<String,Object> queryParam) {
		return dao.list(queryParam, sqlPackage + ".selectAllWithParams");
	}

	@Transactional
	public int insert(Datasource entity) throws Exception {
		int result = 0;
		// A caller-supplied id is kept; only a blank one gets a new UUID.
		if(Tool.isNull(entity.getDatasourceId())){
			entity.setDatasourceId(PKUtil.uuid());
		}
		entity.setCreateDate(new Date());
		if (entity.getDatasourceParams() != null && entity.getDatasourceParams().size() > 0){
			for (DatasourceParam datasouceParam : entity.getDatasourceParams()){
				datasouceParam.setDatasourceParamId(PKUtil.uuid());
				// Links each parameter to the final datasource id before it is written.
				datasouceParam.setDatasourceId(entity.getDatasourceId());
				datasourceParamService.insert(datasouceParam);
			}
		}
		result = dao.insert(entity, sqlPackage + ".insert");
		// 更新缓存数据
		datasourceManager.updateDatasource(entity);
		return result;
	}

	@Transactional
	public int update(Datasource entity) throws Exception{
		int result = 0;
		if (entity.getDatasourceParams() != null && entity.getDatasourceParams().size() > 0){
			for (DatasourceParam datasouceParam : entity.getDatasourceParams()){
				datasouceParam.setDatasourceId(entity.getDatasourceId());				
				// A blank parameter id means a new row; others are updated in place. Stored
				// parameters missing from the list are not deleted here.
				if (Tool.isNull(datasouceParam.getDatasourceParamId())){
					datasourceParamService.insert(datasouceParam);
				}else{
					datasourceParamService.update(datasouceParam);
				}
			}
		}
		result = dao.update(entity, sqlPackage + ".update");
		// 更新缓存数据
		datasourceManager.updateDatasource(entity);
		return result;
	}

	@Transactional
	public int deleteByIds(String[] ids) {
		int result = 0;
		Map<String,Object> queryParam = new HashMap<String,Object>();
		queryParam.put("datasourceIds", new ArrayList<String>(Arrays.asList(ids)));
		// Codes are read before the rows are flagged, because the cache is keyed by code while the
		// caller supplies only ids.
		List<Datasource> datasourceList = dao.list(queryParam, sqlPackage + ".selectDatasourceCodeById");
		for(String id : ids) {
			// Each id runs the updateIsDel statement; the result sums the counts, e.g. three ids
			// matching one row each give 3.
			result += dao.delete(id, sqlPackage + ".updateIsDel");
		}
		// 清除缓存数据
		for (Datasource datasource : datasourceList) {
			datasourceManager.deleteDatasource(datasource.getDatasourceCode());
		}
		return result;
	}

	public Paging<Datasource> selectPage(Paging<Datasource> pageInfo, Map<String, Object> queryParam) {
		pageInfo = dao.list(pageInfo, queryParam, sqlPackage + ".selectAll");
		return pageInfo;
	}	
	
	public Datasource selectById(String id) {
		return dao.get(id, sqlPackage + ".selectById");
	}

	/**
	 * <p>Description:通过适配器类测试连接，适配器类不可用时使用默认的JDBC测试</p> 
	 * @param params 传入的参数map，不过其属性【{key:paramCode, value:paramValue}】
	 * @return 返回结果集map, 其属性【{key:code|msg, value:''|''}】
	 * @throws Exception
	 */
	public Map<String, Object> testConnection(Adapter adapter, Map<String, Object> params) throws Exception {
		Map<String, Object> result = new HashMap<String, Object>();
		if(adapter == null){
			result.put("code", 0);
			result.put("msg", "适配器不存在！");
		}else {
			Class<?> clazz = null;
			if(!Tool.isNull(adapter.getAdapterClass())) {
				try {
					// Drops the text after the last dot, so a value like
					// "com.x.MyAdapter.testConnection" loads "com.x.MyAdapter".
					String className = adapter.getAdapterClass().substring(0, adapter.getAdapterClass().lastIndexOf("."));
					clazz = Class.forName(className); // 把类加载到虚拟机中。 
				} catch (ClassNotFoundException ex) {
					// A missing class is only logged; clazz stays null and the plain JDBC test
					// below is used.
					ex.printStackTrace();
				}
			}
			if(clazz != null){
				Method method = clazz.getMethod("testConnection", Map.class);// 获取方法 
				// A new instance is built through the no-arg constructor on every call, and its
				// testConnection(Map) result is returned as is.
				result = (Map<String, Object>) method.invoke(clazz.newInstance(), params);
			}else{
				result = this.testConnection(params);
			}
		}
		return result;
	}
	
	/**
	 * <p>Description:数据源测试连接</p> 
	 * @param params 传入的参数map，不过其属性【{key:paramCode, value:paramValue}】
	 * @return 返回结果集map, 其属性【{key:code|msg, value:''|''}】
	 * @throws Exception
	 */
	public Map<String, Object> testConnection(Map<String, Object> params) throws Exception {
		Map<String, Object> result = new HashMap<String, Object>();
		Connection conn = null;
		try {
			// A missing key makes toString throw a NullPointerException, which the catch below
			// turns into a code 0 message.
			String driverClass = params.get("driverClass").toString();
			String url = params.get("jdbcUrl").toString();
			String user = params.get("user").toString();
			String password = params.get("password").toString();
			
			Driver driver = (Driver)Class.forName(driverClass).newInstance();

			// Checking the URL against the loaded driver first gives a mismatched driver and URL
			// their own message instead of an exception.
			if (driver.acceptsURL(url)) {
				// The connection is opened only to prove it works; the finally block closes it
				// whether the method returns normally or from the catch.
				conn = DriverManager.getConnection(url, user, password);
				result.put("code", 1);
				result.put("msg", "恭喜,连接成功!");
			}else {
				result.put("code", 0);
				result.put("msg", "对不起，连接失败！<br/> 数据库驱动与连接不匹配！");
			}
			driver = null;
			
		} catch (Exception ex) {
			result.put("code", 0);
			result.put("msg", "对不起，连接失败！<br/>" + ex.getMessage());
			return result;
		} finally {
			if (conn != null)
				conn.close();
		}
		return result;
	}

	public Datasource selectByCode(String datasourceCode) {
		return dao.get(datasourceCode, sqlPackage + ".selectByCode");
	}

	public Datasource selectByIdAndLoginName(String datasourceId, String loginName) {
		Map<String,Object> paramMap = new HashMap<String,Object> ();
		paramMap.put("datasourceId", datasourceId);
		paramMap.put("loginName", loginName);
		return dao.get(paramMap, sqlPackage + ".selectByIdAndLoginName");
	}

	/** 
	 * <p>Description: 同步数据源。code: 1--OK；0--数据源code已存在，但参数不一致或datasourceId不一致；
	 *  -1--数据源CODE或参数信息为空；-2--插入异常；-3--更新异常</p> 
	 * @param datasource 同步对象
	 * @return 结果map，其属性【{key:code|msg}】
	 */	
	public Map<String, Object> synUpdate(Datasource datasource) {
		Map<String, Object> resultMap = new HashMap<String, Object> ();
		// The object, its parameter list and its code must all be present; otherwise code -1.
		if(datasource!=null && datasource.getDatasourceParams()!=null && !Tool.isNull(datasource.getDatasourceCode())){
			String driverClass = this.getDatasourceParamValueByCode(datasource.getDatasourceParams(), "driverClass");
			String jdbcUrl = this.getDatasourceParamValueByCode(datasource.getDatasourceParams(), "jdbcUrl");
			String user = this.getDatasourceParamValueByCode(datasource.getDatasourceParams(), "user");
			String password = this.getDatasourceParamValueByCode(datasource.getDatasourceParams(), "password");
			// The lookup by code picks the path: no match means insert, a match means compare the
			// parameters before updating.
			Datasource curDatasource = this.selectByCode(datasource.getDatasourceCode());
			if(curDatasource != null){
				List<DatasourceParam> datasourceParamList = datasourceParamService.selectByDatasourceId(curDatasource.getDatasourceId());
				// Each of the four values must be present in the incoming parameters and equal the
				// stored one, so a sync with no password always gets code 0.
				if(driverClass!=null && driverClass.equals(this.getDatasourceParamValueByCode(datasourceParamList, "driverClass"))
						&& jdbcUrl!=null && jdbcUrl.equals(this.getDatasourceParamValueByCode(datasourceParamList, "jdbcUrl"))
						&& user!=null && user.equals(this.getDatasourceParamValueByCode(datasourceParamList, "user"))
						&& password!=null && password.equals(this.getDatasourceParamValueByCode(datasourceParamList, "password"))){ // 相等则更新记录
					// The stored id must also equal the incoming one; a null incoming id fails
					// this test as well.
					if(curDatasource.getDatasourceId().equals(datasource.getDatasourceId())){
						try {
							((DatasourceService) SpringContextHelper.getBean("datasourceService")).update(datasource); // 经代理调用，事务生效
							resultMap.put("code", 1);
						} catch (Exception e) {
							// Failures are reported in the map with code -3 rather than thrown to
							// the caller.
							e.printStackTrace();
							resultMap.put("code", -3);
							resultMap.put("msg", "数据更新异常：" + e.getMessage());
						}
					}else{
						resultMap.put("code", 0);
						resultMap.put("msg", "数据源code已存在，但datasourceId与当前同步的Id不一致,无法进行更新");
					}
				}else{
					resultMap.put("code", 0);
					resultMap.put("msg", "数据源code已存在，但driverClass、jdbcUrl、user、password参数不一致！");
				}
			}else{
				try {
					((DatasourceService) SpringContextHelper.getBean("datasourceService")).insert(datasource); // 经代理调用，事务生效
					resultMap.put("code", 1);
				} catch (Exception e) {
					e.printStackTrace();
					resultMap.put("code", -2);
					resultMap.put("msg", "数据插入异常：" + e.getMessage());
				}
			}
		}else{
			resultMap.put("code", -1);
			resultMap.put("msg", "同步的数据源CODE和参数信息不能为空");
		}
		return resultMap;
	}
	
	/**
	 * Returns the value of the first parameter whose adapter parameter code equals code.
	 * Parameters with no adapter parameter are skipped. Null comes back when nothing matches or
	 * the list is null or empty.
	 */
	private String getDatasourceParamValueByCode(List<DatasourceParam> datasourceParamList, String code){
		String result = null;
		if (code != null && datasourceParamList != null && datasourceParamList.size() > 0){
			for (DatasourceParam datasourceParam : datasourceParamList){
				if (datasourceParam.getAdapterParam() != null && code.equals(datasourceParam.getAdapterParam().getParamCode())){
					result = datasourceParam.getParamValue();
					break;
				}
			}
		}
		return result;
	}

	public List<Datasource> selectByDasourceList(List<Datasource> list) {
		Map<String,Object> paramMap = new HashMap<String, Object>();
		paramMap.put("datasourceList", list);
		return dao.list(paramMap, sqlPackage + ".selectByDasourceList");
	}

	public int batchInsert(List<Datasource> list) {
		return dao.batchInsert(sqlPackage + ".insert", list);
	}
	
	/** 
	 * <p>Description: 根据数据源id和schema得到对应的动态内容列表 </p>
	 * @param datasourceId 数据源id
	 * @param instanceCode 表名 
	 * @param schema 表的schema 
	 * @return
	 */	
	public Paging<Map<String, Object>> getDynamicPageInfo(String datasourceId, String instanceCode, String schema){
		Datasource datasource = dao.get(datasourceId, sqlPackage + ".selectById");
		String datasourceCode = datasource.getDatasourceCode();
		// Saved so the thread's previous datasource can be restored after the query.
		String currentDatasource = DBContextHolder.getDataSource();		
		Paging<Map<String, Object>> paging = new Paging<Map<String, Object>>();
		// schema和表名直接拼接到SQL中，只允许标识符字符
		if (!isSafeIdentifier(schema) || !isSafeIdentifier(instanceCode)) {
			throw new IllegalArgumentException("invalid schema or table name");
		}
		//获取数据
		String sql = "SELECT * FROM " + (Tool.isNull(schema) ? "" : schema + ".") + instanceCode;
		Map<String, Object> param = new HashMap<>();
		param.put("SQL", sql);
		try{
			// Sets the thread-bound key to the target datasource's code so the mapDao call runs
			// against that database.
			DBContextHolder.setDataSource(datasourceCode);						
			paging = mapDao.list(paging, param, dynamicSqlPackage + ".get");		
		}finally{
			// Restored in finally so an exception in the query cannot leave later work on this
			// thread pointed at the target datasource.
			DBContextHolder.setDataSource(currentDatasource);
		}
		return paging;
	}

	private static boolean isSafeIdentifier(String name) {
		// Null passes; otherwise only Unicode letters, digits, underscore and dollar match, so
		// dots, spaces, quotes and semicolons are refused, e.g. "hr.emp" given as a table name
		// fails.
		return name == null || name.matches("[\\p{L}\\p{N}_$]*");
	}
}
