/*
 * Callback that hands a view the list of PurchaseTrafic entries fetched for package purchase, in
 * one call.
 */
package com.pribenix.ntfm.my.trafficmanagement.view.interfaceview;

import com.pribenix.ntfm.appsdk.activity.IBaseView;
import com.pribenix.ntfm.my.trafficmanagement.bean.PurchaseTrafic;

import java.util.List;

/**
 * 套餐购买界面
 */
public interface IChooseTraficActivity extends IBaseView {
    void getPurchaseTraficList(List<PurchaseTrafic> listPurchaseTrafic);
}
