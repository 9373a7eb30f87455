package com.pribenix.ntfm.my;

import android.app.Activity;
import android.app.Application;
import android.Manifest;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.widget.GridView;
import android.widget.RadioButton;

import com.pribenix.ntfm.R;
import com.pribenix.ntfm.TestBackend;
import com.pribenix.ntfm.common.util.AccountUtil;
import com.pribenix.ntfm.common.util.DevicePreferences;
import com.pribenix.ntfm.common.util.UserPreferences;
import com.pribenix.ntfm.main.LocationService;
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

    /** Plays the system's part for LocationService: screens that bind it get a running one; the phone is at lat/lng. */
    static void phoneAt(double lat, double lng) {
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
