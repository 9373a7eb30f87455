/*
 * Shows one order, passed as the "order" extra, with its time, name, number and payment status.
 * Only order state "1" counts as paid; it shows the service panel and a validity range from the
 * pack's begin date to its end date. Every other state, including null, is shown as unpaid, with
 * both of those hidden.
 */
package com.pribenix.ntfm.my.trafficmanagement.view.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.pribenix.ntfm.R;
import com.pribenix.ntfm.appsdk.activity.BaseActivity;
import com.pribenix.ntfm.my.trafficmanagement.bean.Order;

import java.text.DateFormat;
import java.text.SimpleDateFormat;

public class OrderDetailActivity extends BaseActivity {
    TextView orderTime;
    TextView orderName;
    TextView orderStatus;
    TextView orderNumber;
    TextView orderValidity;
    LinearLayout service;
    private TextView tvDes;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_order_detail);
        setTitle("订单详情");
        initViews();
        initData();
    }

    public void initViews() {
        orderTime = (TextView) findViewById(R.id.time);
        orderName = (TextView) findViewById(R.id.name);
        orderStatus = (TextView) findViewById(R.id.status);
        orderNumber = (TextView) findViewById(R.id.number);
        orderValidity = (TextView) findViewById(R.id.validity);
        service = (LinearLayout) findViewById(R.id.service);
        tvDes = (TextView) findViewById(R.id.tv_des);
    }

    public void initData() {
        // The creation time keeps hours to seconds, while the validity dates show the day only.
        DateFormat dfHour = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        DateFormat df = new SimpleDateFormat("yyyy-MM-dd");

        // The "order" extra must be present, because the order is read without a null check.
        Order order = (Order) getIntent().getSerializableExtra("order");
        orderTime.setText("订单时间：" + dfHour.format(order.getCreateTime()));
        orderName.setText("订单名称：" + order.getPackName());
        orderNumber.setText("订单号：" + order.getOrderNo());
        String status = order.getOrderState();
        if ("1".equals(status)) {
            //已支付
            service.setVisibility(View.VISIBLE);
            orderStatus.setText("订单状态：" + "已支付");
            orderValidity.setText("订单有效期：" + df.format(order.getPackBeginTime()) + "至" + df.format(order.getPackEndTime()));
        } else {
            //未支付
            orderStatus.setText("订单状态：" + "未支付");
            service.setVisibility(View.GONE);
            orderValidity.setVisibility(View.GONE);
        }

    }
}
