/*
 * Runs the home screen: a two-page header pager (package and traffic info on page 0, today's
 * driving score on page 1) with a matching dot indicator, a pull-to-refresh control on page 0, and
 * a grid of function modules that open other screens. onCreateView registers a receiver for three
 * device actions and starts the first requests; each request runs on an OkHttp worker thread and
 * posts its view updates through mActivity.runOnUiThread. Package results are written to
 * PackagePreferences and read back by refreshView, which also runs on every resume. getDeviceType
 * saves device fields and sends the binding action, which this same receiver answers by fetching
 * modules, package and score. onAttach must have set mActivity, and initViews must have set the
 * view fields, before any callback runs.
 */
package com.pribenix.ntfm.home;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.pribenix.ntfm.R;
import com.pribenix.ntfm.appsdk.common.util.TimeUtils;
import com.pribenix.ntfm.appsdk.customview.CountDownProgressDialog;
import com.pribenix.ntfm.common.util.AccountUtil;
import com.pribenix.ntfm.common.util.DateUtil;
import com.pribenix.ntfm.common.util.DevicePreferences;
import com.pribenix.ntfm.common.util.HomeDisplayUtils;
import com.pribenix.ntfm.common.util.OkHttpHelper;
import com.pribenix.ntfm.common.util.PackagePreferences;
import com.pribenix.ntfm.common.util.ToastUtil;
import com.pribenix.ntfm.common.util.UserPreferences;
import com.pribenix.ntfm.flycar.model.PackageModel;
import com.pribenix.ntfm.home.adapter.HomeFunModuleAdapter;
import com.pribenix.ntfm.home.adapter.HomeTopAdapter;
import com.pribenix.ntfm.home.assistance.AssistanceActivity;
import com.pribenix.ntfm.home.illegalquery.IllegalActivity;
import com.pribenix.ntfm.home.model.DisplayModuleModel;
import com.pribenix.ntfm.home.model.HomeFunModuleModel;
import com.pribenix.ntfm.home.pictureshare.PictureShareActivity;
import com.pribenix.ntfm.main.activity.MainActivity;
import com.pribenix.ntfm.my.activity.DrivingTrackActivity;
import com.pribenix.ntfm.my.activity.MyVehicleStartRemindActivity;
import com.pribenix.ntfm.my.activity.ManualOrderActivity;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 首页
 */

public class HomeFragment extends Fragment implements AdapterView.OnItemClickListener, SwipeRefreshLayout.OnRefreshListener {

    /**
     * Log tag for every Log call in this fragment.
     */
    private static final String TAG = HomeFragment.class.getSimpleName();
    /**
     * Host activity saved in onAttach; request callbacks post UI work through it, and onResume
     * casts it to MainActivity.
     */
    private Activity mActivity;

    /**
     * Views of the package info page (headerView1); refreshView and the package failure handlers
     * write to the three text views below.
     */
    private ViewGroup topContainer;
    private TextView theRemainingTraffic;
    private TextView currentPackage;
    private TextView deviceInfo;
    /**
     * Only getDrivingScore touches this dialog, dismissing it in both callbacks when it is
     * non-null.
     */
    private CountDownProgressDialog countDownProgressDialog;
    /**
     * Each format has one %s slot, filled with a value or with the placeholder text; for example
     * packageFormat with "X" gives the label followed by "X".
     */
    private String packageFormat = "套餐:%s";
    private String theRemainingTrafficFormat = "剩余流量:%s";
    private String deviceModelFormat = "设备型号:%s";

    /**
     * Pull-to-refresh container taken from the first pager page, so pulling to refresh works only
     * while that page is shown.
     */
    private SwipeRefreshLayout swipeRefreshLayout;
    /**
     * Status text shown by onRefresh and hidden again by every getPackage result handler.
     */
    private TextView tip;

    private ViewPager viewPager;
    /**
     * Pager pages in order: index 0 is package info, index 1 is driving score; the dot at the same
     * index marks each page.
     */
    private List<View> topViews = new ArrayList<>();
    private ViewGroup indicatorContainer;
    /**
     * One dot per page, taken from the first indicatorLen children of the indicator container.
     */
    private ImageView[] points;//点
    /**
     * Index of the dot that is currently enabled; setCurDot compares against it to skip repeated
     * selections.
     */
    private int currentIndex;//记录当前点位置
    /**
     * Number of pages and dots; initPoint reads exactly this many children, so the indicator
     * layout must provide at least two ImageView children.
     */
    private static final int indicatorLen = 2;

