/*
 * Lets the user change the callback number in two network steps. First, getAuthCode sends an SMS
 * code to a valid 86-region number and locks the get-code button for a countdown. Then
 * doSaveCallback submits the number and the code for the bound device and user. A reply with code
 * "0" stores the number in UserPreferences and stacks AssistanceChangeRecallResultFragment,
 * passing the number as an argument. OkHttp callbacks run off the main thread, so every toast and
 * fragment change is posted through runOnUiThread. The isSMSThreadFinish flag ties the countdown
 * to the text watcher.
 */
package com.pribenix.ntfm.home.assistance;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.text.Editable;
import android.text.Html;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.pribenix.ntfm.R;
import com.pribenix.ntfm.appsdk.customview.CountDownProgressDialog;
import com.pribenix.ntfm.common.util.CountDownButtonHelper;
import com.pribenix.ntfm.common.util.DevicePreferences;
import com.pribenix.ntfm.common.util.OkHttpHelper;
import com.pribenix.ntfm.common.util.PhoneNumberUtil;
import com.pribenix.ntfm.common.util.TimeUtil;
import com.pribenix.ntfm.common.util.ToastUtil;
import com.pribenix.ntfm.common.util.UserPreferences;

import java.io.IOException;
import java.util.Locale;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

public class AssistanceChangeRecallFragment extends Fragment implements View.OnClickListener, CountDownButtonHelper.OnFinishListener {

