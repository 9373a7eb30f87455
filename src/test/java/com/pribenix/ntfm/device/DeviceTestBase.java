package com.pribenix.ntfm.device;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.widget.RadioButton;
import android.widget.TextView;

import com.pribenix.ntfm.R;
import com.pribenix.ntfm.TestBackend;
import com.pribenix.ntfm.common.util.DevicePreferences;
import com.pribenix.ntfm.common.util.PackagePreferences;
import com.pribenix.ntfm.common.util.UserPreferences;
import com.pribenix.ntfm.main.activity.MainActivity;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import org.junit.After;
import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.concurrent.Callable;

import server.BackendServer;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** Shared steps of the device tests: the stand-in, signing in, the main tabs, the next screen. */
public abstract class DeviceTestBase {
    static final String BOUND = "13800138000";
    static final String UNBOUND = "13900139000";

    BackendServer server;

    @Before
    public void startBackend() {
        server = TestBackend.start();
        UserPreferences.getInstance(RuntimeEnvironment.getApplication()).getSharedPreferences().edit().clear().commit();
        DevicePreferences.getInstance(RuntimeEnvironment.getApplication()).getSharedPreferences().edit().clear().commit();
        PackagePreferences.getInstance().getSharedPreferences().edit().clear().commit();
    }

    @After
    public void stopBackend() {
        WXAPIFactory.nextErrCode = -2;
        server.stop();
    }

    /** Signs in and opens the main screen; for a bound user, waits until the home tab stored the device. */
    MainActivity signInToMain(String phone) {
        TestBackend.signIn(phone, "123456");
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        if (BOUND.equals(phone)) {
            waitFor(new Callable<Boolean>() {
                public Boolean call() {
                    return DevicePreferences.getInstance(RuntimeEnvironment.getApplication()).getKeyDeviceId() != null;
                }
            });
        }
        return main;
    }

    void tab(MainActivity main, int tabId) {
        ((RadioButton) main.findViewById(tabId)).performClick();
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return true;
            }
        });
    }

    /** The packages tab with the bound device's package shown. */
    MainActivity packagesTab() {
        final MainActivity main = signInToMain(BOUND);
        tab(main, R.id.tab_flycar);
        final TextView flow = (TextView) main.getFragmentById(R.id.tab_flycar).getView().findViewById(R.id.flow);
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return !"--".equals(flow.getText().toString());
            }
        });
        return main;
    }

    static void waitFor(Callable<Boolean> cond) {
        TestBackend.idleUntil(cond, 10000);
    }

    /** Asserts the screen that from started next and brings it up. */
    static <T extends Activity> T next(Activity from, Class<T> cls) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(cls.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(cls, intent).setup().get();
    }

    /** Presses "确定" on the dialog on top. */
    static void confirm() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        dialog.findViewById(R.id.dialog_positive_button).performClick();
    }
}
