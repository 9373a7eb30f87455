/*
 * Shows one recorded drive. A Track passed in the launching intent under "track" fills the score,
 * the mileage and harsh-event counters, the start and end places and a title line. trackDetail
 * then fetches the track's points and draws them on the map as a route with start and end markers.
 * The MapView is created in onCreate, and each lifecycle override forwards to it. The share button
 * opens a bottom popup that dims the window and shows a cover view; each share target sends the
 * same title, text and link keyed by the track's share key, and the clipboard entry copies that
 * link.
 */
package com.pribenix.ntfm.my.activity;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.AppCompatButton;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.amap.api.maps.AMap;
import com.amap.api.maps.CameraUpdateFactory;
import com.amap.api.maps.MapView;
import com.amap.api.maps.model.BitmapDescriptorFactory;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.LatLngBounds;
import com.amap.api.maps.model.MarkerOptions;
import com.amap.api.maps.model.PolylineOptions;
import com.umeng.socialize.ShareAction;
import com.umeng.socialize.UMShareListener;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMImage;
import com.pribenix.ntfm.R;
import com.pribenix.ntfm.appsdk.activity.BaseActivity;
import com.pribenix.ntfm.appsdk.customview.CountDownProgressDialog;
import com.pribenix.ntfm.common.util.OkHttpHelper;
import com.pribenix.ntfm.common.util.ToastUtil;
import com.pribenix.ntfm.common.util.UserPreferences;
import com.pribenix.ntfm.main.bean.Point;
import com.pribenix.ntfm.main.bean.Track;

import java.io.IOException;
import java.util.ArrayList;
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
 * 轨迹行为
 */

public class DrivingTrackMapActivity extends BaseActivity {

    /**
     * Map view whose lifecycle calls are forwarded from this activity's own lifecycle overrides.
     */
    private MapView mapview;
    /**
     * Map object hosted by mapview, fetched once in onCreate and used later on the UI thread to
     * draw markers, the route and the camera move.
     */
    private AMap mAMap;

    /**
     * Cover view made visible while the share popup is open and hidden again whenever it closes.
     */
    private View mapCoverView;

    /**
     * Track handed in through the intent. Every label, the share link and the detail request read
     * from it, so the extra must be present when the activity starts.
     */
    private Track track;

    private Context context;

    /**
     * Progress dialog shown when the detail request starts and dismissed in either network
     * callback.
     */
    private CountDownProgressDialog mProgressDialog;

    /**
     * Share text built from the track description, with 您 swapped for 我 and the title appended.
     * The on-screen description keeps the original wording.
     */
    private String describe;
    private TextView tvDistance,tvSpeedup, tvSpeedDown, tvTurn, tvAddressFrom, tvAddressTo,tvScore, tvDescribe;
    private AppCompatButton btnShare;

