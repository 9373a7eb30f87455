/*
 * Shows a task web page, taken from the "taskUrl" extra, in a WebView and exposes a "control"
 * JavaScript bridge (JsInteration). Through it the page reads login state, user info, location and
 * device code, sets titles and title-bar buttons, and starts a photo pick. A bound LocationService
 * pushes fixes into onLocationChanged, which fills mLongitude and mLatitude for getLocation.
 * onPageStarted records whether the current page is on taskUrl's host and shows a loading dialog.
 * onPageFinished or onReceivedError dismisses it, and main-frame errors go through the handler to
 * a bundled offline page. Photos flow from selectPhoto to the camera or gallery, then through
 * onActivityResult and cropImageUri back as a FROM_CUT result.
 */
package com.pribenix.ntfm.my.activity;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.ServiceConnection;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.provider.MediaStore;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Toast;

import com.alibaba.sdk.android.oss.OSS;
import com.amap.api.location.AMapLocation;
import com.google.gson.Gson;
import com.pribenix.ntfm.R;
import com.pribenix.ntfm.application.TWApp;
import com.pribenix.ntfm.appsdk.activity.BaseActivity;
import com.pribenix.ntfm.appsdk.customview.CountDownProgressDialog;
import com.pribenix.ntfm.common.util.UserPreferences;
import com.pribenix.ntfm.login.LoginActivity;
import com.pribenix.ntfm.main.LocationService;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MyTaskWebActivity extends BaseActivity implements LocationService.Callback {

    private WebView mWebContent;
    private String taskUrl;
    private boolean isRootUrl = true;
    // 当前页面是否在任务页的主机上(只有这些页面能取得用户信息)
    private volatile boolean isTaskHost = true;
    private ProgressDialog mProgressDialog;
    private CountDownProgressDialog mCountDownProgressDialog;
    /**
     * Each title the page sends through setWebTitle is appended here, so onToolbarClose can step
     * back to the previous title when it goes back in history.
     */
    private List<String> titleList = new ArrayList<>();

    // 拍照、选择、剪切
    public static final int FROM_CAMERA = 101;
    public static final int FROM_PHOTO = 102;
    public static final int FROM_CUT = 103;
    /**
     * Set by selectPhoto before the user picks camera or gallery; the camera writes into it, and
     * the FROM_CAMERA result crops it.
     */
    private File cameraFile;

    /**
     * String form of the last successful fix, null until one arrives.
     */
    private String mLongitude;
    /**
     * 纬度
     */
    private String mLatitude;
    private LocationService.LocationServiceBinder mLocationServiceBinder;

    // OSS 配置
    private OSS oss;
    private String endpoint = "http://oss-cn-hangzhou.aliyuncs.com";
    private String accessKeyId = "**************";
    private String token = "**************";
    private String accessKeySecret = "*******************";
    private String uploadFilePath = "<upload_file_path>";
    private String testBucket = "<bucket_name>";
    private String uploadObject = "sampleObject";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_task_web);
        // The starting intent must carry a non-null "taskUrl" extra, because onPageStarted calls
        // equals on taskUrl and the host check parses it.
        taskUrl = getIntent().getExtras().getString("taskUrl");
        initViews();

        // 获取当前地理位置
        Intent intent = new Intent(this, LocationService.class);
        // BIND_AUTO_CREATE starts the service if needed; onServiceConnected then registers this
        // activity as a callback, and onDestroy unbinds.
        bindService(intent, locationServiceConnection, BIND_AUTO_CREATE);
    }

    /**
     * Created in a field initializer during construction on the main thread, so messages are
     * handled on the main looper. what 404 loads the bundled offline page, and any other value
     * reloads taskUrl; onReceivedError sends 404.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(final Message msg) {
            if (msg.what == 404) {
                mWebContent.loadUrl("file:///android_asset/html/network_unavailable/no-network.html");
            } else {
                mWebContent.loadUrl(taskUrl);
            }
        }
    };

    private void initViews() {

        mWebContent = (WebView) findViewById(R.id.webcontent);
        // 设置属性
        WebSettings webSettings = mWebContent.getSettings();
        //保存密码
        webSettings.setSavePassword(true);
        //保存填写数据
        webSettings.setSaveFormData(true);
        //支持JS
        webSettings.setJavaScriptEnabled(true);
        //允许访问文件
        webSettings.setAllowFileAccess(true);
        //支持缩放
        webSettings.setSupportZoom(true);
        //内部缓存
        webSettings.setDomStorageEnabled(true);
        //缓存模式
        webSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);
        //提高渲染优先级
        webSettings.setRenderPriority(WebSettings.RenderPriority.HIGH);
        // 设置页面自适应
        webSettings.setUseWideViewPort(true);
        //将图片调整到合适的大小
        webSettings.setLoadWithOverviewMode(true);
        // 添加JS接口
        mWebContent.addJavascriptInterface(new JsInteration(), "control");
        mWebContent.loadUrl(taskUrl);

        mWebContent.setWebViewClient(new WebViewClient() {

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Defers to the default; with a client set, the WebView opens links itself instead
                // of handing them to another app.
                return super.shouldOverrideUrlLoading(view, url);
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
                // Exact string match, so a URL that differs only by a trailing slash or a query
                // counts as not the root.
                if (taskUrl.equals(url)) {
                    isRootUrl = true;
                } else {
                    isRootUrl = false;
                }
                isTaskHost = TextUtils.equals(Uri.parse(url).getHost(), Uri.parse(taskUrl).getHost());
                // Every page start shows a new dialog and keeps only the latest in this field,
                // which is the one the finish and error callbacks dismiss.
                mCountDownProgressDialog = CountDownProgressDialog.show(MyTaskWebActivity.this, "正在加载中");
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                if (mCountDownProgressDialog != null) {
                    mCountDownProgressDialog.dismiss();
                }
            }

            @Override
            public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
                // Errors on images, scripts and other subresources are ignored so one broken
                // resource does not replace the whole page.
                if (!request.isForMainFrame()) {
                    return;
                }
                view.stopLoading();
                view.clearView();
                // Posting the load through the handler runs it after this callback returns, rather
                // than starting a new load inside the failing one.
                Message msg = handler.obtainMessage();
                msg.what = 404;
                handler.sendMessage(msg);
                if (mCountDownProgressDialog != null) {
                    mCountDownProgressDialog.dismiss();
                }
            }

        });
        mWebContent.setWebChromeClient(new WebChromeClient());
    }


    // html通过js里面的函数传值给java
    public class JsInteration {

        /**
         * Bridge methods run on a WebView background thread, not the UI thread, so every method
         * that touches views wraps its work in runOnUiThread.
         */
        @JavascriptInterface
        public void startHomeUrl() {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    mWebContent.stopLoading();
                    mWebContent.clearView();
                    mWebContent.loadUrl(taskUrl);
                }
            });
        }

        @JavascriptInterface
        public void setWebTitle(final String pMsg) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    setTitle(pMsg);
                    titleList.add(pMsg);
                }
            });
        }

        /**
         * 通过此方法调用获取当前用户的登录状态
         * 已登录返回true
         * 未登录返回false
         */
        @JavascriptInterface
        public boolean isLogin() {
            // A user counts as logged in exactly when the stored identifier is non-empty.
            return !TextUtils.isEmpty(UserPreferences.getInstance(MyTaskWebActivity.this).getKeyIdentifier());
        }

        /**
         * 调用此方法获取已登录用户信息
         * 调用此方法前请务必检查该用户登录状态
         * 只交给任务页主机上的页面，其他页面返回null
         */
        @JavascriptInterface
        public String getUserInfo() {
            // Reads the volatile flag written on the UI thread by onPageStarted, so pages on any
            // other host receive null instead of the user's data.
            if (!isTaskHost) {
                return null;
            }
            Map<String, String> map = new HashMap<>();
            map.put("nickname", UserPreferences.getInstance(MyTaskWebActivity.this).getKeyNickname());
            map.put("identifier", UserPreferences.getInstance(MyTaskWebActivity.this).getKeyIdentifier());
            map.put("phone_number", UserPreferences.getInstance(MyTaskWebActivity.this).getKeyPhoneNumber());
            map.put("avatar_url", UserPreferences.getInstance(MyTaskWebActivity.this).getKeyAvatarUrl());
            map.put("toKen", UserPreferences.getInstance(MyTaskWebActivity.this).getKeyToken());
            map.put("secret", UserPreferences.getInstance(MyTaskWebActivity.this).getKeySecret());
            // Gson writes the map as a flat JSON object; by default it leaves out entries whose
            // value is null.
            String jsonStr = new Gson().toJson(map);
            return jsonStr;
        }

        /**
         * 调用此方法获取当前用户的地理位置信息
         * location = {longitude:xxx,latitude:xxx}
         */
        @JavascriptInterface
        public String getLocation() {
            // With a fix at longitude 120.15 and latitude 30.27 this returns
            // {"longitude":"120.15","latitude":"30.27"}, key order following the HashMap. Before
            // the first fix both values are null, so Gson's default output is {}.
            Map<String, String> map = new HashMap<>();
            map.put("longitude", mLongitude);
            map.put("latitude", mLatitude);
            String jsonStr = new Gson().toJson(map);
            return jsonStr;
        }

        /**
         * 跳转至App登陆页
         */
        @JavascriptInterface
        public void loopLoginPage() {
            // The login screen opens on top of this activity without finishing it, so returning
            // from login shows the same web page again.
            Intent intent = new Intent(MyTaskWebActivity.this, LoginActivity.class);
            startActivity(intent);

        }

        @JavascriptInterface
        public String getDeviceCode() {
            TelephonyManager telephonyManager = (TelephonyManager) MyTaskWebActivity.this.getSystemService(TELEPHONY_SERVICE);
            String imei = telephonyManager.getDeviceId();
            return imei;
        }

        @JavascriptInterface
        public void getPhoto() {
            // selectPhoto builds and shows a dialog, which must happen on the UI thread.
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    selectPhoto();
                }
            });
        }

        @JavascriptInterface
        public void showBackBtn() {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    MyTaskWebActivity.this.setLeftVisibility(View.VISIBLE);
                    MyTaskWebActivity.this.mLeftView.setVisibility(View.VISIBLE);
                }
            });

        }

        @JavascriptInterface
        public void hideBackBtn() {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {

                }
            });

        }

        @JavascriptInterface
        public void setRightWish() {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // Swaps the title bar's right icon and makes a tap call the page's
                    // window.pageWishFillPage through a javascript: URL.
                    MyTaskWebActivity.this.setRightView(R.mipmap.wish_add);
                    MyTaskWebActivity.this.mRightView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // 调用网页方法
                            mWebContent.loadUrl("javascript:window.pageWishFillPage()");
                        }
                    });
                }
            });
        }

        @JavascriptInterface
        public void setRightHeart() {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // Same pattern as setRightWish, with the heart icon and window.pageWishPage as
                    // the page function.
                    MyTaskWebActivity.this.setRightView(R.mipmap.heart_icon);
                    MyTaskWebActivity.this.mRightView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // 调用网页方法
                            mWebContent.loadUrl("javascript:window.pageWishPage()");
                        }
                    });
                }
            });
        }

        /**
         * 隐藏标题栏右侧view
         */
        @JavascriptInterface
        public void hideRightView() {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // INVISIBLE hides the view but keeps its space in the title bar layout.
                    MyTaskWebActivity.this.setRightVisibility(View.INVISIBLE);
                }
            });
        }
    }

    @Override
    public void onLocationChanged(AMapLocation aMapLocation) {
        if (aMapLocation != null) {
            // Only an error code of 0 updates the values; a failed fix keeps the last good
            // coordinates.
            if (aMapLocation.getErrorCode() == 0) {
                mLongitude = aMapLocation.getLongitude() + "";
                mLatitude = aMapLocation.getLatitude() + "";
            }
        }
    }

    // 拍照 选择
    public void selectPhoto() {
        // 判断SD卡是否存在
        if (!isExitsSdcard()) {
            // Without mounted external storage the user gets a toast and no chooser dialog is
            // shown.
            Toast.makeText(MyTaskWebActivity.this, "SD卡不存在，不能更改头像", Toast.LENGTH_SHORT).show();
            return;
        }

        String filePath = ((TWApp) getApplication()).getAvatarPath();
        // avatar.png 指定文件的名字
        cameraFile = new File(filePath + "/" + "avatar" + suffix);
        // 文件不存在时创建父目录
        if (cameraFile != null && !cameraFile.exists()) {
            cameraFile.getParentFile().mkdirs();
        }

        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        String[] strarr = {"选择拍照", "选择本地相册"};
        builder.setItems(strarr, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Item 0 is the camera and item 1 the gallery, matching the order of strarr.
                if (which == 0) {
                    selectPicFromCamera();
                } else {
                    // 直接调出相册
                    selectPicFromLocal();
                }
            }
        });
        builder.show();
    }

    // 判断SD卡是否存在
    public static boolean isExitsSdcard() {
        // Only MEDIA_MOUNTED counts; read-only, unmounted or removed storage all return false.
        if (Environment.getExternalStorageState().equals(
                Environment.MEDIA_MOUNTED)) {
            return true;
        } else {
            return false;
        }
    }

    // 调用相机
    public void selectPicFromCamera() {
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        // 相机存储的路径
        intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(cameraFile));
        intent.putExtra(MediaStore.EXTRA_VIDEO_QUALITY, 0.7);
        startActivityForResult(intent, FROM_CAMERA);
    }

    // 选择本地图片
    public void selectPicFromLocal() {
        Intent intent;
        // Below KitKat an image-typed GET_CONTENT is used; from KitKat on, a pick straight from
        // the media store's external images.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
            intent = new Intent(Intent.ACTION_GET_CONTENT);
            intent.setType("image/*");
        } else {
            intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        }
        startActivityForResult(intent, FROM_PHOTO);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // 拍照情况
        if (requestCode == FROM_CAMERA) {
            // Success is judged by the file existing on disk; the crop then asks for a 300 by 300
            // square.
            if (cameraFile != null && cameraFile.exists()) {
                cropImageUri(Uri.fromFile(cameraFile), 300, 300, FROM_CUT);
            }

            // 从相册情况
        } else if (requestCode == FROM_PHOTO) {
            if (data != null) {
                Uri selectedImage = data.getData();
                if (selectedImage != null) {
                    cropImageUri(selectedImage, 300, 300, FROM_CUT);
                }
            }
            //剪切后结果
        } else if (requestCode == FROM_CUT) {
            if (data != null) {
                // With return-data set to true, the crop activity returns the small bitmap in the
                // "data" extra.
                Bitmap photo = data.getParcelableExtra("data");
            }
        }
    }

    /**
     * Asks the system crop activity for a 1:1 crop scaled to outputX by outputY. The result comes
     * back to onActivityResult under the given requestCode, which the callers pass as FROM_CUT.
     */
    private void cropImageUri(Uri uri, int outputX, int outputY, int requestCode) {
        Intent intent = new Intent("com.android.camera.action.CROP");
        intent.setDataAndType(uri, "image/*");
        intent.putExtra("crop", "true");
        intent.putExtra("aspectX", 1);
        intent.putExtra("aspectY", 1);
        intent.putExtra("outputX", outputX);
        intent.putExtra("outputY", outputY);
        intent.putExtra("scale", true);
        intent.putExtra("return-data", true);
        intent.putExtra("outputFormat", Bitmap.CompressFormat.JPEG.toString());
        intent.putExtra("noFaceDetection", true);
        startActivityForResult(intent, requestCode);
    }

    static final String suffix = ".png";
    /**
     * Keeps the binder once connected and adds this activity to the service's callbacks so
     * location updates start reaching onLocationChanged.
     */
    private ServiceConnection locationServiceConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            mLocationServiceBinder = (LocationService.LocationServiceBinder) service;
            mLocationServiceBinder.addCallback(MyTaskWebActivity.this);
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {

        }
    };

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The connection field is assigned at construction, so this unbinding always runs and
        // pairs with the bind in onCreate.
        if(locationServiceConnection != null){
            unbindService(locationServiceConnection);
        }
        if(mWebContent != null){
            mWebContent.destroy();
        }
    }

    // 网页可后退时返回上一页，否则关闭页面
    @Override
    protected void onToolbarClose() {
        // History and titles move together: with titles [A, B, C], index 2 is removed and B is
        // shown. With [A] the title stays A. With an empty list the activity finishes even though
        // the WebView has history.
        if (mWebContent.canGoBack()) {
            mWebContent.goBack();

            int index = titleList.size() - 1;
            if(index > 0){
                titleList.remove(index);
                setTitle(titleList.get(index -1));
            }else if(titleList.size() > 0){
                setTitle(titleList.get(0));
            }else{
                finish();
            }
        } else {
            finish();
        }
    }

}
