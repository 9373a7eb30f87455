/*
 * Asks the user to confirm a manual navigation booking, takes one high-accuracy location fix with
 * the AMap client, and posts the user, device, phone and origin to the booking service. onCreate
 * configures the location client, the confirm dialog's positive button starts it, and
 * onLocationChanged passes a successful fix to navigation. The result arrives on an OkHttp
 * background thread, so views are updated through runOnUiThread. After a successful request a
 * TimeCount locks the button for 30 seconds. Each tick stores the remaining time in
 * UserPreferences, so a reopened screen resumes the lock.
 */
package com.pribenix.ntfm.my.activity;

import android.content.DialogInterface;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.support.v7.widget.AppCompatButton;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationClientOption;
import com.amap.api.location.AMapLocationListener;
import com.pribenix.ntfm.R;
import com.pribenix.ntfm.appsdk.activity.BaseActivity;
import com.pribenix.ntfm.appsdk.customview.CountDownProgressDialog;
import com.pribenix.ntfm.common.util.DevicePreferences;
import com.pribenix.ntfm.common.util.OkHttpHelper;
import com.pribenix.ntfm.common.util.ToastUtil;
import com.pribenix.ntfm.common.util.UserPreferences;
import com.pribenix.ntfm.main.adapter.CustomDialog;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.FormBody;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 人工预约
 */
