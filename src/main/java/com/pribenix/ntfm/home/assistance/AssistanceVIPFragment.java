/*
 * Shows the rescue-assistance screen and lets the user send a rescue request. On creation it posts
 * the user and card identifiers to a status endpoint, and the returned isRescue flag decides
 * whether the activation panel or the two rescue buttons are shown. Tapping a rescue button asks
 * for confirmation, disables that button and starts a one-shot AMap location; onLocationChanged
 * stores the coordinates and calls requestCustomer, whose GET request either starts a countdown on
 * the button or re-enables it. mAssistanceType carries the chosen type from the click to the
 * location callback, and countDownProgressDialog is the one progress dialog reused by every step.
 * Network callbacks arrive off the main thread, so every view change is posted with runOnUiThread.
 */
package com.pribenix.ntfm.home.assistance;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.widget.AppCompatButton;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationClientOption;
import com.amap.api.location.AMapLocationListener;
import com.pribenix.ntfm.R;
import com.pribenix.ntfm.appsdk.customview.CountDownProgressDialog;
import com.pribenix.ntfm.common.util.CountDownViewHelper;
import com.pribenix.ntfm.common.util.DevicePreferences;
import com.pribenix.ntfm.common.util.HttpResponseStatusParseUtil;
import com.pribenix.ntfm.common.util.OkHttpHelper;
import com.pribenix.ntfm.common.util.ToastUtil;
import com.pribenix.ntfm.common.util.UserPreferences;
import com.pribenix.ntfm.luyou.httputils.RequestParams;
import com.pribenix.ntfm.main.adapter.CustomDialog;
import com.pribenix.ntfm.my.myservice.activity.ActivateTheServiceActivity;

import java.io.IOException;
import java.util.Locale;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

