<%@ page contentType="text/html;charset=UTF-8" pageEncoding="UTF-8" session="false" %>
<%@ taglib prefix="c" uri="http://java.sun.com/jsp/jstl/core" %>
<!DOCTYPE html>
<html>
<head><meta charset="UTF-8"><title>树表</title></head>
<body>
<form id="params">
    <c:forEach items="${paramMap}" var="p"><input type="hidden" name="<c:out value='${p.key}'/>" value="<c:out value='${p.value}'/>"></c:forEach>
</form>
<table border="1" cellspacing="0" cellpadding="4">
    <thead><tr><th>名称</th><th>编码</th><c:if test="${not empty paramMap.callback}"><th></th></c:if></tr></thead>
    <tbody id="rows"></tbody>
</table>
<script>
var params = new FormData(document.getElementById('params')), callback = params.get('callback');
fetch('<c:url value="/eform/tree/nodes"/>', {method: 'POST', body: new URLSearchParams(params)})
    .then(function (response) { return response.text(); })
    .then(function (text) {
        var list = text ? JSON.parse(text) : [], ids = {}, children = {};
        list.forEach(function (node) { ids[node.TREE_ID] = true; });
        list.forEach(function (node) {
            var pid = node.TREE_PID in ids ? node.TREE_PID : '';
            (children[pid] = children[pid] || []).push(node);
        });
        (function add(pid, depth) {
            (children[pid] || []).forEach(function (node) {
                var tr = document.createElement('tr'), name = document.createElement('td'), code = document.createElement('td');
                name.textContent = '\u3000'.repeat(depth) + node.TREE_NAME;
                code.textContent = node.TREE_ID;
                tr.append(name, code);
                if (callback) {
                    var cell = document.createElement('td'), button = document.createElement('button');
                    button.type = 'button';
                    button.textContent = '选择';
                    button.onclick = function () {
                        (window.opener || window.parent)[callback](node);
                        window.close();
                    };
                    cell.append(button);
                    tr.append(cell);
                }
                document.getElementById('rows').append(tr);
                add(node.TREE_ID, depth + 1);
            });
        })('', 0);
    });
</script>
</body>
</html>
