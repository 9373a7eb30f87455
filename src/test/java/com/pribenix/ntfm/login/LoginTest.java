package com.pribenix.ntfm.login;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import cn.jpush.android.api.JPushInterface;
import cn.smssdk.SMSSDK;

import com.pribenix.ntfm.R;
import com.pribenix.ntfm.TestBackend;
import com.pribenix.ntfm.common.util.MD5;
import com.pribenix.ntfm.common.util.PhoneNumberUtil;
import com.pribenix.ntfm.common.util.UserPreferences;
import com.pribenix.ntfm.main.activity.MainActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.Callable;

import server.BackendServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Jobs 1-3: sign in, register, reset a forgotten password, from the sign-in screen. */
@RunWith(RobolectricTestRunner.class)
public class LoginTest {
    private BackendServer server;
    private UserPreferences prefs;

    @Before
    public void setUp() {
        server = TestBackend.start();
        prefs = UserPreferences.getInstance(RuntimeEnvironment.getApplication());
        prefs.getSharedPreferences().edit().clear().commit();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    private LoginActivity login(String phone, String password) {
        LoginActivity activity = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ((EditText) activity.findViewById(R.id.phoneNumber_hostLogin)).setText(phone);
        ((EditText) activity.findViewById(R.id.et_password)).setText(password);
        activity.findViewById(R.id.btn_hostLogin).performClick();
        return activity;
    }

    private void waitSignedIn(final String phone, final String password) {
        TestBackend.signIn(phone, password);
        TestBackend.idleUntil(new Callable<Boolean>() {
            public Boolean call() {
                return phone.equals(prefs.getKeyPhoneNumber()) && MD5.toMD5(password).equals(prefs.getKeyPassword());
            }
        }, 10000);
    }

    private static void waitFinishing(final Activity activity) {
        TestBackend.idleUntil(new Callable<Boolean>() {
            public Boolean call() {
                return activity.isFinishing();
            }
        }, 10000);
    }

    @Test
    public void signInStoresTheUserAndOpensMain() {
        LoginActivity activity = login("13800138000", "123456");
        waitFinishing(activity);
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("13800138000", prefs.getKeyPhoneNumber());
        assertEquals(MD5.toMD5("123456"), prefs.getKeyPassword());
        assertTrue(prefs.getKeyToken().length() > 0 && prefs.getKeySecret().length() > 0);
        assertTrue(prefs.getKeyIdentifier().length() > 0 && prefs.getKeyUserSig().length() > 0);
        assertTrue(prefs.getKeyNickname().length() > 0);
        String regId = JPushInterface.getRegistrationID(activity);
        assertTrue(server.state().getAsJsonArray("users").toString().contains("\"regId\":\"" + regId + "\""));
    }

    @Test
    public void badInputIsRefusedAndAWrongPasswordShowsTheServersMessage() {
        login("1380013800", "123456");
        assertEquals("请输入有效的手机号", ShadowToast.getTextOfLatestToast());
        login("13800138000", "");
        assertEquals("请输入密码", ShadowToast.getTextOfLatestToast());

        final LoginActivity activity = login("13800138000", "654321");
        final TextView tip = (TextView) activity.findViewById(R.id.tv_tip);
        TestBackend.idleUntil(new Callable<Boolean>() {
            public Boolean call() {
                return tip.getVisibility() == View.VISIBLE;
            }
        }, 10000);
        assertEquals("密码错误", tip.getText().toString());
        assertNull(prefs.getKeyToken());
    }

    @Test
    public void phoneCheckWantsElevenDigitsFor86() {
        assertTrue(PhoneNumberUtil.validPhoneNumber("86", "13800138000"));
        assertFalse(PhoneNumberUtil.validPhoneNumber("86", "138001380000"));
        assertFalse(PhoneNumberUtil.validPhoneNumber("86", "1380013800a"));
        assertTrue(PhoneNumberUtil.validPhoneNumber("852", "91234567"));
        assertEquals("138****8000", PhoneNumberUtil.phoneNumberConvert("13800138000"));
    }

    @Test
    public void registerThenSignIn() {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        login.findViewById(R.id.action_register).performClick();
        Intent intent = shadowOf(login).getNextStartedActivity();
        RegisterActivity register = Robolectric.buildActivity(RegisterActivity.class, intent).setup().get();
        ((EditText) register.findViewById(R.id.et_phone)).setText("13700137000");
        ((EditText) register.findViewById(R.id.et_password)).setText("abc123");
        ((EditText) register.findViewById(R.id.et_confirm_password)).setText("abc124");
        register.findViewById(R.id.btn_register).performClick();
        assertEquals("两次输入的密码不一致", ShadowToast.getTextOfLatestToast());
        ((EditText) register.findViewById(R.id.et_confirm_password)).setText("abc123");
        register.findViewById(R.id.btn_register).performClick();
        waitFinishing(register);

        waitSignedIn("13700137000", "abc123");
    }

    @Test
    public void resetThenSignInWithTheNewPassword() {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        login.findViewById(R.id.action_forgotten_password).performClick();
        Intent intent = shadowOf(login).getNextStartedActivity();
        ForgottenPasswordActivity reset = Robolectric.buildActivity(ForgottenPasswordActivity.class, intent).setup().get();
        ((EditText) reset.findViewById(R.id.et_phone)).setText("13900139000");
        reset.findViewById(R.id.btn_get_certification_code).performClick();
        ((EditText) reset.findViewById(R.id.et_password)).setText("newpass");
        ((EditText) reset.findViewById(R.id.et_code)).setText("wrong");
        reset.findViewById(R.id.btn_commit).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("验证码错误", ((TextView) reset.findViewById(R.id.tv_tip)).getText().toString());
        ((EditText) reset.findViewById(R.id.et_code)).setText(SMSSDK.lastCode());
        reset.findViewById(R.id.btn_commit).performClick();
        waitFinishing(reset);

        waitSignedIn("13900139000", "newpass");
    }
}
