/*
 * Looks up users, departments, roles, positions and groups by running named statements in the
 * OuMapper namespace through the jdpDao bean. Each public method hands its comma-separated code
 * string to list, which turns it into a "codes" list and adds a "type" value. The four
 * user-by-member lookups share one statement and differ only in that type, while the other lookups
 * send a null type. Null or blank input returns an empty list without reaching the DAO.
 */
package ths.jdp.api;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import ths.jdp.core.context.SpringContextHelper;
import ths.jdp.core.dao.base.IDao;

/**
 * 组织机构查询：参数为逗号分隔的编码，返回大写键的行
 */
public class OuApi {

    /**
     * Namespace prefix that list joins to a statement id with "." to build the full name IDao
     * expects, e.g. "ths.jdp.api.mapper.OuMapper.getRolesByRoleCodes".
     */
    private static final String sqlPackage = "ths.jdp.api.mapper.OuMapper";

    public List<Map<String, Object>> getUsersByLoginNames(String loginNames) {
        return list("getUsersByLoginNames", loginNames, null);
    }

    public List<Map<String, Object>> getUsersByDeptCodes(String deptCodes) {
        // Dept, role, position and group user lookups all use getUsersByMemberCodes, so the "type"
        // value (DEPT, ROLE, POSI, GROUP) is the only thing telling them apart.
        return list("getUsersByMemberCodes", deptCodes, "DEPT");
    }

    public List<Map<String, Object>> getUsersByRoleCodes(String roleCodes) {
        return list("getUsersByMemberCodes", roleCodes, "ROLE");
    }

    public List<Map<String, Object>> getUsersByPosiCodes(String posiCodes) {
        return list("getUsersByMemberCodes", posiCodes, "POSI");
    }

    public List<Map<String, Object>> getUsersByGroupCodes(String groupCodes) {
        return list("getUsersByMemberCodes", groupCodes, "GROUP");
    }

    public List<Map<String, Object>> getDeptsByDeptCodes(String deptCodes) {
        return list("getDeptsByDeptCodes", deptCodes, null);
    }

    public List<Map<String, Object>> getRolesByRoleCodes(String roleCodes) {
        return list("getRolesByRoleCodes", roleCodes, null);
    }

    public List<Map<String, Object>> getPosisByPosiCodes(String posiCodes) {
        return list("getPosisByPosiCodes", posiCodes, null);
    }

    public List<Map<String, Object>> getGroupsByGroupCodes(String groupCodes) {
        return list("getGroupsByGroupCodes", groupCodes, null);
    }

    @SuppressWarnings("unchecked")
    private List<Map<String, Object>> list(String statement, String codes, String type) {
        // A null, empty or all-space string returns a new mutable empty list, so callers can add
        // to the result in every case.
        if (codes == null || codes.trim().isEmpty()) {
            return new ArrayList<Map<String, Object>>();
        }
        Map<String, Object> params = new HashMap<String, Object>();
        // Items are not trimmed: "D01,D02" gives ["D01","D02"], but "D01, D02" gives ["D01","
        // D02"]. String.split also drops trailing empty items, so "D01," gives just ["D01"].
        params.put("codes", Arrays.asList(codes.split(",")));
        params.put("type", type);
        // The bean is fetched through the static helper on every call, so Spring must have set the
        // helper's context before any lookup.
        IDao<Map<String, Object>> dao = (IDao<Map<String, Object>>) SpringContextHelper.getBean("jdpDao");
        return dao.list(params, sqlPackage + "." + statement);
    }
}
