<%@ page contentType="text/html;charset=UTF-8" pageEncoding="UTF-8" %>
<%@ taglib prefix="c" uri="http://java.sun.com/jsp/jstl/core" %>
<!DOCTYPE html>
<html>
<head><meta charset="UTF-8"><title>导入Excel</title></head>
<body>
<h1>导入Excel</h1>
<form id="uploadForm">
    <input type="hidden" id="variables" value="<c:out value='${variables}'/>">
    模板ID（多个用逗号分隔）：<input type="text" name="desigerid" value="<c:out value='${param.desigerid}'/>"><br>
    Excel文件（.xls或.xlsx）：<input type="file" name="excelfile"><br>
    <button type="submit">导入</button>
</form>
<p id="message"></p>
<p><a id="errorLink" style="display:none">下载错误文件</a></p>
<script>
document.getElementById('uploadForm').onsubmit = function (event) {
    event.preventDefault();
    var data = new FormData();
    var variables = JSON.parse(document.getElementById('variables').value);
    for (var key in variables) {
        data.append(key, variables[key]);
    }
    data.set('desigerid', this.desigerid.value);
    if (this.excelfile.files.length > 0) {
        data.append('excelfile', this.excelfile.files[0]);
    }
    var message = document.getElementById('message');
    var errorLink = document.getElementById('errorLink');
    errorLink.style.display = 'none';
    fetch('${pageContext.request.contextPath}/eform/exceltemplate/upload', {method: 'POST', body: data})
        .then(function (response) { return response.json(); })
        .then(function (result) {
            message.textContent = result.checked ? '导入成功' : result.errorMessage;
            if (result.errorTempFileName) {
                errorLink.href = '${pageContext.request.contextPath}/eform/exceltemplate/downloaderror?errorTempFileName='
                        + encodeURIComponent(result.errorTempFileName);
                errorLink.style.display = '';
            }
        })
        .catch(function () { message.textContent = '导入失败'; });
};
</script>
</body>
</html>
