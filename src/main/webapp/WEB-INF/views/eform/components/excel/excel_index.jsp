<%@ page contentType="text/html;charset=UTF-8" pageEncoding="UTF-8" %>
<!DOCTYPE html>
<html>
<head><meta charset="UTF-8"><title>Excel模板</title></head>
<body>
<h1>Excel模板</h1>
<form action="${pageContext.request.contextPath}/eform/exceltemplate/godownload">
    模板ID（多个用逗号分隔）：<input type="text" name="desigerid">
    <button type="submit">下载</button>
    <button type="submit" formaction="${pageContext.request.contextPath}/eform/exceltemplate/goupload">导入</button>
</form>
</body>
</html>
