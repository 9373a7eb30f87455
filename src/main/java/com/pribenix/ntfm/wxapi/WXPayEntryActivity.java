/*
 * Takes the result WeChat sends back after a payment and opens a matching success or failure
 * screen, then closes itself. Both onCreate and onNewIntent pass the incoming intent to the WeChat
 * API object, which calls onResp on this handler; onReq does nothing. Which screen opens depends
 * on the static PayActivity.type and PayActivity.purchaseTrafic, so PayActivity must set these
 * before payment starts.
 */
package com.pribenix.ntfm.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.pribenix.ntfm.R;
import com.pribenix.ntfm.my.trafficmanagement.view.activity.PayActivity;
import com.pribenix.ntfm.my.trafficmanagement.view.activity.PayFlowFailedAcitivity;
import com.pribenix.ntfm.my.trafficmanagement.view.activity.PaySuccessFlowActivity;
import com.pribenix.ntfm.my.trafficmanagement.view.activity.PaySuccessTraficActivity;
import com.pribenix.ntfm.my.trafficmanagement.view.activity.PayTraficFailedAcitivity;

public class WXPayEntryActivity extends Activity implements IWXAPIEventHandler {

	private static final String TAG = WXPayEntryActivity.class.getSimpleName();
	
	/**
	 * Created in onCreate; onNewIntent uses it, so it relies on onCreate having run first.
	 */
	private IWXAPI api;
	private static final int REQUEST_CODE = 100;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.pay_result);
		api = WXAPIFactory.createWXAPI(this, "WX_APP_ID_PLACEHOLDER");
		api.handleIntent(getIntent(), this);
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// Stores the new intent so that later getIntent calls return it instead of the one that
		// first created the activity.
		setIntent(intent);
		api.handleIntent(intent, this);
	}

	@Override
	public void onReq(BaseReq req) {
	}

	@Override
	public void onResp(BaseResp resp) {
		Log.d(TAG, "onPayFinish, errCode = " + resp.errCode);
		// 5 is the WeChat pay response type
		if (resp.getType() == 5) {
			// Only error codes 0, -1 and -2 open a screen. Any other code, or any response type
			// other than 5, opens nothing and goes straight to finish.
			if (resp.errCode == 0) {
				// Any type other than 2 (an add-on) shows the traffic screens.
				if (PayActivity.type != 2) {
	    			Intent intent = new Intent(this, PaySuccessTraficActivity.class);
	    			Bundle bundle = new Bundle();
	    			// The success screen receives the purchase's expand name under the key "name";
	    			// a null purchaseTrafic would throw here.
	    			bundle.putString("name", PayActivity.purchaseTrafic.getExpandName());
					intent.putExtras(bundle);
	    			super.startActivityForResult(intent, REQUEST_CODE);
				} else {
	    			Intent intent = new Intent(this, PaySuccessFlowActivity.class);
	    			Bundle bundle = new Bundle();
	    			bundle.putString("name", PayActivity.purchaseTrafic.getExpandName());
					intent.putExtras(bundle);
	    			super.startActivityForResult(intent, REQUEST_CODE);
				}
			} else if (resp.errCode == -1) {
				// Codes -1 and -2 open the same failure screens, chosen by type just like the
				// success screens.
				if (PayActivity.type != 2) {
	    			Intent intent = new Intent(this, PayTraficFailedAcitivity.class);
	    			super.startActivityForResult(intent, REQUEST_CODE);
				} else {
	    			Intent intent = new Intent(this, PayFlowFailedAcitivity.class);
	    			super.startActivityForResult(intent, REQUEST_CODE);
				}
			} else if (resp.errCode == -2) {
				if (PayActivity.type != 2) {
	    			Intent intent = new Intent(this, PayTraficFailedAcitivity.class);
	    			super.startActivityForResult(intent, REQUEST_CODE);
				} else {
	    			Intent intent = new Intent(this, PayFlowFailedAcitivity.class);
	    			super.startActivityForResult(intent, REQUEST_CODE);
				}
			}
		}
		
		// Runs for every response, so this activity closes after each callback while any screen it
		// started stays open.
		WXPayEntryActivity.this.finish();
	}
}
