package com.pribenix.ntfm.my.trafficmanagement.view.activity;

/**
 * The add-on purchase's failure screen: the package purchase's, under the add-on title.
 */
public class PayFlowFailedAcitivity extends PayTraficFailedAcitivity {

	@Override
	public void initViews() {
		super.initViews();
		setTitle("购买加油包");
	}

}
