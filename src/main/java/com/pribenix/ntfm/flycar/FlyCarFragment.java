/*
 * Shows the bound device's card id, package name, remaining traffic, end date and query time, and
 * opens the service, purchase and history screens from four clickable rows. When this tab is the
 * checked one on resume, or when a binding broadcast arrives, getPackage posts the stored device
 * id and parses the reply into packageModel. It then writes derived strings into
 * PackagePreferences and UserPreferences, refreshViews reads them back into the text views, and an
 * ACTION_GET_PACKAGE broadcast is sent. An unbinding broadcast resets the views to placeholders
 * instead. The mIsRefreshimg flag, shared by onResume and the network callbacks, keeps onResume
 * from starting another request while one is pending.
 */
package com.pribenix.ntfm.flycar;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.pribenix.ntfm.R;
import com.pribenix.ntfm.appsdk.common.util.TimeUtils;
import com.pribenix.ntfm.appsdk.customview.CountDownProgressDialog;
import com.pribenix.ntfm.common.util.AccountUtil;
import com.pribenix.ntfm.common.util.DateUtil;
import com.pribenix.ntfm.common.util.DevicePreferences;
import com.pribenix.ntfm.common.util.OkHttpHelper;
import com.pribenix.ntfm.common.util.PackagePreferences;
import com.pribenix.ntfm.common.util.ToastUtil;
import com.pribenix.ntfm.common.util.UserPreferences;
import com.pribenix.ntfm.flycar.model.PackageModel;
import com.pribenix.ntfm.main.activity.MainActivity;
import com.pribenix.ntfm.my.myservice.activity.MyServiceActivity;
import com.pribenix.ntfm.my.trafficmanagement.bean.GVItemTrafic;
import com.pribenix.ntfm.my.trafficmanagement.view.activity.ChooseFlowPackageActivity;
import com.pribenix.ntfm.my.trafficmanagement.view.activity.ChooseTraficActivity;
import com.pribenix.ntfm.my.trafficmanagement.view.activity.PurchaseHistoryActivity;
import com.pribenix.ntfm.my.trafficmanagement.view.adapter.GvDeviceidAdapter;
import com.pribenix.ntfm.my.trafficmanagement.viewmodel.DevTraSerActivityVM;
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

public class FlyCarFragment extends Fragment implements View.OnClickListener {

    /**
     * Action of the broadcast sent by sendGetPackageBroadcast, after the reply has been stored in
     * PackagePreferences and shown.
     */
    public static final String ACTION_GET_PACKAGE = "action_get_package";
    private static final String TAG = FlyCarFragment.class.getSimpleName();
    /**
     * Extra key under which onClick passes packageModel to ChooseTraficActivity.
     */
    public static String INTENT_CURRENT_TRAFIC = "currenttrafic";
    private LineControllerView linSeeService;
    private LinearLayout linBuyPlan;
    private LinearLayout linBuyTraficPlan;
    private GVItemTrafic gvItemTrafic;
    private GvDeviceidAdapter gvDeviceidAdapter;
    private GridView gvDataPlan;
    private DevTraSerActivityVM devTraSerActivityVM;
    private LineControllerView linHistory;
    /**
     * Last parsed reply of getPackage. It is written on the OkHttp callback thread, read on the UI
     * thread, and stays null until a reply with code "0" has been parsed.
     */
    private PackageModel packageModel;

