/*
 * Loads the list of buyable flow packages for ChooseFlowPackageActivity. getFlowList sends a fixed
 * endpoint to GVItemFlowModel with a callback. That callback shows a progress dialog on start and
 * dismisses it on finish or failure. On success it passes the list unchanged to the activity's
 * getGvItemFlowList.
 */
package com.pribenix.ntfm.my.trafficmanagement.viewmodel;

import com.pribenix.ntfm.appsdk.customview.CountDownProgressDialog;
import com.pribenix.ntfm.luyou.httputils.HttpException;
import com.pribenix.ntfm.luyou.httputils.HttpRequestCallback;
import com.pribenix.ntfm.my.trafficmanagement.bean.GVItemFlow;
import com.pribenix.ntfm.my.trafficmanagement.model.GVItemFlowModel;
import com.pribenix.ntfm.my.trafficmanagement.view.activity.ChooseFlowPackageActivity;

import java.io.IOException;
import java.util.List;

import okhttp3.Call;

/**
 * 流量包购买界面 ViewModel
 */
public class FlowPackageActivityVM {
    private ChooseFlowPackageActivity mActivity;
    private GVItemFlowModel gvItemFlowModel;
    private String url = "http://api.example/fm/user/getFlowList";

    public FlowPackageActivityVM(ChooseFlowPackageActivity activity) {
        mActivity = activity;
        gvItemFlowModel = new GVItemFlowModel();
    }


    public void getFlowList() {
        gvItemFlowModel.getGvItem(mActivity, url, new HttpRequestCallback<List<GVItemFlow>>() {
            // Kept per request in the anonymous callback, so dialogs from overlapping calls are
            // tracked separately.
            private CountDownProgressDialog mProgressDialog;

            @Override
            public void onStart() {
                mProgressDialog = CountDownProgressDialog.show(mActivity);
            }

            @Override
            public void onFinish() {
                mProgressDialog.dismiss();
            }

            @Override
            public void onResponse(List<GVItemFlow> gvItemFlows) throws IOException {
                // Only the success path delivers data; after a failure the activity receives
                // nothing.
                mActivity.getGvItemFlowList(gvItemFlows);
            }

            @Override
            public void onFailure(Call call, HttpException e) {
                mProgressDialog.dismiss();
            }
        });
    }
}
