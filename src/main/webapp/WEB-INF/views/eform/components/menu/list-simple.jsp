<%@ page contentType="text/html;charset=UTF-8" pageEncoding="UTF-8"%>
<%@ taglib prefix="c" uri="http://java.sun.com/jsp/jstl/core"%>
<!DOCTYPE html>
<html>
<head><meta charset="UTF-8"><title>List</title></head>
<body>
<h1>List</h1>
<table border="1">
	<tr><th>parameter</th><th>value</th></tr>
<c:forEach items="${form}" var="e">
	<tr><td><c:out value="${e.key}"/></td><td><c:out value="${requestScope[e.key]}"/></td></tr>
</c:forEach>
</table>
</body>
</html>
