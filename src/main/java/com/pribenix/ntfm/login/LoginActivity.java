/*
 * Presents a phone-number and password login screen, sends the credentials to a server, and on
 * success stores the returned session data and opens the main screen. onClick checks the input,
 * shows a countdown progress dialog and calls login, which posts a form asynchronously. Its
 * callbacks run on a background thread, so toasts and tip updates are posted through
 * runOnUiThread. A "0" code saves the session fields in UserPreferences, sets the push alias and
 * finishes this activity; other codes show the server's message in mTip. The register and
 * forgotten-password buttons open their own activities, and onActivityResult passes RESULT_OK
 * results for two request codes back to this activity's caller.
 */
package com.pribenix.ntfm.login;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import cn.jpush.android.api.JPushInterface;

import com.pribenix.ntfm.R;
import com.pribenix.ntfm.appsdk.activity.BaseActivity;
import com.pribenix.ntfm.appsdk.common.util.AppManager;
import com.pribenix.ntfm.appsdk.customview.CountDownProgressDialog;
import com.pribenix.ntfm.common.util.MD5;
import com.pribenix.ntfm.common.util.OkHttpHelper;
import com.pribenix.ntfm.common.util.PhoneNumberUtil;
import com.pribenix.ntfm.common.util.SystemUtils;
import com.pribenix.ntfm.common.util.ToastUtil;
import com.pribenix.ntfm.common.util.UserPreferences;
import com.pribenix.ntfm.main.activity.MainActivity;
import com.pribenix.ntfm.main.adapter.CustomDialog;

import java.io.IOException;
import java.security.GeneralSecurityException;
import java.security.SecureRandom;

import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.PBEKeySpec;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Handles clicks for the login and register buttons itself; the forgotten-password button and the
 * toolbar's right button use their own anonymous listeners.
 */
public class LoginActivity extends BaseActivity implements View.OnClickListener {
    private static final String TAG = LoginActivity.class.getSimpleName();

    public static final String NEED_RESTART_MAIN = "need_restart_main";
    public static final int REQUEST_CODE = 2000;

    /**
     * Request codes matched in onActivityResult, where either one with RESULT_OK forwards the
     * result data and closes this screen.
     */
    static final int STR_ACCOUNT_LOGIN_REQUEST = 10000;
    static final int SMS_REG_REQUEST = 10001;
    private TextView mTip;
    private EditText etPassword;


    private EditText etPhoneNumber;
    private Button btnLogin;     //登录按钮
    private String afterLoginSuccessedAction;
    /**
     * Held so that anonymous listeners and network callbacks can reach the activity as a Context.
     */
    private Activity mActivity;

    /**
     * Set just before the request is sent and dismissed from either network callback; the null
     * checks there cover a callback arriving when no dialog was shown.
     */
    private ProgressDialog mProgressDialog = null;

    /**
     * When the launching intent sets this, initViews shows a dialog saying the account has signed
     * in on another device.
     */
    private boolean show_forced_out_dialog = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mActivity = this;

        setContentView(R.layout.tencent_tls_ui_activity_host_login);

        Intent intent = getIntent();
        afterLoginSuccessedAction = intent.getStringExtra("after_login_successed_action");
        // Must be read before initViews runs, because initViews checks this flag to decide whether
        // to show the forced-logout dialog.
        show_forced_out_dialog = intent.getBooleanExtra("show_forced_out_dialog",false);

        initViews();
        setToolbarVisibility(View.GONE);

        mTip = (TextView) findViewById(R.id.tv_tip);

