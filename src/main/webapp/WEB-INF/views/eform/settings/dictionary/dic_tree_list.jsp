<%@ page contentType="text/html;charset=UTF-8" pageEncoding="UTF-8" session="false" %>
<%@ taglib prefix="c" uri="http://java.sun.com/jsp/jstl/core" %>
<%@ taglib prefix="eform" uri="/WEB-INF/eform.tld" %>
<!DOCTYPE html>
<html>
<head><meta charset="UTF-8"><title>字典分类</title></head>
<body>
<h3>字典分类：<eform:dictionaryTree type="1" value="${form.treeid}"/> (${form.treeid})</h3>
<p>
    <c:url var="addUrl" value="/eform/dictree/edit"><c:param name="dic_tree_pid" value="${form.treeid}"/></c:url>
    <a href="${addUrl}">新增下级分类</a>
    <button type="button" onclick="removeChecked()">删除所选</button>
</p>
<table border="1" cellspacing="0" cellpadding="4">
    <tr><th></th><th>名称</th><th>编码</th><th>排序</th><th>创建人</th><th>创建时间</th><th></th></tr>
    <c:forEach items="${pageInfo.list}" var="row">
        <tr>
            <td><input type="checkbox" name="id" value="${row.TREE_ID}"></td>
            <td>
                <c:url var="childUrl" value="/eform/dictree/list"><c:param name="treeid" value="${row.TREE_ID}"/></c:url>
                <a href="${childUrl}">${row.TREE_NAME}</a>
            </td>
            <td>${row.TREE_CODE}</td>
            <td>${row.TREE_SORT}</td>
            <td><eform:user value="${row.CREATE_USER}"/></td>
            <td>${row.CREATE_DATE}</td>
            <td>
                <c:url var="editUrl" value="/eform/dictree/edit">
                    <c:param name="dic_tree_pid" value="${form.treeid}"/>
                    <c:param name="table[JDP_EFORM_DICTIONARYTREE].key[TREE_ID]" value="${row.TREE_ID}"/>
                </c:url>
                <a href="${editUrl}">修改</a>
            </td>
        </tr>
    </c:forEach>
</table>
<c:set var="pagerUrl" value="/eform/dictree/list"/>
<%@ include file="/WEB-INF/views/common/pager.jspf" %>
<script>
function removeChecked() {
    var ids = [];
    document.querySelectorAll('input[name=id]:checked').forEach(function (box) { ids.push(box.value); });
    if (ids.length === 0 || !confirm('删除所选分类？')) {
        return;
    }
    fetch('<c:url value="/eform/dictree/delete"/>', {method: 'POST', body: new URLSearchParams({id: ids.join(',')})})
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
