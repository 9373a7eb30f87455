/*
 * Hosts the picture-share screen in a single fragment container and chooses its first page from
 * the network state. On creation over Wi-Fi, getLogin queries the status endpoint on port 8089 of
 * the DHCP gateway. It shows the picture page only when the JSON reply has code "0" and msg "OK";
 * any other reply, a request failure, or a start without Wi-Fi shows the Wi-Fi link page.
 * Fragments push more pages through addContent and may register a back listener or a callback
 * listener, which take over the title-bar buttons and the back key. mFragmentManager is assigned
 * only in initViews or initPicView, so the navigation methods need one of them to have run.
 */
package com.pribenix.ntfm.home.pictureshare;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.DhcpInfo;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.support.annotation.IdRes;
import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.util.Log;
import android.view.View;

import com.pribenix.ntfm.R;
import com.pribenix.ntfm.appsdk.activity.BaseActivity;
import com.pribenix.ntfm.appsdk.customview.CountDownProgressDialog;
import com.pribenix.ntfm.common.util.OkHttpHelper;
import com.pribenix.ntfm.home.IOnCallBackListener;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

public class PictureShareActivity extends BaseActivity {

    /**
     * Assigned lazily by initViews or initPicView, not in onCreate; null until the first page has
     * been added.
     */
    private FragmentManager mFragmentManager;

    private static final String TAG = PictureShareActivity.class.getSimpleName();
    private CountDownProgressDialog mProgressDialog;