        // The toolbar's right button opens registration, the same as the register button handled
        // in onClick.
        setRightClick(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent intent = new Intent(LoginActivity.this, RegisterActivity.class);
                // FLAG_ACTIVITY_FORWARD_RESULT sends RegisterActivity's result to whoever started
                // this activity rather than back here.
                intent.setFlags(Intent.FLAG_ACTIVITY_FORWARD_RESULT);
                startActivity(intent);
            }
        });
    }

    private void initViews() {
        etPhoneNumber = (EditText)findViewById(R.id.phoneNumber_hostLogin);
        etPassword = (EditText)findViewById(R.id.et_password);
        btnLogin = (Button)findViewById(R.id.btn_hostLogin);
        btnLogin.setOnClickListener(this);

        View forgottenPwdBtn = findViewById(R.id.action_forgotten_password);
        forgottenPwdBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(LoginActivity.this, ForgottenPasswordActivity.class);
                startActivity(intent);
            }
        });

        View regBtn = findViewById(R.id.action_register);
        regBtn.setOnClickListener(this);

        if (show_forced_out_dialog){
            CustomDialog.Builder builder = new CustomDialog.Builder(mActivity);
            builder.setTitle("强制下线");
            builder.setMessage("您的账号已经在其他设备上登录");

            builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                }
            });
            builder.create().show();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Both request codes get the same handling: RESULT_OK passes the data on to this
        // activity's caller and closes the screen, while any other result code leaves it open.
        if(LoginActivity.STR_ACCOUNT_LOGIN_REQUEST == requestCode) {
            if (RESULT_OK == resultCode) {
                setResult(RESULT_OK,data);
                finish();
            }
        } else if(LoginActivity.SMS_REG_REQUEST == requestCode){
            if(RESULT_OK == resultCode){
                setResult(RESULT_OK,data);
                finish();
            }
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Replaces the stored intent so later getIntent calls see the newest extras; extras
        // already read in onCreate are not read again.
        setIntent(intent);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_hostLogin: {
                String phoneNumber = etPhoneNumber.getText().toString();
                String password = etPassword.getText().toString();

                // Rejects any number PhoneNumberUtil judges invalid for region "86" before a
                // dialog is shown or a request is sent.
                if (!PhoneNumberUtil.validPhoneNumber("86", phoneNumber)) {
                    ToastUtil.showToast(mActivity, "请输入有效的手机号");
                    return;
                }
                // Only an empty password is rejected; no length or content rules are applied here.
                if (password.length() == 0) {
                    ToastUtil.showToast(mActivity, "请输入密码");
                    return;
                }

                // The dialog is shown before the request starts, so that either callback path can
                // dismiss it.
                mProgressDialog = CountDownProgressDialog.show(mActivity);
                login(phoneNumber,password);

            }
            break;
            case R.id.action_register: {
                Intent intent = new Intent(this, RegisterActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_FORWARD_RESULT);
                startActivity(intent);

            }
            break;
            default:
                break;
        }
    }


    /**
     * The password is sent as MD5.toMD5 output, while a separate salted hash of it is saved
     * locally only after a successful reply.
     */
    private void login(final String phoneNumber, final String password) {

        RequestBody formBody = new FormBody.Builder()
                .add("userMobile", phoneNumber)
                .add("pwd", MD5.toMD5(password))
                .add("systemType", "1")
                .add("systemVersion", SystemUtils.getSystemVersion(mActivity))
                .add("regId", JPushInterface.getRegistrationID(mActivity))
                .add("loginBy","1")
                .build();

        Request request = new Request.Builder()
                .url("https://app.example/fm/user/login")
                .post(formBody)
                .build();

        // enqueue returns at once and runs the callbacks on a background thread, which is why UI
        // changes below are wrapped in runOnUiThread.
        OkHttpHelper.getInstance().newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {

                if (mProgressDialog != null) {
                    mProgressDialog.dismiss();
                }

                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {

                        ToastUtil.showToast(mActivity,"网络异常，请重试");
                    }
                });

            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {

                if (mProgressDialog != null) {
                    mProgressDialog.dismiss();
                }

                // string() reads the whole body once; an empty body skips all handling below, so
                // the user sees no message at all.
                String res = response.body().string();
                // The body carries the token and secret, so it is not logged
                Log.d(TAG, "onResponse");

                if (!TextUtils.isEmpty(res)) {
                    try {
                        JSONObject result = new JSONObject(res);
                        String code = result.getString("code");
                        // Only code "0" counts as success; a missing key makes getString throw
                        // JSONException, which the catch block turns into the network-error path.
                        if ("0".equals(code)) {
                            JSONObject data = result.getJSONObject("data");
                            String token = data.getString("token");
                            String secret = data.getString("secret");
                            String userSig = data.getString("userSig");
                            String identifier = data.getString("identifier");


                            // token, secret, userSig and identifier are read before any write, but
                            // userPic, nickName and userSex are read inline, so a missing one
                            // throws after the earlier fields are already saved.
                            UserPreferences.getInstance(mActivity).setKeyToken(token);
                            UserPreferences.getInstance(mActivity).setKeySecret(secret);
                            UserPreferences.getInstance(mActivity).setKeyUserSig(userSig);
                            UserPreferences.getInstance(mActivity).setKeyIdentifier(identifier);
                            UserPreferences.getInstance(mActivity).setKeyPhoneNumber(phoneNumber);
                            UserPreferences.getInstance(mActivity).setKeyAvatarUrl(data.getString("userPic"));
                            UserPreferences.getInstance(mActivity).setKeyNickname(data.getString("nickName"));
                            UserPreferences.getInstance(mActivity).setKeySex(data.getString("userSex"));
                            // A fresh random salt is drawn on each call, so logging in twice with
                            // the same password saves two different strings.
                            UserPreferences.getInstance(mActivity).setKeyPassword(saltedHash(password));

                            JPushInterface.getRegistrationID(getApplicationContext());
                            // Tags this device with the server's identifier as its push alias, so
                            // pushes can be aimed at the signed-in user.
                            JPushInterface.setAlias(mActivity, identifier, null);

                            Intent intent = new Intent(mActivity, MainActivity.class);
                            startActivity(intent);
                            // Closes this screen through AppManager after MainActivity has been
                            // started.
                            AppManager.getAppManager().finishActivity(mActivity);




                        } else {
                            // Non-zero codes show the server's msg text in mTip on the UI thread;
                            // a missing msg key throws and goes to the catch block.
                            final String msg = result.getString("msg");
                            Log.d(TAG, "onResponse" + msg);
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    mTip.setText(msg);
                                    mTip.setVisibility(View.VISIBLE);
                                }
                            });
                        }


                    } catch (JSONException e) {
                        e.printStackTrace();
                        // Routes malformed or incomplete JSON through onFailure, so the user sees
                        // the same retry toast as for a network error.
                        onFailure(call, new IOException(e));
                    }
                }


            }
        });
    }

    /** A salted PBKDF2 hash of the password (salt:hash in Base64): kept on the phone, it can't be sent as the login's pwd. */
    private static String saltedHash(String password) {
        try {
            // Gives each call 16 new random bytes; the salt is stored in front of the hash because
            // the hash can only be recomputed with it.
            byte[] salt = new byte[16];
            new SecureRandom().nextBytes(salt);
            // With 10000 iterations and a 256-bit key the hash is 32 bytes; Base64 without line
            // breaks turns the 16-byte salt into 24 characters and the hash into 44, giving a
            // 69-character "salt:hash" string.
            byte[] hash = SecretKeyFactory.getInstance("PBKDF2WithHmacSHA1")
                    .generateSecret(new PBEKeySpec(password.toCharArray(), salt, 10000, 256)).getEncoded();
            return Base64.encodeToString(salt, Base64.NO_WRAP) + ":" + Base64.encodeToString(hash, Base64.NO_WRAP);
        } catch (GeneralSecurityException e) {
            // Wraps the checked exception in an unchecked one, so the caller needs no try block.
            throw new RuntimeException(e);
        }
    }
}
