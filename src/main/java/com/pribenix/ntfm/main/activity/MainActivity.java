/*
 * Hosts a four-tab screen in which a RadioGroup switches between fragments held in a map keyed by
 * each tab's RadioButton id. initViews builds the map and adds the first fragment, which is the
 * binding tab when the launching intent carries isBind true and the home tab otherwise.
 * onCheckedChanged pauses the previous fragment, adds or resumes the chosen one and calls showTab,
 * which hides the others and records currentCheckedId; onResume reselects that tab from it. A
 * receiver registered in onCreate and unregistered in onDestroy relabels the binding tab on bind
 * and unbind broadcasts, and hands finished downloads to UpgradeUtil.
 */
package com.pribenix.ntfm.main.activity;

import android.Manifest;
import android.app.Activity;
import android.app.DownloadManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.location.LocationManager;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.util.Log;
import android.view.View;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Toast;

import com.umeng.analytics.MobclickAgent;
import com.pribenix.ntfm.R;
import com.pribenix.ntfm.appsdk.activity.BaseActivity;
import com.pribenix.ntfm.appsdk.common.util.AppManager;
import com.pribenix.ntfm.bindingequipment.BindingEquipmentFragment;
import com.pribenix.ntfm.common.util.PermissionsUtil;
import com.pribenix.ntfm.common.util.UpgradeUtil;
import com.pribenix.ntfm.common.util.UserPreferences;
import com.pribenix.ntfm.flycar.FlyCarFragment;
import com.pribenix.ntfm.home.HomeFragment;
import com.pribenix.ntfm.my.MyFragment;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class MainActivity extends BaseActivity implements
        RadioGroup.OnCheckedChangeListener, View.OnClickListener {

    private final static String TAG = MainActivity.class.getSimpleName();
    private Activity mActivity;

    // 底部TAB
    private RadioGroup tabRadioGroup;
    private RadioButton tabBindingEquipment;
    private boolean mIsBind;

    /**
     * Time of the last back press that showed the exit toast; starting at 0 makes the first press
     * always show the toast.
     */
    private long exitTime = 0;

    private int currentCheckedId; // 当前选中Tab的ID
    private int currentClickCheckedId; // 当前点击选中Tab的ID
    /**
     * Filled once in initViews and reused for the activity's lifetime, so each tab keeps one
     * fragment instance; getFragmentById and showTab read this same map.
     */
    private Map<Integer, Fragment> mFragmentCaches = new HashMap<>();

    /**
     * Matched against requestCode in onRequestPermissionsResult, where a denial of this request
     * finishes the activity.
     */
    private final int REQUEST_PHONE_PERMISSIONS = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        mActivity = this;
        Intent intent = getIntent();
        if (intent != null){
            mIsBind = intent.getBooleanExtra("isBind", false);
        }
        // Must run after mIsBind is read, because initViews picks the first fragment and
        // currentCheckedId from it.
        initViews();
        // 请求读取手机状态权限
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (checkSelfPermission(Manifest.permission.READ_PHONE_STATE) != PackageManager.PERMISSION_GRANTED) {
                requestPermissions(new String[]{Manifest.permission.READ_PHONE_STATE}, REQUEST_PHONE_PERMISSIONS);
            }
        }
        // 检查更新和检查文件读写，地理位置权限
        PermissionsUtil.verifyStorageAndLocationPermissions(this);
        UpgradeUtil.checkUpgrade(this);
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(DownloadManager.ACTION_DOWNLOAD_COMPLETE);
        intentFilter.addAction("action_binding_device");
        intentFilter.addAction("action_unbinding_device");
        // Listens for the two custom bind actions and DownloadManager completion; the matching
        // unregister is in onDestroy.
        registerReceiver(broadcastReceiver, intentFilter);
    }

    /**
     * 组件初始化
     */
    private void initViews() {
        tabRadioGroup = (RadioGroup) findViewById(R.id.tab_container);
        tabRadioGroup.setOnCheckedChangeListener(this);
        tabBindingEquipment = (RadioButton) findViewById(R.id.tab_binding_equipment);
        mFragmentCaches.put(R.id.tab_home, new HomeFragment());
        mFragmentCaches.put(R.id.tab_binding_equipment, new BindingEquipmentFragment());
        mFragmentCaches.put(R.id.tab_flycar, new FlyCarFragment());
        mFragmentCaches.put(R.id.tab_my, new MyFragment());
        if(mIsBind){
            // 已绑定设备时一进来选中设备绑定
            FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
            ft.add(R.id.main_content, mFragmentCaches.get(R.id.tab_binding_equipment));
            ft.commitAllowingStateLoss();
            // Set before the first onResume so that onResume can find the RadioButton to check,
            // and onCheckedChanged has a previous fragment to pause.
            currentCheckedId = R.id.tab_binding_equipment;
        }else{
            // 添加tab一进来选中首页
            FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
            ft.add(R.id.main_content, mFragmentCaches.get(R.id.tab_home));
            ft.commitAllowingStateLoss();
            currentCheckedId = R.id.tab_home;
        }
        setHomeTabTitle();
        if (!isGpsOpen(this)) {
            Toast.makeText(this, "请打开设置中GPS选项，定位更精准", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Left empty without calling super, so nothing is written into outState.
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {
    }

    @Override
    protected void onResume() {
        super.onResume();
        // 每次onResume 强制选中TAB
        ((RadioButton) findViewById(currentCheckedId)).setChecked(true);
        // Called directly as well as through setChecked, because checking a button that is already
        // checked does not change its state and so does not fire the listener; the direct call
        // reapplies the title and the fragment visibility on every resume.
        onCheckedChanged(tabRadioGroup, currentCheckedId);
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    public void onBackPressed() {
        exitApp();
    }

    private void exitApp() {
        // Two presses count as exit only when they are at most 2000 ms apart; for example, a
        // second press 1500 ms after the toast exits, while one 2500 ms after shows the toast
        // again and restarts the window.
        if ((System.currentTimeMillis() - exitTime) > 2000) {
            Toast.makeText(mActivity,
                    "再按一次退出福来卡助手", Toast.LENGTH_SHORT).show();
            exitTime = System.currentTimeMillis();
        } else {
            // Clears the stored countdown before the app-wide exit and finish.
            UserPreferences.getInstance(this).setKeyCountdown(0);
            AppManager.getAppManager().appExit(mActivity);
            finish();
        }
    }

    /**
     * Home TAB栏标题设置
     */
    private void setHomeTabTitle() {
        // The home tab hides the toolbar entirely, while the other tabs only hide its left and
        // right parts and set a title.
        setToolbarVisibility(View.GONE);
    }

    /**
     * currentCheckedId still holds the previous tab here, because showTab updates it only at the
     * end. For example, going from home to my pauses HomeFragment, adds or resumes MyFragment,
     * then shows it and hides the rest. The fragments' onPause and onResume are invoked by hand to
     * signal tab switches.
     */
    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {
// 记录点击事件
        currentClickCheckedId = checkedId;
        // 调用当前Fragment的onPause方法
        getFragmentById(currentCheckedId).onPause();
        // 根据ID选中Fragment
        FragmentTransaction ft = obtainFragmentTransaction();
        Fragment fragment = mFragmentCaches.get(checkedId);
        switch (checkedId) {
            case R.id.tab_home:
                MobclickAgent.onEvent(this, "tab_home_click_homepage");
                setHomeTabTitle();
                break;
            case R.id.tab_binding_equipment:
                MobclickAgent.onEvent(this, "tab_sameway_click_homepage");
                setLeftVisibility(View.GONE);
                setTitle("设备绑定");
                setRightVisibility(View.GONE);
                break;
            case R.id.tab_flycar:
                MobclickAgent.onEvent(this, "tab_find_click_homepage");
                setLeftVisibility(View.GONE);
                setTitle("设备套餐及服务");
                setRightVisibility(View.GONE);
                break;
            case R.id.tab_my:
                MobclickAgent.onEvent(this, "tab_myinfo_click_homepage");
                setRightVisibility(View.GONE);
                setTitle("个人中心");
                setLeftVisibility(View.GONE);
                break;
            default:
                break;

        }
        // A fragment added by an earlier switch only gets onResume; a new one is added through ft.
        if (fragment.isAdded()) {
            fragment.onResume();
        } else {
            ft.add(R.id.main_content, fragment);
        }
        // 重新绘制
        showTab(checkedId);
        // Committed after showTab's own per-fragment transactions, so the add of a new fragment is
        // enqueued after the show and hide calls.
        ft.commitAllowingStateLoss();
    }

    /**
     * 根据类型获取Fragment
     */
    public Fragment getFragmentById(int checkedId) {
        // Returns null for an id that is not one of the four tab ids put in initViews.
        return mFragmentCaches.get(checkedId);
    }

    public int getCurrentClickCheckedId() {
        // Holds the id most recently passed to onCheckedChanged, including the calls made from
        // onResume.
        return currentClickCheckedId;
    }

    /**
     * 展示TAB，并缓存
     */
    private void showTab(int checkedId) {
        // Uses one transaction per fragment, showing only the entry whose key matches checkedId
        // and hiding all others.
        Iterator<Map.Entry<Integer, Fragment>> entryIterator = mFragmentCaches.entrySet().iterator();
        while (entryIterator.hasNext()) {
            Map.Entry<Integer, Fragment> entry = entryIterator.next();
            Fragment fragment = mFragmentCaches.get(entry.getKey());
            FragmentTransaction ft = obtainFragmentTransaction();
            if (checkedId == entry.getKey()) {
                ft.show(fragment);
            } else {
                ft.hide(fragment);
            }
            ft.commitAllowingStateLoss();
        }
        currentCheckedId = checkedId;
    }

    /**
     * 不允许Fragment进行回退
     */
    private FragmentTransaction obtainFragmentTransaction() {
        return getSupportFragmentManager().beginTransaction();
    }

    /**
     * 点击事件
     */
    @Override
    public void onClick(View v) {

        switch (v.getId()) {


        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (broadcastReceiver != null) {
            unregisterReceiver(broadcastReceiver);
        }
    }

    /**
     * Created with the activity, so it is never null when onCreate registers it; it handles only
     * the three actions added to the filter.
     */
    private BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if("action_binding_device".equals(action)){
                tabBindingEquipment.setText("设备信息");
            }else if("action_unbinding_device".equals(action)){
                tabBindingEquipment.setText("设备绑定");
            }else if (DownloadManager.ACTION_DOWNLOAD_COMPLETE.equals(intent.getAction())) {
                Log.d(TAG, "下载完成了....");
                // Falls back to -1 when the extra is absent, and passes that value to installApk
                // unchanged.
                long downloadApkId = intent.getLongExtra(DownloadManager.EXTRA_DOWNLOAD_ID, -1);
                UpgradeUtil.installApk(mActivity, downloadApkId);
            }
        }
    };

    /**
     * 判断GPS是否开启
     *
     * @return true 表示开启
     */
    public final boolean isGpsOpen(Context context) {
        // Only the GPS provider is checked; initViews uses the result just to show a toast.
        LocationManager locationManager
                = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        return locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
    }

    @Override
    public void onAttachFragment(android.app.Fragment fragment) {
        super.onAttachFragment(fragment);
        Log.d(TAG, "onAttachFragment:" + fragment);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        Log.d(TAG, "onRequestPermissionsResult:" + Arrays.toString(grantResults));
        switch (requestCode) {
            // A cancelled request yields empty arrays, which both branches below treat as a
            // denial; a phone-state denial finishes the activity, while a storage or location
            // denial only shows a toast.
            case REQUEST_PHONE_PERMISSIONS: {
                // If request is cancelled, the result arrays are empty.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    Log.d(TAG, "REQUEST_PHONE_PERMISSIONS  allow");
                } else {
                    Log.d(TAG, "REQUEST_PHONE_PERMISSIONS  Denied");
                    Toast.makeText(this, getString(R.string.need_permission), Toast.LENGTH_SHORT).show();
                    finish();
                }
                break;
            }
            // 存储和定位权限请求
            case PermissionsUtil.REQUEST_S_L_CODE: {
                if (grantResults.length <= 0 || grantResults[0] != PackageManager.PERMISSION_GRANTED) {
                    Toast.makeText(this, getString(R.string.need_permission), Toast.LENGTH_SHORT).show();
                    Log.d(TAG, "REQUEST_S_L_CODE  Denied");
                } else {
                    Log.d(TAG, "REQUEST_S_L_CODE  allow");
                }
                break;
            }
            default:
                // Any other request code goes to the base class.
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }
}
