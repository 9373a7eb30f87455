/*
 * Robolectric tests of the home tab: the device and package figures shown after sign-in, refresh
 * through HomeFragment, the tile grid for bound and unbound users, the violation query and the
 * navigation request's countdown. Each test signs in through TestBackend and changes
 * backend.state(), a JSON tree holding users, devices and navigation requests, before refreshing
 * or opening a tile. tapTile and openTile are package-private so DashcamFilesTest reuses them to
 * open tile 5.
 */
package com.pribenix.ntfm.home;

import android.app.Activity;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;
import com.pribenix.ntfm.R;
import com.pribenix.ntfm.TestBackend;
import com.pribenix.ntfm.common.util.PackagePreferences;
import com.pribenix.ntfm.home.assistance.AssistanceActivity;
import com.pribenix.ntfm.home.illegalquery.IllegalActivity;
import com.pribenix.ntfm.home.pictureshare.PictureShareActivity;
import com.pribenix.ntfm.main.activity.MainActivity;
import com.pribenix.ntfm.my.activity.DrivingTrackActivity;
import com.pribenix.ntfm.my.activity.ManualOrderActivity;
import com.pribenix.ntfm.my.activity.MyVehicleStartRemindActivity;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.TimeUnit;

import static com.pribenix.ntfm.TestBackend.BOUND_USER_PHONE;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Jobs 7 to 10: the home tab's overview, its grid of tiles, the violation query and the navigation request. */
@RunWith(RobolectricTestRunner.class)
public class HomeTabTest {
    @Rule
    public final TestBackend backend = new TestBackend();

    private MainActivity main;

    /**
     * Clicks the tile at position with no view, passing position as the id too.
     */
    static void tapTile(MainActivity main, int position) {
        ((GridView) main.findViewById(R.id.gridview)).performItemClick(null, position, position);
    }

    /** Taps a tile of the home grid and brings up the screen it starts, which must be of the given class. */
    static <T extends Activity> T openTile(MainActivity main, int position, Class<T> screen) {
        // The tap only records the started intent; TestBackend.startedScreen turns it into a
        // running screen of the given class.
        tapTile(main, position);
        return TestBackend.startedScreen(screen);
    }

    private String text(int id) {
        return ((TextView) main.findViewById(id)).getText().toString();
    }

    /** Pulls to refresh (the spinner turns) and waits for the package's answer. */
    private void refresh() {
        ((SwipeRefreshLayout) main.findViewById(R.id.swipe_container)).setRefreshing(true);
        ((HomeFragment) main.getSupportFragmentManager().findFragmentById(R.id.main_content)).onRefresh();
        // Returns only after the request onRefresh sent has been answered, so text reads after it
        // see the new values.
        TestBackend.idleUntilRequestsAnswered();
    }

    private JsonObject pack() {
        // The first device's package object, changed in place; the next refresh reads the change.
        return backend.state().getAsJsonArray("devices").get(0).getAsJsonObject().getAsJsonObject("pack");
    }

    @Test
    public void boundUserSeesDevicePackageScoreGridAndRefreshes() {
        // The first user loses the key_navi module before sign-in, and the grid is then expected
        // to hold 5 tiles.
        backend.state().getAsJsonArray("users").get(0).getAsJsonObject().getAsJsonArray("modules")
                .remove(new JsonPrimitive("key_navi"));
        // the device is fetched by user id (findDeviceByApp), then its package (findDevice)
        main = TestBackend.signInToMain(BOUND_USER_PHONE);
        assertEquals("剩余流量:1180.55MB", text(R.id.the_remaining_traffic));
        assertEquals("套餐:轻奢套餐", text(R.id.current_package));
        assertEquals("设备型号:866123040010011", text(R.id.device_info));
        // PackagePreferences holds the package's end time read at sign-in.
        assertTrue(PackagePreferences.getInstance().getTheEndOfTime().endsWith("23:59:59结束"));
        assertTrue(text(R.id.tv_the_mileage).endsWith("KM(总里程)"));
        assertTrue(text(R.id.tv_score).matches("\\d+"));
        assertTrue(text(R.id.scored_more_than_others).endsWith("%(超过车主)"));
        GridView grid = (GridView) main.findViewById(R.id.gridview);
        assertEquals(5, grid.getAdapter().getCount());
        assertEquals("启动提醒", ((TextView) grid.getChildAt(0).findViewById(R.id.fun_module_text)).getText());

        // A whole number is shown with two decimals: 512 gives 512.00MB.
        pack().addProperty("residualFlow", "512");
        refresh();
        assertEquals("剩余流量:512.00MB", text(R.id.the_remaining_traffic));
        assertFalse(((SwipeRefreshLayout) main.findViewById(R.id.swipe_container)).isRefreshing());

        // the back end fails (HTTP 500): the refresh ends as on a network failure
        backend.state().remove("devices");
        refresh();
        assertEquals("网络异常，请重试", ShadowToast.getTextOfLatestToast());
        assertFalse(((SwipeRefreshLayout) main.findViewById(R.id.swipe_container)).isRefreshing());
        // The tip view is left invisible after the failure.
        assertEquals(View.INVISIBLE, main.findViewById(R.id.tip).getVisibility());
    }

