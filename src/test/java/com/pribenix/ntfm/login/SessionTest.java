package com.pribenix.ntfm.login;

import android.content.Intent;

import com.pribenix.ntfm.R;
import com.pribenix.ntfm.TestBackend;
import com.pribenix.ntfm.common.util.DevicePreferences;
import com.pribenix.ntfm.common.util.OkHttpHelper;
import com.pribenix.ntfm.common.util.PackagePreferences;
import com.pribenix.ntfm.common.util.UserPreferences;
import com.pribenix.ntfm.common.util.ValidationSigUtil;
import com.pribenix.ntfm.my.activity.SystemSettingActivity;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Callable;

import okhttp3.FormBody;
import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;
import server.BackendServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Jobs 4-5: sign out from the settings, signed requests and the forced sign-in on code "300". */
@RunWith(RobolectricTestRunner.class)
public class SessionTest {
    private BackendServer server;
    private UserPreferences prefs;

    @Before
    public void setUp() {
        server = TestBackend.start();
        prefs = UserPreferences.getInstance(RuntimeEnvironment.getApplication());
        prefs.getSharedPreferences().edit().clear().commit();
        TestBackend.signIn("13800138000", "123456");
        nextStarted();
    }

    /** Waits for the next screen started (the sign-in starts MainActivity) and takes it. */
    private static Intent nextStarted() {
        TestBackend.idleUntil(new Callable<Boolean>() {
            public Boolean call() {
                return shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null;
            }
        }, 10000);
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    @After
    public void tearDown() {
        server.stop();
        prefs.getSharedPreferences().edit().clear().commit();
    }

    /** Signs out from the settings screen's button and its dialog; returns the next started screen. */
    private Intent signOut(SystemSettingActivity settings) {
        settings.findViewById(R.id.btn_logout).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_positive_button).performClick();
        return nextStarted();
    }

    @Test
    public void signOutClearsThePreferencesAndStartsLogin() {
        DevicePreferences.getInstance(RuntimeEnvironment.getApplication()).getSharedPreferences().edit().putString("x", "1").commit();
        PackagePreferences.getInstance().getSharedPreferences().edit().putString("x", "1").commit();
        SystemSettingActivity settings = Robolectric.buildActivity(SystemSettingActivity.class).setup().get();
        settings.findViewById(R.id.lin_switch_pwdsetting_container).performClick();
        assertEquals(ForgottenPasswordActivity.class.getName(),
                shadowOf(settings).getNextStartedActivity().getComponent().getClassName());

        Intent next = signOut(settings);
        assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(settings.isFinishing());
        assertTrue(prefs.getSharedPreferences().getAll().isEmpty());
        assertTrue(DevicePreferences.getInstance(RuntimeEnvironment.getApplication()).getSharedPreferences().getAll().isEmpty());
        assertTrue(PackagePreferences.getInstance().getSharedPreferences().getAll().isEmpty());
    }

    @Test
    public void aBadTokenBringsTheSignInScreen() {
        prefs.setKeyToken("0000");
        SystemSettingActivity settings = Robolectric.buildActivity(SystemSettingActivity.class).setup().get();

        Intent next = signOut(settings);
        assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());
        assertTrue((next.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
        assertTrue(settings.isFinishing());
        assertEquals("0000", prefs.getKeyToken());
    }

    @Test
    public void aFormBodyIsSignedWithTheStoredTokenAndSecret() throws Exception {
        final Request[] sent = new Request[1];
        Interceptor recorder = new Interceptor() {
            public Response intercept(Chain chain) throws IOException {
                sent[0] = chain.request();
                return chain.proceed(chain.request());
            }
        };
        Request request = new Request.Builder().url("https://app.example/fm/user/feedback/add")
                .post(new FormBody.Builder().add("fbContent", "好 用").add("userId", prefs.getKeyIdentifier()).build()).build();
        Response response = OkHttpHelper.getInstance().newBuilder().addNetworkInterceptor(recorder).build()
                .newCall(request).execute();
        assertEquals("0", new JSONObject(response.body().string()).getString("code"));
        assertTrue(server.state().getAsJsonArray("feedbacks").toString().contains("好 用"));

        FormBody body = (FormBody) sent[0].body();
        Map<String, String> form = new HashMap<>();
        for (int i = 0; i < body.size(); i++) {
            form.put(body.name(i), body.value(i));
        }
        assertEquals(prefs.getKeyToken(), form.get("token"));
        JSONObject content = new JSONObject(form.get("content"));
        assertEquals(prefs.getKeyIdentifier(), content.getString("userId"));
        Map<String, String> signed = new HashMap<>();
        signed.put("content", form.get("content"));
        signed.put("secret", prefs.getKeySecret());
        signed.put("timestamp", form.get("timestamp"));
        signed.put("token", prefs.getKeyToken());
        assertEquals(ValidationSigUtil.getSig(signed), form.get("sig"));
    }
}
