<%@ page contentType="text/html;charset=UTF-8" pageEncoding="UTF-8" session="false" %>
<%@ taglib prefix="c" uri="http://java.sun.com/jsp/jstl/core" %>
<!DOCTYPE html>
<html>
<head><meta charset="UTF-8"><title>适配器</title></head>
<body>
<h3>适配器</h3>
<form method="get" action="<c:url value="/component/datasource/settings/adapter/list"/>">
    名称 <input name="ADAPTER_NAME" value="${form.ADAPTER_NAME}">
    状态 <select name="ADAPTER_STATE_ID">
        <option value="">全部</option>
        <option value="1" ${form.ADAPTER_STATE_ID == '1' ? 'selected' : ''}>启用</option>
        <option value="0" ${form.ADAPTER_STATE_ID == '0' ? 'selected' : ''}>停用</option>
    </select>
    <button type="submit">查询</button>
</form>
<p>
    <a href="<c:url value="/component/datasource/settings/adapter/edit"/>">新增</a>
    <button type="button" onclick="removeChecked()">删除所选</button>
</p>
<table border="1" cellspacing="0" cellpadding="4">
    <tr><th></th><th>名称</th><th>对应类</th><th>描述</th><th>顺序</th><th>状态</th><th></th></tr>
    <c:forEach items="${pageInfo.list}" var="row">
        <tr>
            <td><input type="checkbox" name="id" value="${row.adapterId}"></td>
            <td>${row.adapterName}</td>
            <td>${row.adapterClass}</td>
            <td>${row.adapterDescription}</td>
            <td>${row.adapterOrderBy}</td>
            <td>${row.adapterStateName}</td>
            <td>
                <c:url var="editUrl" value="/component/datasource/settings/adapter/edit"><c:param name="id" value="${row.adapterId}"/></c:url>
                <c:url var="paramUrl" value="/component/datasource/settings/adapter/param/list"><c:param name="ADAPTER_ID" value="${row.adapterId}"/></c:url>
                <a href="${editUrl}">修改</a> <a href="${paramUrl}">参数</a>
            </td>
        </tr>
    </c:forEach>
</table>
<c:set var="pagerUrl" value="/component/datasource/settings/adapter/list"/>
<%@ include file="/WEB-INF/views/common/pager.jspf" %>
<script>
function removeChecked() {
    var ids = [];
    document.querySelectorAll('input[name=id]:checked').forEach(function (box) { ids.push(box.value); });
    if (ids.length === 0 || !confirm('删除所选适配器？')) {
        return;
    }
    fetch('<c:url value="/component/datasource/settings/adapter/delete"/>', {method: 'POST', body: new URLSearchParams({id: ids.join(',')})})
        .then(function (response) { return response.text(); })
        .then(function (answer) {
            if (answer === 'success') {
                location.reload();
            } else {
                alert(answer);
            }
        });
}
</script>
</body>
</html>
