/*
 * Resets a password in two steps. First onClick asks the SMS SDK to send a code to the phone and
 * starts the button's countdown. On commit it checks the three fields, shows a progress dialog and
 * submits the code. codeHandler, registered in onCreate and unregistered in onDestroy, receives
 * the SDK's verdict and moves to the UI thread before touching views. A verified code leads to
 * resetPassword, which reuses RegisterActivity.sendAccountForm with the reset URL, so the same
 * dialog handling, tip and finish-on-success apply.
 */
package com.pribenix.ntfm.login;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import cn.smssdk.EventHandler;
import cn.smssdk.SMSSDK;

import com.pribenix.ntfm.R;
import com.pribenix.ntfm.appsdk.activity.BaseActivity;
import com.pribenix.ntfm.appsdk.customview.CountDownProgressDialog;
import com.pribenix.ntfm.common.util.PhoneNumberUtil;
import com.pribenix.ntfm.common.util.TimeUtil;
import com.pribenix.ntfm.common.util.ToastUtil;

/**
 * 找回密码（登录页）与修改密码（系统设置）：手机号 + 短信验证码 + 新密码
 */
public class ForgottenPasswordActivity extends BaseActivity implements View.OnClickListener {

    private EditText etPhoneNumber;
    private EditText etCode;
    private EditText etPassword;
    private Button btnGetCode;
    private TextView mTip;
    private Activity mActivity;

    /**
     * Handed to TimeUtil.startTimer together with the button's idle and retry labels.
     */
    private int reaskDuration = 60;
    private ProgressDialog mProgressDialog = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mActivity = this;
        setContentView(R.layout.activity_forgotten_password);
        setTitle("找回密码");

        etPhoneNumber = (EditText) findViewById(R.id.et_phone);
        etCode = (EditText) findViewById(R.id.et_code);
        etPassword = (EditText) findViewById(R.id.et_password);
        mTip = (TextView) findViewById(R.id.tv_tip);
        btnGetCode = (Button) findViewById(R.id.btn_get_certification_code);
        btnGetCode.setOnClickListener(this);
        findViewById(R.id.btn_commit).setOnClickListener(this);
        // This registration pairs with the unregister in onDestroy; without it the SDK would keep
        // calling a handler that refers to this activity's views after it is destroyed.
        SMSSDK.registerEventHandler(codeHandler);
    }

    @Override
    protected void onDestroy() {
        SMSSDK.unregisterEventHandler(codeHandler);
        super.onDestroy();
    }

    /** The password is reset once the SMS service has checked the code sent to the phone. */
    private final EventHandler codeHandler = new EventHandler() {
        @Override
        public void afterEvent(int event, final int result, Object data) {
            // Only the result of submitting the code matters here; every other event is ignored.
            if (event != SMSSDK.EVENT_SUBMIT_VERIFICATION_CODE) {
                return;
            }
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // On success the dialog stays up, because sendAccountForm dismisses it when
                    // the reset reply arrives. On any other result it is dismissed here and the
                    // tip shows the error.
                    if (result == SMSSDK.RESULT_COMPLETE) {
                        resetPassword(etPhoneNumber.getText().toString(), etPassword.getText().toString());
                    } else {
                        mProgressDialog.dismiss();
                        mTip.setText("验证码错误");
                        mTip.setVisibility(View.VISIBLE);
                    }
                }
            });
        }
    };

    @Override
    public void onClick(View v) {
        // The same fixed country code goes to validation and to both SDK calls, so a number is
        // checked only against that one country.
        final String countryCode = "86";
        String phoneNumber = etPhoneNumber.getText().toString();
        switch (v.getId()) {
            case R.id.btn_get_certification_code:
                if (!PhoneNumberUtil.validPhoneNumber(countryCode, phoneNumber)) {
                    ToastUtil.showToast(mActivity, "请输入有效的手机号");
                } else {
                    SMSSDK.getVerificationCode(countryCode, phoneNumber);
                    // The countdown starts as soon as the request is made, before the SDK reports
                    // whether the code was sent.
                    TimeUtil.startTimer(btnGetCode, "获取验证码", "重新获取", reaskDuration, 1, null);
                }
                break;
            case R.id.btn_commit: {
                String password = etPassword.getText().toString();
                if (!PhoneNumberUtil.validPhoneNumber(countryCode, phoneNumber)) {
                    ToastUtil.showToast(mActivity, "请输入有效的手机号");
                    return;
                }
                // Only emptiness is checked here; whether the code is correct is decided by the
                // SMS service.
                if (etCode.getText().toString().length() == 0) {
                    ToastUtil.showToast(mActivity, "请输入验证码");
                    return;
                }
                if (password.length() == 0) {
                    ToastUtil.showToast(mActivity, "请输入新密码");
                    return;
                }
                mProgressDialog = CountDownProgressDialog.show(mActivity);
                SMSSDK.submitVerificationCode(countryCode, phoneNumber, etCode.getText().toString());
            }
            break;
            default:
                break;
        }
    }

    private void resetPassword(String phoneNumber, String password) {
        RegisterActivity.sendAccountForm(mActivity, "https://app.example/fm/user/resetPwd", phoneNumber, password,
                mProgressDialog, mTip, "密码已重置，请用新密码登录");
    }
}
