/*
 * Robolectric tests of the my tab, each run against the backend held by the rule. Each test signs
 * a user in straight onto the my tab, then checks what the tab shows or which screen a row opens.
 * The first test edits the signed-in user's module list in the backend state before sign-in, so
 * the rows it finds hidden follow the server's modules. The other tests follow rows to the system
 * messages and my driving screens, and check that an unbound user gets a toast instead of a new
 * screen.
 */
package com.pribenix.ntfm.my;

import android.text.format.DateUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.bumptech.glide.load.resource.drawable.GlideDrawable;
import com.google.gson.JsonArray;
import com.google.gson.JsonPrimitive;
import com.pribenix.ntfm.R;
import com.pribenix.ntfm.TestBackend;
import com.pribenix.ntfm.home.illegalquery.IllegalActivity;
import com.pribenix.ntfm.main.activity.MainActivity;
import com.pribenix.ntfm.my.activity.DrivingTrackActivity;
import com.pribenix.ntfm.my.activity.MyDrivingActivity;
import com.pribenix.ntfm.my.activity.SystemMessageActivity;
import com.pribenix.ntfm.my.myservice.activity.MyServiceActivity;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import static com.pribenix.ntfm.TestBackend.BOUND_USER_PHONE;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

/**
 * Jobs 22, 30 and 31: the my page and its rows, the system messages and my driving. The rows to the screens of
 * other jobs are followed in those jobs' tests.
 */
@RunWith(RobolectricTestRunner.class)
public class MyPageTest {
    /**
     * The rule's state() JSON is what the tests edit to shape the server's replies.
     */
    @Rule
    public final TestBackend backend = new TestBackend();

    @Test
    public void myPageShowsTheUserAndRowsByTheServersModules() {
        // The modules list of the first entry in the backend's users array is shortened before
        // sign-in, so the page built afterwards reads the shorter list.
        JsonArray modules = backend.state().getAsJsonArray("users").get(0).getAsJsonObject().getAsJsonArray("modules");
        modules.remove(new JsonPrimitive("vehicle_track"));
        modules.remove(new JsonPrimitive("my_start"));
        MainActivity main = TestBackend.signInToTab(BOUND_USER_PHONE, R.id.tab_my);
        assertEquals("个人中心", main.getTitle().toString());
        assertEquals("张先生", ((TextView) main.findViewById(R.id.tv_nickname)).getText().toString());
        ImageView avatar = (ImageView) main.findViewById(R.id.iv_avatar);
        // Glide loads the avatar asynchronously, so the test idles until the image view holds a
        // GlideDrawable instead of checking at once.
        TestBackend.idleUntil(() -> avatar.getDrawable() instanceof GlideDrawable);
        // The two rows checked GONE match the two module names removed above; the two checked
        // VISIBLE show that the remaining rows stay.
        assertEquals(View.GONE, main.findViewById(R.id.action_my_track).getVisibility());
        assertEquals(View.GONE, main.findViewById(R.id.action_vehicle_start_remind).getVisibility());
        assertEquals(View.VISIBLE, main.findViewById(R.id.action_my_illegal).getVisibility());
        assertEquals(View.VISIBLE, main.findViewById(R.id.action_my_service).getVisibility());

        // startedIntent checks that each tap started an activity of the given class; nothing
        // further of those screens is run here.
        main.findViewById(R.id.action_my_illegal).performClick();
        TestBackend.startedIntent(IllegalActivity.class);
        main.findViewById(R.id.action_my_service).performClick();
        TestBackend.startedIntent(MyServiceActivity.class);
    }

    @Test
    public void unboundUserIsAskedToBindFirst() {
        MainActivity main = TestBackend.signInToTab(TestBackend.UNBOUND_USER_PHONE, R.id.tab_my);
        // An unbound user sees the same tab, but tapping the service row only shows a toast.
        main.findViewById(R.id.action_my_service).performClick();
        assertEquals("请您先绑定设备", ShadowToast.getTextOfLatestToast());
        // getNextStartedActivity returning null shows that the tap started no screen at all.
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
    }

    @Test
    public void systemMessagesAreTenRowsMadeOnThePhone() {
        SystemMessageActivity messages = TestBackend.follow(TestBackend.signInToTab(BOUND_USER_PHONE, R.id.tab_my),
                R.id.action_system_message, SystemMessageActivity.class);
        assertEquals("系统消息", messages.getTitle().toString());
        ListView list = (ListView) messages.findViewById(R.id.lv_system_message);
        ListAdapter adapter = list.getAdapter();
        // Ten rows are expected with no backend data involved. The row at position 3 carries the
        // matching number in its name.
        assertEquals(10, adapter.getCount());
        View row = adapter.getView(3, null, list);
        assertEquals("恭喜您成功领取任务3", ((TextView) row.findViewById(R.id.tv_name)).getText().toString());
        // The expected time is today's date with year, formatted here from the current clock, so
        // the check does not depend on the day the test runs.
        assertEquals(DateUtils.formatDateTime(messages, System.currentTimeMillis(), DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_SHOW_YEAR),
                ((TextView) row.findViewById(R.id.tv_time)).getText().toString());
    }

    @Test
    public void myDrivingOpensTheTracksAndTheScores() {
        MyDrivingActivity driving = TestBackend.follow(TestBackend.signInToTab(BOUND_USER_PHONE, R.id.tab_my),
                R.id.action_my_drive_score_container, MyDrivingActivity.class);
        assertEquals("我的驾驶", driving.getTitle().toString());
        // The track entry and the score entry both lead to DrivingTrackActivity.
        TestBackend.follow(driving, R.id.driving_track, DrivingTrackActivity.class);
        TestBackend.follow(driving, R.id.driving_score, DrivingTrackActivity.class);
    }
}
