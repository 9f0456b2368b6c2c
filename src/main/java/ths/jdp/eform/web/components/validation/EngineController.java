/*
 * Answers a uniqueness check for one form field. It reads the data source, table, column, old
 * value, new value and a case flag from request parameters. If the new value equals the old one,
 * it answers "true" without touching the database. Otherwise it switches this thread to the
 * requested data source, selects rows whose column equals the value, and restores the default
 * source. It returns "true" when no row matches and "false" when one does.
 */
package ths.jdp.eform.web.components.validation;

import java.util.List;
import java.util.Map;

import org.apache.commons.lang.StringEscapeUtils;
import org.apache.commons.lang.StringUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Controller;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.ResponseBody;

import ths.jdp.core.datasource.DBContextHolder;
import ths.jdp.eform.service.EformService;
import ths.jdp.util.Tool;

/**
 * 校验引擎
 *
 */
@Controller
public class EngineController {
    @Autowired
    private EformService eformService;

    /**
     * 唯一性校验调用方法
     * @param paramMap
     * @return
     */
    @ResponseBody
    @RequestMapping(value = "/eform/validation/repeated")
    public String repeated(@RequestParam Map<String, Object> paramMap) {
        // A missing parameter becomes the text "null" here, not a null reference.
        String datasource = String.valueOf(paramMap.get("datasource"));
        String table = String.valueOf(paramMap.get("table"));
        String field = String.valueOf(paramMap.get("field"));
        String oldValue = String.valueOf(paramMap.get("oldValue"));
        String fieldValue = String.valueOf(paramMap.get("fieldValue"));
        String ignoreCase = String.valueOf(paramMap.get("IgnoreCase"));
        
        // 数据源为Null的时候，默认为当前的数据源Id
        if (Tool.isNull(datasource)) {
            datasource = DBContextHolder.getDataSourceDefaultId();
        }
        // 忽略大小写为Null时，默认为false
        if (Tool.isNull(ignoreCase)) {
            ignoreCase = "false";
        }

        // 字段值与原值相等，无须校验
        if (!Tool.isNull(fieldValue) && !Tool.isNull(oldValue)) {
            // With the flag set, "Abc" against an old value of "ABC" counts as unchanged.
            if("true".equalsIgnoreCase(ignoreCase)) {
                if(fieldValue.equalsIgnoreCase(oldValue)) {
                    return "true";
                }
            } else {
                if(StringUtils.equals(fieldValue, oldValue)) {
                    return "true";
                }
            }
        }

        String returnString = "true";

        // 判断是否忽略大小写，进行字符转换
        String transField = field;
        String transFieldValue = fieldValue;
        if("true".equalsIgnoreCase(ignoreCase)) {
            // Both sides are upper-cased so that a stored "Abc" matches an input of "abc" (sent as
            // "ABC").
            transField = "upper(" + field + ")";
            transFieldValue = fieldValue.toUpperCase();
        }

        // 表名和字段名直接拼接进sql，只允许标识符字符
        if (!table.matches("[\\w.$]+") || !field.matches("[\\w.$]+")) {
            // Names outside the allowed characters skip the query and are reported as unique.
            return returnString;
        }

        List<Map<String, Object>> rows = null;
        try {
            // 设置数据源，sql查询，最后设置为默认数据源
            DBContextHolder.setDataSource(datasource);
            // Only the value is escaped; the table and column names were limited by the pattern
            // above.
            rows = eformService.getListFromSql("select * from " + table + " where 1=1 and " + transField + "='" + StringEscapeUtils.escapeSql(transFieldValue) + "'");
        } catch (Exception e) {
            e.printStackTrace();
            throw e;
        } finally {
            // Restoring in finally keeps later queries on this thread off the chosen source, even
            // when the query throws.
            DBContextHolder.setDefaultSource();
        }
        // 如果查询结果大于0，说明已经存在该条数据
        if (rows != null && rows.size() > 0) {
            returnString = "false";
        }
        return returnString;
    }

}
