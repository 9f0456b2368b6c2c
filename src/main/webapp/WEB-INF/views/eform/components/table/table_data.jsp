<%@ page contentType="text/html;charset=UTF-8" pageEncoding="UTF-8" session="false" %>
<%@ taglib prefix="c" uri="http://java.sun.com/jsp/jstl/core" %>
<!DOCTYPE html>
<html>
<head><meta charset="UTF-8"><title>数据</title></head>
<body>
<c:set var="columns" value="${pageInfo.list[0]}"/>
<table border="1" cellspacing="0" cellpadding="4">
    <tr><th></th><c:forEach items="${columns}" var="column"><th><c:out value="${column.key}"/></th></c:forEach></tr>
    <c:forEach items="${pageInfo.list}" var="row">
        <tr>
            <td><button type="button" onclick="choose(this)">选择</button></td>
            <c:forEach items="${columns}" var="column"><td data-key="<c:out value='${column.key}'/>"><c:out value="${row[column.key]}"/></td></c:forEach>
        </tr>
    </c:forEach>
</table>
<c:set var="pagerUrl" value="/eform/components/table/table_data"/>
<%@ include file="/WEB-INF/views/common/pager.jspf" %>
<script>
function choose(button) {
    var row = {};
    button.closest('tr').querySelectorAll('td[data-key]').forEach(function (td) { row[td.dataset.key] = td.textContent; });
    parent.pick(row);
}
</script>
</body>
</html>
