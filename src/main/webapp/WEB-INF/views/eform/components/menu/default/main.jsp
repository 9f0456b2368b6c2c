<%@ page contentType="text/html;charset=UTF-8" pageEncoding="UTF-8" trimDirectiveWhitespaces="true"%>
<%@ taglib prefix="c" uri="http://java.sun.com/jsp/jstl/core"%>
<!DOCTYPE html>
<html>
<head><meta charset="UTF-8"><title><c:out value="${topBar.title}"/></title></head>
<body>
<h1><c:out value="${topBar.title}"/></h1>
<p><c:out value="${topBar.info}"/></p>
<c:set var="cards" value="${menuXml.caseList}" scope="request"/>
<jsp:include page="/WEB-INF/views/eform/components/menu/default/cards.jsp"/>

<h2>Edit card</h2>
<form id="edit" onsubmit="return false">
	card key <input name="curCard"> name <input name="cardName"> image <input name="cardImage">
	<button onclick="edit('card/add/sameLevel')">Add after</button>
	<button onclick="edit('card/add/nextLevel')">Add child</button>
	<button onclick="edit('card/update')">Update</button>
	<button onclick="edit('card/delete')">Delete</button>
</form>

<h2>Tab look-up</h2>
<form id="tab" onsubmit="lookUp(); return false">
	top card <input name="topCard"> tab <input name="tab"> <button>Look up</button>
</form>
<pre id="tabInfo"></pre>

<script>
var base = '${pageContext.request.contextPath}/menu/';
var xml = '<c:out value="${empty paramMap.xmlname ? 'demo' : paramMap.xmlname}"/>';
var node = '<c:out value="${paramMap.node}"/>';
function edit(path) {
	var f = document.getElementById('edit');
	var body = new URLSearchParams({xmlName: xml, curCard: f.curCard.value,
		addCardName: f.cardName.value, addCardImage: f.cardImage.value,
		updateCardName: f.cardName.value, updateCardImage: f.cardImage.value});
	fetch(base + path, {method: 'POST', body: body}).then(function () { location.reload(); });
}
function lookUp() {
	var f = document.getElementById('tab');
	var query = new URLSearchParams({xmlname: xml, node: node, topCard: f.topCard.value, tab: f.tab.value});
	fetch(base + 'tabInfo?' + query).then(function (r) { return r.text(); }).then(function (t) {
		document.getElementById('tabInfo').textContent = t;
	});
}
</script>
</body>
</html>