    private static final String TAG = AssistanceChangeRecallFragment.class.getSimpleName();
    /**
     * Argument key read by AssistanceChangeRecallResultFragment. Both classes must use the same
     * string.
     */
    private static final String RECALL_NUMBER = "recallNumber";
    /**
     * Set by casting in onCreate, so this fragment only works inside AssistanceActivity; any other
     * host throws ClassCastException.
     */
    private AssistanceActivity mContext;
    private Button mGetVerificationCode;
    private TextView tvSMSTip;
    private EditText etCheckCode;
    private EditText etPhoneNumber;
    private Button mConfirmChange;
    /**
     * Countdown length handed to TimeUtil.startTimer when a code is requested.
     */
    private int reaskDuration = 60;
    /**
     * Only used in the success toast, divided by 60 to show minutes: 600 / 60 = 10.
     */
    private long expireDuration = 600;
    private ProgressDialog mProgressDialog = null;
    /**
     * False from the start of a countdown until countDownfinish runs. The text watcher enables the
     * get-code button only while this is true.
     */
    private boolean isSMSThreadFinish = true;
    private InputMethodManager mInputMethodManager;


    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mContext = (AssistanceActivity) getActivity();
        mInputMethodManager = (InputMethodManager) mContext.getSystemService(Context.INPUT_METHOD_SERVICE);

    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View mContainerView = inflater.inflate(R.layout.fragment_assistance_change_recall_layout, container, false);
        initView(mContainerView);
        return mContainerView;
    }

    private void initView(View containerView) {
        mContext.setTitle(mContext.getString(R.string.assistance_chenge_recall_no));

        etPhoneNumber = (EditText) containerView.findViewById(R.id.phoneNumber_hostRegister);
        etCheckCode = (EditText) containerView.findViewById(R.id.checkCode_hostRegister);
        mGetVerificationCode = (Button) containerView.findViewById(R.id.get_verification_code_btn);
        mGetVerificationCode.setOnClickListener(this);

        tvSMSTip = (TextView) containerView.findViewById(R.id.tv_sms_tip);
        tvSMSTip.setText(Html.fromHtml("我们已经发送了<font color=\"#F1B424\">验证码</font>到您的手机"));

        mConfirmChange = (Button) containerView.findViewById(R.id.change_number_confirm_textview);
        mConfirmChange.setOnClickListener(this);

        etPhoneNumber.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Runs after every edit. The button is enabled only when the number is valid for
                // code 86 and no countdown is running.
                String phoneNumber = etPhoneNumber.getText().toString();
                String countryCode = "86";//暂时先不从键盘传入
                if ( PhoneNumberUtil.validPhoneNumber(countryCode, phoneNumber) && isSMSThreadFinish) {
                    mGetVerificationCode.setEnabled(true);
                } else {
                    mGetVerificationCode.setEnabled(false);
                }
            }
        });
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Closes a dialog that is still showing if the fragment is destroyed while a request is
        // pending.
        if (mProgressDialog != null) {
            mProgressDialog.dismiss();
        }

    }

    @Override
    public void onClick(View v) {

        int id = v.getId();
        switch (id) {
            case R.id.get_verification_code_btn:
                getValidateCode();
                break;
            case R.id.change_number_confirm_textview:
                // The keyboard is hidden before the request starts, so it does not cover the
                // progress dialog.
                mInputMethodManager.hideSoftInputFromWindow(mConfirmChange.getWindowToken(), 0); //强制隐藏键盘
                requestChangeRecall();
                break;
        }
    }

    private void requestChangeRecall() {

        final String phoneNumber = etPhoneNumber.getText().toString();
        final String checkCode = etCheckCode.getText().toString();
        String countryCode = "86";   //暂时用中国的countrycode，没从键盘传入
        // The checks run in order, and each one returns before the progress dialog appears: phone
        // number, then code, then bound device.
        if (!PhoneNumberUtil.validPhoneNumber(countryCode,phoneNumber)) {
            Toast.makeText(mContext, "请输入有效的手机号", Toast.LENGTH_SHORT).show();
            return;
        }
        if (TextUtils.isEmpty(checkCode)) {
            Toast.makeText(mContext, "请输入验证码", Toast.LENGTH_SHORT).show();
            return;
        }
        if (TextUtils.isEmpty(DevicePreferences.getInstance(mContext).getKeyDeviceId())) {
            Toast.makeText(mContext, "请先绑定设备", Toast.LENGTH_SHORT).show();
            return;
        }

        // The dialog is kept in a field so that both network callbacks and onDestroy can close it.
        mProgressDialog = CountDownProgressDialog.show(mContext);

        // Both stored ids must be decimal numbers, because they go through Long.parseLong and %d.
        // A non-numeric value throws NumberFormatException before any request is sent.
        // Locale.ENGLISH keeps the digits ASCII; for example, a device id of "123" becomes
        // deviceId=123.
        String request_url = String.format(Locale.ENGLISH,
                "http://api.example/fm/user/doSaveCallback?deviceId=%d&phone=%s&authCode=%s&userId=%d",
                Long.parseLong(DevicePreferences.getInstance(mContext).getKeyDeviceId()), phoneNumber, checkCode,
                Long.parseLong(UserPreferences.getInstance(mContext).getKeyIdentifier()));

        Log.d(TAG, "ASSITANCE_CHANGE_RECALL_NUM");

        Request request = new Request.Builder()
                .url(request_url)
                .get()
                .build();

        // enqueue sends the request asynchronously, and OkHttp calls back on its own worker
        // thread.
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

                // The body is read into a string once. The dialog is then closed whether or not
                // the reply can be parsed.
                String body = response.body().string();
                Log.d(TAG, body);
                if (mProgressDialog != null) {
                    mProgressDialog.dismiss();
                }

                // An empty body, or a JSON parse error, only closes the dialog and logs. The user
                // sees no message.
                if (!TextUtils.isEmpty(body)) {
                    try {
                        final JSONObject jsonObject = new JSONObject(body);
                        // Only the string "0" means success. A missing "code" key throws
                        // JSONException, which the outer catch handles.
                        if ("0".equals(jsonObject.getString("code"))) {

                            //set recall number to preferences
                            UserPreferences.getInstance(mContext).setKeyRecallNumber(phoneNumber);

                            // The result screen is stacked with a back-stack entry, so pressing
                            // back from it returns to this form.
                            mContext.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    AssistanceChangeRecallResultFragment mAssistanceChangeRecallResultFragment = new AssistanceChangeRecallResultFragment();
                                    Bundle bundle = new Bundle();
                                    bundle.putString(RECALL_NUMBER, phoneNumber);
                                    mAssistanceChangeRecallResultFragment.setArguments(bundle);
                                    mContext.addFullContent(mAssistanceChangeRecallResultFragment);
                                }
                            });

                        } else {
                            // On any non-zero code, the server's "msg" text is shown as a toast.
                            // jsonObject is final so the Runnable can read it.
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
                    }
                }
            }
        });
    }


    /**
     * The countdown starts as soon as validation passes, whatever the request's outcome. This
     * blocks repeat taps until countDownfinish.
     */
    private void getValidateCode() {

        String countryCode = "86"; //暂时用中国的countrycode，没从键盘传入
        String phoneNumber = etPhoneNumber.getText().toString();
        if (!PhoneNumberUtil.validPhoneNumber(countryCode,phoneNumber)) {
            Toast.makeText(mContext, "请输入有效的手机号", Toast.LENGTH_SHORT).show();
            return;
        }
        requestGetVerificationCode(phoneNumber);
        // Passes the button, its idle and retry labels, reaskDuration, a step of 1, and this
        // fragment as the finish listener that receives countDownfinish.
        TimeUtil.startTimer(mGetVerificationCode, "获取验证码", "重新获取", reaskDuration, 1, this);
        isSMSThreadFinish = false;
    }


    private void requestGetVerificationCode(String phoneNumber) {

        // Same bound-device check as the confirm step. The device id again has to parse as a long.
        if (TextUtils.isEmpty(DevicePreferences.getInstance(mContext).getKeyDeviceId())) {
            Toast.makeText(mContext, "请先绑定设备", Toast.LENGTH_SHORT).show();
            return;
        }
        mProgressDialog = CountDownProgressDialog.show(mContext);

        String request_url = String.format(Locale.ENGLISH, "http://api.example/fm/user/getAuthCode?deviceId=%d&phone=%s",
                Long.parseLong(DevicePreferences.getInstance(mContext).getKeyDeviceId()), phoneNumber);

        Log.d(TAG, "ASSISTANCE_CHANGE_RECALL_GETAUTHCODE:  " + request_url);

        Request request = new Request.Builder()
                .url(request_url)
                .get()
                .build();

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

                String body = response.body().string();
                Log.d(TAG, body);
                if (mProgressDialog != null) {
                    mProgressDialog.dismiss();
                }

                if (!TextUtils.isEmpty(body)) {
                    try {
                        final JSONObject jsonObject = new JSONObject(body);
                        if ("0".equals(jsonObject.getString("code"))) {
                            mContext.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    // With expireDuration at 600, the toast reports a validity of
                                    // 600 / 60 = 10 minutes.
                                    Toast.makeText(mContext, "请求下发短信成功" + ","+"验证码"+expireDuration/60+"分钟内有效", Toast.LENGTH_SHORT).show();
                                    // The SMS tip is shown only after the server accepts the
                                    // request.
                                    tvSMSTip.setVisibility(View.VISIBLE);
                                }
                            });
                        } else {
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
                    }
                }
            }
        });
    }

    @Override
    public void countDownfinish() {
        isSMSThreadFinish = true;

    }


}
