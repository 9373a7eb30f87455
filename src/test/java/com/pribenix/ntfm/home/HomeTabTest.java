package com.pribenix.ntfm.home;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.support.v4.view.ViewPager;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.pribenix.ntfm.R;
import com.pribenix.ntfm.TestBackend;
import com.pribenix.ntfm.common.util.DevicePreferences;
import com.pribenix.ntfm.common.util.PackagePreferences;
import com.pribenix.ntfm.home.assistance.AssistanceActivity;
import com.pribenix.ntfm.home.illegalquery.IllegalActivity;
import com.pribenix.ntfm.home.pictureshare.PictureShareActivity;
import com.pribenix.ntfm.main.activity.MainActivity;
import com.pribenix.ntfm.my.activity.DrivingTrackActivity;
import com.pribenix.ntfm.my.activity.ManualOrderActivity;
import com.pribenix.ntfm.my.activity.MyVehicleStartRemindActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.TimeUnit;

import server.BackendServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Jobs 7 to 10: the home tab's overview, its grid of tiles, the violation query and the navigation request. */
@RunWith(RobolectricTestRunner.class)
public class HomeTabTest {
    private BackendServer server;
    private MainActivity main;

    @Before
    public void setUp() {
        server = TestBackend.start();
        Application app = RuntimeEnvironment.getApplication();
        DevicePreferences.getInstance(app).getSharedPreferences().edit().clear().commit();
        PackagePreferences.getInstance().getSharedPreferences().edit().clear().commit();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /** Signs in and opens the main screen on its home tab; waits for the module grid. */
    static MainActivity openHome(String phone) {
        TestBackend.signIn(phone, "123456");
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        final GridView grid = (GridView) main.findViewById(R.id.gridview);
        TestBackend.idleUntil(() -> grid.getAdapter().getCount() == 6, 10000);
        while (shadowOf(main).getNextStartedActivity() != null) {
            // drops the permission requests MainActivity makes at start
        }
        return main;
    }

    /** Taps a tile of the grid and starts the screen it asks for. */
    static <T extends Activity> T openTile(MainActivity main, int position, Class<T> screen) {
        return Robolectric.buildActivity(screen, tileIntent(main, position, screen)).setup().get();
    }

    static Intent tileIntent(MainActivity main, int position, Class<?> screen) {
        ((GridView) main.findViewById(R.id.gridview)).performItemClick(null, position, position);
        Intent intent = shadowOf(main).getNextStartedActivity();
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        return intent;
    }

    private TextView text(int id) {
        return (TextView) main.findViewById(id);
    }

    private void waitText(final int id, final String expected) {
        TestBackend.idleUntil(() -> expected.equals(text(id).getText().toString()), 10000);
    }

    private JsonObject pack() {
        return server.state().getAsJsonArray("devices").get(0).getAsJsonObject().getAsJsonObject("pack");
    }

    private HomeFragment home() {
        return (HomeFragment) main.getSupportFragmentManager().findFragmentById(R.id.main_content);
    }

    @Test
    public void boundUserSeesDevicePackageScoreAndRefreshes() {
        main = openHome("13800138000");
        // the device is fetched by user id (findDeviceByApp), then its package (findDevice)
        waitText(R.id.the_remaining_traffic, "剩余流量:1180.55MB");
        assertEquals("套餐:轻奢套餐", text(R.id.current_package).getText().toString());
        assertEquals("设备型号:866123040010011", text(R.id.device_info).getText().toString());
        assertTrue(PackagePreferences.getInstance().getTheEndOfTime().endsWith("23:59:59结束"));
        TestBackend.idleUntil(() -> text(R.id.tv_the_mileage).getText().toString().endsWith("KM(总里程)"), 10000);
        assertTrue(text(R.id.tv_score).getText().toString().matches("\\d+"));
        assertTrue(text(R.id.scored_more_than_others).getText().toString().endsWith("%(超过车主)"));
        GridView grid = (GridView) main.findViewById(R.id.gridview);
        assertEquals("预约导航", ((TextView) grid.getChildAt(0).findViewById(R.id.fun_module_text)).getText());

        // header pager: the second page moves the dot
        ((ViewPager) main.findViewById(R.id.home_view_pager)).setCurrentItem(1);
        ImageView dot = (ImageView) ((ViewGroup) main.findViewById(R.id.indicator_container)).getChildAt(1);
        assertEquals(R.mipmap.ic_home_viewpager_indicator_nor, shadowOf(dot.getDrawable()).getCreatedFromResId());

        // pull to refresh reads the package again
        pack().addProperty("residualFlow", "512");
        home().onRefresh();
        waitText(R.id.the_remaining_traffic, "剩余流量:512.00MB");
        assertFalse(((android.support.v4.widget.SwipeRefreshLayout) main.findViewById(R.id.swipe_container)).isRefreshing());
    }

    @Test
    public void remainingTrafficText() {
        main = openHome("13800138000");
        waitText(R.id.the_remaining_traffic, "剩余流量:1180.55MB");
        String[][] cases = {
                // packFlow, isBase, residualFlow -> shown; each differs from the one before, so each wait
                // needs its own reply
                {"0", "0", "0", "无限流量"},
                {"3072", "1", "", "--MB"},
                {"0", "1", "0", "0.00MB"},
                {"3072", "1", "abc", "--MB"},
                {"0.9", "0", "0", "无限流量"},
        };
        for (String[] c : cases) {
            pack().addProperty("packFlow", c[0]);
            pack().addProperty("isBase", c[1]);
            pack().addProperty("residualFlow", c[2]);
            home().onRefresh();
            waitText(R.id.the_remaining_traffic, "剩余流量:" + c[3]);
        }
    }

    @Test
    public void unboundUserSeesNothingAndTilesAskToBind() {
        main = openHome("13900139000");
        assertEquals("剩余流量:暂无", text(R.id.the_remaining_traffic).getText().toString());
        assertEquals("套餐:暂无", text(R.id.current_package).getText().toString());
        GridView grid = (GridView) main.findViewById(R.id.gridview);
        for (int i : new int[]{0, 1, 3, 4, 5}) {
            ShadowToast.reset();
            grid.performItemClick(null, i, i);
            assertEquals("请您先绑定设备", ShadowToast.getTextOfLatestToast());
            assertNull(shadowOf(main).getNextStartedActivity());
        }
        grid.performItemClick(null, 2, 2);
        assertEquals(IllegalActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void boundUserTilesOpenTheirScreens() {
        main = openHome("13800138000");
        waitText(R.id.the_remaining_traffic, "剩余流量:1180.55MB");
        Class<?>[] screens = {ManualOrderActivity.class, MyVehicleStartRemindActivity.class, IllegalActivity.class,
                AssistanceActivity.class, DrivingTrackActivity.class, PictureShareActivity.class};
        for (int i = 0; i < screens.length; i++) {
            tileIntent(main, i, screens[i]);
        }
    }

    @Test
    public void violationTileListsTheBackEndsViolations() {
        main = openHome("13800138000");
        IllegalActivity illegal = openTile(main, 2, IllegalActivity.class);
        illegal.findViewById(R.id.illegal_query_btn).performClick();
        assertEquals("请输入车牌号", ShadowToast.getTextOfLatestToast());
        ((EditText) illegal.findViewById(R.id.illegal_plate_no)).setText("粤B12345");
        illegal.findViewById(R.id.illegal_query_btn).performClick();
        final ListView list = (ListView) illegal.findViewById(R.id.illegal_listview);
        TestBackend.idleUntil(() -> list.getAdapter().getCount() == 3, 10000);
        String first = (String) list.getAdapter().getItem(0);
        assertTrue(first, first.contains("深圳市福田区深南大道与彩田路交叉口") && first.contains("罚款200元  扣3分"));
        assertEquals("共3条违章记录", ((TextView) illegal.findViewById(R.id.illegal_tip)).getText().toString());
    }

    @Test
    public void navigationTileSendsTheLocationAndKeepsItsCountdown() {
        main = openHome("13800138000");
        waitText(R.id.the_remaining_traffic, "剩余流量:1180.55MB");
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        ActivityController<ManualOrderActivity> first = Robolectric.buildActivity(ManualOrderActivity.class,
                tileIntent(main, 0, ManualOrderActivity.class)).setup();
        final Button ok = (Button) first.get().findViewById(R.id.ok);
        assertTrue(ok.isEnabled());
        ok.performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_positive_button).performClick();
        Location here = new Location(LocationManager.GPS_PROVIDER);
        here.setLatitude(22.5431);
        here.setLongitude(114.0579);
        here.setTime(System.currentTimeMillis());
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(here);
        TestBackend.idleUntil(() -> !ok.isEnabled(), 10000);
        assertEquals("请求成功", ShadowToast.getTextOfLatestToast());
        JsonObject sent = server.state().getAsJsonArray("naviRequests").get(0).getAsJsonObject();
        assertEquals("22.5431", sent.get("originLat").getAsString());
        assertEquals("114.0579", sent.get("originLon").getAsString());

        // closed and opened again 10 s later: still counting down
        first.pause().stop().destroy();
        ShadowLooper.idleMainLooper(10, TimeUnit.SECONDS);
        Button again = (Button) Robolectric.buildActivity(ManualOrderActivity.class, tileIntent(main, 0, ManualOrderActivity.class)).setup().get()
                .findViewById(R.id.ok);
        assertFalse(again.isEnabled());
        assertTrue(again.getText().toString(), again.getText().toString().matches(".*（(19|20)S）"));
        ShadowLooper.idleMainLooper(21, TimeUnit.SECONDS);
        assertTrue(again.isEnabled());
        assertEquals("确定需要", again.getText().toString());
    }
}
