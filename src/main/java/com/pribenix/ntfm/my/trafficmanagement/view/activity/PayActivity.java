/*
 * Shows the pack passed in the Intent and creates an order when pay is tapped. onCreate calls
 * initViews before initData, because initData fills the text views that initViews looks up.
 * initData also stores the pack and its type in static fields, so they stay readable after this
 * activity is gone and hold the most recently opened pack. The click handler passes device ids,
 * pack id, fee and type to PayActivityVM, which sends the order request.
 */
package com.pribenix.ntfm.my.trafficmanagement.view.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.pribenix.ntfm.R;
import com.pribenix.ntfm.appsdk.activity.BaseActivity;
import com.pribenix.ntfm.common.util.DevicePreferences;
import com.pribenix.ntfm.my.trafficmanagement.bean.SeletedInfoEntity;
import com.pribenix.ntfm.my.trafficmanagement.viewmodel.PayActivityVM;

/**
 * 支付页面：显示所选的套餐或加油包，下单后开启微信支付
 */
public class PayActivity extends BaseActivity implements View.OnClickListener {

    /**
     * The chosen pack's type; WXPayEntryActivity picks the result screen by it (2 is an add-on).
     */
    public static int type;
    /**
     * The chosen pack, read again by the result screens.
     */
    public static SeletedInfoEntity purchaseTrafic;

    private static final String ORDER_URL = "http://api.example/fm/user/order/createOrder";
    /**
     * 新套餐立即生效
     */
    private static final String VALIDITY_WAY = "0";

    private TextView tvGroupName;
    private TextView tvPackName;
    private TextView tvPackDesc;
    private TextView tvPackFee;
    private Button btPay;
    private PayActivityVM payActivityVM;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pay);
        initViews();
        initData();
    }

    public void initViews() {
        setTitle("支付");
        tvGroupName = (TextView) findViewById(R.id.tv_group_name);
        tvPackName = (TextView) findViewById(R.id.tv_pack_name);
        tvPackDesc = (TextView) findViewById(R.id.tv_pack_desc);
        tvPackFee = (TextView) findViewById(R.id.tv_pack_fee);
        btPay = (Button) findViewById(R.id.bt_pay);
        btPay.setOnClickListener(this);
    }

    public void initData() {
        // The extra has to be present, because the next line reads it directly.
        purchaseTrafic = (SeletedInfoEntity) getIntent().getSerializableExtra(ChooseTraficActivity.CURRENT_TRAFIC);
        type = purchaseTrafic.getPackType();
        tvGroupName.setText(purchaseTrafic.getGroupName());
        tvPackName.setText(purchaseTrafic.getPackName());
        tvPackDesc.setText(purchaseTrafic.getPackDesc());
        // The fee is shown as given with a ¥ prefix, for example 30 becomes "¥30".
        tvPackFee.setText("¥" + purchaseTrafic.getPackFee());
        payActivityVM = new PayActivityVM(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.bt_pay://微信支付
                DevicePreferences devicePreferences = DevicePreferences.getInstance(this);
                // Arguments go in initPara's order: deviceId, iccid, packId, VALIDITY_WAY, imei,
                // fee, type. "" + type turns the int into text, for example 2 becomes "2".
                payActivityVM.initPara(devicePreferences.getKeyDeviceId(), devicePreferences.getKeyIccid(),
                        purchaseTrafic.getPackId(), VALIDITY_WAY, devicePreferences.getKeyImei(),
                        purchaseTrafic.getPackFee(), "" + type);
                // Nothing disables the button, so each tap runs initPara and getOrder again.
                payActivityVM.getOrder(ORDER_URL);
                break;
            default:
                break;
        }
    }
}