    private TextView tvDevId;
    private TextView tvPack;
    private TextView tvFlow;
    private TextView tvEndTime;
    private TextView tvQueryTime;
    /**
     * 请求进行中时为true，避免重复刷新
     */
    private boolean mIsRefreshimg;
    /**
     * Opened by each getPackage call and dismissed in both of its callbacks; each call overwrites
     * this reference.
     */
    private CountDownProgressDialog countDownProgressDialog;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View rootView = inflater.inflate(R.layout.fragment_flycar, container, false);
        // The views are looked up before the receiver is registered, because onReceive writes
        // straight to the text views.
        initViews(rootView);
        // Both binding actions are registered on the context, so they are delivered whether or not
        // this tab is shown, and are removed only in onDestroy.
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("action_binding_device");
        intentFilter.addAction("action_unbinding_device");
        getContext().registerReceiver(broadcastReceiver, intentFilter);
        Log.d(TAG,"onCreateView============== "+TAG);
        return rootView;

    }


    /**
     * Looks up the views by id and routes all four clickable rows to onClick, which tells them
     * apart by view id.
     */
    private void initViews(View rootView) {
        linSeeService = (LineControllerView) rootView.findViewById(R.id.lin_see_service);
        linBuyTraficPlan = (LinearLayout) rootView.findViewById(R.id.lin_buy_trafic_plan);
        linBuyPlan = (LinearLayout) rootView.findViewById(R.id.lin_buy_plan);
        tvDevId = (TextView) rootView.findViewById(R.id.tv_dev_id);
        tvPack = (TextView) rootView.findViewById(R.id.pack);
        tvFlow = (TextView) rootView.findViewById(R.id.flow);
        tvEndTime = (TextView) rootView.findViewById(R.id.end_time);
        tvQueryTime = (TextView) rootView.findViewById(R.id.tv_query_time);
        linHistory = (LineControllerView) rootView.findViewById(R.id.lin_chaxun);
        gvDeviceidAdapter = new GvDeviceidAdapter(getContext(), gvDataPlan);
        devTraSerActivityVM = new DevTraSerActivityVM(getContext());

        //初始化点击事件
        linSeeService.setOnClickListener(this);
        linHistory.setOnClickListener(this);
        linBuyTraficPlan.setOnClickListener(this);
        linBuyPlan.setOnClickListener(this);
    }

    /**
     * Loads only when MainActivity reports this fragment's tab as checked, and then also sets the
     * activity title. getActivity is cast to MainActivity, so the fragment must be hosted there.
     */
    @Override
    public void onResume() {
        super.onResume();
        Log.d(TAG,"onResume========="+TAG);
        MainActivity mainActivity = (MainActivity) getActivity();
        if (mainActivity.getCurrentClickCheckedId() == R.id.tab_flycar) {
            mainActivity.setTitle("设备套餐及服务");
            // The flag is set before the bound-device and device-id checks below, and is cleared
            // only in the callbacks of getPackage.
            if (!mIsRefreshimg) {
                mIsRefreshimg = true;
                // Needs both a bound account and a non-empty stored device id, which getPackage
                // sends as the deviceId form field.
                if (AccountUtil.isBindingDevice(getContext()) && !TextUtils.isEmpty(DevicePreferences.getInstance(getContext()).getKeyDeviceId())) {
                    initData();
                }
            }
        }
    }

    private void initData() {
        /**
         * 设置个人流量卡id,套餐，流量，结束时间
         */
        getPackage();
    }

    /**
     * BroadcastReceiver
     */
    private BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {
        // A binding broadcast reloads without the mIsRefreshimg check. An unbinding broadcast only
        // resets the five text views to "--" and leaves PackagePreferences and packageModel as
        // they were.
        @Override
        public void onReceive(Context context, Intent intent) {
            if ("action_binding_device".equals(intent.getAction())) {
                getPackage();
            }else if ("action_unbinding_device".equals(intent.getAction())) {
                tvDevId.setText("--");
                tvQueryTime.setText("查询时间:--");
                tvPack.setText("--");
                tvFlow.setText("--");
                tvEndTime.setText("--");
            }

        }
    };


    /**
     * Every row first checks AccountUtil.isBindingDevice and otherwise shows a toast asking the
     * user to bind a device, so none of the four screens opens without a bound device.
     */
    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.lin_see_service:
                if (AccountUtil.isBindingDevice(getContext())) {
                    Intent viewServiceIntent = new Intent(getContext(), MyServiceActivity.class);
                    startActivity(viewServiceIntent);
                } else {
                    Toast.makeText(getContext(), "请您先绑定设备", Toast.LENGTH_SHORT).show();
                }
                break;
            case R.id.lin_buy_trafic_plan:
                if (AccountUtil.isBindingDevice(getContext())) {
                    Intent chooseFlowPackageIntent = new Intent(getContext(), ChooseFlowPackageActivity.class);
                    startActivity(chooseFlowPackageIntent);
                } else {
                    Toast.makeText(getContext(), "请您先绑定设备", Toast.LENGTH_SHORT).show();
                }
                break;
            case R.id.lin_buy_plan:
                if (AccountUtil.isBindingDevice(getContext())) {
                    Intent intent = new Intent(getContext(), ChooseTraficActivity.class);
                    // packageModel is still null here if no reply with code "0" has been parsed
                    // since the fragment was created; the extra is then null.
                    intent.putExtra(INTENT_CURRENT_TRAFIC, packageModel);
                    startActivity(intent);
                } else {
                    Toast.makeText(getContext(), "请您先绑定设备", Toast.LENGTH_SHORT).show();
                }
                break;
            case R.id.lin_chaxun:
                if (AccountUtil.isBindingDevice(getContext())) {
                    Intent intentHistory = new Intent(getContext(), PurchaseHistoryActivity.class);
                    startActivity(intentHistory);
                } else {
                    Toast.makeText(getContext(), "请您先绑定设备", Toast.LENGTH_SHORT).show();
                }

                break;

            default:
                break;
        }
    }

    /**
     * The query time is stored before the request goes out, so the time shown is when the request
     * started. The POST runs on OkHttp's thread. Both callbacks dismiss the dialog and clear
     * mIsRefreshimg first, and post UI work with runOnUiThread only after checking that
     * getActivity is not null.
     */
    private void getPackage() {
        DevicePreferences.getInstance(getContext()).setKeyDeviceInfoQueryTime(TimeUtils.getCurrentTimeInString(TimeUtils.DEFAULT_DATE_FORMAT));
        countDownProgressDialog = CountDownProgressDialog.show(getActivity());
        String url = "https://backend.example/fm/user/findDevice";
        RequestBody formBody = new FormBody.Builder()
                .add("deviceId", DevicePreferences.getInstance(getContext()).getKeyDeviceId())
                .build();
        Request request = new Request.Builder().url(url).post(formBody).build();
        OkHttpHelper.getInstance().newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                if (countDownProgressDialog != null) {
                    countDownProgressDialog.dismiss();
                }
                mIsRefreshimg = false;
                Log.e(TAG, "getPackage error");
                if (getActivity() == null) {
                    return;
                }
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        ToastUtil.showToast(getActivity(), "网络异常，请重试");
                    }
                });

            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                if (countDownProgressDialog != null) {
                    countDownProgressDialog.dismiss();
                }
                mIsRefreshimg = false;
                // A non-success status closes the response and reuses onFailure, so it ends in the
                // same network-error toast.
                if (!response.isSuccessful()) {
                    response.close();
                    onFailure(call, new IOException("Unexpected code " + response));
                    return;
                }
                // The body can be read only once, so it is kept as a string: it is parsed first as
                // a JSONObject to check code, then by Gson into PackageModel.
                final String body = response.body().string();
                Log.d(TAG, body);
                try {
                    JSONObject jsonObject = new JSONObject(body);
                    // Only a code of "0" counts as success. Any other code is only logged, and a
                    // body without a string code, or one that is not JSON, only prints the
                    // JSONException, so the views keep their previous values.
                    if ("0".equals(jsonObject.getString("code"))) {
                        Gson gson = new Gson();
                        packageModel = gson.fromJson(body, PackageModel.class);
                        if (getActivity() == null) {
                            return;
                        }
                        getActivity().runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                String packExpirys=null;
                                // A packExpirys of "0" makes the end time "--". Otherwise it is
                                // expiryDate followed by a suffix, and refreshViews later parses
                                // this string.
                                if ("0".equals(packageModel.data.packExpirys)) {
                                    packExpirys = "--";
                                }else{
                                    packExpirys = packageModel.data.expiryDate+"结束";
                                }
                                String packFlow = packageModel.data.packFlow;

                                // A missing packFlow becomes -1, so it can never pass the zero
                                // test below. A non-numeric one makes parseFloat throw here on the
                                // UI thread. The cast truncates, so 0.5 becomes 0.
                                float packFlowAmount = TextUtils.isEmpty(packFlow) ? -1 : Float.parseFloat(packFlow);
                                int wholePackFlow = (int)packFlowAmount;
                                String theRemainingTraffic;

                                // The unlimited label is chosen only when packFlow truncates to 0
                                // and isBase and residualFlow are both exactly "0". For example
                                // packFlow "0.5", isBase "0", residualFlow "0" gives the unlimited
                                // label, while residualFlow "0.0" falls through and shows 0.00MB.
                                if(wholePackFlow==0 && "0".equals(packageModel.data.isBase) && "0".equals(packageModel.data.residualFlow))
                                {
                                     theRemainingTraffic = "无限流量";
                                }
                                else if (TextUtils.isEmpty(packageModel.data.residualFlow)) {
                                    theRemainingTraffic = "--MB";
                                }else{
                                    // A residual of "123.456" becomes 123.46MB, and an unparsable
                                    // one falls back to --MB. String.format uses the default
                                    // locale, so the decimal separator may vary.
                                    try {
                                        float residualFlow = Float.parseFloat(packageModel.data.residualFlow);
                                        theRemainingTraffic = String.format("%.2f", residualFlow)  +"MB";
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                        theRemainingTraffic = "--MB";
                                    }
                                }
                                Log.d(TAG, "theRemainingTraffic================ " + theRemainingTraffic);

                                // The derived strings are stored first because refreshViews reads
                                // them back from PackagePreferences rather than from these locals.
                                PackagePreferences.getInstance().setCurrentPackage(packageModel.data.packName);
                                PackagePreferences.getInstance().setTheRemainingTraffic(theRemainingTraffic);
                                PackagePreferences.getInstance().setTheEndOfTime(packExpirys);
                                //将回呼号码保存到本地
                                UserPreferences.getInstance(getContext()).setKeyRecallNumber(packageModel.data.callbackTele);
                                refreshViews();
                                // Sent only after the preferences are written and the views
                                // refreshed, all inside this UI-thread runnable.
                                sendGetPackageBroadcast();
                            }
                        });
                    } else {
                        Log.e(TAG, "getPackage error");

                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }
        });
    }

    /**
     * The stored end time is parsed with the pattern yyyy-MM-dd hh:mm:ss and cut to its date part.
     * Any exception from DateUtil is swallowed and leaves "--". The device field shows the stored
     * ICCID, not the device id sent in the request.
     */
    private void refreshViews() {
        tvPack.setText(PackagePreferences.getInstance().getCurrentPackage());
        String date = "--";
        try {
            date = DateUtil.date2string(DateUtil.string2date(PackagePreferences.getInstance().getTheEndOfTime(), "yyyy-MM-dd hh:mm:ss"), "yyyy-MM-dd");
        } catch (Exception e) {
        }
        tvEndTime.setText(date);
        tvFlow.setText(PackagePreferences.getInstance().getTheRemainingTraffic());
        tvDevId.setText(DevicePreferences.getInstance(getContext()).getKeyIccid());
        tvQueryTime.setText("查询时间:"+DevicePreferences.getInstance(getContext()).getKeyDeviceInfoQueryTime());

    }

    /**
     * Uses the fragment's context, so it must run while the fragment is attached. Its only caller
     * reaches it after the getActivity null check.
     */
    private void sendGetPackageBroadcast() {
        Intent getPackageIntent = new Intent();
        getPackageIntent.setAction(ACTION_GET_PACKAGE);
        getContext().sendBroadcast(getPackageIntent);
    }


    /**
     * Removes the receiver that onCreateView registered on the context.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        if (broadcastReceiver != null) {
            getContext().unregisterReceiver(broadcastReceiver);
        }
    }
}
