/*
 * Shows a settings screen that restores and saves two reminder switches, shows and clears the app
 * cache size, opens the about, feedback and password screens, and logs the user out. onCreate sets
 * the layout and calls initViews, which routes every row click to onClick and reads the cache
 * size; clearing the cache reads it again the same way. Logout is confirmed in a dialog and then
 * posted to the server through OkHttp. Its callbacks run off the main thread, so they send UI work
 * through runOnUiThread. A "0" code wipes three preference stores, calls AppManager.appExit and
 * starts LoginActivity.
 */
package com.pribenix.ntfm.my.activity;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.AppCompatButton;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.AbsoluteSizeSpan;
import android.util.Log;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.Toast;

import cn.jpush.android.api.JPushInterface;

import com.pribenix.ntfm.R;
import com.pribenix.ntfm.application.TWApp;
import com.pribenix.ntfm.appsdk.activity.BaseActivity;
import com.pribenix.ntfm.appsdk.common.util.AppManager;
import com.pribenix.ntfm.appsdk.customview.CountDownProgressDialog;
import com.pribenix.ntfm.common.util.DataCleanManager;
import com.pribenix.ntfm.common.util.DevicePreferences;
import com.pribenix.ntfm.common.util.HomeDisplayUtils;
import com.pribenix.ntfm.common.util.OkHttpHelper;
import com.pribenix.ntfm.common.util.PackagePreferences;
import com.pribenix.ntfm.common.util.SystemUtils;
import com.pribenix.ntfm.common.util.ToastUtil;
import com.pribenix.ntfm.common.util.UserPreferences;
import com.pribenix.ntfm.login.LoginActivity;
import com.pribenix.ntfm.login.ForgottenPasswordActivity;
import com.pribenix.ntfm.main.adapter.CustomDialog;
import com.pribenix.ntfm.timchat.ui.customview.LineControllerView;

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
 * <p>
 * 系统设置
 */

public class SystemSettingActivity extends BaseActivity implements View.OnClickListener {
    private static final String TAG = SystemSettingActivity.class.getSimpleName();
    private LineControllerView linClearCaching;
    private AppCompatButton btnLoginOut;
    /**
     * Shown when logout starts and dismissed in whichever network callback arrives.
     */
    private CountDownProgressDialog mProgressDialog;
    private LineControllerView vehicleStartRemind;
    private LineControllerView vehicleIllegalRemind;
    /**
     * Same object as this, assigned in onCreate before initViews, because the listeners, dialogs
     * and callbacks use it as their Context.
     */
    private Activity mActivity;

