/*
 * Builds the personal-center tab: the layout is inflated once, and every action row is wired to
 * onClick, which opens the matching activity. The vehicle start reminder, driving track and
 * service rows open their screens only when AccountUtil reports a bound device; otherwise they
 * show a toast. Each onResume refreshes the screen: rows are shown or hidden from HomeDisplayUtils
 * flags, the title is set when this tab is selected, and the nickname and avatar are re-read from
 * UserPreferences. Analytics page tracking starts in onResume and ends in onPause. A receiver for
 * "action_binding_device" is registered in onCreateView and unregistered in onDestroy.
 */
package com.pribenix.ntfm.my;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.umeng.analytics.MobclickAgent;
import com.pribenix.ntfm.R;
import com.pribenix.ntfm.appsdk.customview.CountDownProgressDialog;
import com.pribenix.ntfm.common.util.AccountUtil;
import com.pribenix.ntfm.common.util.HomeDisplayUtils;
import com.pribenix.ntfm.common.util.StorePathConstances;
import com.pribenix.ntfm.common.util.UserPreferences;
import com.pribenix.ntfm.home.illegalquery.IllegalActivity;
import com.pribenix.ntfm.login.LoginActivity;
import com.pribenix.ntfm.main.activity.MainActivity;
import com.pribenix.ntfm.my.activity.DrivingTrackActivity;
import com.pribenix.ntfm.my.activity.MyDrivingActivity;
import com.pribenix.ntfm.my.activity.MyInfoActivity;
import com.pribenix.ntfm.my.activity.MyTaskActivity;
import com.pribenix.ntfm.my.activity.MyVehicleStartRemindActivity;
import com.pribenix.ntfm.my.activity.SystemMessageActivity;
import com.pribenix.ntfm.my.activity.SystemSettingActivity;
import com.pribenix.ntfm.my.myservice.activity.MyServiceActivity;
import com.pribenix.ntfm.my.vehicleposition.activity.VehiclePositionActivity;

import jp.wasabeef.glide.transformations.CropCircleTransformation;

public class MyFragment extends Fragment implements View.OnClickListener, CompoundButton.OnCheckedChangeListener {

    private static final String TAG = MyFragment.class.getSimpleName();
    private View contentContainer;

