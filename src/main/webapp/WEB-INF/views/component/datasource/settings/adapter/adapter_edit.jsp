<%@ page contentType="text/html;charset=UTF-8" pageEncoding="UTF-8" session="false" %>
<%@ taglib prefix="c" uri="http://java.sun.com/jsp/jstl/core" %>
<!DOCTYPE html>
<html>
<head><meta charset="UTF-8"><title>适配器</title></head>
<body>
<h3>${empty form.adapterId ? '新增' : '修改'}适配器</h3>
<form method="post" action="<c:url value="/component/datasource/settings/adapter/save"/>" onsubmit="return save(this)">
    <input type="hidden" name="adapterId" value="${form.adapterId}">
    <p>名称 <input name="adapterName" value="${form.adapterName}" required></p>
    <p>对应类 <input name="adapterClass" value="${form.adapterClass}" size="70"></p>
    <p>描述 <textarea name="adapterDescription" rows="3" cols="60">${form.adapterDescription}</textarea></p>
    <p>顺序 <input type="number" name="adapterOrderBy" value="${form.adapterOrderBy}"></p>
    <p>状态 <select name="adapterStateId">
        <option value="1" ${form.adapterStateId == '0' ? '' : 'selected'}>启用</option>
        <option value="0" ${form.adapterStateId == '0' ? 'selected' : ''}>停用</option>
    </select></p>
    <p><button type="submit">保存</button></p>
</form>
<c:url var="listUrl" value="/component/datasource/settings/adapter/list"/>
<p><a href="${listUrl}">返回</a></p>
<script>
function save(form) {
    fetch(form.action, {method: 'POST', body: new URLSearchParams(new FormData(form))})
        .then(function (response) { return response.text(); })
        .then(function (answer) {
            if (answer === 'success') {
                location.href = '${listUrl}';
            } else {
                alert(answer);
            }
        });
    return false;
}
</script>
</body>
</html>
