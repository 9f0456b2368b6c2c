<%@ page contentType="text/html;charset=UTF-8" pageEncoding="UTF-8" %>
<!DOCTYPE html>
<html>
<head><meta charset="UTF-8"><title>Excel模板</title></head>
<body>
<h1>Excel模板</h1>
<p>模板的每个sheet在表 JDP_EFORM_EXCELSHEETS 中配置一行：DESIGERID（模板ID）、EXCELNAME（conf/eform/excel/下的模板文件）、
SHEETNAME、STARTROW（数据起始行，从0计）、TABLENAME（读写的表）、COLUMNNAMES（按sheet列顺序、逗号分隔的字段名）、
CALLBACKCLASS（可选，导入回调 ExcelImportCallbackInterface 的实现类）。</p>
<form action="${pageContext.request.contextPath}/eform/exceltemplate/godownload">
    模板ID（多个用逗号分隔）：<input type="text" name="desigerid">
    <button type="submit">下载</button>
    <button type="submit" formaction="${pageContext.request.contextPath}/eform/exceltemplate/goupload">导入</button>
</form>
</body>
</html>