    @Test
    public void remainingTrafficText() {
        main = TestBackend.signInToMain(BOUND_USER_PHONE);
        // A package flow of 0 that is not a base package shows the unlimited text; an empty or
        // non-numeric remaining flow shows --MB.
        String[][] cases = {
                // packFlow, isBase, residualFlow -> shown
                {"0", "0", "0", "无限流量"},
                {"0", "1", "0", "0.00MB"},
                {"3072", "1", "", "--MB"},
                {"3072", "1", "abc", "--MB"},
        };
        for (String[] c : cases) {
            pack().addProperty("packFlow", c[0]);
            pack().addProperty("isBase", c[1]);
            pack().addProperty("residualFlow", c[2]);
            refresh();
            // The message names the case's inputs, so a failure shows which row broke.
            assertEquals(c[0] + "|" + c[1] + "|" + c[2], "剩余流量:" + c[3], text(R.id.the_remaining_traffic));
        }
    }

    @Test
    public void unboundUserSeesNothingAndTilesAskToBind() {
        main = TestBackend.signInToMain(TestBackend.UNBOUND_USER_PHONE);
        assertEquals("剩余流量:暂无", text(R.id.the_remaining_traffic));
        assertEquals("套餐:暂无", text(R.id.current_package));
        // An unbound user's first tile gives the bind-first toast and starts no screen.
        tapTile(main, 0);
        assertEquals("请您先绑定设备", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
        tapTile(main, 2);
        // The violation tile still opens without a bound device.
        TestBackend.startedIntent(IllegalActivity.class);
    }

    @Test
    public void boundUserTilesOpenTheirScreens() {
        main = TestBackend.signInToMain(BOUND_USER_PHONE);
        // One screen per tile position, 0 to 5, in grid order.
        Class<?>[] screens = {ManualOrderActivity.class, MyVehicleStartRemindActivity.class, IllegalActivity.class,
                AssistanceActivity.class, DrivingTrackActivity.class, PictureShareActivity.class};
        for (int i = 0; i < screens.length; i++) {
            tapTile(main, i);
            TestBackend.startedIntent(screens[i]);
        }
    }

    @Test
    public void violationTileListsTheBackEndsViolations() {
        main = TestBackend.signInToMain(BOUND_USER_PHONE);
        IllegalActivity illegal = openTile(main, 2, IllegalActivity.class);
        // An empty plate is refused with a toast before any request.
        illegal.findViewById(R.id.illegal_query_btn).performClick();
        assertEquals("请输入车牌号", ShadowToast.getTextOfLatestToast());
        ((EditText) illegal.findViewById(R.id.illegal_plate_no)).setText("粤B12345");
        illegal.findViewById(R.id.illegal_query_btn).performClick();
        ListView list = (ListView) illegal.findViewById(R.id.illegal_listview);
        // The back end lists three violations for the plate.
        TestBackend.idleUntil(() -> list.getAdapter().getCount() == 3);
        String first = (String) list.getAdapter().getItem(0);
        assertTrue(first, first.contains("深圳市福田区深南大道与彩田路交叉口") && first.contains("罚款200元  扣3分"));
        assertEquals("共3条违章记录", ((TextView) illegal.findViewById(R.id.illegal_tip)).getText().toString());
    }

    @Test
    public void navigationTileSendsTheLocationAndKeepsItsCountdown() {
        // The location is set before sign-in, and the request sent later carries these
        // coordinates.
        TestBackend.phoneAt(22.5431, 114.0579);
        main = TestBackend.signInToMain(BOUND_USER_PHONE);
        tapTile(main, 0);
        // A controller, not startedScreen, so the screen can be destroyed later.
        ActivityController<ManualOrderActivity> first = Robolectric.buildActivity(ManualOrderActivity.class,
                TestBackend.startedIntent(ManualOrderActivity.class)).setup();
        Button ok = (Button) first.get().findViewById(R.id.ok);
        assertTrue(ok.isEnabled());
        ok.performClick();
        TestBackend.confirmDialog();
        // The button stays disabled while the countdown runs after a successful request.
        TestBackend.idleUntil(() -> !ok.isEnabled());
        assertEquals("请求成功", ShadowToast.getTextOfLatestToast());
        JsonObject sent = backend.state().getAsJsonArray("naviRequests").get(0).getAsJsonObject();
        assertEquals("22.5431", sent.get("originLat").getAsString());
        assertEquals("114.0579", sent.get("originLon").getAsString());

        // closed and opened again 10 s later: still counting down
        first.pause().stop().destroy();
        ShadowLooper.idleMainLooper(10, TimeUnit.SECONDS);
        Button again = (Button) openTile(main, 0, ManualOrderActivity.class).findViewById(R.id.ok);
        assertFalse(again.isEnabled());
        // The pattern accepts 19 or 20 seconds left, allowing for where the 10 s fall against the
        // tick.
        assertTrue(again.getText().toString(), again.getText().toString().matches(".*（(19|20)S）"));
        // 21 more seconds brings the countdown to its end, and the button regains its normal
        // label.
        ShadowLooper.idleMainLooper(21, TimeUnit.SECONDS);
        assertTrue(again.isEnabled());
        assertEquals("确定需要", again.getText().toString());
    }
}
