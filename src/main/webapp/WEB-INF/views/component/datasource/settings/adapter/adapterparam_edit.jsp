<%@ page contentType="text/html;charset=UTF-8" pageEncoding="UTF-8" session="false" %>
<%@ taglib prefix="c" uri="http://java.sun.com/jsp/jstl/core" %>
<%@ taglib prefix="eform" uri="/WEB-INF/eform.tld" %>
<!DOCTYPE html>
<html>
<head><meta charset="UTF-8"><title>适配器参数</title></head>
<body>
<c:set var="paramAdapterId" value="${empty form.adapterId ? adapterId : form.adapterId}"/>
<h3>${empty form.adapterParamId ? '新增' : '修改'}适配器参数</h3>
<form method="post" action="<c:url value="/component/datasource/settings/adapter/param/save"/>" onsubmit="return save(this)">
    <input type="hidden" name="adapterParamId" value="${form.adapterParamId}">
    <input type="hidden" name="adapterId" value="${paramAdapterId}">
    <p>编码 <input name="paramCode" value="${form.paramCode}" required></p>
    <p>名称 <input name="paramName" value="${form.paramName}"></p>
    <p>类型 <select name="paramDataType">
        <option value="STRING">文本</option>
        <option value="INT" ${form.paramDataType == 'INT' ? 'selected' : ''}>整数</option>
        <option value="NUMBER" ${form.paramDataType == 'NUMBER' ? 'selected' : ''}>数字</option>
        <option value="DATE" ${form.paramDataType == 'DATE' ? 'selected' : ''}>日期</option>
        <optgroup label="字典">
            <c:forEach items="${dictionarys}" var="dic">
                <option value="${dic.key}" ${form.paramDataType == dic.key ? 'selected' : ''}><eform:dictionaryTree type="2" value="${dic.key}"/> (${dic.key})</option>
            </c:forEach>
        </optgroup>
    </select></p>
    <p>必填 <select name="paramRequired">
        <option value="1" ${form.paramRequired == 1 ? 'selected' : ''}>是</option>
        <option value="0" ${form.paramRequired == 1 ? '' : 'selected'}>否</option>
    </select></p>
    <p>顺序 <input type="number" name="paramOrderBy" value="${form.paramOrderBy}"></p>
    <p>默认值 <input name="paramDefaultValue" value="${form.paramDefaultValue}"></p>
    <p>最大值 <input type="number" step="any" name="paramMaxValue" value="${form.paramMaxValue}">
       最小值 <input type="number" step="any" name="paramMinValue" value="${form.paramMinValue}"></p>
    <p>最大长度 <input type="number" name="paramMaxLength" value="${form.paramMaxLength}"></p>
    <p>日期格式 <input name="paramDatePattern" value="${form.paramDatePattern}" placeholder="yyyy-MM-dd"></p>
    <p>提示 <input name="paramPrompt" value="${form.paramPrompt}" size="60"></p>
    <p><button type="submit">保存</button></p>
</form>
<c:url var="listUrl" value="/component/datasource/settings/adapter/param/list"><c:param name="ADAPTER_ID" value="${paramAdapterId}"/></c:url>
<p><a href="${listUrl}">返回</a></p>
<script>
var savedCode = '${form.paramCode}';
function post(url, form) {
    return fetch(url, {method: 'POST', body: new URLSearchParams(form)}).then(function (response) { return response.text(); });
}
function save(form) {
    var code = form.paramCode.value;
    var check = code === savedCode ? Promise.resolve('success')
        : post('<c:url value="/component/datasource/settings/adapter/param/checkCode"/>', {paramCode: code, adapterId: form.adapterId.value});
    check.then(function (answer) {
        if (answer !== 'success') {
            alert('编码 ' + code + ' 已被本适配器使用');
            return;
        }
        post(form.action, new FormData(form)).then(function (answer) {
            if (answer === 'success') {
                location.href = '${listUrl}';
            } else {
                alert(answer);
            }
        });
    });
    return false;
}
</script>
</body>
</html>
