package com.pribenix.ntfm.my;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.widget.GridView;
import android.widget.RadioButton;

import com.pribenix.ntfm.R;
import com.pribenix.ntfm.TestBackend;
import com.pribenix.ntfm.common.util.AccountUtil;
import com.pribenix.ntfm.common.util.DevicePreferences;
import com.pribenix.ntfm.common.util.UserPreferences;
import com.pribenix.ntfm.main.activity.MainActivity;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** Test support for the "my" tab: signs in, opens MainActivity and its my tab, follows rows to their screens. */
class MyTab {

    /** Signs in, waits until the home tab has the server's grid tiles (and the device, when bound), opens "my". */
    static MainActivity open(String phone, final int tiles, final boolean bound) {
        final Application app = RuntimeEnvironment.getApplication();
        UserPreferences.getInstance(app).getSharedPreferences().edit().clear().commit();
        DevicePreferences.getInstance(app).getSharedPreferences().edit().clear().commit();
        TestBackend.signIn(phone, "123456");
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        final GridView grid = (GridView) main.findViewById(R.id.gridview);
        TestBackend.idleUntil(() -> grid.getAdapter().getCount() == tiles && AccountUtil.isBindingDevice(app) == bound, 10000);
        ((RadioButton) main.findViewById(R.id.tab_my)).setChecked(true);
        shadowOf(Looper.getMainLooper()).idle();
        while (shadowOf(main).getNextStartedActivity() != null) {
            // drops the permission requests MainActivity makes at start
        }
        return main;
    }

    /** Clicks the view with the id and returns the screen it started, set up from the started intent. */
    static <T extends Activity> T follow(Activity from, int id, Class<T> screen) {
        from.findViewById(id).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Intent next = shadowOf(from).getNextStartedActivity();
        assertEquals(screen.getName(), next.getComponent().getClassName());
        return Robolectric.buildActivity(screen, next).setup().get();
    }
}