public class AssistanceVIPFragment extends Fragment implements View.OnClickListener, AMapLocationListener {
    private static final String TAG = AssistanceVIPFragment.class.getSimpleName();
    private AppCompatButton mGetServiceBtn, mNeedLiftServiceBtn, mNeedCarServiceBtn;
    private TextView mServiceHint, mRecallNumber, mChangeRecallNumber;
    private LinearLayout mServiceCannotUseLayout, mServiceUseLayout;
    private AssistanceActivity mContext;
    /**
     * Request code for the activation screen. It is passed to the host activity's
     * startActivityForResult, so the result reaches AssistanceActivity's onActivityResult, not
     * this fragment.
     */
    final static int RETURN_ACTIVE = 100;
    private CountDownProgressDialog countDownProgressDialog;
    private CountDownViewHelper mTimer, mTimerLiftService;
    /**
     * Set only by a successful fix in onLocationChanged. Until then both stay 0.0, and
     * requestCustomer formats whatever they hold.
     */
    private double mLongitude, mLatitude;
    /**
     * Set in onClick before the confirm dialog opens and read later in onLocationChanged, which
     * has no other way to know which button started the location. A tap on the other button before
     * the fix arrives overwrites it.
     */
    private int mAssistanceType;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The cast requires the host to be AssistanceActivity; any other host throws
        // ClassCastException here.
        mContext = (AssistanceActivity) getActivity();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        View mContainerView = inflater.inflate(R.layout.fragment_assistance_vip_layout, container, false);
        countDownProgressDialog = CountDownProgressDialog.show(mContext);
        // Calling this before initView works because the response only touches views inside a
        // runnable posted to the main thread, and that runnable cannot run until this method has
        // returned.
        getServicesState();
        initView(mContainerView);
        // Only builds the location client; no location starts until a rescue is confirmed.
        initData();
        return mContainerView;
    }

    private void initView(View containerView) {
        mContext.setTitle(mContext.getString(R.string.assistance_vip));
        mServiceHint = (TextView) containerView.findViewById(R.id.assistance_service_hint_textview);
        mRecallNumber = (TextView) containerView.findViewById(R.id.assistance_recall_textview);
        mChangeRecallNumber = (TextView) containerView.findViewById(R.id.assistance_change_recall_btn);

        mGetServiceBtn = (AppCompatButton) containerView.findViewById(R.id.assistance_make_service_btn);
        mNeedLiftServiceBtn = (AppCompatButton) containerView.findViewById(R.id.assistance_lift_service_btn);
        mNeedCarServiceBtn = (AppCompatButton) containerView.findViewById(R.id.assistance_car_service_btn);

        mServiceCannotUseLayout = (LinearLayout) containerView.findViewById(R.id.assistance_service_cannot_use_layout);
        mServiceUseLayout = (LinearLayout) containerView.findViewById(R.id.assistance_service_use_layout);

        mGetServiceBtn.setOnClickListener(this);
        mNeedLiftServiceBtn.setOnClickListener(this);
        mNeedCarServiceBtn.setOnClickListener(this);

        mChangeRecallNumber.setOnClickListener(this);
        // Shows the stored recall number, falling back to the phone number when the recall number
        // is null or empty (TextUtils.isEmpty treats null as empty).
        String recall = TextUtils.isEmpty(UserPreferences.getInstance(mContext).getKeyRecallNumber()) ?
                UserPreferences.getInstance(mContext).getKeyPhoneNumber() : UserPreferences.getInstance(mContext).getKeyRecallNumber();
        mRecallNumber.setText(recall);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.assistance_make_service_btn:
                Intent intent = new Intent(mContext, ActivateTheServiceActivity.class);
                getActivity().startActivityForResult(intent, RETURN_ACTIVE);
                break;
            case R.id.assistance_lift_service_btn:
                // Type 12 goes with the lift button. The same value is checked in the confirm
                // dialog, the location callback and requestCustomer to pick which button to
                // disable, restore or count down.
                mAssistanceType = 12;
                actionComfirm("是否使用生命救援服务", mAssistanceType);
                break;
            case R.id.assistance_car_service_btn:
                // Type 13 goes with the car button, following the same path as 12.
                mAssistanceType = 13;
                actionComfirm("是否使用车辆救援服务", mAssistanceType);
                break;
            case R.id.assistance_change_recall_btn:
                // A new instance is created on each tap and handed to the host's addFullContent.
                AssistanceChangeRecallFragment mAssistanceChangeRecallFragment = new AssistanceChangeRecallFragment();
                mContext.addFullContent(mAssistanceChangeRecallFragment);
                break;
        }
    }


    /**
     * Cancel only closes the dialog, so the button stays enabled and no location starts. assisType
     * is final so the anonymous listener can capture it.
     */
    private void actionComfirm(String title, final int assisType) {
        new CustomDialog.Builder(mContext)
                .setTitle(title)
                .setNegativeButton("取消", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                })
                .setPositiveButton("确定",
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Disabling the button first blocks a second request. It is re-enabled on
                        // a location error, a request failure, a non-zero code, an unreadable or
                        // empty body, or when the countdown ends.
                        if (assisType == 12)
                            mNeedLiftServiceBtn.setEnabled(false);
                        else if (assisType == 13)
                            mNeedCarServiceBtn.setEnabled(false);
                        // Closes any earlier dialog before replacing the field. Otherwise the old
                        // dialog would lose its only reference and stay on screen.
                        if(countDownProgressDialog!=null && countDownProgressDialog.isShowing())
                            countDownProgressDialog.dismiss();
                        countDownProgressDialog = CountDownProgressDialog.show(getActivity());
                        // the request is sent once the location arrives in onLocationChanged
                        mLocationClient.startLocation();
                        dialog.dismiss();
                    }
                }).create().show();
    }

    /**
     * Public entry point that fetches the status again. It shows no progress dialog of its own, so
     * the dismissDialog calls in the callbacks close whichever dialog is current.
     */
    public void updateData() {
        Log.d(TAG,"======updateData=======");
        getServicesState();
    }

    /**
     * The null guard covers the time before onCreateView has assigned the field.
     */
    private void dismissDialog() {
        if (countDownProgressDialog != null)
            countDownProgressDialog.dismiss();
    }

    private void getServicesState() {
        RequestParams requestParams = new RequestParams();
        // The body is a form built by RequestParams: userId comes from UserPreferences and iccid
        // from DevicePreferences.
        requestParams.put("userId",
                UserPreferences.getInstance(mContext).getKeyIdentifier());
        requestParams.put("iccid", DevicePreferences.getInstance(mContext).getKeyIccid());
        String url = String.format("http://api.example/fm/user/findUserIsRescue");
        Log.d(TAG, "url:" + url);
        Request request = new Request.Builder()
                .url(url)
                .post(requestParams.toParams())
                .build();
        // enqueue runs both callbacks on an OkHttp background thread, which is why the UI work
        // below is wrapped in runOnUiThread.
        OkHttpHelper.getInstance().newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                e.printStackTrace();
                dismissDialog();
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // The dialog is closed first, so it is gone on every path, including the
                // non-success path that calls onFailure.
                dismissDialog();
                // A non-2xx response is closed and routed to onFailure, so it is logged the same
                // way as a network error.
                if (!response.isSuccessful()) {
                    response.close();
                    onFailure(call, new IOException("Unexpected code " + response));
                    return;
                }
                // string() reads the whole body and closes it, so the response is not closed again
                // on this path.
                String body = response.body().string();
                Log.d(TAG, body);
                try {
                    JSONObject jsonObject = new JSONObject(body);
                    String code = jsonObject.getString("code");
                    String msg = jsonObject.getString("msg");
                    // The layout is changed only when parseResponseCode returns true. A missing
                    // code, msg, data or isRescue key throws JSONException, which is only printed,
                    // so the layout stays as inflated.
                    if (HttpResponseStatusParseUtil.parseResponseCode(mContext, code, msg)) {
                        final String isRescue = jsonObject.getJSONObject("data").getString("isRescue");
                        Log.d(TAG, "isRescue:   " + isRescue);
                        mContext.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // Only these four values change the screen; any other isRescue
                                // value matches no case and leaves the views untouched.
                                switch (isRescue) {
                                    // "0": the activation panel is shown with the activation
                                    // button enabled.
                                    case "0":
                                        mServiceUseLayout.setVisibility(View.GONE);
                                        mServiceCannotUseLayout.setVisibility(View.VISIBLE);
                                        mGetServiceBtn.setEnabled(true);
                                        mServiceHint.setText("输入您的车牌号，即可激活服务");
                                        break;
                                    // "1" is the only case that shows the rescue panel with both
                                    // rescue buttons enabled.
                                    case "1":
                                        mServiceUseLayout.setVisibility(View.VISIBLE);
                                        mServiceCannotUseLayout.setVisibility(View.GONE);
                                        mNeedLiftServiceBtn.setEnabled(true);
                                        mNeedCarServiceBtn.setEnabled(true);
                                        break;
                                    // "2": the rescue panel is shown but both buttons are
                                    // disabled, and a toast is raised.
                                    case "2":
                                        ToastUtil.showToast(mContext, "您的救援服务已失效！");
                                        mServiceUseLayout.setVisibility(View.VISIBLE);
                                        mServiceCannotUseLayout.setVisibility(View.GONE);
                                        mNeedLiftServiceBtn.setEnabled(false);
                                        mNeedCarServiceBtn.setEnabled(false);
                                        break;
                                    // "-1": the activation panel is shown with its button
                                    // disabled, a toast and a different hint text.
                                    case "-1":
                                        ToastUtil.showToast(mContext, "您没有此救援服务！");
                                        mServiceUseLayout.setVisibility(View.GONE);
                                        mServiceCannotUseLayout.setVisibility(View.VISIBLE);
                                        mGetServiceBtn.setEnabled(false);
                                        mServiceHint.setText("您可购买任意轻奢套餐或无线视频套餐即可激活价值788元救援服务");
                                        break;
                                }
                            }
                        });
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    private void initData() {
        //初始化client
        mLocationClient = new AMapLocationClient(mContext);
        //设置定位参数
        mLocationOption = new AMapLocationClientOption();
        // The listener is this fragment, so each fix or error arrives in onLocationChanged.
        mLocationClient.setLocationListener(this);
        mLocationOption.setLocationMode(AMapLocationClientOption.AMapLocationMode.Hight_Accuracy);
        // One fix per startLocation call; the client does not keep reporting afterwards.
        mLocationOption.setOnceLocation(true);
        mLocationClient.setLocationOption(mLocationOption);
    }

    /**
     * Runs a countdown on the car button and restores its enabled state and label when it ends.
     * The helper is kept in mTimer so onDestroy can cancel it.
     */
    private void startTimerCarService(TextView textview, String defaultString,
                               String tmpString, int max, int interval, int type) {
        // All arguments are passed through unchanged; requestCustomer calls this with max 30 and
        // interval 1.
        mTimer = new CountDownViewHelper(textview, defaultString, tmpString, max, interval, type);
        mTimer.setOnFinishListener(new CountDownViewHelper.OnFinishListener() {
            @Override
            public void finish(int type) {
                mNeedCarServiceBtn.setEnabled(true);
                mNeedCarServiceBtn.setText("车辆救援");
            }
        });
        mTimer.start();
    }

    /**
     * Same as startTimerCarService, but for the lift button. A separate field lets both countdowns
     * run at once and be cancelled independently.
     */
    private void startTimerLiftService(TextView textview, String defaultString,
                                      String tmpString, int max, int interval, int type) {
        mTimerLiftService = new CountDownViewHelper(textview, defaultString, tmpString, max, interval, type);
        mTimerLiftService.setOnFinishListener(new CountDownViewHelper.OnFinishListener() {
            @Override
            public void finish(int type) {
                mNeedLiftServiceBtn.setEnabled(true);
                mNeedLiftServiceBtn.setText("生命救援");
            }
        });
        mTimerLiftService.start();
    }

    public void requestCustomer(final int type) {
        // Nothing is requested without a stored device id; the user only gets a toast.
        if (TextUtils.isEmpty(DevicePreferences.getInstance(mContext).getKeyDeviceId())) {
            Toast.makeText(mContext, "请先绑定设备", Toast.LENGTH_SHORT).show();
        } else {
            // The progress dialog is swapped the same way as in actionComfirm, so only one is ever
            // referenced.
            if(countDownProgressDialog!=null && countDownProgressDialog.isShowing())
                countDownProgressDialog.dismiss();
            countDownProgressDialog = CountDownProgressDialog.show(getActivity());
            // Locale.ENGLISH keeps %f using a dot as the decimal separator whatever the device
            // locale; for example, longitude 121.5 becomes "121.500000", not "121,500000". Both
            // stored ids go through Long.parseLong to fill the %d slots, and source is always 2.
            final String request_url = String.format(Locale.ENGLISH,
                    "https://api.example/operate/fm/worksheetInfo/humanService?deviceId=%d&userId=%d&type=%d&longitude=%f&latitude=%f&source=%d",
                    Long.parseLong(DevicePreferences.getInstance(mContext).getKeyDeviceId()),
                    Long.parseLong(UserPreferences.getInstance(mContext).getKeyIdentifier()),
                    type,
                    mLongitude,
                    mLatitude,
                    2);
            Log.d(TAG, "requestCustomer:  " + request_url);
            final Request request = new Request.Builder()
                    .url(request_url)
                    .get()
                    .build();
            OkHttpHelper.getInstance().newCall(request).enqueue(new Callback() {
                @Override
                public void onFailure(Call call, IOException e) {
                    // On a network failure, the button for this type gets its enabled state and
                    // label back, and the user sees a retry toast.
                    if(countDownProgressDialog != null)
                        countDownProgressDialog.dismiss();
                    Log.d(TAG, e.toString());
                    mContext.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if (type == 12) {
                                mNeedLiftServiceBtn.setEnabled(true);
                                mNeedLiftServiceBtn.setText("生命救援");
                            } else if (type == 13) {
                                mNeedCarServiceBtn.setEnabled(true);
                                mNeedCarServiceBtn.setText("车辆救援");
                            }
                            Toast.makeText(mContext, "网络异常，请重试", Toast.LENGTH_SHORT).show();
                        }
                    });
                }

                @Override
                public void onResponse(Call call, Response response) throws IOException {
                    // The body is read before the dialog is closed; a failed read throws
                    // IOException out of onResponse.
                    String body = response.body().string();
                    if(countDownProgressDialog != null)
                        countDownProgressDialog.dismiss();
                    Log.d(TAG, body);
                    // An empty body is handled like a network failure: the button is restored and
                    // a retry toast is shown.
                    if (!TextUtils.isEmpty(body)) {
                        try {
                            final JSONObject jsonObject = new JSONObject(body);
                            // Code "0" means the request was accepted. The matching button stays
                            // disabled while the countdown runs; for example, type 13 starts
                            // startTimerCarService on the car button with max 30 and interval 1.
                            if ("0".equals(jsonObject.getString("code"))) {
                                mContext.runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        if (type == 12) {
                                            startTimerLiftService(mNeedLiftServiceBtn, "", "请求已发送系统，请稍等!", 30, 1, type);
                                        } else if (type == 13) {
                                            startTimerCarService(mNeedCarServiceBtn, "", "请求已发送系统，请稍等!", 30, 1, type);
                                        }
                                    }
                                });
                            } else {
                                // For any other code, the button is restored and the server's msg
                                // is shown. jsonObject is final so the runnable can read msg
                                // again.
                                Log.d(TAG, "---------" + jsonObject.getString("msg"));
                                mContext.runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        try {
                                            if (type == 12) {
                                                mNeedLiftServiceBtn.setEnabled(true);
                                                mNeedLiftServiceBtn.setText("生命救援");
                                            } else if (type == 13) {
                                                mNeedCarServiceBtn.setEnabled(true);
                                                mNeedCarServiceBtn.setText("车辆救援");
                                            }
                                            ToastUtil.showToast(mContext, jsonObject.getString("msg"));
                                        } catch (JSONException e) {
                                            e.printStackTrace();
                                        }
                                    }
                                });
                            }
                        } catch (JSONException e) {
                            // A body that is not valid JSON, or that lacks code, restores the
                            // button but shows no toast.
                            mContext.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    if (type == 12) {
                                        mNeedLiftServiceBtn.setEnabled(true);
                                        mNeedLiftServiceBtn.setText("生命救援");
                                    } else if (type == 13) {
                                        mNeedCarServiceBtn.setEnabled(true);
                                        mNeedCarServiceBtn.setText("车辆救援");
                                    }
                                }
                            });
                            e.printStackTrace();
                        }
                    } else {
                        mContext.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                if (type == 12) {
                                    mNeedLiftServiceBtn.setEnabled(true);
                                    mNeedLiftServiceBtn.setText("生命救援");
                                } else if (type == 13) {
                                    mNeedCarServiceBtn.setEnabled(true);
                                    mNeedCarServiceBtn.setText("车辆救援");
                                }
                                Toast.makeText(mContext, "网络异常，请重试", Toast.LENGTH_SHORT).show();
                            }
                        });
                    }
                }
            });
        }
    }


    @Override
    public void onDestroy() {
        // Both timers are cancelled so their finish listeners do not touch the buttons after the
        // fragment is destroyed.
        super.onDestroy();
        //关闭定时器
        if (mTimer != null)
            mTimer.cancel();
        if (mTimerLiftService != null)
            mTimerLiftService.cancel();
        // A running location is stopped before the client is released, and a destroyed client is
        // never used again.
        if (mLocationClient != null && mLocationClient.isStarted()) {
            mLocationClient.stopLocation();
        }
        if (mLocationClient != null) {
            mLocationClient.onDestroy();
        }
    }

    /**
     * Called by the AMap client with the single fix requested in actionComfirm.
     */
    @Override
    public void onLocationChanged(AMapLocation amapLocation) {
        Log.d(TAG, "onLocationChanged=========");
        if (amapLocation != null) {
            // In AMap, an error code of 0 marks a valid fix.
            if (amapLocation.getErrorCode() == 0) {
                mLongitude = amapLocation.getLongitude();
                mLatitude = amapLocation.getLatitude();
                Log.d(TAG, "getLongitude:   " + amapLocation.getLongitude() + "getLatitude:   " + amapLocation.getLatitude());
                // This dialog is closed here, and requestCustomer shows a new one right away for
                // the network request.
                if(countDownProgressDialog != null && countDownProgressDialog.isShowing())
                    countDownProgressDialog.dismiss();
                // The type recorded at click time decides the request type and which button reacts
                // to the result.
                requestCustomer(mAssistanceType);
            } else {
                //ErrCode是错误码，errInfo是错误信息
                Log.e("AmapError", "location Error, ErrCode:"
                        + amapLocation.getErrorCode() + ", errInfo:"
                        + amapLocation.getErrorInfo());
                // no request goes out: the rescue button comes back for another try
                dismissDialog();
                // Only the enabled state is restored; the label was never changed, because no
                // countdown started.
                if (mAssistanceType == 12) {
                    mNeedLiftServiceBtn.setEnabled(true);
                } else if (mAssistanceType == 13) {
                    mNeedCarServiceBtn.setEnabled(true);
                }
                Toast.makeText(mContext, "目前无法获取定位信息", Toast.LENGTH_SHORT).show();
            }
        }
    }

    //声明AMapLocationClient类对象
    public AMapLocationClient mLocationClient = null;

    //声明AMapLocationClientOption对象
    public AMapLocationClientOption mLocationOption = null;
}
