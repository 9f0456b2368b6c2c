<%@ page contentType="text/html;charset=UTF-8" pageEncoding="UTF-8" session="false" %>
<%@ taglib prefix="c" uri="http://java.sun.com/jsp/jstl/core" %>
<!DOCTYPE html>
<html>
<head><meta charset="UTF-8"><title>列表</title></head>
<body>
<h1>列表</h1>
<table border="1">
    <tr><th>参数</th><th>值</th></tr>
<c:forEach items="${form}" var="e">
    <tr><td><c:out value="${e.key}"/></td><td><c:out value="${requestScope[e.key]}"/></td></tr>
</c:forEach>
</table>
</body>
</html>
