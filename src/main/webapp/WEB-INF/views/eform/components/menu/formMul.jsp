<%@ page contentType="text/html;charset=UTF-8" pageEncoding="UTF-8" session="false" %>
<%@ taglib prefix="c" uri="http://java.sun.com/jsp/jstl/core" %>
<!DOCTYPE html>
<html>
<head><meta charset="UTF-8"><title>表单</title></head>
<body>
<h1>表单</h1>
<form method="post" action="<c:url value="/menu/formMul"/>">
<c:forEach items="${form}" var="e">
    <p><label><c:out value="${e.key}"/> <input name="<c:out value='${e.key}'/>" value="<c:out value='${e.value}'/>"></label></p>
</c:forEach>
    <button>提交</button>
</form>
</body>
</html>
