/*
 * Shows the user's task menu with three counters and an account entry. At creation, three separate
 * asynchronous requests fetch the counters. The first posts the user id for the wish count. The
 * other two send GETs with the user's phone and status 1 (signed up) or 2 (in progress). Each
 * count is shown only when the response is 2xx, the JSON parses, and the code is "0". Otherwise
 * the placeholder stays. Three of the menu rows open MyTaskWebActivity with a page URL, and the
 * fourth opens MyAccountActivity.
 */
package com.pribenix.ntfm.my.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.util.Log;
import android.view.View;

import com.pribenix.ntfm.R;
import com.pribenix.ntfm.appsdk.activity.BaseActivity;
import com.pribenix.ntfm.common.util.OkHttpHelper;
import com.pribenix.ntfm.common.util.UserPreferences;
import com.pribenix.ntfm.timchat.ui.customview.LineControllerView;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.FormBody;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 我的任务
 */
public class MyTaskActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Row showing the wish count; clicking it opens the wish list page.
     */
    private LineControllerView myWishView;
    /**
     * Row showing the signed-up count (applyStatus 1).
     */
    private LineControllerView myRequestView;
    /**
     * Row showing the in-progress count (applyStatus 2).
     */
    private LineControllerView doingTaskView;
    /**
     * Row that opens account management; it has no counter.
     */
    private LineControllerView myAccountView;

    private static final String TAG = MyTaskActivity.class.getSimpleName();

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_task);
        // Views are bound before the requests start, because each response callback writes into
        // one of these rows.
        initTitle();
        initView();
        // The three requests run in parallel and may finish in any order; each one updates only
        // its own row.
        getMyWishes();
        getRegistrations();
        getOngoingWishes();
    }

    public void initTitle() {
        setTitle("我的");
    }

    private void initView() {
        myWishView = (LineControllerView) findViewById(R.id.lcv_my_wish);
        myRequestView = (LineControllerView) findViewById(R.id.lcv_my_request);
        doingTaskView = (LineControllerView) findViewById(R.id.lcv_doing_task);
        myAccountView = (LineControllerView) findViewById(R.id.lcv_my_account);
        myWishView.setOnClickListener(this);
        myRequestView.setOnClickListener(this);
        doingTaskView.setOnClickListener(this);
        myAccountView.setOnClickListener(this);
        // "0" is the placeholder and stays if a request fails, its JSON can't be parsed, or its
        // code isn't "0".
        myWishView.setContent("0");
        myRequestView.setContent("0");
        doingTaskView.setContent("0");
    }

    @Override
    public void onClick(View v) {
        // A new Bundle is built for every click. It carries the page address as "taskUrl" for
        // MyTaskWebActivity.
        final Bundle bundle = new Bundle();
        switch (v.getId()) {
            case R.id.lcv_my_wish:      // 我的心愿
                bundle.putString("taskUrl", "http://api.service.example/ftpdir/ytfm/views/my-task/my-wish-list.html");
                openActivity(MyTaskWebActivity.class, bundle);
                break;
            case R.id.lcv_my_request:   // 我的报名
                bundle.putString("taskUrl", "http://api.service.example/ftpdir/ytfm/views/my-task/my-task-signed.html");
                openActivity(MyTaskWebActivity.class, bundle);
                break;
            case R.id.lcv_doing_task:   // 进行中任务
                bundle.putString("taskUrl", "http://api.service.example/ftpdir/ytfm/views/my-task/my-wish-task.html");
                openActivity(MyTaskWebActivity.class, bundle);
                break;
            case R.id.lcv_my_account:   // 账号管理
                // Account management opens a native screen rather than a web page.
                startActivity(new Intent(this, MyAccountActivity.class));
                break;
            default:
                break;
        }
    }

    /**
     * Posts the stored user id as a form field and shows the returned "data" in the wish row.
     */
    private void getMyWishes() {
        RequestBody requestBody = new FormBody.Builder()
                .add("userId", UserPreferences.getInstance(this).getKeyIdentifier())
                .build();
        Request request = new Request.Builder()
                .url("http://api.service.example/fm/tasks/asp/findAspirationsNumByUserId")
                .post(requestBody)
                .build();

        OkHttpHelper.getInstance().newCall(request).enqueue(new okhttp3.Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                Log.d(TAG, e.toString());
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // The body is read and logged before the status check, so error responses are
                // logged too.
                String responseString = response.body().string();
                Log.d(TAG, responseString);
                if (response.isSuccessful()) {
                    // The catch returns, so both strings are definitely assigned after the try and
                    // each is assigned once. That makes them effectively final, which lets the
                    // Runnable capture data.
                    String code, data;
                    try {
                        JSONObject jsonObject = new JSONObject(responseString);
                        code = jsonObject.getString("code");
                        data = jsonObject.getString("data");
                    } catch (JSONException e) {
                        e.printStackTrace();
                        return;
                    }
                    // Only code "0" updates the row; any other code is ignored without notice.
                    if ("0".equals(code)) {
                        // The response arrives on an OkHttp worker thread, so the view is updated
                        // on the UI thread.
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                myWishView.setContent(data);
                            }
                        });
                    }
                }
            }
        });
    }

    // applyStatus 1：已报名 2：进行中
    private void getRegistrations() {
        // The phone number is inserted into the query string as stored; this GET asks for the
        // number of tasks with applyStatus 1.
        String url = String.format("http://api.service.example/fm/tasks/apply/applyStatusWithNum?userMobile=%s&applyStatus=1",
                UserPreferences.getInstance(this).getKeyPhoneNumber());
        Request request = new Request.Builder()
                .url(url)
                .build();

        OkHttpHelper.getInstance().newCall(request).enqueue(new okhttp3.Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                Log.d(TAG, e.toString());
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // Same handling as getMyWishes: the body is read, logged, and parsed for code and
                // data.
                String responseString = response.body().string();
                Log.d(TAG, responseString);
                if (response.isSuccessful()) {
                    String code, data;
                    try {
                        JSONObject jsonObject = new JSONObject(responseString);
                        code = jsonObject.getString("code");
                        data = jsonObject.getString("data");
                    } catch (JSONException e) {
                        e.printStackTrace();
                        return;
                    }
                    if ("0".equals(code)) {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // The signed-up count is shown as the row's content.
                                myRequestView.setContent(data);
                            }
                        });
                    }
                }
            }
        });
    }

    /**
     * Same as getRegistrations except for applyStatus=2; the result goes to the in-progress row.
     */
    private void getOngoingWishes() {
        String url = String.format("http://api.service.example/fm/tasks/apply/applyStatusWithNum?userMobile=%s&applyStatus=2",
                UserPreferences.getInstance(this).getKeyPhoneNumber());
        Request request = new Request.Builder()
                .url(url)
                .build();

        OkHttpHelper.getInstance().newCall(request).enqueue(new okhttp3.Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                Log.d(TAG, e.toString());
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                String responseString = response.body().string();
                Log.d(TAG, responseString);
                if (response.isSuccessful()) {
                    String code, data;
                    try {
                        JSONObject jsonObject = new JSONObject(responseString);
                        code = jsonObject.getString("code");
                        data = jsonObject.getString("data");
                    } catch (JSONException e) {
                        e.printStackTrace();
                        return;
                    }
                    // If the code is not "0", doingTaskView keeps its "0" placeholder.
                    if ("0".equals(code)) {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                doingTaskView.setContent(data);
                            }
                        });
                    }
                }
            }
        });
    }
}