    //驾驶评分用到的布局
    private TextView tvScore;
    /**
     * Score page views, set to "--" in initViews and filled by getDrivingScore.
     */
    private TextView tvScoredMoreThanOthers;
    private TextView tvTheMileage;

    /**
     * Grid of function modules; a tap is handled by onItemClick through this fragment.
     */
    private GridView gridView;
    /**
     * Built over HomeDisplayUtils.getDisplayList(); getDisplayModule and the unbinding branch
     * change the HomeDisplayUtils data and then call notifyDataSetChanged on this adapter.
     */
    private HomeFunModuleAdapter homeFunModuleAdapter;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        View root = inflater.inflate(R.layout.fragment_home, container, false);
        // Must run before the requests below, since their callbacks write to the view fields it
        // assigns.
        initViews(root);
        // Custom actions: binding a device (also sent by sendBindingDeviceBroadcast here),
        // unbinding, and a request to reload the package.
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("action_binding_device");
        intentFilter.addAction("action_unbinding_device");
        intentFilter.addAction("action_get_package");
        // Registered on the fragment's context; onDestroy unregisters it from the same context.
        getContext().registerReceiver(broadcastReceiver, intentFilter);

        // With a bound device the package and score are fetched directly; otherwise getDeviceType
        // asks the server for a device tied to the user, and on success the binding broadcast
        // triggers the same fetches through the receiver.
        if (AccountUtil.isBindingDevice(getContext())) {
            getPackage();//获取套餐详情信息
            getDrivingScore();//获取驾驶评分信息

        } else {
            getDeviceType();
        }
        // The module list is fetched whether or not a device is bound.
        getDisplayModule();//获取功能模块信息

