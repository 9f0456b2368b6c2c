<%@ page contentType="text/html;charset=UTF-8" pageEncoding="UTF-8"%>
<!DOCTYPE html>
<html>
<head><meta charset="UTF-8"><title>Menu</title></head>
<body>
<h1>Menu</h1>
<p><a href="${pageContext.request.contextPath}/menu/main">Open the menu</a></p>
</body>
</html>
