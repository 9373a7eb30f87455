/*
 * Tests of the my tasks screen and the account screen it leads to. The @Before method places the
 * phone at fixed coordinates, signs in the bound user and follows the my task row, so each test
 * starts with MyTaskActivity held in tasks. The tests then check the counts from the server, the
 * web task page and the JavaScript bridge it exposes under the name "control", and how the page's
 * WebViewClient limits user data to the task host and switches to an offline page. They also cover
 * the account screen's payout screens and its address tab with its commit and edit states.
 */
package com.pribenix.ntfm.my;

import android.app.Activity;
import android.net.Uri;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.EditText;
import android.widget.TextView;

import com.pribenix.ntfm.R;
import com.pribenix.ntfm.TestBackend;
import com.pribenix.ntfm.main.activity.MainActivity;
import com.pribenix.ntfm.my.activity.AliPaySettingActivity;
import com.pribenix.ntfm.my.activity.BankPaySettingActivity;
import com.pribenix.ntfm.my.activity.MyAccountActivity;
import com.pribenix.ntfm.my.activity.MyTaskActivity;
import com.pribenix.ntfm.my.activity.MyTaskWebActivity;
import com.pribenix.ntfm.my.activity.WeiXinPaySettingActivity;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.util.Collections;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Jobs 24 and 25: my tasks (counts, task pages and their bridge) and the account screen it opens. */
@RunWith(RobolectricTestRunner.class)
public class MyTaskTest {
    @Rule
    public final TestBackend backend = new TestBackend();

    /**
     * Set by openMyTasks before each test; count() reads its rows.
     */
    private MyTaskActivity tasks;

    @Before
    public void openMyTasks() {
        // This position is what the bridge's getLocation must report in the first test: latitude
        // 22.5406, longitude 113.9531.
        TestBackend.phoneAt(22.5406, 113.9531);
        MainActivity main = TestBackend.signInToTab(TestBackend.BOUND_USER_PHONE, R.id.tab_my);
        tasks = TestBackend.follow(main, R.id.action_my_task, MyTaskActivity.class);
    }

    private String count(int row) {
        // Each count row is a compound view whose number sits in its child lcv_content, so only
        // the row id is passed and the text is read from inside it.
        return ((TextView) tasks.findViewById(row).findViewById(R.id.lcv_content)).getText().toString();
    }

    @Test
    public void countsFromTheServerAndTaskPagesWithTheirBridge() throws Exception {
        // The counts arrive from server requests, so every pending request is answered first. The
        // joined string "2|1|2" checks the wish, request and doing counts in one assertion.
        TestBackend.idleUntilRequestsAnswered();
        assertEquals("2|1|2", count(R.id.lcv_my_wish) + "|" + count(R.id.lcv_my_request) + "|" + count(R.id.lcv_doing_task));

        MyTaskWebActivity page = TestBackend.follow(tasks, R.id.lcv_my_request, MyTaskWebActivity.class);
        WebView web = (WebView) page.findViewById(R.id.webcontent);
        // Only the end of the loaded URL is compared, the path of the signed task page.
        assertTrue(shadowOf(web).getLastLoadedUrl().endsWith("/ftpdir/ytfm/views/my-task/my-task-signed.html"));
        // The bridge object is fetched through the shadow by its JavaScript name and called
        // directly, as the page's scripts would call it.
        MyTaskWebActivity.JsInteration control = (MyTaskWebActivity.JsInteration) shadowOf(web).getJavascriptInterface("control");
        assertTrue(control.isLogin());
        // getUserInfo returns a JSON string holding the signed-in user's identifier and nickname.
        JSONObject user = new JSONObject(control.getUserInfo());
        assertEquals("10001", user.getString("identifier"));
        assertEquals("张先生", user.getString("nickname"));
        JSONObject location = new JSONObject(control.getLocation());
        // The reported location is compared within 1e-6 against the position set in openMyTasks.
        assertEquals(113.9531, location.getDouble("longitude"), 1e-6);
        assertEquals(22.5406, location.getDouble("latitude"), 1e-6);
        control.setWebTitle("我的报名");
        // The title is not checked at once: the test idles until it matches, so a change applied
        // through the main looper is also accepted.
        TestBackend.idleUntil(() -> "我的报名".equals(page.getTitle().toString()));
    }

    /** What the web view asks for while loading a page of the task's host: the page or one of its images. */
    private static WebResourceRequest request(final String url, final boolean page) {
        // A minimal GET request with no headers, no redirect and no gesture. Only the URL and
        // isForMainFrame vary, and isForMainFrame marks the page itself as against one of its
        // images.
        return new WebResourceRequest() {
            public Uri getUrl() { return Uri.parse(url); }
            public boolean isForMainFrame() { return page; }
            public boolean isRedirect() { return false; }
            public boolean hasGesture() { return false; }
            public String getMethod() { return "GET"; }
            public Map<String, String> getRequestHeaders() { return Collections.emptyMap(); }
        };
    }

