package com.pribenix.ntfm.my.trafficmanagement.viewmodel;

import com.pribenix.ntfm.appsdk.common.util.TimeUtils;
import com.pribenix.ntfm.appsdk.customview.CountDownProgressDialog;
import com.pribenix.ntfm.common.util.DevicePreferences;
import com.pribenix.ntfm.flycar.FlyCarFragment;
import com.pribenix.ntfm.luyou.httputils.HttpException;
import com.pribenix.ntfm.luyou.httputils.HttpRequestCallback;
import com.pribenix.ntfm.my.trafficmanagement.bean.GVItemTrafic;
import com.pribenix.ntfm.my.trafficmanagement.model.GVItemTraficModel;

import java.io.IOException;

import okhttp3.Call;

/**
 * 查询设备信息并记录查询时间
 */
public class DevTraSerActivityVM {
    /**
     * One dialog field is shared by all requests from this view model, unlike the other view
     * models, where each callback owns its dialog.
     */
    public CountDownProgressDialog mProgressDialog;
    private FlyCarFragment flyCarFragment;
    private final GVItemTraficModel gvItemTraficModel;

    public DevTraSerActivityVM(FlyCarFragment flyCarFragment) {
        this.flyCarFragment = flyCarFragment;
        gvItemTraficModel = new GVItemTraficModel();
    }

    /**
     * Looks up the device whose id is stored in DevicePreferences, using the fragment's context.
     */
    public void getItemTraficary() {
        gvItemTraficModel.getGvItem(flyCarFragment.getContext(), "http://api.example/fm/user/findDevice", DevicePreferences.getInstance(flyCarFragment.getContext()).getKeyDeviceId(), new HttpRequestCallback<GVItemTrafic>() {
            @Override
            public void onStart() {
                mProgressDialog = CountDownProgressDialog.show(flyCarFragment.getContext());
            }

            @Override
            public void onFinish() {
                mProgressDialog.dismiss();
            }

            @Override
            public void onResponse(GVItemTrafic gvItemTrafics) throws IOException {
                // The preference value and the item's query time each read the clock separately.
                // The two strings can differ if a second boundary passes between the calls.
                DevicePreferences.getInstance(flyCarFragment.getContext()).setKeyDeviceInfoQueryTime(TimeUtils.getCurrentTimeInString(TimeUtils.DEFAULT_DATE_FORMAT));
                gvItemTrafics.setQueryTime(TimeUtils.getCurrentTimeInString(TimeUtils.DEFAULT_DATE_FORMAT));
            }

            @Override
            public void onFailure(Call call, HttpException e) {
                mProgressDialog.dismiss();

            }
        });
    }
}
