/*
 * Shows the confirmation after a traffic package purchase, filling two text views from the package
 * that PayActivity holds in its static purchaseTrafic field. onCreate inflates the layout, wires
 * the buttons in initViews and only then fills the text in initData, so the views exist before
 * they are written. The complete button, the order button and the system back key each ask
 * AppManager to finish PayActivity and ChooseTraficActivity along with this screen.
 */
package com.pribenix.ntfm.my.trafficmanagement.view.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.pribenix.ntfm.R;
import com.pribenix.ntfm.appsdk.activity.BaseActivity;
import com.pribenix.ntfm.appsdk.common.util.AppManager;

public class PaySuccessTraficActivity extends BaseActivity implements View.OnClickListener {

	Button finish, orderList;
	TextView nameTv;
	private TextView tvContent;
	private TextView tvDes;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_pay_success_trafic);
		initViews();
		initData();
	}

	public void initViews() {
		setTitle("购买套餐");
		finish = (Button) findViewById(R.id.bt_complete);
		orderList = (Button) findViewById(R.id.bt_see_order);
		nameTv = (TextView) findViewById(R.id.name);
		tvContent = (TextView) findViewById(R.id.tv_content);
		tvDes = (TextView) findViewById(R.id.tv_des);
		// The title-bar left action does not call finish here; it hands control to AppManager with
		// the name MainActivity.
		setLeftClick(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				AppManager.getAppManager().clearTopOfActivity("MainActivity");

			}
		});
		finish.setOnClickListener(this);
		orderList.setOnClickListener(this);
	}

	public void initData() {
		// Reads the static purchaseTrafic directly, so it must be non-null when this screen is
		// created or initData throws a NullPointerException.
		tvContent.setText("您购买了" + PayActivity.purchaseTrafic.getPackName() + "\n立即生效");
		tvDes.setText(PayActivity.purchaseTrafic.getPackDesc());
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.bt_complete:
			AppManager.getAppManager().finishActivity(PayActivity.class);
			AppManager.getAppManager().finishActivity(ChooseTraficActivity.class);
			finish();
			break;
		case R.id.bt_see_order:
			// RESULT_OK is set before the order history opens, so a caller that started this
			// screen for a result sees success.
			setResult(RESULT_OK);
			Intent intent = new Intent(PaySuccessTraficActivity.this, PurchaseHistoryActivity.class);
			startActivity(intent);
			AppManager.getAppManager().finishActivity(PayActivity.class);
			AppManager.getAppManager().finishActivity(ChooseTraficActivity.class);
			finish();
			break;
		}
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		AppManager.getAppManager().finishActivity(PayActivity.class);
		AppManager.getAppManager().finishActivity(ChooseTraficActivity.class);
	}
}
