<%@ page contentType="text/html;charset=UTF-8" pageEncoding="UTF-8" session="false" %>
<%@ taglib prefix="c" uri="http://java.sun.com/jsp/jstl/core" %>
<%@ taglib prefix="fmt" uri="http://java.sun.com/jsp/jstl/fmt" %>
<!DOCTYPE html>
<html>
<head><meta charset="UTF-8"><title>数据源</title></head>
<body>
<h3>数据源</h3>
<c:if test="${not empty loginUser}"><p>${loginUser.userName} 创建或被授权的数据源</p></c:if>
<form method="get" action="<c:url value="/component/datasource/list"/>">
    名称 <input name="DATASOURCE_NAME" value="${form.DATASOURCE_NAME}">
    <button type="submit">查询</button>
</form>
<p>
    <a href="<c:url value="/component/datasource/edit"/>">新增</a>
    <button type="button" onclick="removeChecked()">删除所选</button>
</p>
<table border="1" cellspacing="0" cellpadding="4">
    <tr><th></th><th>编码</th><th>名称</th><th>适配器</th><th>创建人</th><th>创建时间</th><th></th></tr>
    <c:forEach items="${pageInfo.list}" var="row">
        <tr>
            <td><input type="checkbox" name="id" value="${row.datasourceId}"></td>
            <td>${row.datasourceCode}</td>
            <td>${row.datasourceName}</td>
            <td>${row.adapterId}</td>
            <td>${row.createUserName}</td>
            <td><fmt:formatDate value="${row.createDate}" pattern="yyyy-MM-dd HH:mm:ss"/></td>
            <td>
                <c:url var="detailUrl" value="/component/datasource/detail"><c:param name="id" value="${row.datasourceId}"/></c:url>
                <c:url var="editUrl" value="/component/datasource/edit"><c:param name="id" value="${row.datasourceId}"/></c:url>
                <c:url var="userUrl" value="/component/datasource/user/list"><c:param name="DATASOURCE_ID" value="${row.datasourceId}"/></c:url>
                <a href="${detailUrl}">详情</a> <a href="${editUrl}">修改</a> <a href="${userUrl}">用户</a>
            </td>
        </tr>
    </c:forEach>
</table>
<c:set var="pagerUrl" value="/component/datasource/list"/>
<%@ include file="/WEB-INF/views/common/pager.jspf" %>
<script>
function removeChecked() {
    var ids = [];
    document.querySelectorAll('input[name=id]:checked').forEach(function (box) { ids.push(box.value); });
    if (ids.length === 0 || !confirm('删除所选数据源？')) {
        return;
    }
    fetch('<c:url value="/component/datasource/delete"/>', {method: 'POST', body: new URLSearchParams({id: ids.join(',')})})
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
