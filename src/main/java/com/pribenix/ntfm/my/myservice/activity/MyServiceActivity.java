/*
 * Shows the user's service list. initData fills mMyServiceList with fixed rows and rows gated by
 * HomeDisplayUtils.isDisplay flags, and initViews hands that same list to MyServiceAdapter.
 * onCreate then opens a progress dialog and posts a rescue-service query. The reply appends a
 * rescue row on the UI thread. Tapping a row marked "可激活" opens ActivateTheServiceActivity for a
 * result, and a RESULT_OK reply marks the last row activated. Because the activity and adapter
 * share one list, every change to it here is followed by a notify call on the adapter.
 */
package com.pribenix.ntfm.my.myservice.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.View;

import com.pribenix.ntfm.R;
import com.pribenix.ntfm.appsdk.activity.BaseActivity;
import com.pribenix.ntfm.appsdk.customview.CountDownProgressDialog;
import com.pribenix.ntfm.common.util.DevicePreferences;
import com.pribenix.ntfm.common.util.DividerItemDecoration;
import com.pribenix.ntfm.common.util.HomeDisplayUtils;
import com.pribenix.ntfm.common.util.HttpResponseStatusParseUtil;
import com.pribenix.ntfm.common.util.OkHttpHelper;
import com.pribenix.ntfm.common.util.UserPreferences;
import com.pribenix.ntfm.luyou.httputils.RequestParams;
import com.pribenix.ntfm.my.myservice.adapter.MyServiceAdapter;
import com.pribenix.ntfm.my.myservice.model.MyServiceModel;

import java.io.IOException;
import java.util.ArrayList;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

public class MyServiceActivity extends BaseActivity implements View.OnClickListener, MyServiceAdapter.OnItemClickLitener {

    private static final String TAG = MyServiceActivity.class.getSimpleName();

    /**
     * Kept as the context for intents, the progress dialog and the JSON status parser, all of
     * which run from the network callback as well as from onCreate.
     */
    private Activity mActivity;

    /**
     * Request code that onActivityResult matches to recognise the reply from the activation
     * screen.
     */
    private static final int RETURN_ACTIVE = 100;

