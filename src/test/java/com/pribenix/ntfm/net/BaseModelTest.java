package com.pribenix.ntfm.net;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.widget.GridView;

import com.pribenix.ntfm.R;
import com.pribenix.ntfm.TestBackend;
import com.pribenix.ntfm.my.trafficmanagement.view.activity.ChooseFlowPackageActivity;
import com.pribenix.ntfm.my.trafficmanagement.view.activity.PayActivity;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/**
 * BaseModel's error paths as the pay screen shows them (its answers are in the purchase tests): a reply with
 * a code other than "0" and a failed connection both close the wait dialog and open no payment.
 */
@RunWith(RobolectricTestRunner.class)
public class BaseModelTest {
    @Rule
    public final TestBackend backend = new TestBackend();

    /** Taps pay; the order request fails: the wait closes and the pay screen stays, with nothing opened. */
    private static void payFails(PayActivity pay) {
        pay.findViewById(R.id.bt_pay).performClick();
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        TestBackend.idleUntilRequestsAnswered();
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
        assertFalse(pay.isFinishing());
    }

    @Test
    public void aRefusedOrUnsentOrderClosesTheWaitAndOpensNoPayment() {
        ChooseFlowPackageActivity choose = TestBackend.follow(
                TestBackend.signInToTab(TestBackend.BOUND_USER_PHONE, R.id.tab_flycar), R.id.lin_buy_trafic_plan,
                ChooseFlowPackageActivity.class);
        GridView grid = (GridView) choose.findViewById(R.id.gv_flow_package);
        TestBackend.idleUntil(() -> grid.getChildCount() == 3);
        grid.performItemClick(grid.getChildAt(1), 1, 1);
        PayActivity pay = TestBackend.follow(choose, R.id.bt_buy, PayActivity.class);

        // the add-on is withdrawn meanwhile: the server refuses the order with code "1"
        backend.state().getAsJsonArray("flows").remove(1);
        payFails(pay);
        // the server is out of reach
        backend.server.stop();
        payFails(pay);
    }
}
