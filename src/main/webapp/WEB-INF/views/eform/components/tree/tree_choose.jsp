<%@ page contentType="text/html;charset=UTF-8" pageEncoding="UTF-8" session="false" %>
<%@ taglib prefix="c" uri="http://java.sun.com/jsp/jstl/core" %>
<%-- 单选（单选按钮，交出一个节点）；tree_mutichoose.jsp 设 multiple 后包含本页：勾选框，交出所勾选节点的列表 --%>
<!DOCTYPE html>
<html>
<head><meta charset="UTF-8"><title>${multiple ? '多选' : '选择'}</title></head>
<body>
<input type="hidden" id="params" value="<c:out value='${paramMap}'/>">
<input type="hidden" id="callback" value="<c:out value='${callback}'/>">
<ul id="tree"></ul>
<p id="empty" hidden>没有数据</p>
<button type="button" onclick="choose()">确定</button>
<button type="button" onclick="window.close()">取消</button>
<script>
var multiple = ${multiple == true}, nodes = {};
fetch('<c:url value="/eform/tree/nodes"/>', {method: 'POST', body: new URLSearchParams(JSON.parse(document.getElementById('params').value))})
    .then(function (response) { return response.text(); })
    .then(function (text) {
        var list = text ? JSON.parse(text) : [], children = {};
        list.forEach(function (node) { nodes[node.TREE_ID] = node; });
        list.forEach(function (node) {
            var pid = node.TREE_PID in nodes ? node.TREE_PID : '';
            (children[pid] = children[pid] || []).push(node);
        });
        (function add(ul, pid) {
            (children[pid] || []).forEach(function (node) {
                var li = document.createElement('li'), label = document.createElement('label'), input = document.createElement('input');
                input.type = multiple ? 'checkbox' : 'radio';
                input.name = 'node';
                input.value = node.TREE_ID;
                label.append(input, ' ' + node.TREE_NAME);
                var sub = document.createElement('ul');
                li.append(label, sub);
                ul.append(li);
                add(sub, node.TREE_ID);
            });
        })(document.getElementById('tree'), '');
        document.getElementById('empty').hidden = list.length > 0;
    });

function choose() {
    var chosen = [];
    document.querySelectorAll('input[name=node]:checked').forEach(function (box) { chosen.push(nodes[box.value]); });
    if (chosen.length === 0) {
        alert(multiple ? '请至少选择一项' : '请选择一项');
        return;
    }
    (window.opener || window.parent)[document.getElementById('callback').value](multiple ? chosen : chosen[0]);
    window.close();
}
</script>
</body>
</html>
