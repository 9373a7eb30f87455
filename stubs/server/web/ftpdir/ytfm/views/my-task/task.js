/* Shared script of the task pages (back-end stand-in). Talks to the app through the "control"
   bridge of MyTaskWebActivity. */
function $(id) { return document.getElementById(id); }

/* Sets the title and, when signed in, runs start(); else offers the login page. */
function initPage(title, start) {
  if (!window.control) { $('state').innerHTML = '请在App内打开此页面'; return; }
  control.setWebTitle(title);
  control.showBackBtn();
  if (!control.isLogin()) {
    control.hideRightView();
    $('state').innerHTML = '您还没有登录 <button onclick="control.loopLoginPage()">去登录</button>';
    return;
  }
  start();
}
