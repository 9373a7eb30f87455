/*
 * Tests the personal-info screen and the screens it opens. `content` reads a row's value text.
 * `returnResult` passes a finished screen's result back to its starter by hand, since these
 * screens are started separately in the tests. The first test changes the nickname and checks the
 * screen, the backend users JSON and the My tab. It then tries the phone change on a registered
 * number, which is refused, and on a free one, which is stored and used to sign in.
 * `nicknameChecks` covers three local refusals.
 */
package com.pribenix.ntfm.my;

import android.app.Activity;
import android.os.Looper;
import android.widget.EditText;
import android.widget.TextView;

import com.pribenix.ntfm.R;
import com.pribenix.ntfm.TestBackend;
import com.pribenix.ntfm.common.util.UserPreferences;
import com.pribenix.ntfm.main.activity.MainActivity;
import com.pribenix.ntfm.my.activity.CertificateTelephoneActivity;
import com.pribenix.ntfm.my.activity.ChangeNickNameActivity;
import com.pribenix.ntfm.my.activity.ChangeTelephoneActivity;
import com.pribenix.ntfm.my.activity.MyInfoActivity;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import cn.smssdk.SMSSDK;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Job 23: personal info, the nickname change (and its checks) and the phone change on the server. */
@RunWith(RobolectricTestRunner.class)
public class MyInfoTest {
    @Rule
    public final TestBackend backend = new TestBackend();

    private static String content(Activity a, int row) {
        // Each row wraps a `lcv_content` text view that holds the value shown.
        return ((TextView) a.findViewById(row).findViewById(R.id.lcv_content)).getText().toString();
    }

    /** Hands the finished screen's result back to the screen that started it. */
    private static void returnResult(Activity from, Activity to) {
        // The screen must have finished; its own start intent, result code and result data are
        // then delivered to the starter.
        assertTrue(from.isFinishing());
        shadowOf(to).receiveResult(from.getIntent(), shadowOf(from).getResultCode(), shadowOf(from).getResultIntent());
    }

    @Test
    public void changesNicknameOnTheServerAndPhoneBySmsCode() {
        MainActivity main = TestBackend.signInToTab(TestBackend.BOUND_USER_PHONE, R.id.tab_my);
        MyInfoActivity info = TestBackend.follow(main, R.id.avatar_container, MyInfoActivity.class);
        assertEquals("张先生", content(info, R.id.lcv_nickname));
        assertEquals("13800138000", content(info, R.id.lcv_phone));

        ChangeNickNameActivity nick = TestBackend.follow(info, R.id.lcv_nickname, ChangeNickNameActivity.class);
        ((EditText) nick.findViewById(R.id.tv_new_nick_name)).setText("老张");
        nick.findViewById(R.id.right_container).performClick();
        TestBackend.idleUntil(nick::isFinishing);
        // Without handing the result back, the info screen would still show the old nickname.
        returnResult(nick, info);
        assertEquals("老张", content(info, R.id.lcv_nickname));
        assertEquals("老张", backend.state().getAsJsonArray("users").get(0).getAsJsonObject().get("nickName").getAsString());
        // Leaving the My tab and coming back makes it show the nickname again, which must be the
        // new one.
        TestBackend.showTab(main, R.id.tab_home);
        TestBackend.showTab(main, R.id.tab_my);
        assertEquals("老张", ((TextView) main.findViewById(R.id.tv_nickname)).getText().toString());

        changePhone(info, "13900139000");
        // 13900139000 is already registered, so the change is refused and the old number stays.
        assertEquals("该手机号已注册", ShadowToast.getTextOfLatestToast());
        assertEquals("13800138000", content(info, R.id.lcv_phone));

        changePhone(info, "13700137000");
        assertEquals("13700137000", content(info, R.id.lcv_phone));
        assertEquals("13700137000", UserPreferences.getInstance(info).getKeyPhoneNumber());
        // Signing in with the new number and the old password proves the server changed the
        // account's phone.
        TestBackend.signIn("13700137000", "123456");
    }

    /**
     * Changes the phone as a user does: the new number, the certification screen (commit without the SMS code
     * is refused, then the code sent), back to personal info.
     */
    private static void changePhone(MyInfoActivity info, String phone) {
        ChangeTelephoneActivity tel = TestBackend.follow(info, R.id.lcv_phone, ChangeTelephoneActivity.class);
        ((EditText) tel.findViewById(R.id.ed_telphone)).setText(phone);
        CertificateTelephoneActivity cert = TestBackend.follow(tel, R.id.right_container, CertificateTelephoneActivity.class);
        // The number is masked to its first three digits, four stars and the digits from index 7:
        // 13700137000 becomes 137****7000.
        assertEquals(phone.substring(0, 3) + "****" + phone.substring(7),
                ((TextView) cert.findViewById(R.id.tv_phone_number)).getText().toString());
        cert.findViewById(R.id.btn_get_certification_code).performClick();
        // the code was asked for: the button counts down
        assertFalse(cert.findViewById(R.id.btn_get_certification_code).isEnabled());
        // Committing with an empty code field is refused by a toast and the screen stays open.
        cert.findViewById(R.id.btn_commit).performClick();
        assertFalse(cert.isFinishing());
        assertEquals("请输入验证码", ShadowToast.getTextOfLatestToast());
        ((EditText) cert.findViewById(R.id.et_code)).setText(SMSSDK.lastCode());
        cert.findViewById(R.id.btn_commit).performClick();
        // One pass of the main looper lets the accepted commit finish the screen before its result
        // is handed back.
        shadowOf(Looper.getMainLooper()).idle();
        // Results go back in reverse order, certification to phone change and then phone change to
        // info, as each screen started the next.
        returnResult(cert, tel);
        returnResult(tel, info);
        // Waits for the requests the info screen sends after receiving the result.
        TestBackend.idleUntilRequestsAnswered();
    }

    @Test
    public void nicknameChecks() {
        ChangeNickNameActivity nick = Robolectric.buildActivity(ChangeNickNameActivity.class).setup().get();
        // Whitespace only, sixteen characters against a fifteen-character limit, and special
        // characters, each with its toast.
        String[][] cases = {
                {"  ", "新的昵称名不能为空"},
                {"一二三四五六七八九十一二三四五六", "昵称最大字符长度不能大于15个字符"},
                {"@#$%&*", "禁止输入特殊字符"},
        };
        for (String[] c : cases) {
            ((EditText) nick.findViewById(R.id.tv_new_nick_name)).setText(c[0]);
            nick.findViewById(R.id.right_container).performClick();
            assertEquals(c[1], ShadowToast.getTextOfLatestToast());
        }
        // None of the refused inputs finishes the screen.
        assertFalse(nick.isFinishing());
    }
}
