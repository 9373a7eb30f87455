/*
 * Shows the user's nickname and phone number from UserPreferences and opens a child screen for a
 * result to change either one. A returned nickname is only put on its row here. A returned phone
 * number is first posted to the changephone endpoint. It is saved to preferences and shown only
 * after the server answers with code "0". The network callbacks run off the UI thread, so every
 * view update and toast is posted back with runOnUiThread.
 */
package com.pribenix.ntfm.my.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;

import com.pribenix.ntfm.R;
import com.pribenix.ntfm.appsdk.activity.BaseActivity;
import com.pribenix.ntfm.common.util.OkHttpHelper;
import com.pribenix.ntfm.common.util.ToastUtil;
import com.pribenix.ntfm.common.util.UserPreferences;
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
 * 个人信息: 昵称、手机号码
 */
public class MyInfoActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Request codes that tell onActivityResult which child screen answered; the two values only
     * need to differ.
     */
    private static final int REQUEST_NICKNAME = 1;
    private static final int REQUEST_TELEPHONE = 2;

    private LineControllerView lcvNickname;
    private LineControllerView lcvPhone;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_info);
        setTitle("个人信息");
        lcvNickname = (LineControllerView) findViewById(R.id.lcv_nickname);
        lcvPhone = (LineControllerView) findViewById(R.id.lcv_phone);
        lcvNickname.setOnClickListener(this);
        lcvPhone.setOnClickListener(this);
        // Both rows start from the stored values, so they show the last saved nickname and phone
        // when the screen opens.
        lcvNickname.setContent(UserPreferences.getInstance(this).getKeyNickname());
        lcvPhone.setContent(UserPreferences.getInstance(this).getKeyPhoneNumber());
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.lcv_nickname: //更改昵称
                startActivityForResult(new Intent(this, ChangeNickNameActivity.class), REQUEST_NICKNAME);
                break;
            case R.id.lcv_phone: //更换手机号码
                startActivityForResult(new Intent(this, ChangeTelephoneActivity.class), REQUEST_TELEPHONE);
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A child screen closed with back or cancelled returns a non-OK code, and then neither row
        // changes.
        if (resultCode != RESULT_OK) {
            return;
        }
        if (requestCode == REQUEST_NICKNAME) {
            lcvNickname.setContent(data.getStringExtra(ChangeNickNameActivity.RETURN_EXTRA));
        } else if (requestCode == REQUEST_TELEPHONE) {
            // The new number is not shown yet; changePhone updates the row only after the server
            // confirms it.
            changePhone(data.getStringExtra(ChangeTelephoneActivity.RETURN_EXTRA));
        }
    }

    /**
     * Sends userId and the new phone as form fields. On code "0" it stores the phone and then
     * updates the row. Any other code shows the server's msg. A network failure shows a retry
     * toast and keeps the old number.
     */
    private void changePhone(final String phone) {
        RequestBody formBody = new FormBody.Builder()
                .add("userId", UserPreferences.getInstance(this).getKeyIdentifier())
                .add("phone", phone)
                .build();
        Request request = new Request.Builder().url("http://api.example/fm/user/changephone").post(formBody).build();

        OkHttpHelper.getInstance().newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        ToastUtil.showToast(MyInfoActivity.this, "网络异常，请重试");
                    }
                });
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // The body is read here on the callback thread, because reading is blocking I/O
                // and an OkHttp body can be read only once.
                final String body = response.body().string();
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            JSONObject jsonObject = new JSONObject(body);
                            if ("0".equals(jsonObject.getString("code"))) {
                                UserPreferences.getInstance(MyInfoActivity.this).setKeyPhoneNumber(phone);
                                lcvPhone.setContent(phone);
                            } else {
                                ToastUtil.showToast(MyInfoActivity.this, jsonObject.getString("msg"));
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                });
            }
        });
    }
}
