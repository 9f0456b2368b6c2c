<%@ page contentType="text/html;charset=UTF-8" pageEncoding="UTF-8" trimDirectiveWhitespaces="true"%>
<%@ taglib prefix="c" uri="http://java.sun.com/jsp/jstl/core"%>
<%@ taglib prefix="fn" uri="http://java.sun.com/jsp/jstl/functions"%>
<c:set var="shows" value=",${nodeMap.showKey}"/>
<c:set var="edits" value=",${nodeMap.editKey}"/>
<c:set var="opens" value=",${nodeMap.openKey}"/>
<ul>
<c:forEach items="${cards}" var="card">
	<c:set var="k" value=",${card.key},"/>
	<li>
		<b><c:out value="${card.name}"/></b> [<c:out value="${card.key}"/>]
		<c:if test="${card.cardType == 'group'}"> (group) </c:if>
		<c:if test="${not empty card.url}"> <a href="<c:out value='${card.url}'/>"><c:out value="${card.url}"/></a></c:if>
		image: <c:out value="${card.bgImage}"/>
		<c:if test="${fn:contains(shows, k)}"> [shown]</c:if>
		<c:if test="${fn:contains(edits, k)}"> [editable]</c:if>
		<c:if test="${fn:contains(opens, k)}"> [opened]</c:if>
		<c:if test="${not empty card.childElements}">
			<c:set var="cards" value="${card.childElements}" scope="request"/>
			<jsp:include page="/WEB-INF/views/eform/components/menu/default/cards.jsp"/>
		</c:if>
	</li>
</c:forEach>
</ul>
