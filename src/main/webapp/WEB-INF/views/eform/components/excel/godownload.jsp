<%@ page contentType="text/html;charset=UTF-8" pageEncoding="UTF-8" %>
<%@ taglib prefix="c" uri="http://java.sun.com/jsp/jstl/core" %>
<!DOCTYPE html>
<html>
<head><meta charset="UTF-8"><title>下载Excel模板</title></head>
<body>
<h1>下载Excel模板</h1>
<form id="downloadForm" action="${pageContext.request.contextPath}/eform/exceltemplate/download">
    模板ID（多个用逗号分隔）：<input type="text" name="desigerid" value="<c:out value='${param.desigerid}'/>">
    <button type="submit">下载</button>
</form>
<p id="message"></p>
<script>
document.getElementById('downloadForm').onsubmit = function (event) {
    event.preventDefault();
    var form = this;
    fetch('${pageContext.request.contextPath}/eform/exceltemplate/checkdownload?desigerid='
            + encodeURIComponent(form.desigerid.value))
        .then(function (response) { return response.json(); })
        .then(function (result) {
            if (result.returnMessage === 'OK') {
                document.getElementById('message').textContent = '';
                form.submit();
            } else {
                document.getElementById('message').textContent = result.returnMessage;
            }
        });
};
</script>
</body>
</html>
