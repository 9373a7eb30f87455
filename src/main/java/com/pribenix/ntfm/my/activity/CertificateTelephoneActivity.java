/*
 * Verifies, by SMS code, the phone number passed in the "change_tel_number" extra. Requesting a
 * code validates the number, asks SMSSDK to send it, and turns the button into a countdown. Commit
 * submits the typed code. codeHandler, registered in onCreate and unregistered in onDestroy,
 * reacts only to the submit event: on success it returns "success" under RETURN_EXTRA with
 * RESULT_OK and finishes, and otherwise it shows an error toast.
 */
package com.pribenix.ntfm.my.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.AppCompatButton;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import cn.smssdk.EventHandler;
import cn.smssdk.SMSSDK;

import com.pribenix.ntfm.R;
import com.pribenix.ntfm.appsdk.activity.BaseActivity;
import com.pribenix.ntfm.common.util.PhoneNumberUtil;
import com.pribenix.ntfm.common.util.TimeUtil;
import com.pribenix.ntfm.common.util.ToastUtil;

public class CertificateTelephoneActivity extends BaseActivity implements View.OnClickListener {

    private AppCompatButton btnCommit;
    private AppCompatButton btnGetCertificaton;
    private TextView tvTelephoneNumber;
    private EditText etCode;

    private String mPhoneMumber;
    /**
     * Passed to TimeUtil.startTimer as the countdown length before a new code can be requested.
     */
    private int reaskDuration = 60;

    public static final String RETURN_EXTRA = "result";
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_certificate_telephone);
        // May be null when the extra is missing; updateTelephoneNumberView and the phone
        // validation then receive null.
        mPhoneMumber = getIntent().getStringExtra("change_tel_number");
        initTitle();
        initViews();
        // Registered after the number is read and the views are built. onDestroy unregisters it
        // before calling super.
        SMSSDK.registerEventHandler(codeHandler);
    }

    @Override
    protected void onDestroy() {
        SMSSDK.unregisterEventHandler(codeHandler);
        super.onDestroy();
    }

    /** The phone change is reported once the SMS service has checked the code sent to the new number. */
    private final EventHandler codeHandler = new EventHandler() {
        @Override
        public void afterEvent(int event, final int result, Object data) {
            // Events from getVerificationCode also arrive here and are ignored, so a failed code
            // request produces no toast from this handler.
            if (event != SMSSDK.EVENT_SUBMIT_VERIFICATION_CODE) {
                return;
            }
            // runOnUiThread makes sure the toast, setResult and finish run on the main thread,
            // whatever thread SMSSDK calls afterEvent from.
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (result == SMSSDK.RESULT_COMPLETE) {
                        Intent intent = new Intent();
                        intent.putExtra(RETURN_EXTRA, "success");
                        setResult(RESULT_OK, intent);
                        finish();
                    } else {
                        ToastUtil.showToast(CertificateTelephoneActivity.this, "验证码错误");
                    }
                }
            });
        }
    };

    public void initTitle() {
        setTitle("更改手机号");
    }

    public void initViews() {

        btnCommit = (AppCompatButton) findViewById(R.id.btn_commit);
        btnGetCertificaton = (AppCompatButton) findViewById(R.id.btn_get_certification_code);
        tvTelephoneNumber = (TextView) findViewById(R.id.tv_phone_number);
        etCode = (EditText) findViewById(R.id.et_code);
        updateTelephoneNumberView();
        btnCommit.setOnClickListener(this);
        btnGetCertificaton.setOnClickListener(this);
    }

    private void updateTelephoneNumberView() {

        // Masks the middle four digits of an 11-digit number: for example, 12345678901 is shown as
        // 123****8901. Numbers of any other length leave the view's layout text in place.
        if (mPhoneMumber != null && mPhoneMumber.length() == 11) {
            String header = mPhoneMumber.substring(0, 3);
            String tail = mPhoneMumber.substring(7);
            tvTelephoneNumber.setText(header +"****" + tail);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_commit:
                // An empty code is rejected locally, without calling SMSSDK.
                if (etCode.getText().toString().length() == 0) {
                    ToastUtil.showToast(this, "请输入验证码");
                    return;
                }
                // Uses the same "86" country code as the code request, so the submission matches
                // the number the code was sent to.
                SMSSDK.submitVerificationCode("86", mPhoneMumber, etCode.getText().toString());
                break;
            case R.id.btn_get_certification_code:
                obatinCheckCode();
                break;
        }
    }

    private void obatinCheckCode() {
        final String countryCode = "86";
        // The number is validated before any SMS is requested, so an invalid or missing number
        // never reaches SMSSDK.
        if (!PhoneNumberUtil.validPhoneNumber(countryCode, mPhoneMumber)) {//输入的手机号无效
            ToastUtil.showToast(this, "请输入有效的手机号");
        } else {
            //第一步：获取验证码
            btnGetCertificaton.requestFocus();
            SMSSDK.getVerificationCode(countryCode, mPhoneMumber);
            // The countdown starts as soon as the request is sent, whatever its outcome, and
            // blocks repeat requests for reaskDuration.
            TimeUtil.startTimer(btnGetCertificaton, "获取验证码", "重新获取", reaskDuration, 1, null);
        }
    }
}
