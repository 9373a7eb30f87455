/*
 * Queries the current device's traffic data and passes it to the screen that shows it. findDevice
 * reads the stored device id and requests it through GVItemTraficModel, with a progress dialog
 * shown during the request. On success it records the current time twice: in DevicePreferences as
 * the last device-info query time, and on the returned object as its query time. The result then
 * goes to the context, cast to IDeviceTrafficServiceActivity.
 */
package com.pribenix.ntfm.my.trafficmanagement.viewmodel;

import android.content.Context;

import com.pribenix.ntfm.appsdk.common.util.TimeUtils;
import com.pribenix.ntfm.appsdk.customview.CountDownProgressDialog;
import com.pribenix.ntfm.common.util.DevicePreferences;
import com.pribenix.ntfm.luyou.httputils.HttpException;
import com.pribenix.ntfm.luyou.httputils.HttpRequestCallback;
import com.pribenix.ntfm.my.trafficmanagement.bean.GVItemTrafic;
import com.pribenix.ntfm.my.trafficmanagement.model.GVItemTraficModel;
import com.pribenix.ntfm.my.trafficmanagement.view.interfaceview.IDeviceTrafficServiceActivity;

import java.io.IOException;

import okhttp3.Call;

/**
 * 查询设备信息并记录查询时间
 */
public class DevTraSerActivityVM {
    /**
     * Dialog of the most recent findDevice call; a later call replaces it.
     */
    public CountDownProgressDialog mProgressDialog;
    /**
     * Used for preferences, the dialog and the result callback, so it has to be an
     * IDeviceTrafficServiceActivity.
     */
    private Context context;
    private final GVItemTraficModel gvItemTraficModel;

    public DevTraSerActivityVM(Context context) {
        this.context = context;
        gvItemTraficModel = new GVItemTraficModel();
    }

    /**
     * Looks up the device whose id is stored in DevicePreferences, using the given context, and
     * hands it to that context, the IDeviceTrafficServiceActivity that shows it.
     */
    public void findDevice() {
        // The device id is read from preferences at call time, so a newly stored id applies to the
        // next call.
        gvItemTraficModel.getGvItem(context, "http://api.example/fm/user/findDevice", DevicePreferences.getInstance(context).getKeyDeviceId(), new HttpRequestCallback<GVItemTrafic>() {
            @Override
            public void onStart() {
                mProgressDialog = CountDownProgressDialog.show(context);
            }

            @Override
            public void onFinish() {
                mProgressDialog.dismiss();
            }

            @Override
            public void onResponse(GVItemTrafic gvItemTrafic) throws IOException {
                // Formatted with the default date format and stored, so the last successful query
                // time is kept apart from this object.
                DevicePreferences.getInstance(context).setKeyDeviceInfoQueryTime(TimeUtils.getCurrentTimeInString(TimeUtils.DEFAULT_DATE_FORMAT));
                // Computed by a second call rather than reused from the line above, so the two
                // strings can differ if the clock moves between them.
                gvItemTrafic.setQueryTime(TimeUtils.getCurrentTimeInString(TimeUtils.DEFAULT_DATE_FORMAT));
                ((IDeviceTrafficServiceActivity) context).getGvItemTraficList(gvItemTrafic);
            }

            @Override
            public void onFailure(Call call, HttpException e) {
                mProgressDialog.dismiss();

            }
        });
    }
}
