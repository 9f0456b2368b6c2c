<%@ page contentType="text/html;charset=UTF-8" pageEncoding="UTF-8" session="false" %>
<%@ taglib prefix="c" uri="http://java.sun.com/jsp/jstl/core" %>
<%@ taglib prefix="fmt" uri="http://java.sun.com/jsp/jstl/fmt" %>
<!DOCTYPE html>
<html>
<head><meta charset="UTF-8"><title>数据源</title></head>
<body>
<h3>数据源：${form.datasourceName}</h3>
<p>编码：${form.datasourceCode}</p>
<p>适配器：${form.adapterId}</p>
<p>创建人：${form.createUserName} (${form.createUser})，<fmt:formatDate value="${form.createDate}" pattern="yyyy-MM-dd HH:mm:ss"/></p>
<table border="1" cellspacing="0" cellpadding="4">
    <tr><th>参数</th><th>编码</th><th>值</th></tr>
    <c:forEach items="${form.datasourceParams}" var="p">
        <tr><td>${p.adapterParam.paramName}</td><td>${p.adapterParam.paramCode}</td><td>${p.paramValue}</td></tr>
    </c:forEach>
</table>
<c:url var="editUrl" value="/component/datasource/edit"><c:param name="id" value="${form.datasourceId}"/></c:url>
<p><a href="${editUrl}">修改</a> <a href="<c:url value="/component/datasource/list"/>">返回</a></p>
</body>
</html>
