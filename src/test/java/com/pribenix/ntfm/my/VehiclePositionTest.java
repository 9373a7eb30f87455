/*
 * Tests of the vehicle position map: the car's marker and the camera centred on it, zoom buttons
 * whose icons switch to disabled at the map's zoom limits, the locate button moving to the phone's
 * position, and a server error leaving the map empty. icon() reports which drawable resource a
 * button's ImageView was created from, so the tests compare it with the enabled and disabled
 * mipmaps. The phone is placed away from the car so that locating shows a visible move.
 */
package com.pribenix.ntfm.my;

import android.widget.ImageView;

import com.amap.api.maps.AMap;
import com.amap.api.maps.MapView;
import com.pribenix.ntfm.R;
import com.pribenix.ntfm.TestBackend;
import com.pribenix.ntfm.main.activity.MainActivity;
import com.pribenix.ntfm.my.vehicleposition.activity.VehiclePositionActivity;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;


import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** Job 29: the car's position on the map, the zoom buttons and their limits, locate me. */
@RunWith(RobolectricTestRunner.class)
public class VehiclePositionTest {
    @Rule
    public final TestBackend backend = new TestBackend();

    private static int icon(VehiclePositionActivity screen, int id) {
        // Returns the resource id the view's drawable was created from, through the drawable's
        // shadow.
        return shadowOf(((ImageView) screen.findViewById(id)).getDrawable()).getCreatedFromResId();
    }

    @Test
    public void carOnTheMapZoomWithinLimitsAndLocateMe() {
        TestBackend.phoneAt(22.6, 114.0);
        VehiclePositionActivity screen = TestBackend.follow(TestBackend.signInToTab(TestBackend.BOUND_USER_PHONE, R.id.tab_my),
                R.id.action_vehicle_position, VehiclePositionActivity.class);
        AMap map = ((MapView) screen.findViewById(R.id.amap)).getMap();
        // The marker arrives after the location reply, hence the wait. The car is at 22.5406,
        // 113.9531, and the camera starts on it at zoom 18.
        TestBackend.idleUntil(() -> map.getMapScreenMarkers().size() == 1);
        assertEquals(22.5406, map.getMapScreenMarkers().get(0).getPosition().latitude, 1e-6);
        assertEquals(113.9531, map.getCameraPosition().target.longitude, 1e-6);
        assertEquals(18f, map.getCameraPosition().zoom, 0f);

        // zoom in to the top: the button shows disabled there, and once off it again
        for (int i = 0; i < 3; i++) {
            // Starting at 18, two taps reach 20, the top. The third tap leaves the zoom at 20,
            // showing that the limit holds.
            screen.findViewById(R.id.action_zoom_in).performClick();
        }
        TestBackend.idleUntil(() -> icon(screen, R.id.action_zoom_in) == R.mipmap.ic_zoom_in_disable);
        assertEquals(20f, map.getCameraPosition().zoom, 0f);
        // One zoom-out tap leaves the top, at 19, and the zoom-in icon returns to normal.
        screen.findViewById(R.id.action_zoom_out).performClick();
        TestBackend.idleUntil(() -> icon(screen, R.id.action_zoom_in) == R.mipmap.ic_zoom_in);
        // From 19, seventeen taps would reach 2, but the zoom stops at 3, the lowest level, so the
        // last taps change nothing.
        for (int i = 0; i < 17; i++) {
            screen.findViewById(R.id.action_zoom_out).performClick();
        }
        TestBackend.idleUntil(() -> icon(screen, R.id.action_zoom_out) == R.mipmap.ic_zoom_out_disable);
        assertEquals(3f, map.getCameraPosition().zoom, 0f);

        // Locate replaces the car's marker with one at the phone: still one marker, at 22.6 and
        // 114.0, and the zoom returns to 18.
        screen.findViewById(R.id.action_locate).performClick();
        assertEquals(1, map.getMapScreenMarkers().size());
        assertEquals(22.6, map.getMapScreenMarkers().get(0).getPosition().latitude, 1e-6);
        assertEquals(114.0, map.getCameraPosition().target.longitude, 1e-6);
        assertEquals(18f, map.getCameraPosition().zoom, 0f);
    }

    /** A server error on the car's location leaves the map without a marker, and nothing crashes on the network thread. */
    @Test
    public void aServerErrorLeavesTheMapEmpty() {
        MainActivity main = TestBackend.signInToTab(TestBackend.BOUND_USER_PHONE, R.id.tab_my);
        // Removing "devices" after sign-in makes the car's location request fail.
        backend.state().remove("devices");
        // The one-element array lets the lambda below hand the opened screen back to the test.
        VehiclePositionActivity[] screen = new VehiclePositionActivity[1];
        // crashesDuring runs the step and returns the crashes it recorded. A string form of "[]"
        // means none, on the network thread or elsewhere.
        assertEquals("[]", TestBackend.crashesDuring(
                () -> screen[0] = TestBackend.follow(main, R.id.action_vehicle_position, VehiclePositionActivity.class)).toString());
        assertEquals(0, ((MapView) screen[0].findViewById(R.id.amap)).getMap().getMapScreenMarkers().size());
    }
}