        return root;
    }

    private void initViews(View root) {
        // Both pages are inflated without a parent and handed to HomeTopAdapter as pager pages.
        View headerView1 = LayoutInflater.from(getContext()).inflate(R.layout.home_top_package_info_item, null);
        View headerView2 = LayoutInflater.from(getContext()).inflate(R.layout.home_top_driving_score_item, null);
        topViews.add(headerView1);
        topViews.add(headerView2);
        indicatorContainer = (ViewGroup) root.findViewById(R.id.indicator_container);
        // Sets up the dots before the pager exists, so dot 0 already matches the pager's first
        // page.
        initPoint(indicatorContainer);
        viewPager = (ViewPager) root.findViewById(R.id.home_view_pager);
        viewPager.setAdapter(new HomeTopAdapter(topViews));
        // Only onPageSelected does work: it moves the enabled dot to the selected page.
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                setCurDot(position);
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });


        gridView = (GridView) root.findViewById(R.id.gridview);
        // init runs before getDisplayList is passed to the adapter; the unbinding branch of the
        // receiver calls init again and refreshes the grid.
        HomeDisplayUtils.init();
        homeFunModuleAdapter = new HomeFunModuleAdapter(getContext(), HomeDisplayUtils.getDisplayList());
        gridView.setAdapter(homeFunModuleAdapter);
        gridView.setOnItemClickListener(this);

        swipeRefreshLayout = (SwipeRefreshLayout) headerView1.findViewById(R.id.swipe_container);
        // This fragment is the refresh listener; see onRefresh.
        swipeRefreshLayout.setOnRefreshListener(this);
        // The spinner cycles through these four colors.
        swipeRefreshLayout.setColorSchemeResources(android.R.color.holo_blue_light, android.R.color.holo_red_light,
                android.R.color.holo_orange_light, android.R.color.holo_green_light);
        tip = (TextView) headerView1.findViewById(R.id.tip);

        topContainer = (ViewGroup) headerView1.findViewById(R.id.top_container);
        theRemainingTraffic = (TextView) headerView1.findViewById(R.id.the_remaining_traffic);
        currentPackage = (TextView) headerView1.findViewById(R.id.current_package);
        deviceInfo = (TextView) headerView1.findViewById(R.id.device_info);

        //驾驶评分用到的布局
        tvScore = (TextView) headerView2.findViewById(R.id.tv_score);
        tvScoredMoreThanOthers = (TextView) headerView2.findViewById(R.id.scored_more_than_others);
        tvTheMileage = (TextView) headerView2.findViewById(R.id.tv_the_mileage);

        // Placeholders shown until a score response arrives or when it fails.
        tvScore.setText("--");
        tvScoredMoreThanOthers.setText("--");
        tvTheMileage.setText("--");

    }

    /**
     * 初始化所有点
     *
     * @param viewGroup
     */
    private void initPoint(ViewGroup viewGroup) {
        // Every dot starts disabled with the pressed image and tagged with its index; dot 0 is
        // then enabled with the normal image to mark the first page.
        points = new ImageView[indicatorLen];
        for (int i = 0; i < indicatorLen; i++) {
            // The cast requires the child at each index to be an ImageView; a missing child leaves
            // null here and the next line throws.
            points[i] = (ImageView) viewGroup.getChildAt(i);
            points[i].setEnabled(false);
            points[i].setImageResource(R.mipmap.ic_home_viewpager_indicator_pressed);
            points[i].setTag(i);
        }
        currentIndex = 0;
        points[currentIndex].setEnabled(true);
        points[currentIndex].setImageResource(R.mipmap.ic_home_viewpager_indicator_nor);
    }

    /**
     * 设置当前点
     *
     * @param positon
     */
    private void setCurDot(int positon) {
        // Out-of-range positions and reselecting the current page are ignored. Example:
        // currentIndex 0, position 1 → dot 1 is enabled with the normal image, dot 0 is disabled
        // with the pressed image, and currentIndex becomes 1.
        if (positon < 0 || positon > indicatorLen - 1 || currentIndex == positon) {
            return;
        }
        points[positon].setEnabled(true);
        points[currentIndex].setEnabled(false);
        points[positon].setImageResource(R.mipmap.ic_home_viewpager_indicator_nor);
        points[currentIndex].setImageResource(R.mipmap.ic_home_viewpager_indicator_pressed);
        currentIndex = positon;
    }

    @Override
    public void onAttach(Activity activity) {
        // The activity is kept for posting to the UI thread from request callbacks and for the
        // MainActivity cast in onResume.
        super.onAttach(activity);
        this.mActivity = activity;
    }

    @Override
    public void onResume() {
        super.onResume();
        // The host must be a MainActivity; any other host throws ClassCastException here.
        MainActivity activity = (MainActivity) mActivity;
        // The toolbar is hidden only while the home tab is the checked one.
        if (activity.getCurrentClickCheckedId() == R.id.tab_home) {
            activity.setToolbarVisibility(View.GONE);
        }

        // Re-reads the stored device and package values, so values saved by getPackage while the
        // fragment was hidden show up on return.
        refreshView();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // indexId values 1, 2, 4, 5 and 6 open their screen only when a device is bound and show a
        // toast otherwise; 3 opens the illegal-query screen without that check; any other id does
        // nothing.
        HomeFunModuleModel homeFunModuleModel = homeFunModuleAdapter.getItem(position);
        int indexId = homeFunModuleModel.indexId;
        switch (indexId) {
            case 1:
                if (AccountUtil.isBindingDevice(getContext())) {//如果已经绑定设备
                    Intent intent = new Intent(getContext(), ManualOrderActivity.class);
                    startActivity(intent);

                } else {
                    Toast.makeText(getContext(), "请您先绑定设备", Toast.LENGTH_SHORT).show();
                }
                break;
            case 2:
                if (AccountUtil.isBindingDevice(getContext())) {//如果已经绑定设备
                    Intent startIntent = new Intent(getContext(), MyVehicleStartRemindActivity.class);
                    startActivity(startIntent);
                } else {
                    Toast.makeText(getContext(), "请您先绑定设备", Toast.LENGTH_SHORT).show();
                }
                break;
            case 3:
                Intent illegalIntent = new Intent(getContext(), IllegalActivity.class);
                startActivity(illegalIntent);
                break;
            case 4:
                if (AccountUtil.isBindingDevice(getContext())) {//如果已经绑定设备
                    Intent assisttanceIntent = new Intent(getContext(), AssistanceActivity.class);
                    startActivity(assisttanceIntent);
                } else {
                    Toast.makeText(getContext(), "请您先绑定设备", Toast.LENGTH_SHORT).show();
                }
                break;
            case 5:
                if (AccountUtil.isBindingDevice(getContext())) {//如果已经绑定设备
                    Intent drivingTrackIntent = new Intent(getContext(), DrivingTrackActivity.class);
                    startActivity(drivingTrackIntent);
                } else {
                    Toast.makeText(getContext(), "请您先绑定设备", Toast.LENGTH_SHORT).show();
                }
                break;
            case 6:
                if (AccountUtil.isBindingDevice(getContext())) {//如果已经绑定设备
                    Intent pictureShareIntent = new Intent(getContext(), PictureShareActivity.class);
                    startActivity(pictureShareIntent);
                } else {
                    Toast.makeText(getContext(), "请您先绑定设备", Toast.LENGTH_SHORT).show();
                }
                break;
        }
    }

    /**
     * 根据是否绑定设备来刷新界面
     */
    private void refreshView() {
        // Both branches make the package page visible; they differ only in the text they show.
        // TextUtils.isEmpty treats null as empty, so a missing stored value shows the placeholder.
        if (AccountUtil.isBindingDevice(getContext())) {
            topContainer.setVisibility(View.VISIBLE);
            swipeRefreshLayout.setVisibility(View.VISIBLE);
            // The device label shows the stored IMEI, saved by getDeviceType.
            String imei = DevicePreferences.getInstance(getContext()).getKeyImei();
            if (!TextUtils.isEmpty(imei)) {
                deviceInfo.setText(String.format(deviceModelFormat, imei));
            } else {
                deviceInfo.setText(String.format(deviceModelFormat, "暂无"));
            }
            // Package name and remaining traffic come from values stored by a successful
            // getPackage response.
            String currentPackageStr = PackagePreferences.getInstance().getCurrentPackage();
            if (!TextUtils.isEmpty(currentPackageStr)) {
                currentPackage.setText(String.format(packageFormat, currentPackageStr));
            } else {
                currentPackage.setText(String.format(packageFormat, "暂无"));
            }
            String theRemainingTrafficStr = PackagePreferences.getInstance().getTheRemainingTraffic();
            Log.d(TAG, "theRemainingTrafficStr=======11========" + theRemainingTrafficStr);
            if (!TextUtils.isEmpty(theRemainingTrafficStr)) {
                theRemainingTraffic.setText(String.format(theRemainingTrafficFormat, theRemainingTrafficStr));
            } else {
                theRemainingTraffic.setText(String.format(theRemainingTrafficFormat, "暂无"));

            }

        } else {
            // Unbound: all three labels show the placeholder, whatever is still stored in
            // PackagePreferences.
            topContainer.setVisibility(View.VISIBLE);
            swipeRefreshLayout.setVisibility(View.VISIBLE);
            deviceInfo.setText(String.format(deviceModelFormat, "暂无"));
            currentPackage.setText(String.format(packageFormat, "暂无"));
            theRemainingTraffic.setText(String.format(theRemainingTrafficFormat, "暂无"));
        }
    }


    @Override
    public void onDestroy() {
        super.onDestroy();
        if (broadcastReceiver != null) {
            // Pairs with the registerReceiver call in onCreateView, on the same context.
            getContext().unregisterReceiver(broadcastReceiver);
        }
    }

    /**
     * Registered without a handler, so onReceive runs on the main thread and may touch views
     * directly. Binding reloads modules, package and score; unbinding resets the module grid,
     * blanks the package labels and reloads the score; the package action reloads package and
     * score.
     */
    private BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if ("action_binding_device".equals(action)) {
                getDisplayModule();//获取功能模块信息
                getPackage();
                getDrivingScore();
            } else if ("action_unbinding_device".equals(action)) {
                // Resets the HomeDisplayUtils lists before the grid is told its data changed.
                HomeDisplayUtils.init();
                homeFunModuleAdapter.notifyDataSetChanged();
                deviceInfo.setText(String.format(deviceModelFormat, "暂无"));
                currentPackage.setText(String.format(packageFormat, "暂无"));
                theRemainingTraffic.setText(String.format(theRemainingTrafficFormat, "暂无"));
                // The score request is keyed on userId, not the device, so it is still sent after
                // unbinding.
                getDrivingScore();
            } else if ("action_get_package".equals(action)) {
                getPackage();
                getDrivingScore();
            }
        }
    };

    @Override
    public void onRefresh() {
        // Every getPackage result path (success, error code, bad JSON, network failure) hides this
        // tip and stops the spinner again.
        tip.setVisibility(View.VISIBLE);
        tip.setText("正在刷新数据");

        if (AccountUtil.isBindingDevice(getContext())) {
            getPackage();
        } else {
            // Without a device no request is made, so the spinner and tip are reset here
            // immediately.
            ToastUtil.showToast(mActivity, "请您先绑定设备");
            tip.setVisibility(View.INVISIBLE);
            swipeRefreshLayout.setRefreshing(false);
        }
    }

    //    查询设备套餐
    private void getPackage() {

        // The query time is saved before the request is sent, so it records the attempt even when
        // the request fails.
        DevicePreferences.getInstance(getContext()).setKeyDeviceInfoQueryTime(TimeUtils.getCurrentTimeInString(TimeUtils.DEFAULT_DATE_FORMAT));

        String url = "https://api.example/fm/user/findDevice";

        // The deviceId is the one saved in DevicePreferences by getDeviceType.
        RequestBody requestBody = new FormBody.Builder()
                .add("deviceId", DevicePreferences.getInstance(getContext()).getKeyDeviceId())
                .build();

        final Request request = new Request.Builder()
                .url(url)
                .post(requestBody)
                .build();
        // enqueue returns at once; both callbacks run on an OkHttp worker thread, which is why
        // every view update is posted with runOnUiThread.
        OkHttpHelper.getInstance().newCall(request).enqueue(new Callback() {

            @Override
            public void onFailure(Call call, IOException e) {
                Log.e(TAG, "getPackage error");
                // Resets the tip, spinner and labels but leaves PackagePreferences as they were,
                // so the next refreshView shows the older stored values again.
                mActivity.runOnUiThread(new Runnable() {

                    @Override
                    public void run() {
                        ToastUtil.showToast(mActivity, "网络异常，请重试");
                        tip.setText("刷新完成");
                        tip.setVisibility(View.INVISIBLE);
                        swipeRefreshLayout.setRefreshing(false);
                        deviceInfo.setText(String.format(deviceModelFormat, "暂无"));
                        currentPackage.setText(String.format(packageFormat, "暂无"));
                        theRemainingTraffic.setText(String.format(theRemainingTrafficFormat, "暂无"));
                    }
                });
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // A non-2xx reply is handled as a network failure: onFailure resets the tip, spinner
                // and texts.
                if (!response.isSuccessful()) {
                    response.close();
                    onFailure(call, new IOException("Unexpected code " + response));
                } else {
                    // The body is read once and parsed twice: JSONObject reads only the code, then
                    // Gson maps the whole body into PackageModel.
                    String body = response.body().string();
                    Log.d(TAG, body);
                    try {
                        JSONObject jsonObject = new JSONObject(body);
                        // A body without "code" throws JSONException and ends in the catch below,
                        // which shows "--" instead of the placeholder.
                        String code = jsonObject.getString("code");
                        if ("0".equals(code)) {
                            Gson gson = new Gson();
                            // Parsed on the worker thread; only the final object is used inside
                            // the posted Runnable.
                            final PackageModel packageModel = gson.fromJson(body, PackageModel.class);
                            mActivity.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    tip.setText("刷新完成");
                                    tip.setVisibility(View.INVISIBLE);
                                    swipeRefreshLayout.setRefreshing(false);
                                    String packExpirys;//套餐结束 到期日期
                                    // packExpirys "0" means no package and shows "--"; any other
                                    // value shows expiryDate followed by the end suffix.
                                    if ("0".equals(packageModel.data.packExpirys)) {//0：没有套餐
                                        packExpirys = "--";
                                    } else {
                                        packExpirys = packageModel.data.expiryDate + "结束";
                                    }

                                    String theRemainingTraffic;//套餐内剩余流量
                                    String packFlow = packageModel.data.packFlow;//流量限制
                                    // packFlow is a numeric string or empty; empty counts as a
                                    // capped package. The value is truncated toward zero, so "0.9"
                                    // counts as 0 and takes the branch below, while "1.5" becomes 1
                                    // and counts as a capped package.
                                    int intPackFlow = TextUtils.isEmpty(packFlow) ? -1 : (int) Float.parseFloat(packFlow);
                                    // Zero means the uncapped case: isBase "0" together with
                                    // residualFlow "0" shows the unlimited text; otherwise the
                                    // residual amount is formatted as in the capped branch below.
                                    if (intPackFlow == 0) {
                                        if ("0".equals(packageModel.data.isBase) && "0".equals(packageModel.data.residualFlow)) {
                                            theRemainingTraffic = "无限流量";
                                        } else {
                                            if (TextUtils.isEmpty(packageModel.data.residualFlow)) {
                                                theRemainingTraffic = "--MB";

                                            } else {
                                                try {
                                                    float residualFlowFloat = Float.parseFloat(packageModel.data.residualFlow);
                                                    // Two decimals in the default locale: residualFlow
                                                    // "123.456" gives "123.46MB"; an unparsable value
                                                    // like "abc" falls into the catch and gives "--MB".
                                                    theRemainingTraffic = String.format("%.2f", residualFlowFloat) + "MB";

                                                } catch (Exception e) {
                                                    e.printStackTrace();
                                                    theRemainingTraffic = "--MB";
                                                }

                                            }
                                        }
                                    } else {//限流套餐
                                        // Capped package: empty residualFlow shows "--MB"; a
                                        // number is shown with two decimals, e.g. "5" gives
                                        // "5.00MB".
                                        if (TextUtils.isEmpty(packageModel.data.residualFlow)) {
                                            theRemainingTraffic = "--MB";

                                        } else {
                                            try {
                                                float residualFlowFloat = Float.parseFloat(packageModel.data.residualFlow);
                                                theRemainingTraffic = String.format("%.2f", residualFlowFloat) + "MB";

                                            } catch (Exception e) {
                                                e.printStackTrace();
                                                theRemainingTraffic = "--MB";

                                            }

                                        }

                                    }
                                    Log.d(TAG, "theRemainingTraffic================ " + theRemainingTraffic);

                                    PackagePreferences.getInstance().setCurrentPackage(packageModel.data.packName);
                                    PackagePreferences.getInstance().setTheRemainingTraffic(theRemainingTraffic);
                                    // The end date is stored here but refreshView does not read
                                    // it. After these values and the callback number are saved,
                                    // refreshView reads them back, so the labels always match what
                                    // is stored.
                                    PackagePreferences.getInstance().setTheEndOfTime(packExpirys);


                                    //设置callback_number
                                    UserPreferences.getInstance(getContext()).setKeyRecallNumber(packageModel.data.callbackTele);
                                    //更新显示
                                    refreshView();


                                }
                            });

                        } else {
                            // A non-"0" code resets the views like a network failure, but without
                            // the toast.
                            Log.e(TAG, "getPackage error");
                            mActivity.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    tip.setText("刷新完成");
                                    tip.setVisibility(View.INVISIBLE);
                                    swipeRefreshLayout.setRefreshing(false);
                                    deviceInfo.setText(String.format(deviceModelFormat, "暂无"));
                                    currentPackage.setText(String.format(packageFormat, "暂无"));
                                    theRemainingTraffic.setText(String.format(theRemainingTrafficFormat, "暂无"));
                                }
                            });

                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        // Malformed JSON shows "--" on the package labels instead of the
                        // placeholder.
                        mActivity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                tip.setText("刷新完成");
                                tip.setVisibility(View.INVISIBLE);
                                swipeRefreshLayout.setRefreshing(false);
                                deviceInfo.setText(String.format(deviceModelFormat, "--"));
                                currentPackage.setText(String.format(packageFormat, "--"));
                                theRemainingTraffic.setText(String.format(theRemainingTrafficFormat, "--"));
                            }
                        });
                    }
                }
            }
        });
    }


    //    驾驶评分
    private void getDrivingScore() {
        // Asks for the user's driving summary for today only, keyed on userId rather than the
        // device.
        String url = "https://api.example/fm/user/drive/travelSearch";

        // The same "yyyy-MM-dd" date, e.g. "2020-01-31" style, is sent as both startTime and
        // endTime, so the range covers one calendar day.
        String dateStr = DateUtil.date2string(new Date(System.currentTimeMillis()), "yyyy-MM-dd");
        RequestBody requestBody = new FormBody.Builder()
                .add("userId", UserPreferences.getInstance(getContext()).getKeyIdentifier())
                .add("startTime", dateStr)//当天
                .add("endTime", dateStr)//当天
                .build();
        final Request request = new Request.Builder()
                .url(url)
                .post(requestBody)
                .build();
        OkHttpHelper.getInstance().newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                // The dialog is dismissed on both the failure and the response path, before any
                // result is shown.
                if (countDownProgressDialog != null) {
                    countDownProgressDialog.dismiss();
                }

                // Two separate Runnables are posted in this order: first the toast, then the score
                // labels reset to "--".
                mActivity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        ToastUtil.showToast(mActivity, "网络异常，请重试");
                    }
                });

                mActivity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        tvScore.setText("--");
                        tvScoredMoreThanOthers.setText("--");
                        tvTheMileage.setText("--");
                    }
                });

            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                if (countDownProgressDialog != null) {
                    countDownProgressDialog.dismiss();
                }
                // A non-2xx reply goes through onFailure and then returns, so the body is never
                // parsed.
                if (!response.isSuccessful()) {
                    response.close();
                    onFailure(call, new IOException("Unexpected code " + response));
                    return;
                }
                final String body = response.body().string();
                Log.d(TAG, "body:" + body);
                try {
                    JSONObject jsonObject = new JSONObject(body);
                    String code = jsonObject.getString("code");
                    if ("0".equals(code)) {

                        // The "data" value is turned into text and parsed again, so it must hold a
                        // JSON object.
                        JSONObject jsonObjectData = new JSONObject(jsonObject.getString("data"));
                        // If any of these three fields is missing, JSONException is thrown, the
                        // catch only prints it, and the score labels keep their previous text.
                        final String totalMile = jsonObjectData.getString("totalMile");//路程
                        final String score = jsonObjectData.getString("score");//得分
                        final String rate = jsonObjectData.getString("rate");//超车主
                        mActivity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                tvScore.setText(score);
                                // %% prints a literal percent sign: rate "85" gives "85%" followed
                                // by the suffix.
                                tvScoredMoreThanOthers.setText(String.format("%s%%(超过车主)", rate));
                                // Mileage is cut to its first five characters, not rounded:
                                // "12345.678" gives "12345" and "123.4567" gives "123.4"; five
                                // characters or fewer are shown as they are.
                                if (!TextUtils.isEmpty(totalMile) && totalMile.length() > 5) {
                                    tvTheMileage.setText(String.format("%sKM(总里程)",
                                            totalMile.substring(0, 5)));
                                } else {
                                    tvTheMileage.setText(String.format("%sKM(总里程)",
                                            totalMile));
                                }


                            }
                        });
                    } else {
                        mActivity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                tvScore.setText("--");
                                tvScoredMoreThanOthers.setText("--");
                                tvTheMileage.setText("--");
                            }
                        });

                    }
                } catch (JSONException e) {
                    // On bad JSON nothing is posted, so the score page keeps whatever it showed
                    // before.
                    e.printStackTrace();
                }
            }
        });
    }

    private void getDeviceType() {

        // Looks up the device tied to the current userId; failures only show a toast and change no
        // view.
        String url = "https://api.example/fm/user/findDeviceByApp";

        RequestBody requestBody = new FormBody.Builder()
                .add("userId", UserPreferences.getInstance(getContext()).getKeyIdentifier())
                .build();

        final Request request = new Request.Builder()
                .url(url)
                .post(requestBody)
                .build();
        OkHttpHelper.getInstance().newCall(request).enqueue(new Callback() {

            @Override
            public void onFailure(Call call, IOException e) {
                Log.e(TAG, "getDeviceType error");
                mActivity.runOnUiThread(new Runnable() {

                    @Override
                    public void run() {
                        ToastUtil.showToast(HomeFragment.this.getContext(), "网络异常，请重试");
                    }
                });
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                if (!response.isSuccessful()) {
                    response.close();
                    onFailure(call, new IOException("Unexpected code " + response));
                } else {
                    String body = response.body().string();
                    Log.d(TAG, body);
                    try {
                        JSONObject jsonObject = new JSONObject(body);
                        String code = jsonObject.getString("code");
                        if ("0".equals(code)) {
                            // "data" must be an object with all four fields, or JSONException is
                            // caught below and nothing is stored or broadcast.
                            JSONObject dataObject = jsonObject.getJSONObject("data");
                            String deviceType = dataObject.getString("deviceType");
                            String deviceId = dataObject.getString("deviceId");
                            String iccid = dataObject.getString("iccid");
                            String imei = dataObject.getString("imei");

                            // These are saved on the worker thread before the broadcast is sent,
                            // so getPackage, started by the receiver, reads the new deviceId.
                            DevicePreferences.getInstance(getContext()).setKeyDeviceId(deviceId);
                            DevicePreferences.getInstance(getContext()).setKeyIccid(iccid);
                            DevicePreferences.getInstance(getContext()).setKeyImei(imei);
                            DevicePreferences.getInstance(getContext()).setKeyDeviceType(deviceType);

                            // This fragment's own receiver gets the action and reloads modules,
                            // package and score.
                            sendBindingDeviceBroadcast();//发送消息

                        } else {
                            Log.e(TAG, "getDeviceType error");

                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
        });
    }

    //发送绑定设备消息
    private void sendBindingDeviceBroadcast() {
        // Only the action is set, so any receiver registered for it gets the broadcast, including
        // the one in this fragment.
        Intent bingdingDeviceIntent = new Intent();
        bingdingDeviceIntent.setAction("action_binding_device");
        mActivity.sendBroadcast(bingdingDeviceIntent);
    }

    /**
     * 获取功能模块
     */
    private void getDisplayModule() {
        // The server returns module codes for the user; each code is mapped to a local module
        // model and the grid is rebuilt from the result.
        String url = "https://api.example/operate/fm/carAppInfo/getAppCode";

        RequestBody requestBody = new FormBody.Builder()
                .add("userId", UserPreferences.getInstance(getContext()).getKeyIdentifier())
                .build();

        final Request request = new Request.Builder()
                .url(url)
                .post(requestBody)
                .build();
        OkHttpHelper.getInstance().newCall(request).enqueue(new Callback() {

            @Override
            public void onFailure(Call call, IOException e) {
                Log.e(TAG, "getDisplayModule error");
                mActivity.runOnUiThread(new Runnable() {

                    @Override
                    public void run() {
                        ToastUtil.showToast(HomeFragment.this.getContext(), "网络异常，请重试");
                    }
                });
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                if (!response.isSuccessful()) {
                    response.close();
                    onFailure(call, new IOException("Unexpected code " + response));
                } else {
                    String body = response.body().string();
                    Log.d(TAG, body);
                    try {
                        Gson gson = new Gson();
                        // Gson maps the whole body; a parse error is swallowed by the catch
                        // (Exception) at the end.
                        final DisplayModuleModel displayModuleModel = gson.fromJson(body, DisplayModuleModel.class);
                        if ("0".equals(displayModuleModel.code)) {
                            mActivity.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    // A null data list leaves both HomeDisplayUtils lists and the
                                    // grid unchanged.
                                    if (displayModuleModel.data != null) {
                                        // Both lists are cleared first, so repeated calls (from
                                        // onCreateView and from each binding broadcast) do not add
                                        // duplicates.
                                        HomeDisplayUtils.getDisplayList().clear();//清空之前的数据

                                        HomeDisplayUtils.clearTotalDisplayList();//清空之前的数据
                                        for (DisplayModuleModel.DisplayModuleModel_Data displayModuleModel_data : displayModuleModel.data) {
                                            // Codes with no local model return null and are
                                            // skipped.
                                            HomeFunModuleModel homeFunModuleModel = HomeDisplayUtils.getHomeFunModuleModelByKey(displayModuleModel_data.constValue);
                                            if (homeFunModuleModel != null) {
                                                // Modules with indexId -1 go only into the total
                                                // list, so they never appear in the grid; all others
                                                // go into both lists, in server order.
                                                if (homeFunModuleModel.indexId == -1) {//对本地没有实例化的模块做特殊处理
                                                    HomeDisplayUtils.addToTotalDisplayList(homeFunModuleModel);
                                                } else {
                                                    HomeDisplayUtils.addToDisplayList(homeFunModuleModel);
                                                    HomeDisplayUtils.addToTotalDisplayList(homeFunModuleModel);
                                                }
                                            }
                                        }
                                        // The adapter is notified once, after the whole list has
                                        // been rebuilt.
                                        homeFunModuleAdapter.notifyDataSetChanged();
                                    }
                                }
                            });

                        }

                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        });
    }

}
