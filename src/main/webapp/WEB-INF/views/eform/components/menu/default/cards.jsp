<%@ page contentType="text/html;charset=UTF-8" pageEncoding="UTF-8" session="false" trimDirectiveWhitespaces="true" %>
<%@ taglib prefix="c" uri="http://java.sun.com/jsp/jstl/core" %>
<%@ taglib prefix="fn" uri="http://java.sun.com/jsp/jstl/functions" %>
<c:set var="shows" value=",${nodeMap.showKey}"/>
<c:set var="edits" value=",${nodeMap.editKey}"/>
<c:set var="opens" value=",${nodeMap.openKey}"/>
<ul>
<c:forEach items="${cards}" var="card">
    <c:set var="k" value=",${card.key},"/>
    <li>
        <b><c:out value="${card.name}"/></b> [<c:out value="${card.key}"/>]
        <c:if test="${card.cardType == 'group'}"> （分组） </c:if>
        <c:if test="${not empty card.url}"> <a href="<c:out value='${card.url}'/>"><c:out value="${card.url}"/></a></c:if>
        图片：<c:out value="${card.bgImage}"/>
        <c:if test="${fn:contains(shows, k)}"> [显示]</c:if>
        <c:if test="${fn:contains(edits, k)}"> [可编辑]</c:if>
        <c:if test="${fn:contains(opens, k)}"> [打开]</c:if>
        <c:if test="${not empty card.childElements}">
            <c:set var="cards" value="${card.childElements}" scope="request"/>
            <jsp:include page="/WEB-INF/views/eform/components/menu/default/cards.jsp"/>
        </c:if>
    </li>
</c:forEach>
</ul>
