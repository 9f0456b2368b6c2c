<%@ page contentType="text/html;charset=UTF-8" pageEncoding="UTF-8" session="false" trimDirectiveWhitespaces="true" %>
<%@ taglib prefix="c" uri="http://java.sun.com/jsp/jstl/core" %>
<!DOCTYPE html>
<html>
<head><meta charset="UTF-8"><title><c:out value="${topBar.title}"/></title></head>
<body>
<h1><c:out value="${topBar.title}"/></h1>
<p><c:out value="${topBar.info}"/></p>
<c:set var="cards" value="${menuXml.caseList}" scope="request"/>
<jsp:include page="/WEB-INF/views/eform/components/menu/default/cards.jsp"/>

<h2>编辑卡片</h2>
<form id="edit" onsubmit="return false">
    卡片编码 <input name="curCard"> 名称 <input name="cardName"> 图片 <input name="cardImage">
    <button onclick="edit('<c:url value="/menu/card/add/sameLevel"/>')">新增同级</button>
    <button onclick="edit('<c:url value="/menu/card/add/nextLevel"/>')">新增下级</button>
    <button onclick="edit('<c:url value="/menu/card/update"/>')">修改</button>
    <button onclick="edit('<c:url value="/menu/card/delete"/>')">删除</button>
</form>

<h2>查找页签</h2>
<form id="tab" onsubmit="lookUp(); return false">
    顶层卡片 <input name="topCard"> 页签 <input name="tab"> <button>查找</button>
</form>
<pre id="tabInfo"></pre>

<script>
var xml = '<c:out value="${empty paramMap.xmlname ? 'demo' : paramMap.xmlname}"/>';
var node = '<c:out value="${paramMap.node}"/>';
function edit(url) {
    var f = document.getElementById('edit');
    var body = new URLSearchParams({xmlName: xml, curCard: f.curCard.value,
        addCardName: f.cardName.value, addCardImage: f.cardImage.value,
        updateCardName: f.cardName.value, updateCardImage: f.cardImage.value});
    fetch(url, {method: 'POST', body: body}).then(function () { location.reload(); });
}
function lookUp() {
    var f = document.getElementById('tab');
    var query = new URLSearchParams({xmlname: xml, node: node, topCard: f.topCard.value, tab: f.tab.value});
    fetch('<c:url value="/menu/tabInfo"/>?' + query).then(function (r) { return r.text(); }).then(function (t) {
        document.getElementById('tabInfo').textContent = t;
    });
}
</script>
</body>
</html>
