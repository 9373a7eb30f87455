package com.pribenix.ntfm.device;

import android.view.View;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.pribenix.ntfm.R;
import com.pribenix.ntfm.main.activity.MainActivity;
import com.pribenix.ntfm.my.trafficmanagement.view.activity.OrderDetailActivity;
import com.pribenix.ntfm.my.trafficmanagement.view.activity.PurchaseHistoryActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;

/** Job 20: the two paged order lists of the purchase history, and an order's detail. */
@RunWith(RobolectricTestRunner.class)
public class HistoryTest extends DeviceTestBase {

    private PurchaseHistoryActivity openHistory() {
        MainActivity main = packagesTab();
        main.getFragmentById(R.id.tab_flycar).getView().findViewById(R.id.lin_chaxun).performClick();
        return next(main, PurchaseHistoryActivity.class);
    }

    /** The orders shown in the list (its adapter without the pull header and footer). */
    private static ListAdapter rows(ListView list) {
        return list.getAdapter() == null ? null : ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter();
    }

    private static void waitForRows(final ListView list, final int count) {
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return rows(list) != null && rows(list).getCount() == count;
            }
        });
    }

    @Test
    public void packageOrdersListAndATapOpensTheOrder() {
        PurchaseHistoryActivity history = openHistory();
        ListView list = (ListView) history.findViewById(R.id.listview_package);
        waitForRows(list, 3);
        View row = rows(list).getView(0, null, list);
        assertEquals("轻奢套餐 年付", ((TextView) row.findViewById(R.id.tv_order_name)).getText().toString());
        assertEquals("已支付", ((TextView) row.findViewById(R.id.tv_order_state)).getText().toString());

        row.performClick();
        OrderDetailActivity detail = next(history, OrderDetailActivity.class);
        assertEquals("订单名称：轻奢套餐 年付", ((TextView) detail.findViewById(R.id.name)).getText().toString());
        assertEquals("订单状态：已支付", ((TextView) detail.findViewById(R.id.status)).getText().toString());
        assertEquals(View.VISIBLE, detail.findViewById(R.id.service).getVisibility());
        assertEquals(true, ((TextView) detail.findViewById(R.id.validity)).getText().toString()
                .matches("订单有效期：\\d{4}-\\d\\d-\\d\\d至\\d{4}-\\d\\d-\\d\\d"));
    }

    /** Ten orders a page; "load more" adds the next page and stops at the last one. */
    @Test
    public void addOnOrdersPageByTen() {
        PurchaseHistoryActivity history = openHistory();
        history.findViewById(R.id.flow_history).performClick();
        ListView list = (ListView) history.findViewById(R.id.listview_flow);
        waitForRows(list, 10);
        View more = list.findViewById(R.id.xlistview_footer_content);
        assertEquals(View.VISIBLE, more.getVisibility());

        more.performClick();
        waitForRows(list, 12);
        assertEquals(View.GONE, more.getVisibility());
    }
}
