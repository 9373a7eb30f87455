/*
 * Tests the packages tab and the my-services screen opened from it. The tab shows the back end's
 * record for the bound user's device; some tests change that record through state() and send the
 * binding broadcast again so the tab fetches anew. Two tests destroy the main screen while a
 * request is in flight and use crashesDuring to require that no callback throws. An unbound user
 * is checked to get a toast instead of a new screen.
 */
package com.pribenix.ntfm.device;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.pribenix.ntfm.R;
import com.pribenix.ntfm.TestBackend;
import com.pribenix.ntfm.main.activity.MainActivity;
import com.pribenix.ntfm.my.myservice.activity.MyServiceActivity;
import com.pribenix.ntfm.my.myservice.activity.ServiceDescriptionActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.net.ServerSocket;
import java.text.SimpleDateFormat;
import java.util.Calendar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Jobs 17 and 21: the packages tab and my services; the remaining-flow text; "bind first". */
@RunWith(RobolectricTestRunner.class)
public class PackagesTest extends DeviceTestBase {

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    @Test
    public void packagesTabShowsTheDevicesPackage() {
        View tab = packagesTab().getFragmentById(R.id.tab_flycar).getView();
        // The end date is expected 200 days from today, so the expected text is computed from the
        // same clock rather than fixed.
        Calendar end = Calendar.getInstance();
        end.add(Calendar.DAY_OF_MONTH, 200);
        assertEquals("89860618700012345671", text(tab, R.id.tv_dev_id));
        assertEquals("轻奢套餐", text(tab, R.id.pack));
        assertEquals("1180.55MB", text(tab, R.id.flow));
        assertEquals(new SimpleDateFormat("yyyy-MM-dd").format(end.getTime()), text(tab, R.id.end_time));
        // The query time is the moment of the fetch, so only its shape is checked.
        assertTrue(text(tab, R.id.tv_query_time).matches("查询时间:\\d{4}-\\d\\d-\\d\\d \\d\\d:\\d\\d:\\d\\d"));
    }

    /** Unlimited only with no pack flow ("0"; empty is a capped one), not a base pack and "0" left; empty is "--MB"; else two decimals. */
    @Test
    public void remainingFlowText() {
        MainActivity main = packagesTab();
        View tab = main.getFragmentById(R.id.tab_flycar).getView();
        // This is the live pack object of the first device, so a change here shows in the next
        // answer the back end gives.
        JsonObject pack = backend.state().getAsJsonArray("devices").get(0).getAsJsonObject().getAsJsonObject("pack");
        String[][] cases = {
                // packFlow, isBase, residualFlow -> shown
                {"0", "0", "0", "无限流量"},
                {"0", "1", "0", "0.00MB"},
                {"1024", "0", "", "--MB"},
                {"", "0", "0", "0.00MB"},
        };
        // Each case is written into the record, then the tab is made to fetch again, so every row
        // is judged on a fresh answer.
        for (String[] c : cases) {
            pack.addProperty("packFlow", c[0]);
            pack.addProperty("isBase", c[1]);
            pack.addProperty("residualFlow", c[2]);
            // This broadcast makes the tab request the package again without reopening any screen.
            main.sendBroadcast(new Intent("action_binding_device"));
            TestBackend.idleUntilRequestsAnswered();
            // The failure message names the case as packFlow|isBase|residualFlow, for example
            // "0|1|0", so a failing row can be told apart.
            assertEquals(c[0] + "|" + c[1] + "|" + c[2], c[3], text(tab, R.id.flow));
        }
    }

