package com.pribenix.ntfm.my.trafficmanagement.view.activity;

import android.view.View;

import com.pribenix.ntfm.appsdk.common.util.AppManager;

/**
 * The add-on purchase's success screen: the package purchase's, under the add-on title, closing the add-on
 * choice where that one closes the package choice. Its back arrow only closes itself.
 */
public class PaySuccessFlowActivity extends PaySuccessTraficActivity {

	@Override
	public void initViews() {
		super.initViews();
		setTitle("购买加油包");
		setLeftClick(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}

	@Override
	public void onClick(View v) {
		AppManager.getAppManager().finishActivity(ChooseFlowPackageActivity.class);
		super.onClick(v);
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		AppManager.getAppManager().finishActivity(ChooseFlowPackageActivity.class);
	}
}
