/*
 * Shows the device's current package, remaining flow, expiry and query time, with rows that open
 * the service, flow package purchase, package purchase and purchase history screens. initData runs
 * in every onResume. Each time the screen comes back, a fresh DevTraSerActivityVM queries the
 * device, and the ICCID and query time are reread from DevicePreferences. Package details arrive
 * through getGvItemTraficList, which also keeps the item so the buy package row can pass it on to
 * ChooseTraficActivity.
 */
package com.pribenix.ntfm.my.trafficmanagement.view.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.pribenix.ntfm.R;
import com.pribenix.ntfm.appsdk.activity.BaseActivity;
import com.pribenix.ntfm.common.util.DevicePreferences;
import com.pribenix.ntfm.common.util.StringUtils;
import com.pribenix.ntfm.my.myservice.activity.MyServiceActivity;
import com.pribenix.ntfm.my.trafficmanagement.bean.GVItemTrafic;
import com.pribenix.ntfm.my.trafficmanagement.view.adapter.GvDeviceidAdapter;
import com.pribenix.ntfm.my.trafficmanagement.view.interfaceview.IDeviceTrafficServiceActivity;
import com.pribenix.ntfm.my.trafficmanagement.viewmodel.DevTraSerActivityVM;
import com.pribenix.ntfm.timchat.ui.customview.LineControllerView;

import java.text.ParseException;

/**
 * 流量管理的页面
 */

public class DeviceTrafficServiceActivity extends BaseActivity implements IDeviceTrafficServiceActivity, View.OnClickListener {
    /**
     * Extra key for the current package item passed to ChooseTraficActivity, which reads it under
     * the same name.
     */
    public static String INTENT_CURRENT_TRAFIC = "currenttrafic";
    private GridView gvDataPlan;
    private GvDeviceidAdapter gvDeviceidAdapter;
    private DevTraSerActivityVM devTraSerActivityVM;
    private TextView tvDevId;
    private TextView tvPack;
    private TextView tvFlow;
    private TextView tvEndTime;
    private LineControllerView linHistory;
    private Context mContext;
    private TextView tvQueryTime;
    private LinearLayout linBuyPlan;
    private LineControllerView linSeeService;
    private LinearLayout linBuyTraficPlan;
    private GVItemTrafic gvItemTrafic;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_dev_trafic_service);
        setTitle("设备套餐及服务");
        initViews();
        initClickEvent();
        mContext = this;
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Loading here rather than in onCreate refreshes the figures after the user returns from
        // any screen opened from this page.
        initData();
    }

    public void initViews() {
        linSeeService = (LineControllerView) findViewById(R.id.lin_see_service);
        linBuyTraficPlan = (LinearLayout) findViewById(R.id.lin_buy_trafic_plan);
        linBuyPlan = (LinearLayout) findViewById(R.id.lin_buy_plan);
        tvDevId = (TextView) findViewById(R.id.tv_dev_id);
        tvPack = (TextView) findViewById(R.id.pack);
        tvFlow = (TextView) findViewById(R.id.flow);
        tvEndTime = (TextView) findViewById(R.id.end_time);
        tvQueryTime = (TextView) findViewById(R.id.tv_query_time);
        linHistory = (LineControllerView) findViewById(R.id.lin_chaxun);
        gvDeviceidAdapter = new GvDeviceidAdapter(this, gvDataPlan);
    }

    public void initClickEvent() {
        linSeeService.setOnClickListener(this);
        linHistory.setOnClickListener(this);
        linBuyTraficPlan.setOnClickListener(this);
        linBuyPlan.setOnClickListener(this);
    }

    public void initData() {

        devTraSerActivityVM = new DevTraSerActivityVM(this);
        // Package details come back through getGvItemTraficList, the IDeviceTrafficServiceActivity
        // callback.
        devTraSerActivityVM.findDevice();
        tvDevId.setText(DevicePreferences.getInstance(this).getKeyIccid());
        tvQueryTime.setText("查询时间:" + DevicePreferences.getInstance(this).getKeyDeviceInfoQueryTime());

    }

    public void setAdapter() {
        gvDataPlan.setAdapter(gvDeviceidAdapter);
    }

    @Override
    public void getGvItemTraficList(GVItemTrafic gvItemTrafic) {
        this.gvItemTrafic = gvItemTrafic;
        try {
            tvPack.setText(gvItemTrafic.getPackName());
            // A packExpirys of "0" marks a package with no end date; any other value shows the
            // expiry date followed by "结束".
            if ("0".equals(gvItemTrafic.packExpirys)) {
                tvEndTime.setText("永久有效");
            } else {
                tvEndTime.setText(gvItemTrafic.getExpiryDate() + "结束");
            }
            // A base package ("1") always shows 0MB. Otherwise the residual flow is passed through
            // StringUtils.saveDot with 3 as its second argument. A packFlow of 0 then replaces
            // that text, so with isBase "0" and packFlow 0 the field reads "无限流量" whatever the
            // residual is.
            if (gvItemTrafic.getIsBase().equals("1")) {
                tvFlow.setText("0MB");
            } else {
                String resFlow = gvItemTrafic.getResidualFlow();
                tvFlow.setText(StringUtils.saveDot(resFlow, 3) + "MB");
                if (0f == gvItemTrafic.getPackFlow()) {
                    tvFlow.setText("无限流量");
                }
            }
        } catch (ParseException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.lin_see_service://我的服务
                Intent viewServiceIntent = new Intent(this, MyServiceActivity.class);
                startActivity(viewServiceIntent);
                break;
            case R.id.lin_buy_trafic_plan://购买流量包
                Intent flowPackageIntent = new Intent(this, ChooseFlowPackageActivity.class);
                startActivity(flowPackageIntent);
                break;
            case R.id.lin_buy_plan://购买套餐
                Intent intent = new Intent(this, ChooseTraficActivity.class);
                // gvItemTrafic stays null until getGvItemTraficList has run, so an early tap
                // passes no package.
                intent.putExtra(INTENT_CURRENT_TRAFIC, gvItemTrafic);
                startActivity(intent);
                break;
            case R.id.lin_chaxun:
                Intent intentHistory = new Intent(this, PurchaseHistoryActivity.class);
                startActivity(intentHistory);

                break;
        }
    }
}
