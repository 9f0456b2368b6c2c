<%@ page contentType="text/html;charset=UTF-8" pageEncoding="UTF-8" session="false" %>
<%@ taglib prefix="c" uri="http://java.sun.com/jsp/jstl/core" %>
<!DOCTYPE html>
<html>
<head><meta charset="UTF-8"><title>适配器参数</title></head>
<body>
<h3>适配器参数：${adapter.adapterName}</h3>
<p>对应类：${adapter.adapterClass}</p>
<p>
    <c:url var="addUrl" value="/component/datasource/settings/adapter/param/edit"><c:param name="adapterId" value="${form.ADAPTER_ID}"/></c:url>
    <a href="${addUrl}">新增参数</a>
    <button type="button" onclick="removeChecked()">删除所选</button>
    <a href="<c:url value="/component/datasource/settings/adapter/list"/>">返回适配器</a>
</p>
<table border="1" cellspacing="0" cellpadding="4">
    <tr><th></th><th>顺序</th><th>编码</th><th>名称</th><th>类型</th><th>必填</th><th>默认值</th><th>提示</th><th>校验</th><th></th></tr>
    <c:forEach items="${pageInfo.list}" var="row">
        <tr>
            <td><input type="checkbox" name="id" value="${row.adapterParamId}"></td>
            <td>${row.paramOrderBy}</td>
            <td>${row.paramCode}</td>
            <td>${row.paramName}</td>
            <td>${row.paramDataType}</td>
            <td>${row.paramRequiredSelect}</td>
            <td>${row.paramDefaultValue}</td>
            <td>${row.paramPrompt}</td>
            <td>${row.validateEngine}</td>
            <td>
                <c:url var="editUrl" value="/component/datasource/settings/adapter/param/edit">
                    <c:param name="id" value="${row.adapterParamId}"/><c:param name="adapterId" value="${row.adapterId}"/>
                </c:url>
                <a href="${editUrl}">修改</a>
            </td>
        </tr>
    </c:forEach>
</table>
<c:set var="pagerUrl" value="/component/datasource/settings/adapter/param/list"/>
<%@ include file="/WEB-INF/views/common/pager.jspf" %>
<script>
function removeChecked() {
    var ids = [];
    document.querySelectorAll('input[name=id]:checked').forEach(function (box) { ids.push(box.value); });
    if (ids.length === 0 || !confirm('删除所选参数？')) {
        return;
    }
    fetch('<c:url value="/component/datasource/settings/adapter/param/delete"/>', {method: 'POST', body: new URLSearchParams({id: ids.join(',')})})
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
