/*
 * Tests buying a package and a data add-on from the packages tab: through the pay screen, the
 * payment answer, and the success or failure screen that answer leads to. WXAPIFactory.nextErrCode
 * picks the answer. TestBackend.start sets it to -2 before each test, which ends on a failure
 * screen, and a test sets 0 to succeed. Orders the app creates are read back from the end of the
 * back end's orders list. The last test calls WXPayEntryActivity.onResp directly, with
 * PayActivity's static type and purchaseTrafic set by hand, to check the routing for an error
 * code.
 */
package com.pribenix.ntfm.device;

import android.app.Activity;
import android.widget.ExpandableListView;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.pribenix.ntfm.R;
import com.pribenix.ntfm.TestBackend;
import com.pribenix.ntfm.main.activity.MainActivity;
import com.pribenix.ntfm.my.trafficmanagement.bean.SeletedInfoEntity;
import com.pribenix.ntfm.my.trafficmanagement.view.activity.ChooseFlowPackageActivity;
import com.pribenix.ntfm.my.trafficmanagement.view.activity.ChooseTraficActivity;
import com.pribenix.ntfm.my.trafficmanagement.view.activity.PayActivity;
import com.pribenix.ntfm.my.trafficmanagement.view.activity.PayFlowFailedAcitivity;
import com.pribenix.ntfm.my.trafficmanagement.view.activity.PaySuccessFlowActivity;
import com.pribenix.ntfm.my.trafficmanagement.view.activity.PaySuccessTraficActivity;
import com.pribenix.ntfm.my.trafficmanagement.view.activity.PayTraficFailedAcitivity;
import com.pribenix.ntfm.my.trafficmanagement.view.activity.PurchaseHistoryActivity;
import com.pribenix.ntfm.wxapi.WXPayEntryActivity;
import com.tencent.mm.sdk.modelpay.PayResp;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** Jobs 18 and 19: buy a package or a data add-on, paid through the WeChat stand-in; and the result routing. */
@RunWith(RobolectricTestRunner.class)
public class PurchaseTest extends DeviceTestBase {

    /** Taps pay and follows the WeChat stand-in's answer to the result screen it opens. */
    private static <T extends Activity> T pay(PayActivity payActivity, Class<T> resultScreen) {
        // Screens started earlier are dropped from the record so that what is read after the tap
        // comes only from this payment.
        TestBackend.forgetStartedScreens();
        // The tap's request creates an order on the back end, which lastOrder reads back; the
        // payment answer then arrives through the entry screen.
        payActivity.findViewById(R.id.bt_pay).performClick();
        TestBackend.idleUntilRequestsAnswered();
        WXPayEntryActivity entry = TestBackend.startedScreen(WXPayEntryActivity.class);
        // The entry screen passes the answer on and finishes itself during setup, so it must
        // already be finishing here.
        assertTrue(entry.isFinishing());
        // The entry screen itself starts the result screen, which is taken from the record next.
        return TestBackend.startedScreen(resultScreen);
    }

    /** Chooses the first package of the first card, buys it and confirms: the pay screen it opens. */
    private static PayActivity chooseTheFirstPackage(ChooseTraficActivity choose) {
        LinearLayout cards = (LinearLayout) choose.findViewById(R.id.lin_list);
        // The cards are added when the package answer arrives; a count of three marks that answer
        // as applied.
        TestBackend.idleUntil(() -> cards.getChildCount() == 3);
        ((ExpandableListView) cards.getChildAt(0).findViewById(R.id.expandableListView)).expandGroup(0);
        // Buy asks for confirmation first, and confirming it starts the pay screen read next.
        choose.findViewById(R.id.bt_buy).performClick();
        TestBackend.confirmDialog();
        return TestBackend.startedScreen(PayActivity.class);
    }

    private JsonObject lastOrder() {
        JsonArray orders = backend.state().getAsJsonArray("orders");
        // The order made by the last payment is the final element, since this reads from the end
        // of the list.
        return orders.get(orders.size() - 1).getAsJsonObject();
    }

