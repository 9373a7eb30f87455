package com.pribenix.ntfm.device;

import android.app.Activity;
import android.content.Intent;
import android.widget.ExpandableListView;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.pribenix.ntfm.R;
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
import org.robolectric.RuntimeEnvironment;

import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Jobs 18 and 19: buy a package or a data add-on, paid through the WeChat stand-in; and the result routing. */
@RunWith(RobolectricTestRunner.class)
public class PurchaseTest extends DeviceTestBase {

    /** Taps pay and follows the WeChat stand-in's answer to the result screen it opens. */
    private static <T extends Activity> T pay(final PayActivity payActivity, Class<T> resultScreen) {
        while (shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity() != null) {
            // screens started before (the permission requests) are not the stand-in's answer
        }
        payActivity.findViewById(R.id.bt_pay).performClick();
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null;
            }
        });
        Intent wx = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        WXPayEntryActivity entry = Robolectric.buildActivity(WXPayEntryActivity.class, wx).setup().get();
        assertTrue(entry.isFinishing());
        return next(entry, resultScreen);
    }

    private JsonObject lastOrder() {
        JsonArray orders = server.state().getAsJsonArray("orders");
        return orders.get(orders.size() - 1).getAsJsonObject();
    }

    @Test
    public void buyingAPackageFailsUnpaidAndSucceedsPaid() {
        MainActivity main = packagesTab();
        main.getFragmentById(R.id.tab_flycar).getView().findViewById(R.id.lin_buy_plan).performClick();
        final ChooseTraficActivity choose = next(main, ChooseTraficActivity.class);
        final LinearLayout cards = (LinearLayout) choose.findViewById(R.id.lin_list);
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return cards.getChildCount() == 3;
            }
        });
        assertEquals("轻奢套餐", ((TextView) choose.findViewById(R.id.tv_trafic_type)).getText().toString());
        ((ExpandableListView) cards.getChildAt(0).findViewById(R.id.expandableListView)).expandGroup(0);
        choose.findViewById(R.id.bt_buy).performClick();
        confirm();
        PayActivity payActivity = next(choose, PayActivity.class);
        assertEquals("基础套餐 月付", ((TextView) payActivity.findViewById(R.id.tv_pack_name)).getText().toString());
        assertEquals("¥15.0", ((TextView) payActivity.findViewById(R.id.tv_pack_fee)).getText().toString());

        PayTraficFailedAcitivity failed = pay(payActivity, PayTraficFailedAcitivity.class);
        assertEquals("0", lastOrder().get("orderType").getAsString());
        assertEquals("101", lastOrder().get("packId").getAsString());
        failed.findViewById(R.id.bt_repay).performClick();
        assertTrue(failed.isFinishing());

        WXAPIFactory.nextErrCode = 0;
        PaySuccessTraficActivity success = pay(payActivity, PaySuccessTraficActivity.class);
        assertEquals("您购买了基础套餐 月付\n立即生效", ((TextView) success.findViewById(R.id.tv_content)).getText().toString());
        success.findViewById(R.id.bt_see_order).performClick();
        next(success, PurchaseHistoryActivity.class);
        assertTrue(payActivity.isFinishing());
        assertTrue(choose.isFinishing());
    }

    @Test
    public void buyingAnAddOnFailsUnpaidAndSucceedsPaid() {
        MainActivity main = packagesTab();
        main.getFragmentById(R.id.tab_flycar).getView().findViewById(R.id.lin_buy_trafic_plan).performClick();
        ChooseFlowPackageActivity choose = next(main, ChooseFlowPackageActivity.class);
        final GridView grid = (GridView) choose.findViewById(R.id.gv_flow_package);
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return grid.getChildCount() == 3;
            }
        });
        assertEquals("1G流量包", ((TextView) grid.getChildAt(1).findViewById(R.id.tv_one)).getText().toString());
        grid.performItemClick(grid.getChildAt(1), 1, 1);
        assertTrue(grid.getChildAt(1).isSelected());
        choose.findViewById(R.id.bt_buy).performClick();
        PayActivity payActivity = next(choose, PayActivity.class);

        pay(payActivity, PayFlowFailedAcitivity.class);
        assertEquals("402", lastOrder().get("packId").getAsString());
        WXAPIFactory.nextErrCode = 0;
        PaySuccessFlowActivity success = pay(payActivity, PaySuccessFlowActivity.class);
        assertEquals("您购买了1G流量包\n立即生效", ((TextView) success.findViewById(R.id.tv_content)).getText().toString());
        success.findViewById(R.id.bt_complete).performClick();
        assertTrue(payActivity.isFinishing());
        assertTrue(choose.isFinishing());
    }

    /** Add-ons (type 2) go to the add-on screens; every package type (0, 1, 3) to the package screens. */
    @Test
    public void payResultsRouteByPackTypeAndErrCode() {
        PayActivity.purchaseTrafic = new SeletedInfoEntity();
        int[] types = {0, 1, 2, 3};
        int[] errCodes = {0, -1, -2};
        for (int type : types) {
            for (int errCode : errCodes) {
                PayActivity.type = type;
                WXPayEntryActivity entry = Robolectric.buildActivity(WXPayEntryActivity.class).setup().get();
                PayResp resp = new PayResp();
                resp.errCode = errCode;
                entry.onResp(resp);
                Class<?> expected = errCode == 0
                        ? (type == 2 ? PaySuccessFlowActivity.class : PaySuccessTraficActivity.class)
                        : (type == 2 ? PayFlowFailedAcitivity.class : PayTraficFailedAcitivity.class);
                assertEquals("type " + type + " errCode " + errCode, expected.getName(),
                        shadowOf(entry).getNextStartedActivity().getComponent().getClassName());
            }
        }
    }
}
