/*
 * Fills the purchase history list with Order rows and lets a tapped row open that order's details;
 * the list starts as the constructor's list and grows page by page through addData.
 */
package com.pribenix.ntfm.my.trafficmanagement.view.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.View;

import com.pribenix.ntfm.R;
import com.pribenix.ntfm.luyou.adapter.BaseListAdapter;
import com.pribenix.ntfm.luyou.adapter.CommonViewHolder;
import com.pribenix.ntfm.my.trafficmanagement.bean.Order;
import com.pribenix.ntfm.my.trafficmanagement.view.activity.OrderDetailActivity;

import java.text.SimpleDateFormat;
import java.util.List;

/**
 * 订单列表：名称、时间、金额、状态；点击订单进入订单详情
 */
public class PurchaseHistoryAdapter extends BaseListAdapter<Order> {

    public PurchaseHistoryAdapter(Context context, List<Order> list) {
        super(context);
        // The caller's list is kept itself, not copied, so addData appends to that same list
        // object.
        mDataList = list;
    }

    /**
     * 加载更多：下一页的订单接在后面
     */
    public void addData(List<Order> list) {
        mDataList.addAll(list);
        notifyDataSetChanged();
    }

    @Override
    protected void convert(CommonViewHolder holder, final Order order, int position) {
        // Creation time shows as year-month-day with 24-hour time; an order state of exactly "1"
        // reads as paid, and any other value, null included, reads as unpaid.
        holder.setText(R.id.tv_order_name, order.getPackName())
                .setText(R.id.tv_order_time, new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(order.getCreateTime()))
                .setText(R.id.tv_order_money, "¥" + order.getMoney())
                .setText(R.id.tv_order_state, "1".equals(order.getOrderState()) ? "已支付" : "未支付");
        holder.getConvertView().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(mContext, OrderDetailActivity.class);
                // The tapped row's own Order goes to the detail screen as the "order" extra.
                intent.putExtra("order", order);
                mContext.startActivity(intent);
            }
        });
    }

    @Override
    protected int getLayoutId(int position, Order order) {
        // Every row uses the same layout, whatever its position or order.
        return R.layout.item_purchase_history;
    }
}