    // Context
    private Context mContext;
    /**
     * Set by a fragment such as the local picture grid; while non-null it replaces the default
     * handling of both the title-bar left button and the back key.
     */
    private IOnBackPressedListener mIOnBackPressedListener;
    private IOnCallBackListener mIOnCallBackListener;
    /**
     * Becomes true only on a status reply of code "0" with msg "OK"; read at the end of onResponse
     * to decide whether to fall back to the link page.
     */
    private boolean mIsConnected ;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_picture_share_layout);
        mContext = this;
        // Over Wi-Fi the first fragment is added later from the HTTP callback, so the container
        // stays empty until the request completes.
        if (isWifi(mContext)) {
            getLogin();
        } else {
            initViews();
        }
        setHomeTabTitle();
    }

    private void initViews() {
        mFragmentManager = getSupportFragmentManager();
        FragmentTransaction transaction = mFragmentManager.beginTransaction();
        // Not added to the back stack, so this root page is never popped by onBackPressed.
        transaction.add(R.id.picture_share_main_content, new PictureLinkWifiFragment());
        // commitAllowingStateLoss lets this run from the network callback even if the activity
        // state was already saved; the transaction is then lost on restore instead of throwing.
        transaction.commitAllowingStateLoss();
    }
    private void initPicView(){
        mFragmentManager = getSupportFragmentManager();
        FragmentTransaction transaction = mFragmentManager.beginTransaction();
        transaction.add(R.id.picture_share_main_content, new PictureShareMainFragment());
        transaction.commitAllowingStateLoss();
    }

    public void setHomeTabTitle() {
        setLeftVisibility(View.VISIBLE);
        setRightVisibility(View.GONE);

        // 对左按钮进行点击监听
        setLeftClick(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mIOnBackPressedListener != null) {
                    mIOnBackPressedListener.onBackKeyPressed();
                } else {
                    onBackPressed();
                }
            }
        });

        setRightClick(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The right button is hidden just above; when pressed, this forwards the fixed
                // code 101 to the listener and does nothing if none is registered.
                if (mIOnCallBackListener != null) {
                    mIOnCallBackListener.onNeedSomeAction(101);
                }
            }
        });

    }

    @Override
    public void onBackPressed() {
        // A registered listener takes priority, then the back stack is popped one entry, and the
        // activity finishes only when the stack is empty.
        if (mIOnBackPressedListener != null) {
            mIOnBackPressedListener.onBackKeyPressed();
        } else if (mFragmentManager.getBackStackEntryCount() > 0) {
            mFragmentManager.popBackStack();
        } else {
            this.finish();
        }
    }

    public interface IOnBackPressedListener {
        void onBackKeyPressed();
    }

    public void setIOnBackPressedListener(IOnBackPressedListener onBackPressedListener) {
        mIOnBackPressedListener = onBackPressedListener;
    }

    public void setIOnCallBackListener(IOnCallBackListener callBackListener) {
        mIOnCallBackListener = callBackListener;
    }

    /**
     * 回到首页
     */
    public void goHome() {
        // The count is read once because popBackStack is asynchronous: the stack does not shrink
        // inside the loop, and each call schedules one pop. initViews then adds a fresh link page.
        int backStackCount = mFragmentManager.getBackStackEntryCount();
        for (int i = 0; i < backStackCount; i++) {
            mFragmentManager.popBackStack();
        }
        initViews();
    }

    public void addFullContent(@NonNull Fragment fragment) {
        addContent(fragment, R.id.picture_share_main_content, false);
    }

    /**
     * Fragments are tagged with their class name, so with isRepeat false any earlier instance of
     * the same class is removed before the new one is added and pushed onto the back stack.
     */
    public void addContent(@NonNull Fragment fragment, @IdRes int id, boolean isRepeat) {
        if (!isRepeat) {
            Fragment oldFragment = mFragmentManager.findFragmentByTag(fragment.getClass().getName());
            if (oldFragment != null) {
                removeFragment(oldFragment);
            }
        }

        FragmentTransaction ft = mFragmentManager.beginTransaction();
        ft.add(id, fragment, fragment.getClass().getName());
        ft.addToBackStack(fragment.getTag());
        ft.commitAllowingStateLoss();
    }

    public void removeFragment(@NonNull Fragment fragment) {
        mFragmentManager.beginTransaction().remove(fragment).commitAllowingStateLoss();
    }

    private void doLog(String msg) {
        Log.d(TAG, msg);
    }

    // 获取GWip
    public String getGwAddress() {
        // ip stays null if any step throws, and that null is returned as is.
        String ip = null;
        try {
            WifiManager wifiManager = (WifiManager) this.getSystemService(WIFI_SERVICE);
            DhcpInfo di = wifiManager.getDhcpInfo();
            // DhcpInfo stores the IPv4 gateway in an int with the first octet in the lowest byte.
            int ipAddress = di.gateway;
            ip = intToIp(ipAddress);
            doLog("getDhcpInfo IP=============== " + ip);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return ip;
    }

    private String intToIp(int address) {
        return (address & 0xFF)
                + "." + ((address >> 8) & 0xFF)
                + "." + ((address >> 16) & 0xFF)
                + "." + (address >> 24 & 0xFF);
    }

    // 判断是否连上Wifi
    private static boolean isWifi(Context mContext) {
        ConnectivityManager connectivityManager = (ConnectivityManager) mContext
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        // A null active network, meaning no connection, counts as not Wi-Fi.
        NetworkInfo activeNetInfo = connectivityManager.getActiveNetworkInfo();
        return activeNetInfo != null && activeNetInfo.getType() == ConnectivityManager.TYPE_WIFI;
    }

    // 查询网关状态，连接成功则显示图片页面
    private void getLogin() {

        // The dialog is dismissed from the callback, in onFailure or after the reply has been
        // parsed.
        mProgressDialog = CountDownProgressDialog.show(this);
            String request_url = String.format("http://%s:8089/status", getGwAddress());
            doLog("request_url====" + request_url);
            Request request = new Request.Builder()
                    .url(request_url)
                    .get()
                    .build();
            // OkHttp runs these callbacks on a background thread, so fragment changes are posted
            // with runOnUiThread.
            OkHttpHelper.getInstance().newCall(request).enqueue(new Callback() {

                @Override
                public void onFailure(Call call, IOException e) {
                    Log.d(TAG, "" + e.toString());
                    if (mProgressDialog != null) {
                        mProgressDialog.dismiss();
                    }
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            initViews();
                        }
                    });
                }

                @Override
                public void onResponse(Call call, final Response response) throws IOException {
                    if (!response.isSuccessful()) {
                        response.close();
                        // A non-2xx status is routed through onFailure, which dismisses the dialog
                        // and shows the link page.
                        onFailure(call, new IOException("Unexpected code " + response));
                        return;
                    }
                    final String body = response.body().string();
                    Log.d(TAG, body + "   =====body1========");


                    try {
                        JSONObject jsonObject = new JSONObject(body);
                        // getString coerces non-string values, so a numeric 0 also matches. If
                        // code is not "0", reading a missing "reason" key throws JSONException,
                        // which is caught below.
                        if (("0").equals(jsonObject.getString("code"))) {
                            String strData = jsonObject.get("msg").toString();
                            if("OK".equals(strData)){
                                mIsConnected = true;
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        initPicView();
                                    }
                                });
                            }
                            Log.d(TAG, "strData: "+ strData);
                        } else {
                            Log.d(TAG, "" + jsonObject.getString("reason") + ": == reason");
                        }
                    } catch (JSONException e) {
                        Log.d(TAG, "JSONException:  " + e);
                    }

                    if (mProgressDialog != null) {
                        mProgressDialog.dismiss();
                    }
                    // Covers a msg other than "OK", a non-zero code and malformed JSON; for
                    // example {"code":"0","msg":"busy"} leaves the flag false and shows the link
                    // page.
                    if(!mIsConnected){
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                initViews();
                            }
                        });
                    }
                }
            });

    }

}
