<%@ page contentType="text/html;charset=UTF-8" pageEncoding="UTF-8" session="false" %>
<%@ taglib prefix="c" uri="http://java.sun.com/jsp/jstl/core" %>
<!DOCTYPE html>
<html>
<head><meta charset="UTF-8"><title>数据源</title></head>
<body>
<h3>${empty form.datasourceId ? '新增' : '修改'}数据源</h3>
<form method="post" action="<c:url value="/component/datasource/save"/>" onsubmit="return save(this)">
    <input type="hidden" name="datasourceId" value="${form.datasourceId}">
    <p>编码 <input name="datasourceCode" value="${form.datasourceCode}" required ${empty form.datasourceId ? '' : 'readonly'}></p>
    <p>名称 <input name="datasourceName" value="${form.datasourceName}" required></p>
    <p>适配器 <select name="adapterId" required onchange="loadParams()">
        <option value="">请选择</option>
        <c:if test="${not empty form.adapterId}"><option value="${form.adapterId}" selected>${form.adapterId}</option></c:if>
    </select></p>
    <div id="params"></div>
    <p><button type="button" onclick="testConnection()">测试连接</button> <button type="submit">保存</button></p>
    <p id="message"></p>
</form>
<c:url var="listUrl" value="/component/datasource/list"/>
<c:if test="${empty isDialog}"><p><a href="${listUrl}">返回</a></p></c:if>
<script>
var form = document.forms[0];
function post(url, data) {
    return fetch(url, {method: 'POST', body: new URLSearchParams(data)});
}
// the enabled adapters, as tree nodes
fetch('<c:url value="/eform/tree/nodes?mapperid=adapterTree&sqlpackage=ths.jdp.component.datasource.mapper.DatasourceMapper"/>')
    .then(function (response) { return response.json(); })
    .then(function (adapters) {
        adapters.forEach(function (adapter) {
            if (adapter.TREE_ID === form.adapterId.value) {
                form.adapterId.selectedOptions[0].text = adapter.TREE_NAME;
            } else {
                form.adapterId.add(new Option(adapter.TREE_NAME, adapter.TREE_ID));
            }
        });
        loadParams();
    });
function loadParams() {
    var box = document.getElementById('params');
    if (!form.adapterId.value) {
        box.innerHTML = '';
        return;
    }
    fetch('<c:url value="/component/datasource/param"/>?' + new URLSearchParams({adapterId: form.adapterId.value, datasourceId: form.datasourceId.value}))
        .then(function (response) { return response.text(); })
        .then(function (html) { box.innerHTML = html; });
}
function testConnection() {
    var data = new URLSearchParams({adapterId: form.adapterId.value});
    form.querySelectorAll('[data-code]').forEach(function (field) { data.append(field.dataset.code, field.value); });
    post('<c:url value="/component/datasource/testConnection"/>', data)
        .then(function (response) { return response.json(); })
        .then(function (answer) { document.getElementById('message').textContent = answer.msg.replace(/<br\/>/g, ' '); });
}
function save(form) {
    if (!form.reportValidity()) {
        return false;
    }
    var code = form.datasourceCode.value;
    var check = code === form.datasourceCode.defaultValue ? Promise.resolve('success')
        : post('<c:url value="/component/datasource/checkCode"/>', {datasourceCode: code}).then(function (response) { return response.text(); });
    check.then(function (answer) {
        if (answer !== 'success') {
            alert('编码 ' + code + ' 已被使用');
            return;
        }
        post(form.action, new FormData(form)).then(function (response) { return response.text(); }).then(function (answer) {
            if (answer !== 'success') {
                alert(answer);
            } else if (${not empty isDialog}) {
                document.getElementById('message').textContent = '已保存';
            } else {
                location.href = '${listUrl}';
            }
        });
    });
    return false;
}
</script>
</body>
</html>
