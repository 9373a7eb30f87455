package com.pribenix.ntfm;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;

import com.google.gson.JsonObject;
import com.pribenix.ntfm.common.util.DevicePreferences;
import com.pribenix.ntfm.common.util.OkHttpHelper;
import com.pribenix.ntfm.common.util.PackagePreferences;
import com.pribenix.ntfm.common.util.UserPreferences;
import com.pribenix.ntfm.login.LoginActivity;
import com.pribenix.ntfm.main.LocationService;
import com.pribenix.ntfm.main.activity.MainActivity;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import org.junit.rules.ExternalResource;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.CopyOnWriteArrayList;

import okhttp3.Dispatcher;
import server.BackendServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/**
 * Test support, as a rule ({@code @Rule public final TestBackend backend = new TestBackend();}): the back-end
 * stand-in in-process for each test, idling the main looper until a condition holds, and the steps a user
 * takes to reach a screen (sign in, open a tab, tap a row, confirm a dialog).
 */
public class TestBackend extends ExternalResource {
    public static final String BOUND_USER_PHONE = "13800138000";
    public static final String UNBOUND_USER_PHONE = "13900139000";

    public BackendServer server;

    @Override
    protected void before() {
        server = start();
    }

    @Override
    protected void after() {
        OkHttpHelper.getInstance().dispatcher().cancelAll();
        server.stop();
        System.clearProperty("server");
    }

    /** The stand-in's live state. */
    public JsonObject state() {
        return server.state();
    }

    /**
     * A fresh back end (seed state) on a free port; the app is pointed at it by the "server" property.
     * First the state that outlives a Robolectric test is reset: the requests the last test left running
     * are cancelled and their callbacks run, then the three preference singletons (which keep their
     * values across tests), the toasts and the WeChat stand-in's answer are cleared.
     */
    public static BackendServer start() {
        final Dispatcher calls = OkHttpHelper.getInstance().dispatcher();
        calls.cancelAll();
        idleUntil(() -> calls.runningCallsCount() + calls.queuedCallsCount() == 0);
        Application app = RuntimeEnvironment.getApplication();
        UserPreferences.getInstance(app).getSharedPreferences().edit().clear().commit();
        DevicePreferences.getInstance(app).getSharedPreferences().edit().clear().commit();
        PackagePreferences.getInstance().getSharedPreferences().edit().clear().commit();
        WXAPIFactory.nextErrCode = -2;
        ShadowToast.reset();
        BackendServer server = BackendServer.start(0);
        System.setProperty("server", "http://127.0.0.1:" + server.port());
        return server;
    }

    /** A test's steps, which may throw. */
    public interface Steps {
        void run() throws Exception;
    }

    /** Runs the steps while the back end holds its answers: what they ask is answered once they are done. */
    public void answerAfter(Runnable steps) {
        synchronized (ReflectionHelpers.getField(server, "api")) {
            steps.run();
        }
    }

    /**
     * Runs the steps and waits until the requests they sent are answered; returns what was thrown meanwhile on
     * other threads (the network's callbacks).
     */
    public static List<Throwable> crashesDuring(Steps steps) {
        List<Throwable> crashes = new CopyOnWriteArrayList<>();
        Thread.UncaughtExceptionHandler before = Thread.getDefaultUncaughtExceptionHandler();
        Thread.setDefaultUncaughtExceptionHandler((thread, e) -> crashes.add(e));
        try {
            steps.run();
            idleUntilRequestsAnswered();
            Thread.sleep(200); // a callback's crash reaches the handler just after its call counts as finished
        } catch (Exception e) {
            throw new AssertionError(e);
        } finally {
            Thread.setDefaultUncaughtExceptionHandler(before);
        }
        return crashes;
    }

