<%@ page contentType="text/html;charset=UTF-8" pageEncoding="UTF-8" session="false" trimDirectiveWhitespaces="true" %>
<%@ taglib prefix="c" uri="http://java.sun.com/jsp/jstl/core" %>
<%-- 多选窗口：与单选共用 tree_choose.jsp --%>
<c:set var="multiple" value="${true}" scope="request"/>
<jsp:include page="tree_choose.jsp"/>
