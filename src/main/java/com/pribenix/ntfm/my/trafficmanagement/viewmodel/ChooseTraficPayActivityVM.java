/*
 * Loads the list of purchasable packages for ChooseTraficActivity. getTraficInfo passes the
 * activity, a fixed endpoint and a callback to PurchaseTraficModle. The callback shows a progress
 * dialog when the request starts and dismisses it on finish or on failure. On success it passes
 * the list straight to the activity's getPurchaseTraficList.
 */
package com.pribenix.ntfm.my.trafficmanagement.viewmodel;

import com.pribenix.ntfm.appsdk.customview.CountDownProgressDialog;
import com.pribenix.ntfm.luyou.httputils.HttpException;
import com.pribenix.ntfm.luyou.httputils.HttpRequestCallback;
import com.pribenix.ntfm.my.trafficmanagement.bean.PurchaseTrafic;
import com.pribenix.ntfm.my.trafficmanagement.model.PurchaseTraficModle;
import com.pribenix.ntfm.my.trafficmanagement.view.activity.ChooseTraficActivity;

import java.io.IOException;
import java.util.List;

import okhttp3.Call;

/**
 * 套餐购买界面 ViewModel
 */
public class ChooseTraficPayActivityVM {
    private ChooseTraficActivity traficPayActivity;
    /**
     * Created once in the constructor and reused for every getTraficInfo call.
     */
    private PurchaseTraficModle purchaseTraficModle;
    private String url = "http://api.example/fm/user/getPackListForApp";

    public ChooseTraficPayActivityVM(ChooseTraficActivity traficPayActivity) {
        this.traficPayActivity = traficPayActivity;
        purchaseTraficModle = new PurchaseTraficModle();
    }

    public void getTraficInfo() {
        purchaseTraficModle.getTraficInfo(traficPayActivity, url,
                new HttpRequestCallback<List<PurchaseTrafic>>() {
                    // Held by the callback object, so each getTraficInfo call tracks its own
                    // dialog.
                    private CountDownProgressDialog mProgressDialog;

                    @Override
                    public void onStart() {
                        mProgressDialog = CountDownProgressDialog.show(traficPayActivity);
                    }

                    @Override
                    public void onFinish() {
                        mProgressDialog.dismiss();
                    }

                    @Override
                    public void onResponse(List<PurchaseTrafic> listPurchaseTrafic) throws IOException {
                        // The list goes to the activity unchanged; filtering or sorting happens
                        // there, if anywhere.
                        traficPayActivity.getPurchaseTraficList(listPurchaseTrafic);
                    }

                    @Override
                    public void onFailure(Call call, HttpException e) {
                        mProgressDialog.dismiss();
                    }
                });
    }
}