    /** The main screen closed while its package request runs: the answer, or the failure, finds no screen. */
    @Test
    public void leavingBeforeThePackageComesBreaksNothing() {
        TestBackend.signIn(TestBackend.BOUND_USER_PHONE, "123456");
        ActivityController<MainActivity> answered = Robolectric.buildActivity(MainActivity.class).setup();
        TestBackend.idleUntilRequestsAnswered();
        // The package answer is held until the tab has been shown and the screen destroyed, so it
        // arrives for a screen that is gone.
        assertEquals("[]", TestBackend.crashesDuring(() -> backend.answerAfter(() -> {
            TestBackend.showTab(answered.get(), R.id.tab_flycar);
            answered.pause().stop().destroy();
        })).toString());

        // A second main screen is used for the failure half; its start-up requests still go to the
        // real back end before the address changes.
        ActivityController<MainActivity> failed = Robolectric.buildActivity(MainActivity.class).setup();
        TestBackend.idleUntilRequestsAnswered();
        assertEquals("[]", TestBackend.crashesDuring(() -> {
            // Nothing calls accept, so the request waits in the socket's backlog until
            // try-with-resources closes it, which fails the call after the screen is already
            // destroyed.
            try (ServerSocket silent = new ServerSocket(0)) { // a server that takes the request, then fails it
                System.setProperty("server", "http://127.0.0.1:" + silent.getLocalPort());
                TestBackend.showTab(failed.get(), R.id.tab_flycar);
                failed.pause().stop().destroy();
            }
        }).toString());
    }

    @Test
    public void entriesAskToBindFirst() {
        MainActivity main = TestBackend.signInToMain(TestBackend.UNBOUND_USER_PHONE);
        View tab = TestBackend.showTab(main, R.id.tab_flycar);
        tab.findViewById(R.id.lin_buy_plan).performClick();
        // signInToMain dropped the earlier record of started screens, so null here means the tap
        // started nothing.
        assertEquals("请您先绑定设备", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
    }

    @Test
    public void myServicesListTheRescueRowAndTheDescription() {
        MainActivity main = packagesTab();
        MyServiceActivity services = TestBackend.follow(main, R.id.lin_see_service, MyServiceActivity.class);
        TestBackend.idleUntilRequestsAnswered();
        RecyclerView list = (RecyclerView) services.findViewById(R.id.recycler_view);
        RecyclerView.Adapter adapter = list.getAdapter();
        // A holder is built and bound by hand instead of laid out, and the last position is read
        // because the rescue row is expected at the end.
        RecyclerView.ViewHolder rescue = adapter.createViewHolder(list, 0);
        adapter.bindViewHolder(rescue, adapter.getItemCount() - 1);
        assertEquals("救援服务", text(rescue.itemView, R.id.service_name));
        assertEquals("可激活", text(rescue.itemView, R.id.service_status));
        assertEquals("输入您的车牌号，即可激活服务", text(rescue.itemView, R.id.assistance_service_hint_textview));

        // The services screen's right_container opens the description screen, and its title
        // confirms which screen came up.
        ServiceDescriptionActivity description = TestBackend.follow(services, R.id.right_container,
                ServiceDescriptionActivity.class);
        assertEquals("服务说明", description.getTitle().toString());
    }

    /** A server error on the rescue state leaves the local rows, and nothing crashes on the network thread. */
    @Test
    public void myServicesKeepTheirRowsOnAServerError() {
        MainActivity main = packagesTab();
        // With the devices gone from the back end's state, the rescue-state request gets an error
        // answer.
        backend.state().remove("devices");
        MyServiceActivity[] services = new MyServiceActivity[1];
        // The screen is opened inside crashesDuring so that anything the error callback throws is
        // collected; the one-slot array carries the screen out of the lambda.
        assertEquals("[]", TestBackend.crashesDuring(
                () -> services[0] = TestBackend.follow(main, R.id.lin_see_service, MyServiceActivity.class)).toString());
        RecyclerView list = (RecyclerView) services[0].findViewById(R.id.recycler_view);
        RecyclerView.ViewHolder last = list.getAdapter().createViewHolder(list, 0);
        list.getAdapter().bindViewHolder(last, list.getAdapter().getItemCount() - 1);
        // With no rescue row added from the server, the last row is one the screen builds itself.
        assertEquals("驾驶评分", text(last.itemView, R.id.service_name));
    }
}
