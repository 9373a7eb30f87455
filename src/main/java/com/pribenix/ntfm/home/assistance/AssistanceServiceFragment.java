/*
 * Shows a rescue-call screen that gets one high-accuracy location fix and then counts down before
 * asking a human service line to call the user back. onCreate reads the assistance type, and
 * onCreateView fills the title, member name and avatar before starting the location client. A
 * successful fix stores the coordinates and starts the countdown. When the countdown finishes it
 * sends device id, user id, type and coordinates over HTTP and reports the result on the UI
 * thread. The cancel button and onDestroy both cancel the countdown, and onDestroy also releases
 * the location client.
 */
package com.pribenix.ntfm.home.assistance;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.widget.AppCompatButton;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationClientOption;
import com.amap.api.location.AMapLocationListener;
import com.bumptech.glide.Glide;
import com.pribenix.ntfm.R;
import com.pribenix.ntfm.appsdk.customview.CountDownProgressDialog;
import com.pribenix.ntfm.common.util.CountDownViewHelper;
import com.pribenix.ntfm.common.util.DevicePreferences;
import com.pribenix.ntfm.common.util.OkHttpHelper;
import com.pribenix.ntfm.common.util.ToastUtil;
import com.pribenix.ntfm.common.util.UserPreferences;

import java.io.IOException;
import java.util.Locale;

import jp.wasabeef.glide.transformations.CropCircleTransformation;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 包    名：com.pribenix.ntfm.home.assistance
 * 功    能： 救援服务
 */
