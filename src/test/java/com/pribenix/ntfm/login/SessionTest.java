/*
 * Tests of sign-out from the settings screen and of the forced return to sign-in. Before each test
 * the user is signed in and the preferences singleton is kept. `signOut` clicks logout, confirms
 * the dialog, waits for the request and returns the intent that started `LoginActivity`. One test
 * seeds device and package preferences and expects all three stores emptied. The other spoils the
 * token so that the signed logout request is refused and the sign-in screen is started anyway.
 */
package com.pribenix.ntfm.login;

import android.content.Intent;

import com.pribenix.ntfm.R;
import com.pribenix.ntfm.TestBackend;
import com.pribenix.ntfm.common.util.DevicePreferences;
import com.pribenix.ntfm.common.util.PackagePreferences;
import com.pribenix.ntfm.common.util.UserPreferences;
import com.pribenix.ntfm.my.activity.SystemSettingActivity;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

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
        // Seeded so that the empty stores checked afterwards prove the sign-out cleared them.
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
        // A token the backend does not accept, so the signed logout request is refused.
        prefs.setKeyToken("0000");
        SystemSettingActivity settings = Robolectric.buildActivity(SystemSettingActivity.class).setup().get();

        Intent next = signOut(settings);
        // The sign-in screen must be started as a new task.
        assertTrue((next.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
        assertTrue(settings.isFinishing());
    }
}
