package com.pribenix.ntfm.my;

import android.text.format.DateUtils;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonArray;
import com.pribenix.ntfm.R;
import com.pribenix.ntfm.TestBackend;
import com.pribenix.ntfm.home.illegalquery.IllegalActivity;
import com.pribenix.ntfm.main.activity.MainActivity;
import com.pribenix.ntfm.my.activity.DrivingTrackActivity;
import com.pribenix.ntfm.my.activity.MyDrivingActivity;
import com.pribenix.ntfm.my.activity.MyInfoActivity;
import com.pribenix.ntfm.my.activity.MyTaskActivity;
import com.pribenix.ntfm.my.activity.MyVehicleStartRemindActivity;
import com.pribenix.ntfm.my.activity.SystemMessageActivity;
import com.pribenix.ntfm.my.activity.SystemSettingActivity;
import com.pribenix.ntfm.my.myservice.activity.MyServiceActivity;
import com.pribenix.ntfm.my.vehicleposition.activity.VehiclePositionActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import server.BackendServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

/** Jobs 22, 30 and 31: the my page, its rows, the system messages and my driving. */
@RunWith(RobolectricTestRunner.class)
public class MyPageTest {
    private BackendServer server;

    @Before
    public void setUp() {
        server = TestBackend.start();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void myPageShowsTheUserAndRowsByTheServersModules() {
        JsonArray modules = server.state().getAsJsonArray("users").get(0).getAsJsonObject().getAsJsonArray("modules");
        modules.remove(new com.google.gson.JsonPrimitive("vehicle_track"));
        modules.remove(new com.google.gson.JsonPrimitive("my_start"));
        modules.remove(new com.google.gson.JsonPrimitive("illegal_query"));
        MainActivity main = MyTab.open("13800138000", 3, true);
        assertEquals("个人中心", main.getTitle().toString());
        assertEquals("张先生", ((TextView) main.findViewById(R.id.tv_nickname)).getText().toString());
        assertEquals(View.GONE, main.findViewById(R.id.action_my_track).getVisibility());
        assertEquals(View.GONE, main.findViewById(R.id.action_vehicle_start_remind).getVisibility());
        assertEquals(View.GONE, main.findViewById(R.id.action_my_illegal).getVisibility());
        assertEquals(View.VISIBLE, main.findViewById(R.id.action_my_service).getVisibility());

        int[] rows = {R.id.avatar_container, R.id.action_my_drive_score_container, R.id.action_vehicle_position,
                R.id.action_my_illegal, R.id.action_my_service, R.id.action_my_task, R.id.action_system_message,
                R.id.action_system_settings, R.id.action_my_track, R.id.action_vehicle_start_remind};
        Class<?>[] screens = {MyInfoActivity.class, MyDrivingActivity.class, VehiclePositionActivity.class,
                IllegalActivity.class, MyServiceActivity.class, MyTaskActivity.class, SystemMessageActivity.class,
                SystemSettingActivity.class, DrivingTrackActivity.class, MyVehicleStartRemindActivity.class};
        for (int i = 0; i < rows.length; i++) {
            main.findViewById(rows[i]).performClick();
            assertEquals(screens[i].getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        }
    }

    @Test
    public void unboundUserIsAskedToBindFirst() {
        MainActivity main = MyTab.open("13900139000", 6, false);
        assertEquals("李女士", ((TextView) main.findViewById(R.id.tv_nickname)).getText().toString());
        for (int row : new int[]{R.id.action_vehicle_start_remind, R.id.action_my_track, R.id.action_my_service}) {
            ShadowToast.reset();
            main.findViewById(row).performClick();
            assertEquals("请您先绑定设备", ShadowToast.getTextOfLatestToast());
            assertNull(shadowOf(main).getNextStartedActivity());
        }
    }

    @Test
    public void systemMessagesAreTenRowsMadeOnThePhone() {
        SystemMessageActivity messages = MyTab.follow(MyTab.open("13800138000", 6, true),
                R.id.action_system_message, SystemMessageActivity.class);
        ListView list = (ListView) messages.findViewById(R.id.lv_system_message);
        ListAdapter adapter = list.getAdapter();
        assertEquals(10, adapter.getCount());
        View row = adapter.getView(3, null, list);
        assertEquals("恭喜您成功领取任务3", ((TextView) row.findViewById(R.id.tv_name)).getText().toString());
        assertEquals(DateUtils.formatDateTime(messages, System.currentTimeMillis(), DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_SHOW_YEAR),
                ((TextView) row.findViewById(R.id.tv_time)).getText().toString());
        assertEquals("系统消息", messages.getTitle().toString());
    }

    @Test
    public void myDrivingOpensTheTracks() {
        MyDrivingActivity driving = MyTab.follow(MyTab.open("13800138000", 6, true),
                R.id.action_my_drive_score_container, MyDrivingActivity.class);
        assertEquals("我的驾驶", driving.getTitle().toString());
        MyTab.follow(driving, R.id.driving_track, DrivingTrackActivity.class);
    }
}
