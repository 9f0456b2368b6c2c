<%@ page contentType="text/html;charset=UTF-8" pageEncoding="UTF-8" session="false" %>
<%@ taglib prefix="c" uri="http://java.sun.com/jsp/jstl/core" %>
<!DOCTYPE html>
<html>
<head><meta charset="UTF-8"><title>字典分类</title></head>
<body>
<c:set var="row" value="${table['JDP_EFORM_DICTIONARYTREE'].column}"/>
<c:set var="treeId" value="${row.TREE_ID}"/>
<c:if test="${empty treeId}"><c:set var="treeId"><%= ths.jdp.util.PKUtil.uuid() %></c:set></c:if>
<c:set var="parentId" value="${empty row.TREE_PID ? treePid : row.TREE_PID}"/>
<h3>${empty row.TREE_ID ? '新增' : '修改'}字典分类</h3>
<p>上级分类：${dicTree.TREE_NAME}</p>
<form id="treeForm" method="post" action="<c:url value="/eform/dictree/save"/>" onsubmit="return save(this)">
    <input type="hidden" name="table[JDP_EFORM_DICTIONARYTREE].key[TREE_ID]" value="${treeId}">
    <input type="hidden" name="table[JDP_EFORM_DICTIONARYTREE].column[TREE_PID]" value="${parentId}">
    <p>名称 <input name="table[JDP_EFORM_DICTIONARYTREE].column[TREE_NAME]" value="${row.TREE_NAME}"></p>
    <p>编码 <input name="table[JDP_EFORM_DICTIONARYTREE].column[TREE_CODE]" value="${row.TREE_CODE}"></p>
    <p>排序 <input type="number" name="table[JDP_EFORM_DICTIONARYTREE].column[TREE_SORT]" value="${empty row.TREE_SORT ? 0 : row.TREE_SORT}"></p>
    <p>应用 <input name="table[JDP_EFORM_DICTIONARYTREE].column[JDP_APP_CODE]" value="${empty row.JDP_APP_CODE ? 'JDP.EFORM' : row.JDP_APP_CODE}"></p>
    <p><button type="submit">保存</button></p>
</form>
<c:url var="listUrl" value="/eform/dictree/list"><c:param name="treeid" value="${parentId}"/></c:url>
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