    /** Runs the main looper in short steps until cond is true; fails the test after 10 s. */
    public static void idleUntil(Callable<Boolean> cond) {
        long end = System.currentTimeMillis() + 10000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            try {
                if (Boolean.TRUE.equals(cond.call())) {
                    return;
                }
                if (System.currentTimeMillis() > end) {
                    fail("condition not met within 10 s");
                }
                Thread.sleep(20);
            } catch (Exception e) {
                throw new AssertionError(e);
            }
        }
    }

    /**
     * Idles until every request the app sent has been answered and what the answers posted has run,
     * including requests those answers sent in turn.
     */
    public static void idleUntilRequestsAnswered() {
        final Dispatcher calls = OkHttpHelper.getInstance().dispatcher();
        idleUntil(() -> {
            if (calls.runningCallsCount() + calls.queuedCallsCount() > 0) {
                return false;
            }
            // a callback posts its UI work before its call counts as finished: run that work, look again
            shadowOf(Looper.getMainLooper()).idle();
            return calls.runningCallsCount() + calls.queuedCallsCount() == 0;
        });
    }

    /** Types phone and password into a new sign-in screen and taps the sign-in button. */
    public static LoginActivity submitSignIn(String phone, String password) {
        LoginActivity activity = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ((EditText) activity.findViewById(R.id.phoneNumber_hostLogin)).setText(phone);
        ((EditText) activity.findViewById(R.id.et_password)).setText(password);
        activity.findViewById(R.id.btn_hostLogin).performClick();
        return activity;
    }

    /**
     * Signs in on the sign-in screen as a user does; returns once the screen has stored the user and closed
     * (the screen stores the token first and the rest after it, on the network thread).
     */
    public static void signIn(String phone, String password) {
        LoginActivity login = submitSignIn(phone, password);
        idleUntil(login::isFinishing);
        forgetStartedScreens();
    }

    /**
     * Signs in (password 123456) and opens the main screen on its home tab; returns once its requests
     * (the device, package, score and module grid) are answered.
     */
    public static MainActivity signInToMain(String phone) {
        signIn(phone, "123456");
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        idleUntilRequestsAnswered();
        forgetStartedScreens();
        return main;
    }

    /** Signs in (as signInToMain) and shows the tab once its requests are answered; returns the main screen. */
    public static MainActivity signInToTab(String phone, int tabId) {
        MainActivity main = signInToMain(phone);
        showTab(main, tabId);
        idleUntilRequestsAnswered();
        return main;
    }

    /** Taps a tab of the main screen; returns the tab's view. */
    public static View showTab(MainActivity main, int tabId) {
        main.findViewById(tabId).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        return main.getFragmentById(tabId).getView();
    }

    /** Drops the record of the screens started so far (sign-in's main screen, permission requests). */
    public static void forgetStartedScreens() {
        while (shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity() != null) {
            // taken off the record
        }
    }

    /** The intent of the screen started last, which must be of the given class. */
    public static Intent startedIntent(Class<?> screen) {
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(screen.getName(), intent == null ? null : intent.getComponent().getClassName());
        return intent;
    }

    /** The screen started last, which must be of the given class, brought up from its intent. */
    public static <T extends Activity> T startedScreen(Class<T> screen) {
        return Robolectric.buildActivity(screen, startedIntent(screen)).setup().get();
    }

    /** Taps the view with the id and brings up the screen it starts, which must be of the given class. */
    public static <T extends Activity> T follow(Activity from, int viewId, Class<T> screen) {
        from.findViewById(viewId).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        return startedScreen(screen);
    }

    /** Presses "确定" on the dialog on top. */
    public static void confirmDialog() {
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_positive_button).performClick();
    }

    /**
     * The phone is at lat/lng, with location permission; screens that bind LocationService get a running
     * one (the system's part).
     */
    public static void phoneAt(double lat, double lng) {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        LocationService service = Robolectric.buildService(LocationService.class).create().get();
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, LocationService.class), service.onBind(null));
        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setLatitude(lat);
        location.setLongitude(lng);
        location.setTime(System.currentTimeMillis());
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(location);
        shadowOf(Looper.getMainLooper()).idle();
    }
}
