/*
 * Robolectric tests of the sign-in screen and the two screens reached from it, registration and
 * password reset. `TestBackend` helpers fill forms, submit them and wait for the fake server. The
 * tests then check toasts, the `UserPreferences` the app stored and the backend's "users" JSON.
 * Registration and reset each end with `TestBackend.signIn` using the new credentials, which shows
 * that the server kept them.
 */
package com.pribenix.ntfm.login;

import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import cn.jpush.android.api.JPushInterface;
import cn.smssdk.SMSSDK;

import com.pribenix.ntfm.R;
import com.pribenix.ntfm.TestBackend;
import com.pribenix.ntfm.common.util.MD5;
import com.pribenix.ntfm.common.util.UserPreferences;
import com.pribenix.ntfm.main.activity.MainActivity;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import static com.pribenix.ntfm.TestBackend.BOUND_USER_PHONE;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Jobs 1-3: sign in, register, reset a forgotten password, from the sign-in screen. */
@RunWith(RobolectricTestRunner.class)
public class LoginTest {
    @Rule
    public final TestBackend backend = new TestBackend();

    @Test
    public void signInStoresTheUserAndOpensMain() {
        // Taken from the application context before sign-in, so it is the same store the app
        // writes during sign-in.
        UserPreferences prefs = UserPreferences.getInstance(RuntimeEnvironment.getApplication());
        LoginActivity activity = TestBackend.submitSignIn(BOUND_USER_PHONE, "123456");
        TestBackend.idleUntil(activity::isFinishing);
        // The returned intent is unused; the call is there to check that `MainActivity` was
        // started.
        TestBackend.startedIntent(MainActivity.class);
        assertEquals(BOUND_USER_PHONE, prefs.getKeyPhoneNumber());
        // the phone keeps a salted hash of the password, not the MD5 that signs in
        assertTrue(prefs.getKeyPassword().length() > 0 && !prefs.getKeyPassword().equals(MD5.toMD5("123456")));
        // Token, secret, identifier, user signature and nickname must all be non-empty after a
        // successful sign-in.
        assertTrue(prefs.getKeyToken().length() > 0 && prefs.getKeySecret().length() > 0);
        assertTrue(prefs.getKeyIdentifier().length() > 0 && prefs.getKeyUserSig().length() > 0);
        assertTrue(prefs.getKeyNickname().length() > 0);
        String regId = JPushInterface.getRegistrationID(activity);
        // The push registration id is expected inside the users JSON, so sign-in must send it to
        // the server.
        assertTrue(backend.state().getAsJsonArray("users").toString().contains("\"regId\":\"" + regId + "\""));
    }

    @Test
    public void badInputIsRefusedAndAWrongPasswordShowsTheServersMessage() {
        // A ten-digit number fails the local phone check, so no request is made and only the toast
        // appears.
        TestBackend.submitSignIn("1380013800", "123456");
        assertEquals("请输入有效的手机号", ShadowToast.getTextOfLatestToast());
        TestBackend.submitSignIn(BOUND_USER_PHONE, "");
        assertEquals("请输入密码", ShadowToast.getTextOfLatestToast());

        LoginActivity activity = TestBackend.submitSignIn(BOUND_USER_PHONE, "654321");
        TextView tip = (TextView) activity.findViewById(R.id.tv_tip);
        // A wrong password passes the local checks; the server's message is shown in `tv_tip` once
        // the answer arrives.
        TestBackend.idleUntil(() -> tip.getVisibility() == View.VISIBLE);
        assertEquals("密码错误", tip.getText().toString());
        // A null token shows that the refused sign-in stored no session.
        assertNull(UserPreferences.getInstance(activity).getKeyToken());
    }

    @Test
    public void registerThenSignIn() {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        RegisterActivity register = TestBackend.follow(login, R.id.action_register, RegisterActivity.class);
        ((EditText) register.findViewById(R.id.et_phone)).setText("13700137000");
        ((EditText) register.findViewById(R.id.et_password)).setText("abc123");
        ((EditText) register.findViewById(R.id.et_confirm_password)).setText("abc124");
        // "abc123" and "abc124" differ, so registration is blocked locally with a toast before any
        // request.
        register.findViewById(R.id.btn_register).performClick();
        assertEquals("两次输入的密码不一致", ShadowToast.getTextOfLatestToast());
        ((EditText) register.findViewById(R.id.et_confirm_password)).setText("abc123");
        register.findViewById(R.id.btn_register).performClick();
        TestBackend.idleUntil(register::isFinishing);

        // Signing in with the new account proves the server stored it.
        TestBackend.signIn("13700137000", "abc123");
    }

    @Test
    public void resetThenSignInWithTheNewPassword() {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ForgottenPasswordActivity reset = TestBackend.follow(login, R.id.action_forgotten_password,
                ForgottenPasswordActivity.class);
        ((EditText) reset.findViewById(R.id.et_phone)).setText("13900139000");
        // The code is requested first so that `SMSSDK.lastCode()` has a code to return later.
        reset.findViewById(R.id.btn_get_certification_code).performClick();
        ((EditText) reset.findViewById(R.id.et_password)).setText("newpass");
        ((EditText) reset.findViewById(R.id.et_code)).setText("wrong");
        reset.findViewById(R.id.btn_commit).performClick();
        // One pass of the main looper lets the posted answer reach `tv_tip` before it is read.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("验证码错误", ((TextView) reset.findViewById(R.id.tv_tip)).getText().toString());
        ((EditText) reset.findViewById(R.id.et_code)).setText(SMSSDK.lastCode());
        reset.findViewById(R.id.btn_commit).performClick();
        TestBackend.idleUntil(reset::isFinishing);

        TestBackend.signIn("13900139000", "newpass");
    }
}
