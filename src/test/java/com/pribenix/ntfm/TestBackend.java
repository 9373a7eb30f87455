package com.pribenix.ntfm;

import android.os.Looper;
import android.widget.EditText;

import com.pribenix.ntfm.common.util.UserPreferences;
import com.pribenix.ntfm.login.LoginActivity;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.util.concurrent.Callable;

import server.BackendServer;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/**
 * Test support: the back-end stand-in in-process, idling the main looper until a condition holds,
 * and signing in through the real login screen.
 */
public class TestBackend {

    /** A fresh back end (seed state) on a free port; the app is pointed at it by the "server" property. */
    public static BackendServer start() {
        BackendServer server = BackendServer.start(0);
        System.setProperty("server", "http://127.0.0.1:" + server.port());
        return server;
    }

    /** Runs the main looper in short steps until cond is true; fails the test after millis. */
    public static void idleUntil(Callable<Boolean> cond, long millis) {
        long end = System.currentTimeMillis() + millis;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            try {
                if (Boolean.TRUE.equals(cond.call())) {
                    return;
                }
                if (System.currentTimeMillis() > end) {
                    fail("condition not met within " + millis + " ms");
                }
                Thread.sleep(20);
            } catch (Exception e) {
                throw new AssertionError(e);
            }
        }
    }

    /** Signs in with LoginActivity as a user does; returns once the server's new token is stored. */
    public static void signIn(String phone, String password) {
        LoginActivity activity = Robolectric.buildActivity(LoginActivity.class).setup().get();
        final UserPreferences prefs = UserPreferences.getInstance(RuntimeEnvironment.getApplication());
        final String before = prefs.getKeyToken();
        ((EditText) activity.findViewById(R.id.phoneNumber_hostLogin)).setText(phone);
        ((EditText) activity.findViewById(R.id.et_password)).setText(password);
        activity.findViewById(R.id.btn_hostLogin).performClick();
        idleUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                String token = prefs.getKeyToken();
                return token != null && !token.isEmpty() && !token.equals(before);
            }
        }, 10000);
        shadowOf(Looper.getMainLooper()).idle();
    }
}