    @Test
    public void taskPageUserDataOnlyOnTheTaskHostAndOfflinePageOnlyForThePage() throws Exception {
        MyTaskWebActivity page = TestBackend.follow(tasks, R.id.lcv_my_request, MyTaskWebActivity.class);
        WebView web = (WebView) page.findViewById(R.id.webcontent);
        // The first loaded URL is kept so the test can return to it and derive an image URL from
        // it.
        String taskUrl = shadowOf(web).getLastLoadedUrl();
        WebViewClient client = shadowOf(web).getWebViewClient();
        MyTaskWebActivity.JsInteration control = (MyTaskWebActivity.JsInteration) shadowOf(web).getJavascriptInterface("control");
        // the user followed a link off the task host: that page gets no user data; back on a task page it does
        client.onPageStarted(web, "https://elsewhere.example/page.html", null);
        // The client is driven directly and nothing is loaded, so only the URL passed to
        // onPageStarted decides what the bridge returns.
        assertNull(control.getUserInfo());
        client.onPageStarted(web, taskUrl, null);
        assertEquals("10001", new JSONObject(control.getUserInfo()).getString("identifier"));

        // an image of the page fails: the page stays; the page itself fails: the offline page
        client.onReceivedError(web, request(taskUrl.replace(".html", ".png"), false), null);
        // The main looper is idled after each error, so any reload the client posts has run before
        // the last loaded URL is read. Here the image URL is the page URL with ".html" replaced by
        // ".png".
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(taskUrl, shadowOf(web).getLastLoadedUrl());
        client.onReceivedError(web, request(taskUrl, true), null);
        shadowOf(Looper.getMainLooper()).idle();
        // With isForMainFrame true, the client loads a page whose URL ends in /no-network.html.
        assertTrue(shadowOf(web).getLastLoadedUrl().endsWith("/no-network.html"));
    }

    @Test
    public void accountTabOpensPayoutScreensAndAddressTabKeepsTheAddress() {
        tasks.findViewById(R.id.lcv_my_account).performClick();
        // The account screen is built by hand from its started intent, not through follow. The
        // test keeps the ActivityController so it can recreate the screen at the end.
        ActivityController<MyAccountActivity> screen = Robolectric.buildActivity(MyAccountActivity.class,
                TestBackend.startedIntent(MyAccountActivity.class)).setup();
        MyAccountActivity account = screen.get();
        // The Alipay screen finishes with RESULT_OK and returns the typed account in its
        // RETURN_EXTRA string extra.
        AliPaySettingActivity alipay = TestBackend.follow(account, R.id.action_alipay_setting, AliPaySettingActivity.class);
        ((EditText) alipay.findViewById(R.id.et_input_alipay_account)).setText("wangwu@example.com");
        alipay.findViewById(R.id.btn_alipay_commit).performClick();
        assertTrue(alipay.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(alipay).getResultCode());
        assertEquals("wangwu@example.com", shadowOf(alipay).getResultIntent().getStringExtra(AliPaySettingActivity.RETURN_EXTRA));
        // The WeChat screen is only checked to open.
        TestBackend.follow(account, R.id.action_weixinpay_setting, WeiXinPaySettingActivity.class);
        BankPaySettingActivity bank = TestBackend.follow(account, R.id.action_bankpay_setting, BankPaySettingActivity.class);
        ((EditText) bank.findViewById(R.id.et_input_bank_name)).setText("招商银行");
        ((EditText) bank.findViewById(R.id.et_input_bank_card)).setText("6225880112345678");
        ((EditText) bank.findViewById(R.id.et_input_bank_deposit)).setText("深圳分行");
        bank.findViewById(R.id.btn_bankpay_commit).performClick();
        // After commit the card number is masked. Of the 16 digits "6225880112345678", the first
        // 12 become asterisks and the last 4, "5678", stay.
        assertEquals("************5678", ((TextView) bank.findViewById(R.id.tv_bank_card)).getText().toString());
        // the button now reads 修改: a tap returns to editing
        bank.findViewById(R.id.btn_bankpay_commit).performClick();
        assertEquals(View.VISIBLE, bank.findViewById(R.id.ll_input_bank_pay_setting).getVisibility());
        assertEquals("确定", ((TextView) bank.findViewById(R.id.btn_bankpay_commit)).getText().toString());

        ViewPager pager = (ViewPager) account.findViewById(R.id.my_account_view_pager);
        // Page 1 of the pager is the address tab and page 0 the account tab.
        pager.setCurrentItem(1);
        EditText name = (EditText) account.findViewById(R.id.ed_recipient_name);
        name.setText("王五");
        ((EditText) account.findViewById(R.id.ed_recipient_phone)).setText("13700137000");
        ((EditText) account.findViewById(R.id.ed_recipient_address)).setText("深圳市南山区科技园");
        // A commit disables the name field, prefixes the name with "收货人：" and relabels the button
        // 修改.
        account.findViewById(R.id.btn_recipient_commit).performClick();
        assertFalse(name.isEnabled());
        assertEquals("收货人：王五", name.getText().toString());
        assertEquals("修改", ((TextView) account.findViewById(R.id.btn_recipient_commit)).getText().toString());
        // back returns to editing first
        account.findViewById(R.id.left_container).performClick();
        assertFalse(account.isFinishing());
        assertTrue(name.isEnabled());
        assertEquals("王五", name.getText().toString());
        assertEquals("确定", ((TextView) account.findViewById(R.id.btn_recipient_commit)).getText().toString());
        // and so does a tap on 修改
        account.findViewById(R.id.btn_recipient_commit).performClick();
        account.findViewById(R.id.btn_recipient_commit).performClick();
        assertTrue(name.isEnabled());
        assertEquals("王五", name.getText().toString());
        assertEquals("确定", ((TextView) account.findViewById(R.id.btn_recipient_commit)).getText().toString());

        // the phone is turned on the account tab; then the address tab and back close the screen
        pager.setCurrentItem(0);
        // recreate replaces the activity object, so account is reassigned and its views are looked
        // up again. Back on the address tab of the new screen then finishes it, instead of
        // returning to editing as it did before.
        account = screen.recreate().get();
        ((ViewPager) account.findViewById(R.id.my_account_view_pager)).setCurrentItem(1);
        account.findViewById(R.id.left_container).performClick();
        assertTrue(account.isFinishing());
    }
}