    private RecyclerView mRecyclerView;
    /**
     * The adapter keeps this exact list, not a copy, so rows added or edited here only show after
     * a notify call on mMyServiceAdapter.
     */
    private ArrayList<MyServiceModel> mMyServiceList = new ArrayList<>();
    private MyServiceAdapter mMyServiceAdapter;
    private CountDownProgressDialog countDownProgressDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_my_service);

        mActivity = this;

        // Rows are filled before the adapter is created, so the first layout already shows them
        // without any notify call.
        initData();
        initViews();

        setTitle("我的服务");
        setRightText("服务说明");
        setRightTextColor(Color.parseColor("#07c565"));
        setRightClick(this);

        // The dialog stays up until the rescue request fails or answers, or the activity is
        // destroyed; all three paths go through dismissDialog.
        countDownProgressDialog = CountDownProgressDialog.show(mActivity);

        getTheRescueServicesState();
    }

    private void initViews() {
        mRecyclerView = (RecyclerView) findViewById(R.id.recycler_view);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(mActivity));
        DividerItemDecoration dividerItemDecoration = new DividerItemDecoration(this, LinearLayoutManager.VERTICAL);
        mRecyclerView.addItemDecoration(dividerItemDecoration);
        mMyServiceAdapter = new MyServiceAdapter(mMyServiceList);
        mRecyclerView.setAdapter(mMyServiceAdapter);
        mMyServiceAdapter.setOnItemClickLitener(this);

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            // Only clicks carrying the right_container id open the description page; any other id
            // falls through to the default and does nothing.
            case R.id.right_container://服务说明
                Intent serviceDescriptionIntent = new Intent(mActivity,ServiceDescriptionActivity.class);
                startActivity(serviceDescriptionIntent);
                break;
            default:
                break;
        }
    }

    /**
     * Builds the starting rows in display order, all marked "已开启": hotline and WIFI first, then
     * each feature whose flag is on, then driving score last. For example, if only "key_navi" is
     * enabled, the list is hotline, WIFI, navigation, driving score (4 rows), and the rescue row
     * later becomes the fifth.
     */
    private void initData() {
        MyServiceModel serviceModel = new MyServiceModel();
        serviceModel.serviceName = "客服热线";
        serviceModel.serviceStatus = "已开启";
        mMyServiceList.add(serviceModel);

        serviceModel = new MyServiceModel();
        serviceModel.serviceName = "WIFI热点";
        serviceModel.serviceStatus = "已开启";
        mMyServiceList.add(serviceModel);

        //我们平台是否有 启动提醒 这个功能
        if(HomeDisplayUtils.isDisplay("my_start")){
            serviceModel = new MyServiceModel();
            serviceModel.serviceName = "启动提醒";
            serviceModel.serviceStatus = "已开启";
            mMyServiceList.add(serviceModel);
        }

        //我们平台是否有 车辆轨迹查询 这个功能
        if(HomeDisplayUtils.isDisplay("vehicle_track")){
            serviceModel = new MyServiceModel();
            serviceModel.serviceName = "车辆轨迹查询";
            serviceModel.serviceStatus = "已开启";
            mMyServiceList.add(serviceModel);
        }

        //我们平台是否有 违章查询 这个功能
        if(HomeDisplayUtils.isDisplay("illegal_query")){
            serviceModel = new MyServiceModel();
            serviceModel.serviceName = "违章查询";
            serviceModel.serviceStatus = "已开启";
            mMyServiceList.add(serviceModel);
        }

        //我们平台是否有 图片视频分享 这个功能
        if(HomeDisplayUtils.isDisplay("file_share")){
            serviceModel = new MyServiceModel();
            serviceModel.serviceName = "图片视频分享";
            serviceModel.serviceStatus = "已开启";
            mMyServiceList.add(serviceModel);
        }

        //我们平台是否有 一键导航 这个功能
        if(HomeDisplayUtils.isDisplay("key_navi")){
            serviceModel = new MyServiceModel();
            serviceModel.serviceName = "一键导航";
            serviceModel.serviceStatus = "已开启";
            mMyServiceList.add(serviceModel);
        }

        serviceModel = new MyServiceModel();
        serviceModel.serviceName = "驾驶评分";
        serviceModel.serviceStatus = "已开启";
        mMyServiceList.add(serviceModel);
    }

    @Override
    public void onItemClick(View view, int position) {
        // Only a "可激活" status reacts to a tap; of the rows shown here, only the rescue row can get
        // that status, when isRescue is "0".
        String serviceStatus = mMyServiceList.get(position).serviceStatus;
        if("可激活".equals(serviceStatus)){
            Intent activateIntent = new Intent(mActivity, ActivateTheServiceActivity.class);
            // The outcome comes back through onActivityResult under RETURN_ACTIVE.
            startActivityForResult(activateIntent, RETURN_ACTIVE);
        }
    }

    /**
     * Long clicks trigger nothing on this screen.
     */
    @Override
    public void onItemLongClick(View view, int position) {

    }

    /**
     * 获取是否具有救援服务
     */
    private void getTheRescueServicesState() {
        // The query is a form POST carrying the stored user identifier and the device ICCID.
        RequestParams requestParams = new RequestParams();
        requestParams.put("userId", UserPreferences.getInstance(this).getKeyIdentifier());
        requestParams.put("iccid", DevicePreferences.getInstance(this).getKeyIccid());
        final String url = String.format("http://api.example/fm/user/findUserIsRescue");
        Log.d(TAG, "url:" + url);
        Request request = new Request.Builder()
                .url(url)
                .post(requestParams.toParams())
                .build();
        OkHttpHelper.getInstance().newCall(request)
                .enqueue(new Callback() {
                    @Override
                    public void onFailure(Call call, IOException e) {
                        // On a network failure only the dialog is closed; no rescue row is added,
                        // so the list keeps just its initial rows.
                        e.printStackTrace();
                        dismissDialog();
                    }

                    @Override
                    public void onResponse(Call call, Response response) throws IOException {
                        // The dialog is closed before any checks, so every response, good or bad,
                        // removes it.
                        dismissDialog();
                        if (!response.isSuccessful()) {
                            // A non-2xx reply is closed and ignored, leaving the list without a
                            // rescue row.
                            response.close();
                            return;
                        }

                        // The body can be read only once, so it is kept in result for both logging
                        // and parsing.
                        String result = response.body().string();
                        Log.d(TAG, result);
                        try {
                            JSONObject jsonObject = new JSONObject(result);
                            String code = jsonObject.getString("code");
                            String msg = jsonObject.getString("msg");

                            // The data object is read only when parseResponseCode accepts the code
                            // and message.
                            if(HttpResponseStatusParseUtil.parseResponseCode(mActivity, code, msg)){
                                JSONObject data = jsonObject.getJSONObject("data");

                                String isRescue = data.getString("isRescue");
                                // Maps isRescue to a status text; for "1" it becomes plateNo, four
                                // spaces and "已激活". Any value other than "1", "-1", "0" or "2"
                                // leaves the status null, and the row is still added with that
                                // null status.
                                String serviceStatus = null;
                                if ("1".equals(isRescue)) {
                                    //设置当前的状态
                                    serviceStatus = data.getString("plateNo") + "    已激活";
                                } else if ("-1".equals(isRescue)) {
                                    //设置当前的状态
                                    serviceStatus = "没有此服务";
                                } else if ("0".equals(isRescue)) {
                                    //设置当前的状态
                                    serviceStatus = "可激活";
                                } else if ("2".equals(isRescue)) {
                                    //设置当前的状态
                                    serviceStatus = "已失效";
                                }

                                // The rescue row is always appended after the initial rows, which
                                // is why onActivityResult can find it at the last index.
                                MyServiceModel serviceModel = new MyServiceModel();
                                serviceModel.serviceName = "救援服务";
                                serviceModel.serviceStatus = serviceStatus;

                                // This callback runs off the main thread, so the row is added and
                                // the adapter refreshed on the UI thread.
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        mMyServiceList.add(serviceModel);
                                        mMyServiceAdapter.notifyDataSetChanged();
                                    }
                                });
                            }

                        } catch (JSONException e) {
                            // A missing key or malformed JSON makes getString/getJSONObject throw,
                            // so no rescue row is added.
                            e.printStackTrace();
                        }
                    }
                });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Closes the dialog if the activity goes away while the request is still pending.
        dismissDialog();
    }

    private void dismissDialog() {
        if(countDownProgressDialog != null){
            countDownProgressDialog.dismiss();
        }
    }

    @Override
    public void onActivityResult(final int requestCode, int resultCode, Intent data) {
        if (resultCode == Activity.RESULT_OK) {
            switch (requestCode) {
                case RETURN_ACTIVE:
                    // Relies on the rescue row being last, since it is the only row that can be
                    // "可激活". For example, with 8 rows, index 7 is set to "已激活" and only item 7 is
                    // redrawn. The new text has no plate number, unlike the server-built "已激活"
                    // text.
                    mMyServiceList.get(mMyServiceList.size() - 1).serviceStatus = "已激活";
                    mMyServiceAdapter.notifyItemChanged(mMyServiceList.size() - 1);
                    break;
                default:
                    break;
            }
        }
    }
}
