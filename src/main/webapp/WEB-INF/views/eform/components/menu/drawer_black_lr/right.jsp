<%@ page contentType="text/html;charset=UTF-8" pageEncoding="UTF-8" session="false" %>
<%@ taglib prefix="c" uri="http://java.sun.com/jsp/jstl/core" %>
<!DOCTYPE html>
<html>
<head><meta charset="UTF-8"><title>菜单</title></head>
<body>
<h1>菜单</h1>
<p><a href="<c:url value="/menu/main"/>">打开菜单</a></p>
</body>
</html>
