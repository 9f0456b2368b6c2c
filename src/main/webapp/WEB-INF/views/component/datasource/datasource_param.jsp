<%@ page contentType="text/html;charset=UTF-8" pageEncoding="UTF-8" session="false" %>
<%@ taglib prefix="c" uri="http://java.sun.com/jsp/jstl/core" %>
<%@ taglib prefix="fn" uri="http://java.sun.com/jsp/jstl/functions" %>
<%-- the adapter's parameters with the datasource's values: a part of the datasource form, loaded by datasource_edit --%>
<table border="1" cellspacing="0" cellpadding="4">
    <tr><th>参数</th><th>值</th><th>校验</th><th>提示</th></tr>
    <c:forEach items="${params}" var="p" varStatus="s">
        <c:set var="a" value="${p.adapterParam}"/>
        <c:set var="rules" value="${a.validateEngine}"/>
        <c:set var="name" value="datasourceParams[${s.index}]"/>
        <c:set var="value" value="${empty p.datasourceParamId ? a.paramDefaultValue : p.paramValue}"/>
        <tr>
            <td>
                ${a.paramName} (${a.paramCode})
                <input type="hidden" name="${name}.datasourceParamId" value="${p.datasourceParamId}">
                <input type="hidden" name="${name}.adapterParamId" value="${p.adapterParamId}">
                <input type="hidden" name="${name}.adapterParam.paramCode" value="${a.paramCode}">
            </td>
            <td>
                <c:choose>
                    <c:when test="${not empty dictionarys[a.paramDataType]}">
                        <select name="${name}.paramValue" data-code="${a.paramCode}" ${fn:contains(rules, 'required') ? 'required' : ''}>
                            <option value=""></option>
                            <c:forEach items="${dictionarys[a.paramDataType]}" var="item">
                                <option value="${item.dictionary_code}" ${item.dictionary_code == value ? 'selected' : ''}>${item.dictionary_name}</option>
                            </c:forEach>
                        </select>
                    </c:when>
                    <c:otherwise>
                        <input name="${name}.paramValue" value="${value}" data-code="${a.paramCode}" size="60"
                               ${fn:contains(rules, 'required') ? 'required' : ''}
                               <c:if test="${fn:contains(rules, 'custom[')}">type="number" step="${fn:contains(rules, 'custom[integer]') ? '1' : 'any'}"
                                   <c:if test="${a.paramMaxValue != null}">max="${a.paramMaxValue}"</c:if>
                                   <c:if test="${a.paramMinValue != null}">min="${a.paramMinValue}"</c:if></c:if>
                               <c:if test="${fn:contains(rules, 'maxSize[')}">maxlength="${a.paramMaxLength}"</c:if>
                               placeholder="${a.paramDataType == 'DATE' ? a.paramDatePattern : ''}">
                    </c:otherwise>
                </c:choose>
            </td>
            <td>${rules}</td>
            <td>${a.paramPrompt}</td>
        </tr>
    </c:forEach>
</table>