    private static String text(Activity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    @Test
    public void buyingAPackageFailsUnpaidAndSucceedsPaid() {
        ChooseTraficActivity choose = TestBackend.follow(packagesTab(), R.id.lin_buy_plan, ChooseTraficActivity.class);
        PayActivity payActivity = chooseTheFirstPackage(choose);
        // The choice screen's header keeps the current package, while the pay screen names the
        // chosen one, priced at 15.0.
        assertEquals("轻奢套餐", text(choose, R.id.tv_trafic_type));
        assertEquals("基础套餐 月付", text(payActivity, R.id.tv_pack_name));
        assertEquals("¥15.0", text(payActivity, R.id.tv_pack_fee));

        // nextErrCode is still -2 from start(), so the payment fails, yet the order was created
        // with orderType 0 and packId 101.
        PayTraficFailedAcitivity failed = pay(payActivity, PayTraficFailedAcitivity.class);
        assertEquals("0", lastOrder().get("orderType").getAsString());
        assertEquals("101", lastOrder().get("packId").getAsString());
        // Repay only closes the failure screen, leaving the same pay screen, which the second
        // attempt uses.
        failed.findViewById(R.id.bt_repay).performClick();
        assertTrue(failed.isFinishing());

        WXAPIFactory.nextErrCode = 0;
        // With 0 the same pay screen now leads to the success screen, and its text names the
        // chosen package.
        PaySuccessTraficActivity success = pay(payActivity, PaySuccessTraficActivity.class);
        assertEquals("您购买了基础套餐 月付\n立即生效", text(success, R.id.tv_content));
        success.findViewById(R.id.bt_see_order).performClick();
        TestBackend.startedIntent(PurchaseHistoryActivity.class);
        // Seeing the order opens the history and closes the pay and choice screens, so they are
        // not left beneath it.
        assertTrue(payActivity.isFinishing());
        assertTrue(choose.isFinishing());
    }

    @Test
    public void thePackageSuccessBackArrowClosesEverythingAboveTheMainScreen() {
        MainActivity main = packagesTab();
        ChooseTraficActivity choose = TestBackend.follow(main, R.id.lin_buy_plan, ChooseTraficActivity.class);
        PayActivity payActivity = chooseTheFirstPackage(choose);
        WXAPIFactory.nextErrCode = 0;
        PaySuccessTraficActivity success = pay(payActivity, PaySuccessTraficActivity.class);

        // left_container is the success screen's back arrow; it must close every purchase screen
        // but leave the main screen running.
        success.findViewById(R.id.left_container).performClick();
        assertTrue(success.isFinishing() && payActivity.isFinishing() && choose.isFinishing());
        assertFalse(main.isFinishing());
    }

    @Test
    public void buyingAnAddOnFailsUnpaidAndSucceedsPaid() {
        ChooseFlowPackageActivity choose = TestBackend.follow(packagesTab(), R.id.lin_buy_trafic_plan,
                ChooseFlowPackageActivity.class);
        GridView grid = (GridView) choose.findViewById(R.id.gv_flow_package);
        // Three children mean the add-on list has loaded; child 1 is the pack read and tapped
        // below.
        TestBackend.idleUntil(() -> grid.getChildCount() == 3);
        assertEquals("1G流量包", ((TextView) grid.getChildAt(1).findViewById(R.id.tv_one)).getText().toString());
        // performItemClick hands the view, position 1 and id 1 to the grid's listener, as a real
        // tap would.
        grid.performItemClick(grid.getChildAt(1), 1, 1);
        assertTrue(grid.getChildAt(1).isSelected());
        PayActivity payActivity = TestBackend.follow(choose, R.id.bt_buy, PayActivity.class);

        // The first payment fails with -2 and records the chosen add-on's packId 402 on the new
        // order.
        pay(payActivity, PayFlowFailedAcitivity.class);
        assertEquals("402", lastOrder().get("packId").getAsString());
        WXAPIFactory.nextErrCode = 0;
        PaySuccessFlowActivity success = pay(payActivity, PaySuccessFlowActivity.class);
        assertEquals("您购买了1G流量包\n立即生效", text(success, R.id.tv_content));
        // bt_complete closes the pay and choice screens, just as the package's order button does.
        success.findViewById(R.id.bt_complete).performClick();
        assertTrue(payActivity.isFinishing());
        assertTrue(choose.isFinishing());
    }

    /** In a grid scrolled past its first row, a tap chooses and highlights the tapped pack, and a second tap moves the choice. */
    @Test
    public void aTapInTheScrolledAddOnGridChoosesThatPack() {
        // Twelve copies with packIds 500 to 511 and their own names make the grid longer than one
        // screen.
        JsonArray flows = backend.state().getAsJsonArray("flows");
        for (int i = 0; i < 12; i++) {
            JsonObject flow = flows.get(0).getAsJsonObject().deepCopy();
            flow.addProperty("packId", 500 + i);
            flow.addProperty("packName", "加油包" + i);
            flows.add(flow);
        }
        ChooseFlowPackageActivity choose = TestBackend.follow(packagesTab(), R.id.lin_buy_trafic_plan,
                ChooseFlowPackageActivity.class);
        GridView grid = (GridView) choose.findViewById(R.id.gv_flow_package);
        TestBackend.idleUntil(() -> grid.getChildCount() > 0);
        // setSelection scrolls position 12 into view, but the layout runs on the looper, so the
        // test waits for the first visible position to move.
        grid.setSelection(12);
        TestBackend.idleUntil(() -> grid.getFirstVisiblePosition() > 0);
        int first = grid.getFirstVisiblePosition();
        // Child views count from the first visible one, so child 0 is position first and child 1
        // is first + 1; tapping both checks that the highlight follows the tapped position, not
        // the child index.
        grid.performItemClick(grid.getChildAt(0), first, first);
        grid.performItemClick(grid.getChildAt(1), first + 1, first + 1);
        assertFalse(grid.getChildAt(0).isSelected());
        assertTrue(grid.getChildAt(1).isSelected());
        PayActivity payActivity = TestBackend.follow(choose, R.id.bt_buy, PayActivity.class);
        // The pay screen must name the pack in child 1, the one tapped last.
        assertEquals(((TextView) grid.getChildAt(1).findViewById(R.id.tv_one)).getText().toString(),
                text(payActivity, R.id.tv_pack_name));
    }

    /** A payment error (-1) shows the failure screen of what was bought, as a cancel (-2) does above. */
    @Test
    public void aPaymentErrorShowsTheFailureScreenOfItsKind() {
        // Routing on an answer reads these static fields of PayActivity, so they are set here
        // instead of going through a purchase.
        PayActivity.purchaseTrafic = new SeletedInfoEntity();
        // Type 0 pairs with the package failure screen and type 2 with the add-on one, by index.
        int[] packTypes = {0, 2};
        Class<?>[] failureScreens = {PayTraficFailedAcitivity.class, PayFlowFailedAcitivity.class};
        for (int i = 0; i < packTypes.length; i++) {
            PayActivity.type = packTypes[i];
            PayResp resp = new PayResp();
            resp.errCode = -1;
            // Each round builds a new entry screen and hands it an errCode -1 response;
            // startedIntent then requires the failure screen for that type.
            Robolectric.buildActivity(WXPayEntryActivity.class).setup().get().onResp(resp);
            TestBackend.startedIntent(failureScreens[i]);
        }
    }
}