public class ManualOrderActivity extends BaseActivity implements AMapLocationListener {
    /**
     * Confirm button; it is disabled while a TimeCount runs and re-enabled in TimeCount.onFinish.
     */
    private AppCompatButton commit;
    /**
     * Countdown that is running now; a new one is created each time a booking succeeds or a stored
     * countdown is resumed.
     */
    private TimeCount time;
    /**
     * Progress dialog shown by navigation and dismissed by both the failure and response
     * callbacks.
     */
    private CountDownProgressDialog mProgressDialog;
    //声明AMapLocationClient类对象
    private AMapLocationClient mLocationClient = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_manual_order);
        //初始化定位
        mLocationClient = new AMapLocationClient(this);
        //初始化定位参数
        AMapLocationClientOption locationOption = new AMapLocationClientOption();
        //设置定位结果监听
        mLocationClient.setLocationListener(this);
        //设置定位模式为Hight_Accuracy高精度模式，Battery_Saving为低功耗模式，Device_Sensors是仅设备模式
        locationOption.setLocationMode(AMapLocationClientOption.AMapLocationMode.Hight_Accuracy);
        //设置只定位一次
        locationOption.setOnceLocation(true);
        //给定位客户端对象设置定位参数
        mLocationClient.setLocationOption(locationOption);
        // Runs after the location client is configured, because the confirm button's handler calls
        // startLocation on it.
        initViews();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Releases the location client together with the activity.
        mLocationClient.onDestroy();
    }

    /**
     * 定位回调
     *
     * @param amapLocation 位置信息
     */
    @Override
    public void onLocationChanged(AMapLocation amapLocation) {
        // A null fix gives the same "location failed" toast as an error code, and no request is
        // sent.
        if (amapLocation != null) {
            // Error code 0 means the fix succeeded; any other code is shown as a toast and logged
            // with its error info.
            if (amapLocation.getErrorCode() == 0) {
                //定位成功回调信息，设置相关消息
                Double originLat = amapLocation.getLatitude();//获取纬度
                Double originLon = amapLocation.getLongitude();//获取经度
                // Type is always 2 on this path, sent with the fix's latitude and longitude as the
                // origin.
                navigation(2, originLat, originLon);
            } else {
                //定位失败
                ToastUtil.showToast(this, "获取当前位置失败，无法进行导航");
                Log.e("AmapError", "location Error, ErrCode:"
                        + amapLocation.getErrorCode() + ", errInfo:"
                        + amapLocation.getErrorInfo());
            }
        } else {
            ToastUtil.showToast(this, "获取当前位置失败，无法进行导航");
        }
    }

    private void initViews() {
        setTitle("人工预约");
        commit = (AppCompatButton) findViewById(R.id.ok);

        // Remaining milliseconds saved by TimeCount.onTick, used to resume the lock after the
        // screen is reopened.
        long daojishi = UserPreferences.getInstance(ManualOrderActivity.this).getKeyCountdown();
        // Whole seconds must exceed 1. For example, a stored 25400 gives 25, so a 25.4 s countdown
        // starts and the button is disabled. A stored 1500 gives 1, so the button stays enabled.
        if (daojishi/1000 > 1) {
            time = new TimeCount(daojishi, 1000);
            time.start();
            commit.setEnabled(false);
        }

        // Clicking only opens a confirm dialog; Cancel just dismisses it.
        commit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                new CustomDialog.Builder(ManualOrderActivity.this)
                        .setTitle("是否使用人工预约导航服务？")
                        .setNegativeButton("取消", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        })
                        .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                                ToastUtil.showToast(ManualOrderActivity.this, "正在获取当前位置，请稍后");
                                // The client is set to locate once, so each confirmation leads to
                                // a single onLocationChanged call.
                                mLocationClient.startLocation();
                            }
                        }).create().show();
            }
        });
    }

    /**
     * 人工预约请求
     *
     * @param type      类型
     * @param originLat 纬度
     * @param originLon 经度
     */
    private void navigation(int type, Double originLat, Double originLon) {
        // The dialog is shown before the identifier check, so it also appears when no request
        // follows.
        mProgressDialog = CountDownProgressDialog.show(ManualOrderActivity.this, "正在发送导航请求，请稍后");
        // The request is built only when a user identifier is stored.
        if (!TextUtils.isEmpty(UserPreferences.getInstance(this).getKeyIdentifier())) {
            String url = "http://api.service.example/fm/user/navi/autoNavi";
            // End coordinates are sent empty. Doubles are turned into text by concatenation, so a
            // latitude of 31.2 is sent as "31.2".
            RequestBody requestBody = new FormBody.Builder()
                    .add("type", "" + type)
                    .add("userId", UserPreferences.getInstance(this).getKeyIdentifier())
                    .add("originLat", "" + originLat)
                    .add("originLon", "" + originLon)
                    .add("endLat", "")
                    .add("endLon", "")
                    .add("deviceId", DevicePreferences.getInstance(this).getKeyDeviceId())
                    .add("phone", UserPreferences.getInstance(this).getKeyPhoneNumber())
                    .build();
            Request request = new Request.Builder()
                    .url(url)
                    .post(requestBody)
                    .build();
            // enqueue returns at once; both callbacks run on an OkHttp worker thread, not the UI
            // thread.
            OkHttpHelper.getInstance().newCall(request).enqueue(new okhttp3.Callback() {
                @Override
                public void onFailure(Call call, IOException e) {
                    if (mProgressDialog != null) {
                        mProgressDialog.dismiss();
                    }
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            ToastUtil.showToast(ManualOrderActivity.this, "网络异常，请重试");
                        }
                    });
                }

                @Override
                public void onResponse(Call call, Response response) throws IOException {
                    if (mProgressDialog != null) {
                        mProgressDialog.dismiss();
                    }
                    // A non-2xx response is closed and sent to onFailure, so the user sees the
                    // same network-error toast as for an I/O failure.
                    if (!response.isSuccessful()) {
                        response.close();
                        onFailure(call, new IOException("Unexpected code " + response));
                        return;
                    }
                    // The body can be read only once, so it is kept as a string for parsing.
                    String responseString = response.body().string();
                    try {
                        JSONObject result = new JSONObject(responseString);
                        // The code is compared as the string "0". If the key is missing, getString
                        // throws, the exception is caught below, and no toast is shown.
                        String code = result.getString("code");
                        if ("0".equals(code)) {
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    ToastUtil.showToast(ManualOrderActivity.this, "请求成功");
                                    // On success the button is locked for a fresh 30 s. For
                                    // example, the first tick shows about 29 S and stores about
                                    // 29000 ms.
                                    time = new TimeCount(30000, 1000);
                                    time.start();
                                    commit.setEnabled(false);
                                }
                            });
                        } else {
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    ToastUtil.showToast(ManualOrderActivity.this, "请求失败");
                                }
                            });
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            });
        }
    }

    /**
     * Countdown that drives the button's label and enabled state and saves its progress on every
     * tick.
     */
    class TimeCount extends CountDownTimer {
        public TimeCount(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);//参数依次为总时长,和计时的时间间隔
        }

        @Override
        public void onFinish() {//计时完毕时触发
            // When the countdown ends, the label is restored and new requests are allowed again.
            commit.setText("确定需要");
            commit.setEnabled(true);
        }

        @Override
        public void onTick(long millisUntilFinished) {//计时过程显示
            // Shows whole seconds left; 12345 ms displays as 12S. The value saved next is what
            // initViews reads back later.
            commit.setText("请求已发送系统，请稍等。（" +millisUntilFinished / 1000 + "S）");
            UserPreferences.getInstance(ManualOrderActivity.this).setKeyCountdown(millisUntilFinished);
        }
    }
}
