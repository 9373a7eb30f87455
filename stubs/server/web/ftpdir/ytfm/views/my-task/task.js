/* Shared script of the task pages (back-end stand-in). Talks to the app through the "control"
   bridge of MyTaskWebActivity and to the back end with relative URLs. */
var user = null;

function $(id) { return document.getElementById(id); }

function esc(s) {
  return String(s).replace(/&/g, '&amp;').replace(/</g, '&lt;').replace(/>/g, '&gt;');
}

function request(method, url, body, done) {
  var xhr = new XMLHttpRequest();
  xhr.open(method, url, true);
  if (body) { xhr.setRequestHeader('Content-Type', 'application/json;charset=UTF-8'); }
  xhr.onreadystatechange = function () {
    if (xhr.readyState !== 4) { return; }
    var reply = null;
    try { reply = JSON.parse(xhr.responseText); } catch (e) { reply = null; }
    done(reply);
  };
  xhr.send(body ? JSON.stringify(body) : null);
}

/* Sets the title and, when signed in, reads the user and runs start(); else offers the login page. */
function initPage(title, start) {
  if (!window.control) { $('state').innerHTML = '请在App内打开此页面'; return; }
  control.setWebTitle(title);
  control.showBackBtn();
  if (!control.isLogin()) {
    control.hideRightView();
    $('state').innerHTML = '您还没有登录 <button onclick="control.loopLoginPage()">去登录</button>';
    return;
  }
  user = JSON.parse(control.getUserInfo());
  start();
}

function renderList(reply, empty, line) {
  if (!reply || reply.code !== '0') {
    if (reply && reply.code === '300') { control.loopLoginPage(); }
    $('state').innerHTML = (reply && reply.msg) || '网络异常，请重试';
    return;
  }
  $('state').innerHTML = reply.data.length === 0 ? empty : '';
  var html = '';
  for (var i = 0; i < reply.data.length; i++) { html += '<li>' + line(reply.data[i]) + '</li>'; }
  $('list').innerHTML = html;
}
