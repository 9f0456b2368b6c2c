<%@ page contentType="text/html;charset=UTF-8" pageEncoding="UTF-8" session="false" %>
<%@ taglib prefix="c" uri="http://java.sun.com/jsp/jstl/core" %>
<!DOCTYPE html>
<html>
<head><meta charset="UTF-8"><title>选择</title></head>
<body>
<input type="hidden" id="callback" value="<c:out value='${paramMap.callback}'/>">
<c:url var="dataUrl" value="/eform/components/table/table_data">
    <c:forEach items="${paramMap}" var="p"><c:param name="${p.key}" value="${p.value}"/></c:forEach>
</c:url>
<iframe id="data" src="<c:out value='${dataUrl}'/>" width="100%" height="500"></iframe>
<p><button type="button" onclick="window.close()">关闭</button></p>
<script>
// table_data calls this with the row picked
function pick(row) {
    (window.opener || window.parent)[document.getElementById('callback').value](row);
    window.close();
}
</script>
</body>
</html>
