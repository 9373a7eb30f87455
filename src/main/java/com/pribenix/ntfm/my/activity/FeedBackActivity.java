/*
 * Lets the user send a feedback message. The title bar's 提交 action checks the trimmed text, then
 * shows a progress dialog and calls commitFeedback, which sends the text as a GET request with the
 * stored user identifier. The reply's code decides the outcome: "0" thanks the user and closes the
 * screen, and any other code shows 反馈失败. A network failure or a non-2xx status shows a retry
 * toast.
 */
package com.pribenix.ntfm.my.activity;

import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.AppCompatEditText;
import android.view.View;
import android.widget.Toast;

import com.pribenix.ntfm.R;
import com.pribenix.ntfm.appsdk.activity.BaseActivity;
import com.pribenix.ntfm.appsdk.common.util.StringUtils;
import com.pribenix.ntfm.appsdk.customview.CountDownProgressDialog;
import com.pribenix.ntfm.common.util.OkHttpHelper;
import com.pribenix.ntfm.common.util.ToastUtil;
import com.pribenix.ntfm.common.util.UserPreferences;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 消息反馈界面
 */
public class FeedBackActivity extends BaseActivity {
    private AppCompatEditText edFeedBack;
    /**
     * Shown just before commitFeedback and dismissed in both network callbacks.
     */
    private CountDownProgressDialog countDownProgressDialog;
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_feed_back);
        initTitle();
        initViews();

    }
    public void initTitle() {
        setTitle("用户反馈");
        setRightText("提交");
        setRightClick(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Trimming means text made only of spaces counts as empty.
                String feedbackContent = edFeedBack.getText().toString().trim();
                if (StringUtils.isEmpty(feedbackContent)) {
                    Toast.makeText(FeedBackActivity.this, "用户意见不能为空!!", Toast.LENGTH_SHORT).show();
                } else {
                    // The 500 limit counts UTF-16 chars of the trimmed text, so leading and
                    // trailing spaces don't count toward it.
                    if (feedbackContent.length() > 500) {
                        Toast.makeText(FeedBackActivity.this, "只能提交500字以内的内容", Toast.LENGTH_SHORT).show();
                    } else {
                        countDownProgressDialog = CountDownProgressDialog.show(FeedBackActivity.this);
                        commitFeedback(feedbackContent);
                    }
                }
            }
        });
    }

    public void initViews() {
        edFeedBack = (AppCompatEditText) findViewById(R.id.ed_feedback);
    }

    private void commitFeedback(String feedbackContent) {
        // the content is user text, so it is encoded before going into the query string
        String url = String.format("http://api.example/fm/user/feedback/add?userId=%s&fbContent=%s",
                UserPreferences.getInstance(this).getKeyIdentifier(), Uri.encode(feedbackContent));
        Request request = new Request.Builder()
                .url(url)
                .build();
        // OkHttp runs these callbacks on a worker thread, hence the runOnUiThread wrappers around
        // the toasts and finish.
        OkHttpHelper.getInstance().newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                if(countDownProgressDialog!=null){
                    countDownProgressDialog.dismiss();
                }
                FeedBackActivity.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        ToastUtil.showToast(FeedBackActivity.this,"网络异常，请重试");
                    }
                });
            }
            @Override
            public void onResponse(Call call, Response response) throws IOException {
                if(countDownProgressDialog!=null){
                    countDownProgressDialog.dismiss();
                }
                if (!response.isSuccessful()) {
                    // A non-2xx response is closed and shown as a failure.
                    response.close();
                    onFailure(call, new IOException("Unexpected code " + response));
                } else {
                    String result = response.body().string();
                    try {
                        JSONObject jsonObject = new JSONObject(result);
                        // code is compared as a string, so a numeric 0 in the reply also matches.
                        if ("0".equals(jsonObject.getString("code"))) {
                            FeedBackActivity.this.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    ToastUtil.showToast(FeedBackActivity.this,"谢谢您提出宝贵意见");
                                    finish();
                                }
                            });
                        } else {
                            FeedBackActivity.this.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    ToastUtil.showToast(FeedBackActivity.this,"反馈失败");
                                }
                            });
                        }
                    } catch (JSONException e) {
                        // An unparseable reply is only logged. The dialog was already dismissed,
                        // so the screen stays open with no message.
                        e.printStackTrace();
                    }
                }
            }
        });
    }

}