    private CountDownProgressDialog countDownProgressDialog;
    private TextView tvNickname;
    private ImageView ivAvatar;
    /**
     * These rows are kept as fields because onResume changes their visibility and background after
     * the view is built.
     */
    private View action_my_track;
    private View action_my_illegal;
    private View action_vehicle_start_remind;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        View rootView = inflater.inflate(R.layout.fragment_my, container, false);
        // The row fields must be assigned here before onResume runs, since onResume uses them
        // without null checks.
        initViews(rootView);
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("action_binding_device");
        // Registered through the fragment's context; onDestroy unregisters the same receiver
        // object through getContext().
        getContext().registerReceiver(broadcastReceiver, intentFilter);
        return rootView;
    }

    private void initViews(View rootView) {
        contentContainer = rootView.findViewById(R.id.content_container);
        ivAvatar=(ImageView)rootView.findViewById(R.id.iv_avatar);
        tvNickname =(TextView)rootView.findViewById(R.id.tv_nickname);

        Log.d(TAG,"getKeyNickname=========  "+ UserPreferences.getInstance(getActivity()).getKeyNickname());

        // This only fills the initial text; onResume reads the nickname again on every return to
        // the tab.
        tvNickname.setText(  UserPreferences.getInstance(getActivity()).getKeyNickname() );

        rootView.findViewById(R.id.action_system_settings).setOnClickListener(this);

        action_my_illegal = rootView.findViewById(R.id.action_my_illegal);
        action_my_illegal.setOnClickListener(this);
        rootView.findViewById(R.id.action_my_service).setOnClickListener(this);
        rootView.findViewById(R.id.action_my_task).setOnClickListener(this);
        rootView.findViewById(R.id.action_vehicle_position).setOnClickListener(this);
        rootView.findViewById(R.id.action_system_message).setOnClickListener(this);

        action_vehicle_start_remind = rootView.findViewById(R.id.action_vehicle_start_remind);
        action_vehicle_start_remind.setOnClickListener(this);

        action_my_track= rootView.findViewById(R.id.action_my_track);
        action_my_track.setOnClickListener(this);

        rootView.findViewById(R.id.action_my_drive_score_container).setOnClickListener(this);

        rootView.findViewById(R.id.avatar_container).setOnClickListener(this);

        // Glide is bound to this fragment's lifecycle, and CropCircleTransformation crops the
        // loaded avatar to a circle before it is shown in ivAvatar.
        Glide.with(this)
                .load(UserPreferences.getInstance(getContext()).getKeyAvatarUrl())
                .bitmapTransform(new CropCircleTransformation(getContext()))
                .into(ivAvatar);

    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Clears the temporary head-image name kept by StorePathConstances when the fragment
        // leaves its activity.
        StorePathConstances.clearTmpHeadName();
    }

    @Override
    public void onResume() {
        super.onResume();
        // The "my_start" and "illegal_query" flags choose which of the two rows show and which
        // background they get. When both are shown they get top and bottom item shapes so they
        // read as one group. When only one is shown it gets the single-item shape. When both flags
        // are off, no branch runs, so the rows keep whatever visibility and backgrounds they
        // already had.
        if (HomeDisplayUtils.isDisplay("my_start") && HomeDisplayUtils.isDisplay("illegal_query")) {
            //两个都显示
            action_vehicle_start_remind.setVisibility(View.VISIBLE);
            action_my_illegal.setVisibility(View.VISIBLE);
            action_vehicle_start_remind.setBackgroundResource(R.drawable.item_top_bg_selector);
            action_my_illegal.setBackgroundResource(R.drawable.item_bottom_bg_selector);
        } else if (!HomeDisplayUtils.isDisplay("my_start") && HomeDisplayUtils.isDisplay("illegal_query")) {
            // 显示违章查询
            action_vehicle_start_remind.setVisibility(View.GONE);
            action_my_illegal.setVisibility(View.VISIBLE);
            action_my_illegal.setBackgroundResource(R.drawable.item_container_bg_selector);
        } else if (HomeDisplayUtils.isDisplay("my_start") && !HomeDisplayUtils.isDisplay("illegal_query")) {
            // 显示车辆启动提醒
            action_vehicle_start_remind.setVisibility(View.VISIBLE);
            action_my_illegal.setVisibility(View.GONE);
            action_vehicle_start_remind.setBackgroundResource(R.drawable.item_container_bg_selector);
        }
        // The track row follows the "vehicle_track" flag on every resume, independently of the two
        // rows above.
        if (HomeDisplayUtils.isDisplay("vehicle_track")){
            action_my_track.setVisibility(View.VISIBLE);
        }else{
            action_my_track.setVisibility(View.GONE);
        }
        // The host activity is cast to MainActivity. The title is changed only while the "my" tab
        // is the checked tab, so resuming behind another tab leaves that tab's title alone.
        MainActivity mainActivity = (MainActivity) getActivity();
        if (mainActivity.getCurrentClickCheckedId() == R.id.tab_my) {
            mainActivity.setTitle("个人中心");
        }
        // Paired with onPageEnd in onPause, so each visible period is recorded as one page view.
        MobclickAgent.onPageStart(getClass().getName());

        // Nickname and avatar are re-read on each resume, so values saved to UserPreferences while
        // another screen was open appear here.
        tvNickname.setText(UserPreferences.getInstance(getActivity()).getKeyNickname());

        Glide.with(this)
                .load(UserPreferences.getInstance(getContext()).getKeyAvatarUrl())
                .bitmapTransform(new CropCircleTransformation(getContext()))
                .into(ivAvatar);
    }

    private void navToLogin() {
        Intent intent = new Intent(getContext(), LoginActivity.class);
        intent.putExtra("after_login_successed_action", "need_restart_main");
        startActivity(intent);
    }

    @Override
    public void onClick(View v) {
        // Dispatches on the clicked view's id. Every row registered in initViews has a case here;
        // any other id does nothing.
        switch (v.getId()) {
            case R.id.avatar_container: //个人设置
                startActivity(new Intent(getContext(), MyInfoActivity.class));
                break;
            case R.id.action_vehicle_start_remind: //车辆启动提醒
                // Bound-device gate: without a binding, the user gets a toast asking them to bind
                // a device first, and no screen opens.
                if (AccountUtil.isBindingDevice(getContext())) {
                    startActivity(new Intent(getContext(), MyVehicleStartRemindActivity.class));
                } else {
                    Toast.makeText(getContext(), "请您先绑定设备", Toast.LENGTH_SHORT).show();
                }
                break;

            case R.id.action_my_illegal: //我的违章
                startActivity(new Intent(getContext(), IllegalActivity.class));
                break;
            case R.id.action_my_track: //行车轨迹
                // Same bound-device gate as the start reminder row.
                if (AccountUtil.isBindingDevice(getContext())) {
                    startActivity(new Intent(getContext(),DrivingTrackActivity.class));
                } else {
                    Toast.makeText(getContext(), "请您先绑定设备", Toast.LENGTH_SHORT).show();
                }
                break;
            case R.id.action_my_service: //我的服务
                // Same bound-device gate as the start reminder row.
                if (AccountUtil.isBindingDevice(getContext())) {
                    startActivity(new Intent(getContext(), MyServiceActivity.class));
                } else {
                    Toast.makeText(getContext(), "请您先绑定设备", Toast.LENGTH_SHORT).show();
                }
                break;
            case R.id.action_my_drive_score_container: //我的驾驶
                startActivity(new Intent(getContext(), MyDrivingActivity.class));
                break;
            case R.id.action_my_task: //我的任务
                startActivity(new Intent(getContext(), MyTaskActivity.class));
                break;
            case R.id.action_vehicle_position: //车辆位置
                startActivity(new Intent(getContext(), VehiclePositionActivity.class));
                break;
            case R.id.action_system_message: //系统消息
                startActivity(new Intent(getContext(), SystemMessageActivity.class));
                break;
            case R.id.action_system_settings: //系统设置
                startActivity(new Intent(getContext(), SystemSettingActivity.class));
                break;
        }
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

    }

    @Override
    public void onPause() {
        super.onPause();
        // Ends the page period started in onResume under the same class-name key.
        MobclickAgent.onPageEnd(getClass().getName());
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (broadcastReceiver != null){
            // Undoes the registration made in onCreateView. The field is set when the fragment is
            // constructed, so this check passes whenever onDestroy runs.
            getContext().unregisterReceiver(broadcastReceiver);
        }
    }

    /**
     * Created when the fragment is constructed, so the object already exists when onCreateView
     * registers it.
     */
    private BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {

            // The filter passes only "action_binding_device", so this is the only action compared
            // below.
            String action = intent.getAction();

            //绑定设备的广播
            if ("action_binding_device".equals(action)) {
            }
        }
    };
}