public class AssistanceServiceFragment extends Fragment implements View.OnClickListener,
        AMapLocationListener {
    /**
     * Cast from the host activity in onCreate, so this fragment can only be attached to an
     * AssistanceActivity; it is also used as the Context for preferences, toasts and
     * runOnUiThread.
     */
    private AssistanceActivity mContext;
    private static final String TAG = AssistanceServiceFragment.class.getSimpleName();
    private TextView mTimeCountDown;
    private ImageView mUserIcon;
    private TextView mUserName;
    private AppCompatButton mCancelCallBtn;
    private ProgressDialog mProgressDialog = null;
    private CountDownViewHelper mTimer;
    /**
     * Read from the arguments under the key "mAssistanceType"; stays 0 when there are no
     * arguments. It is sent as the type parameter of the call request.
     */
    private int mAssistanceType;
    public AMapLocationClientOption mLocationOption = null;
    public AMapLocationClient mLocationClient = null;

    /**
     * Both coordinates stay 0.0 until onLocationChanged receives a fix with error code 0.
     */
    private double mLongitude;
    private double mLatitude;
    private TextView mProgress;


    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Done here rather than in onCreateView because initView and initData both use mContext.
        mContext = (AssistanceActivity) getActivity();
        Bundle arguments = getArguments();
        if (arguments != null) {
            mAssistanceType = arguments.getInt("mAssistanceType", 0);
        }

    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View mContainerView = inflater.inflate(R.layout.fragment_assistance_service_layout, container, false);
        initView(mContainerView);
        initData();
        return mContainerView;
    }

    private void initView(View containerView) {
        // Type 12 selects the lift-service title and 13 the car-service title; any other value,
        // including the default 0, gets the generic assistance title.
        if (mAssistanceType == 12) {
            mContext.setTitle(mContext.getString(R.string.assistance_lift_service));
        } else if (mAssistanceType == 13) {
            mContext.setTitle(mContext.getString(R.string.assistance_car_service));
        } else {
            mContext.setTitle(mContext.getString(R.string.assistance_service));
        }

        mTimeCountDown = (TextView) containerView.findViewById(R.id.assistance_countdown_btn);
        mUserIcon = (ImageView) containerView.findViewById(R.id.assistance_user_icon_imageview);
        mUserName = (TextView) containerView.findViewById(R.id.assistance_user_name_textview);
        mCancelCallBtn = (AppCompatButton) containerView.findViewById(R.id.assistance_cancel_call_btn);
        mCancelCallBtn.setOnClickListener(this);
        //设置客户人员
        mUserName.setText(String.format("尊敬的%s会员：", UserPreferences.getInstance(mContext).getKeyPhoneNumber()));
        //设置会员头像
        Glide.with(this)
                .load(UserPreferences.getInstance(mContext).getKeyAvatarUrl())
                .bitmapTransform(new CropCircleTransformation(mContext))
                .error(R.mipmap.ic_avatar_round_bg)
                .placeholder(R.mipmap.ic_avatar_round_bg)
                .into(mUserIcon);
    }

    private void initData() {
        // The client must exist before startLocation, and onDestroy relies on this field to stop
        // and release it.
        mLocationClient = new AMapLocationClient(mContext);
        mLocationOption = new AMapLocationClientOption();
        //设置定位监听
        mLocationClient.setLocationListener(this);
        mLocationOption.setLocationMode(AMapLocationClientOption.AMapLocationMode.Hight_Accuracy);
        //设置定位参数
        mLocationOption.setOnceLocation(true);
        mLocationClient.setLocationOption(mLocationOption);
        // 在单次定位情况下，定位无论成功与否，都无需调用stopLocation()方法移除请求，定位sdk内部会移除
        mLocationClient.startLocation();
    }

    private void startTimer(TextView textview, String defaultString, String tmpString, int max,
                            int interval) {
        // A new helper replaces any earlier one, and only the latest is reachable by the cancel
        // calls in onClick and onDestroy.
        mTimer = new CountDownViewHelper(textview, defaultString, tmpString, max, interval, 0);
        mTimer.setOnFinishListener(new CountDownViewHelper.OnFinishListener() {
            @Override
            public void finish(int type) {
                // The finish type is ignored; the request always uses the type read from the
                // arguments.
                requestCustomer(mAssistanceType);
            }
        });
        mTimer.start();
    }

    public void requestCustomer(int type) {
        // Without a bound device no request is made and no progress dialog is shown; only a toast
        // tells the user to bind one.
        if (TextUtils.isEmpty(DevicePreferences.getInstance(mContext).getKeyDeviceId())) {
            Toast.makeText(mContext, "请先绑定设备", Toast.LENGTH_SHORT).show();
        } else {
            mProgressDialog = CountDownProgressDialog.show(mContext);
            // Locale.ENGLISH keeps a dot as the decimal separator in %f, which prints six
            // decimals, so a longitude of 116.3971282 is sent as 116.397128. Both ids are parsed
            // to long because %d needs an integral argument.
            String request_url = String.format(Locale.ENGLISH,
                    "https://service.example/operate/fm/worksheetInfo/humanService?deviceId=%d&userId=%d&type=%d&longitude=%f&latitude=%f",
                    Long.parseLong(DevicePreferences.getInstance(mContext).getKeyDeviceId()), Long.parseLong
                            (UserPreferences.getInstance(mContext).getKeyIdentifier()), type, mLongitude,
                    mLatitude);
            Log.d(TAG, "requestCustomer:  " + request_url);
            Request request = new Request.Builder()
                    .url(request_url)
                    .get()
                    .build();
            // enqueue runs the callback off the main thread, which is why each UI change below is
            // posted through runOnUiThread.
            OkHttpHelper.getInstance().newCall(request).enqueue(new Callback() {
                @Override
                public void onFailure(Call call, IOException e) {
                    if (mProgressDialog != null) {
                        mProgressDialog.dismiss();
                    }
                    Log.d(TAG, e.toString());
                    mContext.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            Toast.makeText(mContext, "网络异常，请重试", Toast.LENGTH_SHORT).show();
                        }
                    });
                }

                @Override
                public void onResponse(Call call, Response response) throws IOException {
                    // The body can be read only once, so it is kept in a final local for the JSON
                    // parsing and the logging below.
                    final String body = response.body().string();
                    if (mProgressDialog != null) {
                        mProgressDialog.dismiss();
                    }
                    Log.d(TAG, body);

                    // An empty body dismisses the dialog and leaves the screen unchanged, with no
                    // message to the user.
                    if (!TextUtils.isEmpty(body)) {
                        try {
                            final JSONObject jsonObject = new JSONObject(body);
                            // Only the string "0" in the code field counts as success; the
                            // countdown text then becomes a waiting notice and the cancel button
                            // is relabelled to close.
                            if ("0".equals(jsonObject.getString("code"))) {
                                mContext.runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        mTimeCountDown.setText("呼叫已发出，请等待人工客服回拨");
                                        mCancelCallBtn.setText("关闭");
                                    }
                                });
                            } else {
                                // Any other code shows the server's msg field; if that field is
                                // missing the JSONException is only printed and no toast appears.
                                Log.d(TAG, "---------" + jsonObject.getString("msg"));
                                mContext.runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        try {
                                            ToastUtil.showToast(mContext, jsonObject.getString("msg"));
                                        } catch (JSONException e) {
                                            e.printStackTrace();
                                        }
                                    }
                                });
                            }

                        } catch (JSONException e) {
                            e.printStackTrace();
                            mContext.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    Toast.makeText(mContext, "网络异常，请重试", Toast.LENGTH_SHORT).show();
                                }
                            });
                        }
                    }
                }
            });
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.assistance_cancel_call_btn:
                // The timer is null when no fix arrived yet, so the check avoids a
                // NullPointerException when leaving early.
                if (mTimer != null) {
                    mTimer.cancel();
                }
                // Leaving through the activity's back handling means a pending countdown never
                // reaches requestCustomer.
                mContext.onBackPressed();
                break;
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (mTimer != null) {
            mTimer.cancel();
        }
        // Stopping is only attempted while the client reports it is started; onDestroy then
        // releases the client in every case where it exists.
        if (mLocationClient != null && mLocationClient.isStarted()) {
            mLocationClient.stopLocation();
        }
        if (mLocationClient != null) {
            mLocationClient.onDestroy();
        }
    }

    @Override
    public void onLocationChanged(AMapLocation amapLocation) {
        // A null location is ignored, which leaves the screen waiting with no countdown.
        if (amapLocation != null) {
            // Error code 0 is the success case; only then are coordinates stored and the countdown
            // started, so a failed fix never leads to a request.
            if (amapLocation.getErrorCode() == 0) {
                //可在其中解析amapLocation获取相应内容。
                mLongitude = amapLocation.getLongitude();
                mLatitude = amapLocation.getLatitude();
                Log.d(TAG, "getLongitude:   " + amapLocation.getLongitude() + "getLatitude:   " +
                        amapLocation.getLatitude());
                // The empty default text, the suffix, the max of 5 and the interval of 1 are
                // passed to CountDownViewHelper, whose finish callback starts the call request.
                startTimer(mTimeCountDown, "", "后将为您通知客服...", 5, 1);
            } else {
                //定位失败时，可通过ErrCode（错误码）信息来确定失败的原因，errInfo是错误信息。
                Log.e("AmapError", "location Error, ErrCode:"
                        + amapLocation.getErrorCode() + ", errInfo:"
                        + amapLocation.getErrorInfo());
                // After this toast nothing retries the location, so the user has to leave and
                // reopen the screen.
                Toast.makeText(mContext, "目前无法获取定位信息", Toast.LENGTH_SHORT).show();
            }
        }

    }

}
