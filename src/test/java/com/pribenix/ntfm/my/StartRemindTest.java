package com.pribenix.ntfm.my;

import android.view.View;
import android.widget.ListAdapter;
import android.widget.TextView;

import com.amap.api.maps.AMap;
import com.amap.api.maps.MapView;
import com.pribenix.ntfm.R;
import com.pribenix.ntfm.TestBackend;
import com.pribenix.ntfm.my.activity.MyVehicleStartRemindActivity;
import com.pribenix.ntfm.my.listview.XListView;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;


import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** Job 28: the vehicle start reminders, paged, with the chosen one's marker and text. */
@RunWith(RobolectricTestRunner.class)
public class StartRemindTest {
    @Rule
    public final TestBackend backend = new TestBackend();

    @Test
    public void pagedRemindersAndTheChosenOnesMarker() {
        MyVehicleStartRemindActivity screen = TestBackend.follow(TestBackend.signInToTab(TestBackend.BOUND_USER_PHONE, R.id.tab_my),
                R.id.action_vehicle_start_remind, MyVehicleStartRemindActivity.class);
        XListView list = (XListView) screen.findViewById(R.id.listview);
        ListAdapter adapter = list.getAdapter();
        AMap map = ((MapView) screen.findViewById(R.id.amap)).getMap();
        TestBackend.idleUntil(() -> adapter.getCount() == 2 + 10);
        TextView tip = (TextView) screen.findViewById(R.id.tv_tip);
        assertEquals("车辆已启动，位置：福田区会展中心附近", tip.getText().toString());
        assertEquals(22.5334, map.getMapScreenMarkers().get(0).getPosition().latitude, 1e-6);

        // the next page holds the last two of the twelve
        adapter.getView(adapter.getCount() - 1, null, list).findViewById(R.id.xlistview_footer_content).performClick();
        TestBackend.idleUntil(() -> adapter.getCount() == 2 + 12);

        // a tap on the third reminder (after the list's header row)
        View row = adapter.getView(3, null, list);
        list.performItemClick(row, 3, 3);
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertEquals(View.VISIBLE, tip.getVisibility());
        assertEquals("车辆已启动，位置：南山区科技园附近", tip.getText().toString());
        assertEquals(1, map.getMapScreenMarkers().size());
        assertEquals(113.953, map.getMapScreenMarkers().get(0).getPosition().longitude, 1e-6);
        assertEquals(18f, map.getCameraPosition().zoom, 0f);
        shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(3));
        assertEquals(View.GONE, tip.getVisibility());
    }
}
