<%@ page contentType="text/html;charset=UTF-8" pageEncoding="UTF-8" session="false" %>
<%@ taglib prefix="c" uri="http://java.sun.com/jsp/jstl/core" %>
<!DOCTYPE html>
<html>
<head><meta charset="UTF-8"><title>数据源用户</title></head>
<body>
<h3>数据源用户：${datasource.datasourceName} (${datasource.datasourceCode})</h3>
<form method="post" action="<c:url value="/component/datasource/user/save"/>" onsubmit="return send(this.action, new FormData(this))">
    <input type="hidden" name="datasourceId" value="${form.DATASOURCE_ID}">
    登录名 <input name="loginNames" required placeholder="a,b">
    用户名称 <input name="userNames" required placeholder="A,B">
    <button type="submit">授权</button>
    <button type="button" onclick="removeChecked()">删除所选</button>
    <a href="<c:url value="/component/datasource/list"/>">返回数据源</a>
</form>
<table border="1" cellspacing="0" cellpadding="4">
    <tr><th></th><th>登录名</th><th>用户名称</th></tr>
    <c:forEach items="${pageInfo.list}" var="row">
        <tr>
            <td><input type="checkbox" name="id" value="${row.datasourceUserId}"></td>
            <td>${row.loginName}</td>
            <td>${row.userName}</td>
        </tr>
    </c:forEach>
</table>
<c:set var="pagerUrl" value="/component/datasource/user/list"/>
<%@ include file="/WEB-INF/views/common/pager.jspf" %>
<script>
function send(url, data) {
    fetch(url, {method: 'POST', body: new URLSearchParams(data)})
        .then(function (response) { return response.text(); })
        .then(function (answer) {
            if (answer === 'success') {
                location.reload();
            } else {
                alert(answer);
            }
        });
    return false;
}
function removeChecked() {
    var ids = [];
    document.querySelectorAll('input[name=id]:checked').forEach(function (box) { ids.push(box.value); });
    if (ids.length > 0 && confirm('删除所选用户？')) {
        send('<c:url value="/component/datasource/user/delete"/>', {id: ids.join(',')});
    }
}
</script>
</body>
</html>