    /**
     * Created during construction on the main thread with no looper argument, so it is bound to
     * the main looper. Its handleMessage adds nothing, and it is used only to post the cache-size
     * Runnable.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_system_setting);
        mActivity = this;
        setToolbarClosable(true);
        initViews();
        initTitle();
    }

    public void initViews() {

        linClearCaching = (LineControllerView) findViewById(R.id.lin_clear_caching);
        findViewById(R.id.lin_clear_caching_container).setOnClickListener(this);
        findViewById(R.id.lin_switch_pwdsetting_container).setOnClickListener(this);
        findViewById(R.id.lin_about_us_container).setOnClickListener(this);
        findViewById(R.id.lin_switch_feedback_container).setOnClickListener(this);
        btnLoginOut = (AppCompatButton) findViewById(R.id.btn_logout);
        vehicleStartRemind = (LineControllerView) findViewById(R.id.vehicle_start_remind);
        vehicleIllegalRemind = (LineControllerView) findViewById(R.id.vehicle_illegal_remind);
        btnLoginOut.setOnClickListener(this);

        // Each switch gets its stored state before its listener is attached, so restoring it
        // cannot trigger the preference write, toast or alias change below.
        vehicleStartRemind.setSwitch(UserPreferences.getInstance(this).getKEY_vehicle_start_remind());
        vehicleStartRemind.setCheckListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // The new state is saved first, and then the JPush alias is updated. When the
                // switch is on, the alias becomes the user's identifier from UserPreferences; when
                // it is off, it becomes a fixed literal, so the device no longer carries the
                // user's identifier as its alias.
                UserPreferences.getInstance(SystemSettingActivity.this).setKEY_vehicle_start_remind(isChecked);
                if (isChecked) {
                    Toast.makeText(SystemSettingActivity.this, "启动提醒打开", Toast.LENGTH_SHORT).show();
                    JPushInterface.setAlias(mActivity, UserPreferences.getInstance(mActivity).getKeyIdentifier(), null);
                } else {
                    Toast.makeText(SystemSettingActivity.this, "启动提醒关闭", Toast.LENGTH_SHORT).show();
                    JPushInterface.setAlias(mActivity, "11", null);
                }
            }
        });

        vehicleIllegalRemind.setSwitch(UserPreferences.getInstance(this).getKEY_vehicle_illegal_remind());
        vehicleIllegalRemind.setCheckListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Unlike the start switch, this one only stores the flag and shows a toast;
                // nothing else is called.
                UserPreferences.getInstance(SystemSettingActivity.this).setKEY_vehicle_illegal_remind(isChecked);
                if (isChecked) {
                    Toast.makeText(SystemSettingActivity.this, "违章提醒打开", Toast.LENGTH_SHORT).show();
                } else {
                    Toast.makeText(SystemSettingActivity.this, "违章提醒关闭", Toast.LENGTH_SHORT).show();
                }
            }
        });

        // The row backgrounds depend on how many rows are visible. With the start row shown, the
        // two rows get top and bottom selectors; with it hidden, the illegal row alone gets the
        // single-container selector.
        if (HomeDisplayUtils.isDisplay("my_start")){
            vehicleStartRemind.setVisibility(View.VISIBLE);
            findViewById(R.id.vehicle_start_remind_container).setBackgroundResource(R.drawable.item_top_bg_selector);
            findViewById(R.id.vehicle_illegal_remind_container).setBackgroundResource(R.drawable.item_bottom_bg_selector);
        }else {
            vehicleStartRemind.setVisibility(View.GONE);
            findViewById(R.id.vehicle_illegal_remind_container).setBackgroundResource(R.drawable.item_container_bg_selector);
        }

        // Called last so the cache row has a value as soon as the screen opens.
        getTotalCacheSize();
    }

    /**
     * Posts to the main-looper handler, so the size is read on the main thread after the current
     * message finishes, and the result is then written into the cache row.
     */
    private void getTotalCacheSize(){
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                // Starts as null, so if DataCleanManager throws, the stack trace is printed and
                // null is passed to setContent.
                String totalCacheSize = null;
                try {
                    totalCacheSize = DataCleanManager.getTotalCacheSize(TWApp.getInstance());
                }catch (Exception e){
                    e.printStackTrace();
                }
                final String finalCacheSize = totalCacheSize;
                // Already on the main thread here, so this Runnable runs at once. The final copy
                // is needed because the anonymous class can only capture final locals.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        linClearCaching.setContent(finalCacheSize);
                    }
                });
            }
        });

    }

    public void initTitle() {
        setTitle("系统设置");
    }

    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
    }

    @Override
    protected void onResume() {
        super.onResume();

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.lin_clear_caching_container:
                // The negative button has a null listener, so it only closes the dialog. The
                // positive button closes it and then clears the cache.
                AlertDialog dialog = new AlertDialog.Builder(mActivity)
                        .setTitle("提示")
                        .setMessage("确定清空缓存吗？")
                        .setNegativeButton("取消",null)
                        .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                                cleanCache();
                            }
                        })
                        .create();
                dialog.show();
                break;

            case R.id.lin_about_us_container:
                Intent intent = new Intent(this, AboutUsAcitivity.class);
                startActivity(intent);
                break;
            case R.id.lin_switch_feedback_container:
                startActivity(new Intent(this, FeedBackActivity.class));
                break;
            case R.id.lin_switch_pwdsetting_container:
                startActivity(new Intent(this, ForgottenPasswordActivity.class));
                break;
            case R.id.btn_logout:
                // The message "您确定要退出吗？" is 8 characters long, so the span from 0 to 8 covers all
                // of it, at 18 dip (the true flag means the size is in dip).
                SpannableString message = new SpannableString("您确定要退出吗？");
                AbsoluteSizeSpan sizeSpan = new AbsoluteSizeSpan(18,true);
                message.setSpan(sizeSpan,0,8, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                CustomDialog logoutDialog = new CustomDialog.Builder(mActivity)
                        .setTitle("提示")
                        .setMessage(message)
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
                                logout();
                            }
                        })
                        .create();
                logoutDialog.show();
                break;
            default:
                break;
        }

    }

    /**
     * Shows the progress dialog, then posts the logout form asynchronously. Success and failure
     * are both handled only inside the callback.
     */
    private void logout() {
        mProgressDialog = CountDownProgressDialog.show(this);
        // userId comes from the stored identifier, and type and systemType are fixed to "1". The
        // OS version and JPush registration ID are sent with them.
        RequestBody formBody = new FormBody.Builder()
                .add("userId", UserPreferences.getInstance(mActivity).getKeyIdentifier())
                .add("type", "1")
                .add("systemType", "1")
                .add("systemVersion", SystemUtils.getSystemVersion(mActivity))
                .add("regId", JPushInterface.getRegistrationID(mActivity))
                .build();
        Request request = new Request.Builder()
                .url("https://app-server.example/fm/user/dologoutlocation")
                .post(formBody)
                .build();
        // enqueue returns immediately. Both callbacks run on an OkHttp worker thread, which is why
        // toasts go through runOnUiThread.
        OkHttpHelper.getInstance().newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                Log.d(TAG, e.toString());
                if (mProgressDialog != null){
                    mProgressDialog.dismiss();
                }
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        ToastUtil.showToast(mActivity, "网络异常，请重试");
                    }
                });
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                if (mProgressDialog != null){
                    mProgressDialog.dismiss();
                }
                // A non-2xx response is closed and passed to onFailure, so the user sees the same
                // retry toast as for a transport error.
                if (!response.isSuccessful()) {
                    response.close();
                    onFailure(call, new IOException("Unexpected code " + response));
                    return;
                }

                // string() reads the whole body and closes it, so the body can be read only this
                // once.
                String body = response.body().string();
                Log.d(TAG, body);
                try {
                    JSONObject jsonObject = new JSONObject(body);
                    String code = jsonObject.getString("code");
                    // Only the exact code "0" counts as success.
                    if ("0".equals(code)) {
                        // commit() writes synchronously, so all three stores are empty before the
                        // login screen is started.
                        UserPreferences.getInstance(mActivity).getSharedPreferences().edit().clear().commit();
                        DevicePreferences.getInstance(mActivity).getSharedPreferences().edit().clear().commit();
                        PackagePreferences.getInstance().getSharedPreferences().edit().clear().commit();
                        AppManager.getAppManager().appExit(mActivity);
                        Intent loginScreen = new Intent(mActivity, LoginActivity.class);
                        // Starts the login screen in a new task, since appExit was called just
                        // before.
                        loginScreen.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        mActivity.startActivity(loginScreen);
                    } else {
                        // Any other code shows the server's msg text. A missing code or msg field
                        // throws JSONException and ends in the catch below.
                        final String msg = jsonObject.getString("msg");
                        Log.d(TAG, jsonObject.getString("msg"));
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                Toast.makeText(SystemSettingActivity.this, msg, Toast.LENGTH_SHORT).show();
                            }
                        });
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    // A parse error is wrapped and sent to onFailure, so the user sees the same
                    // retry toast.
                    onFailure(call, new IOException(e));
                }
            }
        });
    }

    /**
     * method description: 清除缓存
     */
    private void cleanCache() {
        // Clears on the calling main thread, then reads the size again so the row shows the value
        // after clearing.
        DataCleanManager.clearAllCache(TWApp.getInstance());
        getTotalCacheSize();
    }

}
