/*
 * Tests of the vehicle start reminder screen: a paged XListView fed from the backend's alerts,
 * plus a map marker and a tip text for the chosen reminder. Adapter counts include two extra rows,
 * the header at position 0 and the footer at the last position, so 2 + 10 means one page of ten
 * reminders. The second test changes the backend state between loads to make one load fail and one
 * come back empty. It also finds the footer spinner's drawing thread and checks that the thread
 * ends once the screen is destroyed.
 */
package com.pribenix.ntfm.my;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.TextView;

import com.amap.api.maps.AMap;
import com.amap.api.maps.MapView;
import com.google.gson.JsonArray;
import com.pribenix.ntfm.R;
import com.pribenix.ntfm.TestBackend;
import com.pribenix.ntfm.my.activity.MyVehicleStartRemindActivity;
import com.pribenix.ntfm.my.listview.XListView;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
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
        // Twelve rows in all: the header, the footer and a first page of ten reminders.
        TestBackend.idleUntil(() -> adapter.getCount() == 2 + 10);
        TextView tip = (TextView) screen.findViewById(R.id.tv_tip);
        assertEquals("车辆已启动，位置：福田区会展中心附近", tip.getText().toString());
        // Before any tap, the tip already shows a reminder's place and the first marker sits at
        // latitude 22.5334.
        assertEquals(22.5334, map.getMapScreenMarkers().get(0).getPosition().latitude, 1e-6);

        // the next page holds the last two of the twelve
        adapter.getView(adapter.getCount() - 1, null, list).findViewById(R.id.xlistview_footer_content).performClick();
        // The footer is the adapter's last position, so its view was taken at getCount() - 1 and
        // its content tapped to load the next page.
        TestBackend.idleUntil(() -> adapter.getCount() == 2 + 12);

        // a tap on the third reminder (after the list's header row)
        View row = adapter.getView(3, null, list);
        // Position 3 is the third reminder because position 0 is the header; 3 is passed as both
        // position and id.
        list.performItemClick(row, 3, 3);
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertEquals(View.VISIBLE, tip.getVisibility());
        assertEquals("车辆已启动，位置：南山区科技园附近", tip.getText().toString());
        // The map then holds just one marker, at longitude 113.953, and the camera is zoomed to
        // 18.
        assertEquals(1, map.getMapScreenMarkers().size());
        assertEquals(113.953, map.getMapScreenMarkers().get(0).getPosition().longitude, 1e-6);
        assertEquals(18f, map.getCameraPosition().zoom, 0f);
        // idleFor advances the main looper's clock by 3 seconds, within which the tip hides.
        shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(3));
        assertEquals(View.GONE, tip.getVisibility());
    }

    /** Pulls the list down from its top, as a finger does. */
    private static void pullDown(XListView list) {
        // One event time serves for the whole gesture. The finger goes down at y=100, moves in
        // 50-pixel steps from 150 to 600 (ten moves), and lifts at 600, 500 pixels below where it
        // started.
        long now = SystemClock.uptimeMillis();
        list.onTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 100, 100, 0));
        for (int y = 150; y <= 600; y += 50) {
            list.onTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_MOVE, 100, y, 0));
        }
        list.onTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, 100, 600, 0));
    }

    @Test
    public void failedAndEmptyLoadsEndTheirSpinnersAndTheSpinnerStopsWithTheScreen() throws Exception {
        TestBackend.signInToTab(TestBackend.BOUND_USER_PHONE, R.id.tab_my).findViewById(R.id.action_vehicle_start_remind).performClick();
        // The screen is started by hand with an ActivityController so the test can pause, stop and
        // destroy it at the end.
        ActivityController<MyVehicleStartRemindActivity> controller = Robolectric.buildActivity(MyVehicleStartRemindActivity.class,
                TestBackend.startedIntent(MyVehicleStartRemindActivity.class)).setup();
        MyVehicleStartRemindActivity screen = controller.get();
        XListView list = (XListView) screen.findViewById(R.id.listview);
        ListAdapter adapter = list.getAdapter();
        TestBackend.idleUntil(() -> adapter.getCount() == 2 + 10);

        // load more while the server fails: the footer's spinner (drawn meanwhile) stops
        backend.state().remove("alerts");
        // Removing "alerts" from the state makes the next load fail. The list is scrolled to its
        // end and the looper idled so the footer is laid out before it is tapped.
        list.setSelection(adapter.getCount() - 1);
        shadowOf(Looper.getMainLooper()).idle();
        View footer = adapter.getView(adapter.getCount() - 1, null, list);
        footer.findViewById(R.id.xlistview_footer_content).performClick();
        // Threads are recorded before the draw. Drawing the decor view into a 480x800 bitmap
        // starts the spinner. Its thread is found as the only new thread whose class name ends in
        // MyDrawView$MyThread.
        Set<Thread> before = new HashSet<>(Thread.getAllStackTraces().keySet());
        screen.getWindow().getDecorView().draw(new Canvas(Bitmap.createBitmap(480, 800, Bitmap.Config.ARGB_8888)));
        List<Thread> spinners = new ArrayList<>();
        for (Thread thread : Thread.getAllStackTraces().keySet()) {
            if (!before.contains(thread) && thread.getClass().getName().endsWith("MyDrawView$MyThread")) {
                spinners.add(thread);
            }
        }
        assertEquals(1, spinners.size());
        TestBackend.idleUntilRequestsAnswered();
        // Once the failed request is answered, the footer hint reads "查看更多" again, showing that
        // the load ended.
        assertEquals("查看更多", ((TextView) footer.findViewById(R.id.xlistview_footer_hint_textview)).getText().toString());

        // the reminders are gone: pull to refresh empties the list, and the header stops
        backend.state().add("alerts", new JsonArray());
        // An empty alerts array makes the refresh succeed with no rows. The list is scrolled to
        // its top first so that the pull starts from the header.
        list.setSelection(0);
        shadowOf(Looper.getMainLooper()).idle();
        pullDown(list);
        TestBackend.idleUntilRequestsAnswered();
        // Only the header and footer rows are left, the no-data view shows, and the header hint is
        // back to its idle text.
        assertEquals(2, adapter.getCount());
        assertEquals(View.VISIBLE, screen.findViewById(R.id.no_data).getVisibility());
        assertEquals("下拉刷新", ((TextView) adapter.getView(0, null, list).findViewById(R.id.xlistview_header_hint_textview)).getText().toString());

        // the screen is closed: the spinner's drawing thread ends
        controller.pause().stop().destroy();
        // The spinner's thread must end within the 1000 ms join after the screen is destroyed.
        spinners.get(0).join(1000);
        assertFalse(spinners.get(0).isAlive());
    }
}
