<%@ page contentType="text/html;charset=UTF-8" pageEncoding="UTF-8" session="false" %>
<!DOCTYPE html>
<html>
<head><meta charset="UTF-8"><title>成功</title></head>
<body>
<p>操作成功</p>
</body>
</html>
