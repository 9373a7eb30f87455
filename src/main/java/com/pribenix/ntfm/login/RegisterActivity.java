/*
 * Registers an account. onClick checks the phone number, requires a non-empty password and
 * requires both password fields to match, then shows a progress dialog and calls register.
 * sendAccountForm does the network part; ForgottenPasswordActivity calls it too, with its own URL
 * and success text. It posts the phone and an MD5 of the password and dismisses the dialog on any
 * outcome of the call. It then either finishes the activity or shows the server's message in the
 * tip.
 */
package com.pribenix.ntfm.login;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.pribenix.ntfm.R;
import com.pribenix.ntfm.appsdk.activity.BaseActivity;
import com.pribenix.ntfm.appsdk.customview.CountDownProgressDialog;
import com.pribenix.ntfm.common.util.MD5;
import com.pribenix.ntfm.common.util.OkHttpHelper;
import com.pribenix.ntfm.common.util.PhoneNumberUtil;
import com.pribenix.ntfm.common.util.ToastUtil;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 注册：手机号 + 密码，成功后回到登录页
 */
public class RegisterActivity extends BaseActivity implements View.OnClickListener {
    private static final String TAG = RegisterActivity.class.getSimpleName();

    private EditText etPhoneNumber;
    private EditText etPassword;
    private EditText etConfirmPassword;
    private TextView mTip;
    private Activity mActivity;

    private ProgressDialog mProgressDialog = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mActivity = this;
        setContentView(R.layout.activity_register);
        setTitle("注册");

        etPhoneNumber = (EditText) findViewById(R.id.et_phone);
        etPassword = (EditText) findViewById(R.id.et_password);
        etConfirmPassword = (EditText) findViewById(R.id.et_confirm_password);
        mTip = (TextView) findViewById(R.id.tv_tip);
        Button btnRegister = (Button) findViewById(R.id.btn_register);
        btnRegister.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_register: {
                String phoneNumber = etPhoneNumber.getText().toString();
                String password = etPassword.getText().toString();

                if (!PhoneNumberUtil.validPhoneNumber("86", phoneNumber)) {
                    ToastUtil.showToast(mActivity, "请输入有效的手机号");
                    return;
                }
                if (password.length() == 0) {
                    ToastUtil.showToast(mActivity, "请输入密码");
                    return;
                }
                if (!password.equals(etConfirmPassword.getText().toString())) {
                    ToastUtil.showToast(mActivity, "两次输入的密码不一致");
                    return;
                }

                // The dialog must exist before register runs, because sendAccountForm receives
                // this reference and dismisses it in its callbacks.
                mProgressDialog = CountDownProgressDialog.show(mActivity);
                register(phoneNumber, password);
            }
            break;
            default:
                break;
        }
    }

    private void register(String phoneNumber, String password) {
        sendAccountForm(mActivity, "https://app.example/fm/user/register", phoneNumber, password, mProgressDialog,
                mTip, "注册成功，请登录");
    }

    /**
     * Posts the phone and the password's MD5 to an account request; code "0" shows doneText and closes the
     * screen, any other code shows the server's msg in tip.
     */
    static void sendAccountForm(final Activity activity, String url, String phoneNumber, String password,
                                final ProgressDialog progressDialog, final TextView tip, final String doneText) {
        // Only the digest from MD5.toMD5 is sent as pwd; the plain password is not put into the
        // request.
        RequestBody formBody = new FormBody.Builder()
                .add("userMobile", phoneNumber)
                .add("pwd", MD5.toMD5(password))
                .build();

        Request request = new Request.Builder()
                .url(url)
                .post(formBody)
                .build();

        // The callbacks run on OkHttp's worker thread. activity, progressDialog and tip are
        // captured as finals, and every toast or view change is posted with runOnUiThread.
        OkHttpHelper.getInstance().newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                if (progressDialog != null) {
                    progressDialog.dismiss();
                }
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        ToastUtil.showToast(activity, "网络异常，请重试");
                    }
                });
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                if (progressDialog != null) {
                    progressDialog.dismiss();
                }

                // The body is read and logged before any check, whatever the HTTP status.
                String res = response.body().string();
                Log.d(TAG, "onResponse" + res);

                // An empty body ends the call with the dialog gone and no message at all.
                if (!TextUtils.isEmpty(res)) {
                    try {
                        JSONObject result = new JSONObject(res);
                        // getString throws if code is missing, and in the error branch if msg is
                        // missing. Both cases land in the catch and only print the stack trace, so
                        // the user sees nothing.
                        String code = result.getString("code");
                        // Code "0" means success: the toast shows doneText and finish closes the
                        // calling screen.
                        if ("0".equals(code)) {
                            activity.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    ToastUtil.showToast(activity, doneText);
                                    activity.finish();
                                }
                            });
                        } else {
                            // Any other code shows the server's msg in the tip, makes the tip
                            // visible and keeps the screen open for another try.
                            final String msg = result.getString("msg");
                            activity.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    tip.setText(msg);
                                    tip.setVisibility(View.VISIBLE);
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
}
