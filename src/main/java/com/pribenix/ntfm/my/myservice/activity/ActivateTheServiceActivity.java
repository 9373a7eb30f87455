/*
 * Activates the rescue service for a plate number. A click checks that the plate is not empty,
 * then activate() shows a countdown progress dialog and posts userId, deviceId and plateNo to the
 * activateRescue endpoint. Both callbacks dismiss the dialog. On code "0" the activity shows a
 * success toast, sets RESULT_OK and finishes. Otherwise it shows the server's msg or a default
 * text. UI work from the callbacks is posted with runOnUiThread.
 */
package com.pribenix.ntfm.my.myservice.activity;

import android.os.Bundle;
import android.support.v7.widget.AppCompatButton;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;

import com.pribenix.ntfm.R;
import com.pribenix.ntfm.appsdk.activity.BaseActivity;
import com.pribenix.ntfm.appsdk.customview.CountDownProgressDialog;
import com.pribenix.ntfm.common.util.DevicePreferences;
import com.pribenix.ntfm.common.util.OkHttpHelper;
import com.pribenix.ntfm.common.util.ToastUtil;
import com.pribenix.ntfm.common.util.UserPreferences;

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
 * 激活救援服务：输入车牌号，成功后返回 RESULT_OK
 */
public class ActivateTheServiceActivity extends BaseActivity {
    private EditText etPlateNo;
    /**
     * Kept in a field so either network callback can dismiss it; each activate() call replaces it.
     */
    private CountDownProgressDialog countDownProgressDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_activate_the_service);
        setTitle("激活服务");
        etPlateNo = (EditText) findViewById(R.id.activate_plate_no);
        AppCompatButton activate = (AppCompatButton) findViewById(R.id.activate_btn);
        activate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Trimmed so that input made only of spaces counts as empty, and then no request
                // is sent.
                String plateNo = etPlateNo.getText().toString().trim();
                if (TextUtils.isEmpty(plateNo)) {
                    ToastUtil.showToast(ActivateTheServiceActivity.this, "请输入车牌号");
                } else {
                    activate(plateNo);
                }
            }
        });
    }

    private void activate(String plateNo) {
        countDownProgressDialog = CountDownProgressDialog.show(this);
        RequestBody requestBody = new FormBody.Builder()
                .add("userId", UserPreferences.getInstance(this).getKeyIdentifier())
                .add("deviceId", DevicePreferences.getInstance(this).getKeyDeviceId())
                .add("plateNo", plateNo)
                .build();
        Request request = new Request.Builder()
                .url("http://api.example/fm/user/activateRescue")
                .post(requestBody)
                .build();
        OkHttpHelper.getInstance().newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                if (countDownProgressDialog != null) {
                    countDownProgressDialog.dismiss();
                }
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        ToastUtil.showToast(ActivateTheServiceActivity.this, "网络异常，请重试");
                    }
                });
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                if (countDownProgressDialog != null) {
                    countDownProgressDialog.dismiss();
                }
                String body = response.body().string();
                try {
                    JSONObject jsonObject = new JSONObject(body);
                    // Both values are worked out here so the UI runnable only reads final locals.
                    final boolean ok = "0".equals(jsonObject.getString("code"));
                    // A missing msg falls back to the default failure text.
                    final String msg = jsonObject.optString("msg", "激活失败");
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if (ok) {
                                ToastUtil.showToast(ActivateTheServiceActivity.this, "激活成功");
                                // setResult comes before finish so the starting screen's
                                // onActivityResult sees RESULT_OK. Every other way out leaves the
                                // default cancelled result.
                                setResult(RESULT_OK);
                                finish();
                            } else {
                                ToastUtil.showToast(ActivateTheServiceActivity.this, msg);
                            }
                        }
                    });
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }
}