    /**
     * Logo image attached to every share action.
     */
    private UMImage image;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_driving_track_map);
        context = this;
        image = new UMImage(getApplicationContext(), R.mipmap.ic_logo);
        mapview = (MapView) findViewById(R.id.mapView);
        // The MapView must receive onCreate before getMap is used. The other lifecycle overrides
        // forward onResume, onPause, onSaveInstanceState and onDestroy the same way.
        mapview.onCreate(savedInstanceState);
        // mAMap is still null on a fresh instance, so this block runs on each create and hides the
        // zoom buttons.
        if (mAMap == null) {
            mAMap = mapview.getMap();
            /*缩放按纽不显示*/
            mAMap.getUiSettings().setZoomControlsEnabled(false);
        }
        initViews();
    }

    private void initViews() {

        setTitle("车辆轨迹");
        tvDistance = (TextView) findViewById(R.id.distance);
        tvSpeedup = (TextView) findViewById(R.id.up);
        tvSpeedDown = (TextView) findViewById(R.id.down);
        tvTurn = (TextView) findViewById(R.id.turn);
        tvAddressFrom = (TextView) findViewById(R.id.address_from);
        tvAddressTo = (TextView) findViewById(R.id.address_to);
        tvScore = (TextView) findViewById(R.id.score);
        tvDescribe = (TextView) findViewById(R.id.describe);
        btnShare = (AppCompatButton) findViewById(R.id.btn_share);
        mapCoverView = findViewById(R.id.view);

        /**初始化赋值*/
        track = (Track) getIntent().getSerializableExtra("track");
        // The detail request is asynchronous, so the labels below are filled before any points
        // arrive.
        trackDetail(track.getId());

        describe = track.getDescribe().replace("您","我")+ "，被授予" + track.getTitle() + "的称号!";
        tvAddressFrom.setText(track.getStartPoi());
        tvAddressTo.setText(track.getEndPoi());
        // track.getColor() is passed where a color resource id is expected, because the span
        // helpers resolve it through ContextCompat.getColor.
        tvScore.setText(setScoreSpan(track.getScore()+"",track.getColor()));
        tvDistance.setText(setBehaviorSpan(track.getTotalMile()+"","里程数(Km)",R.color.yt_primary));
        tvSpeedup.setText(setBehaviorSpan(track.getAcNum()+"","急加速(次)",R.color.yt_text_pink_color));
        tvSpeedDown.setText(setBehaviorSpan(track.getBrNum()+"","急刹车(次)",R.color.yt_text_blue_color));
        tvTurn.setText(setBehaviorSpan(track.getSwNum()+"","急转弯(次)",R.color.yt_text_oramge_color));
        // Here the styled part is the title, not a number. The prefix ends with 特此授予您, and the
        // helper appends 的称号！.
        tvDescribe.setText(setDescribeSpan(track.getDescribe()+"，特此授予您",track.getTitle(),track.getColor()));

        btnShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showSharePop();
            }
        });

        // Tapping the address row shows the start and end places together in a long toast, one per
        // line.
        findViewById(R.id.address).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Toast.makeText(DrivingTrackMapActivity.this,track.getStartPoi() + "\n" + track.getEndPoi(),Toast.LENGTH_LONG).show();
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        mapview.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
        mapview.onPause();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        mapview.onSaveInstanceState(outState);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        mapview.onDestroy();
    }

    /**
     * Builds the value plus a second line 本次得分, styling only the leading value at 28
     * density-independent pixels in the given color resource. For a score of 85 the text is
     * "85\n本次得分" and both spans cover characters 0 to 2.
     */
    SpannableString setScoreSpan(String text,int color){
        int len = text.length();
        SpannableString spannableString = new SpannableString(text+"\n本次得分");
        spannableString.setSpan(new AbsoluteSizeSpan(28,true),0,len,Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        spannableString.setSpan(new ForegroundColorSpan(ContextCompat.getColor(this,color)),0,len,Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        return spannableString;
    }

    /**
     * Same layout as setScoreSpan at 20 density-independent pixels, with the caption on the second
     * line. For a count of 3 the spans cover only characters 0 to 1, and the caption keeps the
     * TextView's own style.
     */
    SpannableString setBehaviorSpan(String text,String describe,int color){
        int len = text.length();
        SpannableString spannableString = new SpannableString(text+"\n"+describe);
        spannableString.setSpan(new AbsoluteSizeSpan(20,true),0,len,Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        spannableString.setSpan(new ForegroundColorSpan(ContextCompat.getColor(this,color)),0,len,Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        return spannableString;
    }

    /**
     * Styles only the middle part. With a 10-character prefix and a 4-character title, the spans
     * cover characters 10 to 14 and the trailing 的称号！ stays plain.
     */
    SpannableString setDescribeSpan(String prifix, String text, int color){
        int len = text.length();
        int prefixLen = prifix.length();
        SpannableString spannableString = new SpannableString(prifix+text+"的称号！");
        spannableString.setSpan(new AbsoluteSizeSpan(20,true),prefixLen,len + prefixLen,Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        spannableString.setSpan(new ForegroundColorSpan(ContextCompat.getColor(this,color)),prefixLen,len + prefixLen,Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        return spannableString;
    }


    /**
     * 设置界面的透明度
     * @param bgAlpha
     */
    public void backgroundAlpha(float bgAlpha) {
        // Sets alpha on the activity window's attributes, so the whole screen fades. 0.7 is used
        // while the share popup is up, and 1 restores it.
        WindowManager.LayoutParams lp = getWindow().getAttributes();
        lp.alpha = bgAlpha;
        getWindow().setAttributes(lp);
    }

    /**
     * 弹出分享框
     */
    void showSharePop(){
        LinearLayout rlAll = (LinearLayout)findViewById(R.id.rl_all);
        View view = View.inflate (this, R.layout.popwindow_share, null);
        TextView tvCancel = (TextView)view.findViewById(R.id.btn_cancel);

        // The last argument makes the popup focusable, which lets back and outside touches dismiss
        // it and reach the dismiss listener below.
        final PopupWindow pw = new PopupWindow(view, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        pw.setAnimationStyle(R.style.bottom_anim);
        pw.showAtLocation(rlAll, Gravity.NO_GRAVITY, 0, Gravity.END);
        backgroundAlpha(0.7f);
        // The cover view is shown with the popup, and every button handler below (and the dismiss
        // listener) hides it again along with restoring the alpha.
        mapCoverView.setVisibility(View.VISIBLE);
        // Back or a touch outside closes the popup too: the same restore as the buttons.
        pw.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                backgroundAlpha(1f);
                mapCoverView.setVisibility(View.INVISIBLE);
            }
        });
        /**分享到空间*/
        view.findViewById(R.id.share_zone).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Result callbacks for this and the other share buttons go to umShareListener. The
                // link carries the track's share key.
                new ShareAction(DrivingTrackMapActivity.this).setPlatform(SHARE_MEDIA.QZONE)
                        .withMedia(image)
                        .withTitle("老司机成长日记")
                        .withText(describe)
                        .withTargetUrl("http://share.example/ftpdir/ytfm/views/drive/drive.html?shareKey="+track.getShareKey())
                        .setCallback(umShareListener).share();
                pw.dismiss();
                backgroundAlpha(1f);
                mapCoverView.setVisibility(View.INVISIBLE);
            }
        });
        /**分享到微信好友*/
        view.findViewById(R.id.share_wxfriend).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                new ShareAction(DrivingTrackMapActivity.this).setPlatform(SHARE_MEDIA.WEIXIN)
                        .withMedia(image)
                        .withTitle("老司机成长日记")
                        .withText(describe)
                        .withTargetUrl("http://share.example/ftpdir/ytfm/views/drive/drive.html?shareKey="+track.getShareKey())
                        .setCallback(umShareListener).share();
                pw.dismiss();
                backgroundAlpha(1f);
                mapCoverView.setVisibility(View.INVISIBLE);
            }
        });
        /**分享到QQ*/
        view.findViewById(R.id.share_qq).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                new ShareAction(DrivingTrackMapActivity.this).setPlatform(SHARE_MEDIA.QQ)
                        .withMedia(image)
                        .withTitle("老司机成长日记")
                        .withText(describe)
                        .withTargetUrl("http://share.example/ftpdir/ytfm/views/drive/drive.html?shareKey="+track.getShareKey())
                        .setCallback(umShareListener).share();
                pw.dismiss();
                backgroundAlpha(1f);
                mapCoverView.setVisibility(View.INVISIBLE);
            }
        });
        /**分享到朋友圈*/
        view.findViewById(R.id.share_circle).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                new ShareAction(DrivingTrackMapActivity.this).setPlatform(SHARE_MEDIA.WEIXIN_CIRCLE)
                        .withMedia(image)
                        .withTitle("老司机成长日记")
                        .withText(describe)
                        .withTargetUrl("http://share.example/ftpdir/ytfm/views/drive/drive.html?shareKey="+track.getShareKey())
                        .setCallback(umShareListener).share();
                pw.dismiss();
                backgroundAlpha(1f);
                mapCoverView.setVisibility(View.INVISIBLE);
            }
        });
        /**分享链接到复制板*/
        view.findViewById(R.id.clipboard).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Copies the same link the share buttons send, as plain text with no label.
                ClipboardManager cm = (ClipboardManager) getSystemService(CLIPBOARD_SERVICE);
                cm.setPrimaryClip(ClipData.newPlainText(null,"http://share.example/ftpdir/ytfm/views/drive/drive.html?shareKey="+track.getShareKey()));
                ToastUtil.showToast(DrivingTrackMapActivity.this,"已复制到粘贴板");
                pw.dismiss();
                backgroundAlpha(1f);
                mapCoverView.setVisibility(View.INVISIBLE);
            }
        });
        /**分享->取消*/
        tvCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                pw.dismiss();
                backgroundAlpha(1f);
                mapCoverView.setVisibility(View.INVISIBLE);
            }
        });
    }

    /** 分享监听 */
    private UMShareListener umShareListener = new UMShareListener() {
        @Override
        public void onResult(SHARE_MEDIA platform) {

            Log.d("plat", "platform" + platform);
            Toast.makeText(DrivingTrackMapActivity.this, " 分享成功啦", Toast.LENGTH_SHORT).show();

        }

        @Override
        public void onError(SHARE_MEDIA platform, Throwable t) {

            Toast.makeText(DrivingTrackMapActivity.this, " 分享失败啦", Toast.LENGTH_SHORT).show();
            if (t != null) {
                Log.d("throw", "throw:" + t.getMessage());
            }
        }

        @Override
        public void onCancel(SHARE_MEDIA platform) {
            Toast.makeText(DrivingTrackMapActivity.this, " 分享取消了", Toast.LENGTH_SHORT).show();
        }
    };

    /**
     * Runs only when a user identifier is stored. The form posts that identifier and the track id.
     * OkHttp calls back on a worker thread, so map and toast work is posted with runOnUiThread.
     */
    private void trackDetail(String id) {
        mProgressDialog = CountDownProgressDialog.show(this);
        if(!TextUtils.isEmpty(UserPreferences.getInstance(this).getKeyIdentifier())) {
            String url = "http://api.example/fm/user/drive/trackDetail";
            RequestBody formBody = new FormBody.Builder()
                    .add("userId", UserPreferences.getInstance(this).getKeyIdentifier())
                    .add("id", id)
                    .build();
            Request request = new Request.Builder()
                    .url(url)
                    .post(formBody)
                    .build();
            OkHttpHelper.getInstance().newCall(request).enqueue(new Callback() {
                @Override
                public void onFailure(Call call, IOException e) {
                    if (mProgressDialog != null) {
                        mProgressDialog.dismiss();
                    }
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            ToastUtil.showToast(DrivingTrackMapActivity.this,"网络异常，请重试");
                        }
                    });

                }

                @Override
                public void onResponse(Call call, final Response response) throws IOException {
                    if (mProgressDialog != null) {
                        mProgressDialog.dismiss();
                    }
                    if (!response.isSuccessful()) {
                        // A non-2xx response is closed and shown as a failure.
                        response.close();
                        onFailure(call, new IOException("Unexpected code " + response));
                    }else {
                        String result = response.body().string();
                        try {
                            JSONObject jsonObject = new JSONObject(result);
                            // The code field is read as a string, so a numeric 0 or the string "0"
                            // both count as success. Any other code shows the retry toast.
                            if("0".equals(jsonObject.getString("code"))) {
                                // fastjson maps the data array into Point objects, one per
                                // recorded position.
                                List<Point> pointList = JSON.parseArray(jsonObject.getString("data"), Point.class);
                                // A track without points has no route to draw.
                                if (pointList == null || pointList.isEmpty()) {
                                    return;
                                }
                                final List<LatLng> latLngs = new ArrayList<LatLng>();
                                LatLngBounds.Builder builder = new LatLngBounds.Builder();
                                // Each point goes into both the route list and the bounds builder,
                                // so the camera box encloses the whole route.
                                for(Point p : pointList){
                                    latLngs.add(new LatLng(p.getLat(), p.getLng()));
                                    builder.include(new LatLng(p.getLat(), p.getLng()));
                                }
                                final LatLngBounds bounds = builder.build();
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        // These two lines need at least one point, checked above.
                                        // The first point gets the start icon and the last point
                                        // gets the end icon; with a single point both markers sit
                                        // on the same spot.
                                        mAMap.addMarker(new MarkerOptions().position(latLngs.get(0)).icon(BitmapDescriptorFactory.fromBitmap(BitmapFactory.decodeResource(getResources(), R.mipmap.icon_start))));
                                        mAMap.addMarker(new MarkerOptions().position(latLngs.get(latLngs.size() - 1)).icon(BitmapDescriptorFactory.fromBitmap(BitmapFactory.decodeResource(getResources(), R.mipmap.icon_end))));
                                        // Fits the camera to the route's bounding box with 14
                                        // pixels of padding.
                                        mAMap.moveCamera(CameraUpdateFactory.newLatLngBounds(bounds, 14));
                                        // Draws the route in point order, 10 pixels wide, in the
                                        // primary color.
                                        mAMap.addPolyline(new PolylineOptions().
                                                addAll(latLngs).width(10).color(ContextCompat.getColor(context, R.color.yt_primary)));

                                    }
                                });
                            }else{
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        ToastUtil.showToast(DrivingTrackMapActivity.this,"网络异常，请重试");
                                    }
                                });

                            }
                        } catch (JSONException e) {
                            // A body that is not valid JSON, or lacks code or data, is only
                            // logged. The map stays empty and no toast appears.
                            e.printStackTrace();
                        }
                    }
                }
            });
        }

    }

}
