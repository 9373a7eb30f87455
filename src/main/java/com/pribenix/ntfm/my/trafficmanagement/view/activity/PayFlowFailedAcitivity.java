package com.pribenix.ntfm.my.trafficmanagement.view.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import com.pribenix.ntfm.R;
import com.pribenix.ntfm.appsdk.activity.BaseActivity;
import com.pribenix.ntfm.appsdk.common.util.AppManager;

public class PayFlowFailedAcitivity extends BaseActivity implements View.OnClickListener {

	Button repay, backToList;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_pay_fail_trafic);
		initViews();
	}

	public void initViews() {
		setTitle("购买加油包");
		repay = (Button) findViewById(R.id.bt_repay);
		backToList = (Button) findViewById(R.id.bt_back);

		repay.setOnClickListener(this);
		backToList.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.bt_repay:
			finish();
			break;
		case R.id.bt_back:
			AppManager.getAppManager().finishActivity();
			AppManager.getAppManager().finishActivity(PayActivity.class);
			break;
		}
	}

}
