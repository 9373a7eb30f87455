package com.pribenix.ntfm.device;

import android.view.View;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.pribenix.ntfm.R;
import com.pribenix.ntfm.TestBackend;
import com.pribenix.ntfm.my.trafficmanagement.view.activity.OrderDetailActivity;
import com.pribenix.ntfm.my.trafficmanagement.view.activity.PurchaseHistoryActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** Job 20: the two paged order lists of the purchase history, and an order's detail. */
@RunWith(RobolectricTestRunner.class)
public class HistoryTest extends DeviceTestBase {

    private static PurchaseHistoryActivity openHistory() {
        PurchaseHistoryActivity history = TestBackend.follow(packagesTab(), R.id.lin_chaxun, PurchaseHistoryActivity.class);
        TestBackend.idleUntilRequestsAnswered();
        return history;
    }

    /** The orders shown in the list (its adapter without the pull header and footer). */
    private static ListAdapter rows(ListView list) {
        return ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter();
    }

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    @Test
    public void packageOrdersListAndATapOpensTheOrder() {
        PurchaseHistoryActivity history = openHistory();
        ListView list = (ListView) history.findViewById(R.id.listview_package);
        assertEquals(3, rows(list).getCount());
        View row = rows(list).getView(0, null, list);
        assertEquals("轻奢套餐 年付", text(row, R.id.tv_order_name));
        assertEquals("已支付", text(row, R.id.tv_order_state));

        row.performClick();
        View detail = TestBackend.startedScreen(OrderDetailActivity.class).getWindow().getDecorView();
        assertEquals("订单名称：轻奢套餐 年付", text(detail, R.id.name));
        assertEquals("订单状态：已支付", text(detail, R.id.status));
        assertEquals(View.VISIBLE, detail.findViewById(R.id.service).getVisibility());
        assertTrue(text(detail, R.id.validity)
                .matches("订单有效期：\\d{4}-\\d\\d-\\d\\d至\\d{4}-\\d\\d-\\d\\d"));
    }

    /** Ten orders a page; "load more" adds the next page and stops at the last one. */
    @Test
    public void addOnOrdersPageByTen() {
        PurchaseHistoryActivity history = openHistory();
        history.findViewById(R.id.flow_history).performClick();
        TestBackend.idleUntilRequestsAnswered();
        ListView list = (ListView) history.findViewById(R.id.listview_flow);
        assertEquals(10, rows(list).getCount());
        View more = list.findViewById(R.id.xlistview_footer_content);
        assertEquals(View.VISIBLE, more.getVisibility());

        more.performClick();
        TestBackend.idleUntilRequestsAnswered();
        assertEquals(12, rows(list).getCount());
        assertEquals(View.GONE, more.getVisibility());
    }
}
