<%@ page contentType="text/html;charset=UTF-8" pageEncoding="UTF-8"%>
<%@ taglib prefix="c" uri="http://java.sun.com/jsp/jstl/core"%>
<!DOCTYPE html>
<html>
<head><meta charset="UTF-8"><title>Form</title></head>
<body>
<h1>Form</h1>
<form method="post" action="${pageContext.request.contextPath}/menu/formMul">
<c:forEach items="${form}" var="e">
	<p><label><c:out value="${e.key}"/> <input name="<c:out value='${e.key}'/>" value="<c:out value='${e.value}'/>"></label></p>
</c:forEach>
	<button>Submit</button>
</form>
<h2>Query parameters</h2>
<table border="1">
<c:forEach items="${form}" var="e">
	<tr><td><c:out value="${e.key}"/></td><td><c:out value="${requestScope[e.key]}"/></td></tr>
</c:forEach>
</table>
</body>
</html>
