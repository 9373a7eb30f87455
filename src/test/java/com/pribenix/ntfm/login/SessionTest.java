package com.pribenix.ntfm.login;

import android.content.Intent;

import com.pribenix.ntfm.R;
import com.pribenix.ntfm.TestBackend;
import com.pribenix.ntfm.common.util.DevicePreferences;
import com.pribenix.ntfm.common.util.OkHttpHelper;
import com.pribenix.ntfm.common.util.PackagePreferences;
import com.pribenix.ntfm.common.util.UserPreferences;
import com.pribenix.ntfm.my.activity.SystemSettingActivity;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.HashMap;
import java.util.Map;

import okhttp3.FormBody;
import okhttp3.Request;
import okhttp3.Response;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** Jobs 4-5: sign out from the settings, signed requests and the forced sign-in on code "300". */
@RunWith(RobolectricTestRunner.class)
public class SessionTest {
    @Rule
    public final TestBackend backend = new TestBackend();

    private UserPreferences prefs;

    @Before
    public void signIn() {
        prefs = UserPreferences.getInstance(RuntimeEnvironment.getApplication());
        TestBackend.signIn(TestBackend.BOUND_USER_PHONE, "123456");
    }

    /** Signs out from the settings screen's button and its dialog; returns the screen started then. */
    private static Intent signOut(SystemSettingActivity settings) {
        settings.findViewById(R.id.btn_logout).performClick();
        TestBackend.confirmDialog();
        TestBackend.idleUntilRequestsAnswered();
        return TestBackend.startedIntent(LoginActivity.class);
    }

    @Test
    public void signOutClearsThePreferencesAndStartsLogin() {
        DevicePreferences.getInstance(RuntimeEnvironment.getApplication()).setKeyDeviceId("1001");
        PackagePreferences.getInstance().setCurrentPackage("轻奢套餐");
        SystemSettingActivity settings = Robolectric.buildActivity(SystemSettingActivity.class).setup().get();

        signOut(settings);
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
        assertTrue((next.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
        assertTrue(settings.isFinishing());
    }

    /** The stand-in checks token and sig; what it cannot see is that content carries the form's pairs. */
    @Test
    public void aFormIsSentWithTokenAndItsPairsAsContent() throws Exception {
        final Request[] sent = new Request[1];
        Request request = new Request.Builder().url("https://app.example/fm/user/feedback/add")
                .post(new FormBody.Builder().add("fbContent", "好用").add("userId", prefs.getKeyIdentifier()).build()).build();
        Response response = OkHttpHelper.getInstance().newBuilder().addNetworkInterceptor(chain -> {
            sent[0] = chain.request();
            return chain.proceed(chain.request());
        }).build().newCall(request).execute();
        assertEquals("0", new JSONObject(response.body().string()).getString("code"));

        FormBody body = (FormBody) sent[0].body();
        Map<String, String> form = new HashMap<>();
        for (int i = 0; i < body.size(); i++) {
            form.put(body.name(i), body.value(i));
        }
        assertEquals(prefs.getKeyToken(), form.get("token"));
        assertEquals(prefs.getKeyIdentifier(), new JSONObject(form.get("content")).getString("userId"));
    }
}
