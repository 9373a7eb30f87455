package com.pribenix.ntfm.home;

import android.app.Application;
import android.support.v4.view.ViewPager;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ImageView;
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
import org.robolectric.shadows.ShadowToast;

import server.BackendServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Jobs 7 and 8: the home tab's overview and its grid of tiles. */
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
                // packFlow, isBase, residualFlow -> shown
                {"0", "0", "0", "无限流量"},
                {"0", "1", "0", "0.00MB"},
                {"3072", "1", "", "--MB"},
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
        GridView grid = (GridView) main.findViewById(R.id.gridview);
        Class<?>[] screens = {ManualOrderActivity.class, MyVehicleStartRemindActivity.class, IllegalActivity.class,
                AssistanceActivity.class, DrivingTrackActivity.class, PictureShareActivity.class};
        for (int i = 0; i < screens.length; i++) {
            grid.performItemClick(null, i, i);
            assertEquals(screens[i].getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        }
    }
}
