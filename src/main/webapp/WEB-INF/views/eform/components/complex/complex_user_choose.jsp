<%@ page contentType="text/html;charset=UTF-8" pageEncoding="UTF-8" session="false" %>
<%@ taglib prefix="c" uri="http://java.sun.com/jsp/jstl/core" %>
<!DOCTYPE html>
<html>
<head><meta charset="UTF-8"><title>选择用户</title></head>
<body>
<input type="hidden" id="callback" value="<c:out value='${paramMap.callback}'/>">
<form id="query">
    <select name="type">
        <option value="1">部门</option><option value="2">角色</option><option value="3">岗位</option><option value="4">群组</option>
    </select>
    编码（多个用逗号分隔）：<input type="text" name="codes">
    <button type="submit">查询用户</button>
</form>
<table border="1" cellspacing="0" cellpadding="4">
    <thead><tr><th></th><th>登录名</th><th>姓名</th></tr></thead>
    <tbody id="users"></tbody>
</table>
<button type="button" onclick="choose()">确定</button>
<button type="button" onclick="window.close()">取消</button>
<script>
var users = {};
document.getElementById('query').onsubmit = function (event) {
    event.preventDefault();
    fetch('<c:url value="/eform/components/complex/select_user"/>', {method: 'POST', body: new URLSearchParams(new FormData(this))})
        .then(function (response) { return response.text(); })
        .then(function (text) {
            var tbody = document.getElementById('users');
            tbody.textContent = '';
            users = {};
            (text ? JSON.parse(text) : []).forEach(function (user) {
                users[user.LOGIN_NAME] = user;
                var tr = tbody.insertRow(), box = document.createElement('input');
                box.type = 'checkbox';
                box.name = 'user';
                box.value = user.LOGIN_NAME;
                tr.insertCell().append(box);
                tr.insertCell().textContent = user.LOGIN_NAME;
                tr.insertCell().textContent = user.USER_NAME;
            });
        });
};

function choose() {
    var chosen = [];
    document.querySelectorAll('input[name=user]:checked').forEach(function (box) { chosen.push(users[box.value]); });
    (window.opener || window.parent)[document.getElementById('callback').value](chosen);
    window.close();
}
</script>
</body>
</html>
