/*
 * Tests the purchase history screen opened from the packages tab: its package and add-on order
 * lists, paging by ten with a footer that loads more, recovery from a failed page load, and the
 * order detail screen a row tap opens. Rows are always read through the list's wrapped adapter. To
 * force a failure, a test points the app at an unserved port through the "server" system property
 * and then restores the real address.
 */
package com.pribenix.ntfm.device;

import android.view.View;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonArray;
import com.pribenix.ntfm.R;
import com.pribenix.ntfm.TestBackend;
import com.pribenix.ntfm.my.trafficmanagement.view.activity.OrderDetailActivity;
import com.pribenix.ntfm.my.trafficmanagement.view.activity.PurchaseHistoryActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** Job 20: the two paged order lists of the purchase history, and an order's detail. */
@RunWith(RobolectricTestRunner.class)
public class HistoryTest extends DeviceTestBase {

    private static PurchaseHistoryActivity openHistory() {
        // The history screen requests its first page when it starts, so the test waits for the
        // answers before any list is read.
        PurchaseHistoryActivity history = TestBackend.follow(packagesTab(), R.id.lin_chaxun, PurchaseHistoryActivity.class);
        TestBackend.idleUntilRequestsAnswered();
        return history;
    }

    /** The orders shown in the list (its adapter without the pull header and footer). */
    private static ListAdapter rows(ListView list) {
        // The list wraps its adapter to add the pull header and the footer, so row counts and row
        // views come from the inner adapter.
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
        // With a null convertView the adapter builds and binds a fresh row view that is not
        // attached to the list.
        View row = rows(list).getView(0, null, list);
        assertEquals("轻奢套餐 年付", text(row, R.id.tv_order_name));
        assertEquals("已支付", text(row, R.id.tv_order_state));

        // The row's own click listener starts the detail screen, which is brought up from that
        // intent.
        row.performClick();
        View detail = TestBackend.startedScreen(OrderDetailActivity.class).getWindow().getDecorView();
        assertEquals("订单名称：轻奢套餐 年付", text(detail, R.id.name));
        assertEquals("订单状态：已支付", text(detail, R.id.status));
        assertEquals(View.VISIBLE, detail.findViewById(R.id.service).getVisibility());
        // The validity dates depend on when the order was made, so only their yyyy-MM-dd form is
        // checked.
        assertTrue(text(detail, R.id.validity)
                .matches("订单有效期：\\d{4}-\\d\\d-\\d\\d至\\d{4}-\\d\\d-\\d\\d"));
    }

    /** Ten orders a page; "load more" adds the next page and stops at the last one. */
    @Test
    public void addOnOrdersPageByTen() {
        PurchaseHistoryActivity history = openHistory();
        // The tap switches to the add-on orders list, whose first page is requested then.
        history.findViewById(R.id.flow_history).performClick();
        TestBackend.idleUntilRequestsAnswered();
        ListView list = (ListView) history.findViewById(R.id.listview_flow);
        // A full page of ten is shown out of twelve add-on orders, and the footer stays visible
        // because a full page means more may follow.
        assertEquals(10, rows(list).getCount());
        View more = list.findViewById(R.id.xlistview_footer_content);
        assertEquals(View.VISIBLE, more.getVisibility());

        more.performClick();
        TestBackend.idleUntilRequestsAnswered();
        // The second page brings only 2 rows, fewer than ten, so it is the last: 10 + 2 = 12, and
        // the footer is hidden.
        assertEquals(12, rows(list).getCount());
        assertEquals(View.GONE, more.getVisibility());
    }

    /**
     * With the server out of reach, "load more" keeps the orders shown and stops its footer, and the next
     * tap loads the page that failed (both lists).
     */
    @Test
    public void aFailedLoadMoreKeepsTheOrdersAndSkipsNoPage() {
        // Nine copies of the first order give the package list a second page too: its three rows
        // become 12, the same as the add-on list.
        JsonArray orders = backend.state().getAsJsonArray("orders");
        for (int i = 0; i < 9; i++) {
            orders.add(orders.get(0).deepCopy());
        }
        // The real address is kept so it can be restored after the failed load.
        String server = System.getProperty("server");
        PurchaseHistoryActivity history = openHistory();
        int[][] tabs = {{R.id.package_history, R.id.listview_package}, {R.id.flow_history, R.id.listview_flow}};
        for (int[] tab : tabs) {
            history.findViewById(tab[0]).performClick();
            TestBackend.idleUntilRequestsAnswered();
            ListView list = (ListView) history.findViewById(tab[1]);
            View more = list.findViewById(R.id.xlistview_footer_content);
            // No server listens on port 1 of the loopback address here, so the next request fails
            // to connect.
            System.setProperty("server", "http://127.0.0.1:1");
            more.performClick();
            TestBackend.idleUntilRequestsAnswered();
            assertEquals("网络异常，请重试", ShadowToast.getTextOfLatestToast());
            assertEquals(View.VISIBLE, list.getVisibility());
            // The footer hint is back to its idle text, so the footer is not left stuck loading.
            assertEquals("查看更多", text(list, R.id.xlistview_footer_hint_textview));
            System.setProperty("server", server);
            more.performClick();
            TestBackend.idleUntilRequestsAnswered();
            // If the failed page had been counted as loaded, this tap would ask for the page after
            // it and the count would not reach 12.
            assertEquals(12, rows(list).getCount());
        }
    }
}
