/*
 * Looks up traffic violations for a plate number. The button handler trims the input and, when it
 * is not empty, query posts the user's identifier and the plate to the server while a progress
 * dialog shows. The OkHttp callback dismisses the dialog, parses the JSON reply and hands either
 * the server's message or the formatted rows to the UI thread. mIllegalList backs the adapter, so
 * it is changed only on the UI thread, followed by notifyDataSetChanged.
 */
package com.pribenix.ntfm.home.illegalquery;

import android.os.Bundle;
import android.support.v7.widget.AppCompatButton;
import android.text.TextUtils;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.pribenix.ntfm.R;
import com.pribenix.ntfm.appsdk.activity.BaseActivity;
import com.pribenix.ntfm.appsdk.customview.CountDownProgressDialog;
import com.pribenix.ntfm.common.util.OkHttpHelper;
import com.pribenix.ntfm.common.util.ToastUtil;
import com.pribenix.ntfm.common.util.UserPreferences;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 违章查询
 */
public class IllegalActivity extends BaseActivity {
    private EditText etPlateNo;
    private TextView tvTip;
    private ArrayAdapter<String> mAdapter;
    /**
     * This list is shared with mAdapter, which keeps this same list object, so it is cleared and
     * refilled in place rather than replaced.
     */
    private List<String> mIllegalList = new ArrayList<>();
    /**
     * Holds the dialog of the latest query so that both callback paths can dismiss it.
     */
    private CountDownProgressDialog countDownProgressDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_illegal);
        setTitle("违章查询");
        etPlateNo = (EditText) findViewById(R.id.illegal_plate_no);
        tvTip = (TextView) findViewById(R.id.illegal_tip);
        ListView listView = (ListView) findViewById(R.id.illegal_listview);
        mAdapter = new ArrayAdapter<>(this, R.layout.illegal_list_item, mIllegalList);
        listView.setAdapter(mAdapter);
        AppCompatButton query = (AppCompatButton) findViewById(R.id.illegal_query_btn);
        query.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Because of the trim, input made only of spaces counts as empty and gets the
                // prompt instead of a request.
                String plateNo = etPlateNo.getText().toString().trim();
                if (TextUtils.isEmpty(plateNo)) {
                    ToastUtil.showToast(IllegalActivity.this, "请输入车牌号");
                } else {
                    query(plateNo);
                }
            }
        });
    }

    private void query(String plateNo) {
        countDownProgressDialog = CountDownProgressDialog.show(this);
        RequestBody requestBody = new FormBody.Builder()
                .add("userId", UserPreferences.getInstance(this).getKeyIdentifier())
                .add("plateNo", plateNo)
                .build();
        Request request = new Request.Builder()
                .url("https://api.example/fm/user/illegal/query")
                .post(requestBody)
                .build();
        // enqueue returns at once and the callbacks below run on OkHttp's worker thread, which is
        // why every view change is wrapped in runOnUiThread.
        OkHttpHelper.getInstance().newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                if (countDownProgressDialog != null) {
                    countDownProgressDialog.dismiss();
                }
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        ToastUtil.showToast(IllegalActivity.this, "网络异常，请重试");
                    }
                });
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                if (countDownProgressDialog != null) {
                    countDownProgressDialog.dismiss();
                }
                // The body is read whatever the HTTP status. A non-JSON body throws JSONException
                // and ends in the catch below, leaving the list as it was.
                String body = response.body().string();
                try {
                    final JSONObject jsonObject = new JSONObject(body);
                    // code is compared as a string. Any code other than "0" shows msg, or the
                    // default failure text when msg is absent, and leaves the list untouched.
                    if (!"0".equals(jsonObject.getString("code"))) {
                        final String msg = jsonObject.optString("msg", "查询失败");
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                ToastUtil.showToast(IllegalActivity.this, msg);
                            }
                        });
                        return;
                    }
                    // 每条违章：时间、地点、内容、罚款、扣分
                    JSONArray data = jsonObject.getJSONArray("data");
                    final List<String> rows = new ArrayList<>();
                    // Each item needs all five fields. A missing field makes getString throw,
                    // which drops the whole reply rather than that one row. For example, fine
                    // "200" and points "3" fill the last line as 罚款200元  扣3分.
                    for (int i = 0; i < data.length(); i++) {
                        JSONObject item = data.getJSONObject(i);
                        rows.add(String.format("%s  %s\n%s\n罚款%s元  扣%s分", item.getString("time"),
                                item.getString("address"), item.getString("content"),
                                item.getString("fine"), item.getString("points")));
                    }
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            mIllegalList.clear();
                            mIllegalList.addAll(rows);
                            mAdapter.notifyDataSetChanged();
                            // An empty data array clears the list and shows the no-record text;
                            // three rows show 共3条违章记录.
                            tvTip.setText(rows.isEmpty() ? "暂无违章记录" : String.format("共%d条违章记录", rows.size()));
                        }
                    });
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }
}
