/*
 * Shows a driving summary for a date range: a score, total distance, a ranking percentage and a
 * list of trips fetched from the server. onCreate sets the range to yesterday through today, and
 * initViews queries it straight away. Tapping the start or end row opens a bottom popup date
 * picker; confirming a date rejects days after today, updates mStartDate or mEndDate, and queries
 * again. travelSearch refuses a range whose end precedes its start; otherwise it posts the range
 * with the user id and fills the header views and list on the UI thread. A single calendar field
 * is shared by the default dates and the picker presets.
 */
package com.pribenix.ntfm.my.activity;

import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ForegroundColorSpan;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.pribenix.ntfm.R;
import com.pribenix.ntfm.appsdk.activity.BaseActivity;
import com.pribenix.ntfm.appsdk.customview.CountDownProgressDialog;
import com.pribenix.ntfm.common.util.OkHttpHelper;
import com.pribenix.ntfm.common.util.ToastUtil;
import com.pribenix.ntfm.common.util.UserPreferences;
import com.pribenix.ntfm.main.adapter.CustomDialog;
import com.pribenix.ntfm.main.adapter.TrackAdapter;
import com.pribenix.ntfm.main.bean.Track;
import com.pribenix.ntfm.wheelView.MyDatePicker;

import java.io.IOException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.List;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

public class DrivingTrackActivity extends BaseActivity implements View.OnClickListener {

    private ListView lvTrack;
    private RelativeLayout lyBegin;
    private RelativeLayout lyEnd;
    private TextView tvBeginTime;
    private TextView tvEndTime;
    private TextView tvScore;
    private TextView tvDistance;
    private TextView tvRate;
    private ImageView vNoTrack;
    /**
     * Replaced on each successful query and read by the UI-thread runnable, which builds a fresh
     * TrackAdapter from it.
     */
    private List<Track> trackList;
    private TrackAdapter trackAdapter;
    private RelativeLayout rlAll;

    //当前日期
    private String mCurrentDate;
    //开始日期
    private String mStartDate;
    //截止日期
    private String mEndDate;

    private CountDownProgressDialog mProgressDialog;

    /**
     * Shared by onCreate, which moves it back one day, and showDatePickPop, which overwrites it
     * with setTime. It therefore holds whichever date was set on it last.
     */
    private Calendar calendar = Calendar.getInstance();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_driving_track);

        // %s on int fields gives unpadded parts, so month 3 and day 5 appear as 3 and 5. MONTH is
        // zero-based, hence +1. SimpleDateFormat("yyyy-MM-dd") still parses these strings because
        // each field ends at a hyphen or at the end of the text.
        mCurrentDate = String.format("%s-%s-%s", calendar.get(Calendar.YEAR),
                (calendar.get(Calendar.MONTH) + 1), calendar.get(Calendar.DAY_OF_MONTH));

        mEndDate = mCurrentDate;

        // Stepping back one day after building mCurrentDate makes yesterday the default start
        // date; add rolls over month and year boundaries.
        calendar.add(Calendar.DAY_OF_MONTH,-1);
        mStartDate = String.format("%s-%s-%s", calendar.get(Calendar.YEAR),
                (calendar.get(Calendar.MONTH) + 1), calendar.get(Calendar.DAY_OF_MONTH));

        initViews();
    }

    /**
     * 初始化
     */
    private void initViews() {

        setTitle("车辆轨迹");
        lvTrack = (ListView) findViewById(R.id.list);
        lyBegin = (RelativeLayout) findViewById(R.id.begin_ly);
        lyEnd = (RelativeLayout) findViewById(R.id.end_ly);
        tvBeginTime = (TextView) findViewById(R.id.begin_time);
        tvEndTime = (TextView) findViewById(R.id.end_time);
        tvScore = (TextView) findViewById(R.id.score);
        tvDistance = (TextView) findViewById(R.id.distance);
        tvRate = (TextView) findViewById(R.id.rate);
        vNoTrack = (ImageView) findViewById(R.id.no_track);
        // The four-character label and a newline come before the date; setDateSpan relies on this
        // when it colors from index 4.
        tvBeginTime.setText("起始日期\n" + mStartDate);
        tvEndTime.setText("结束日期\n" + mEndDate);
        lyBegin.setOnClickListener(this);
        lyEnd.setOnClickListener(this);
        travelSearch(mStartDate, mEndDate);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.begin_ly:
                showDatePickPop(tvBeginTime);
                break;
            case R.id.end_ly:
                showDatePickPop(tvEndTime);
                break;
        }
    }


    /**
     * 此方法用于改变窗口背景的透明度
     */
    public void backgroundAlpha(float bgAlpha) {
        WindowManager.LayoutParams lp = getWindow().getAttributes();
        // Alpha applies to the whole activity window: 0.7 dims it while the picker is open, and 1
        // restores it.
        lp.alpha = bgAlpha; //0.0-1.0
        getWindow().setAttributes(lp);
    }



    /**
     * Builds a fresh popup on each call and presets the picker from the stored date of the tapped
     * row, not from its displayed text. It highlights that row, and on confirm writes the chosen
     * date back and reruns travelSearch.
     */
    void showDatePickPop(final TextView textView) {
        final SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");

        rlAll = (RelativeLayout) findViewById(R.id.rl_all);
        View view = View.inflate(this, R.layout.popwindow_select_time, null);
        //找到时间控件
        final MyDatePicker dpicker = (MyDatePicker) view.findViewById(R.id.datepicker_layout);

        dpicker.setOnChangeListener(new MyDatePicker.OnChangeListener() {
            @Override
            public void onChange(int year, int month, int day, int day_of_week) {

            }
        });
        try {
            // Any TextView other than tvBeginTime is treated as the end row.
            if (textView.equals(tvBeginTime)) {
                calendar.setTime(dateFormat.parse(mStartDate));
            } else {
                calendar.setTime(dateFormat.parse(mEndDate));
            }
            dpicker.setYear(calendar.get(Calendar.YEAR));
            // The picker is given a one-based month, matching how getMonth() is later written into
            // the date string without adjustment.
            dpicker.setMonth(calendar.get(Calendar.MONTH) + 1);
            dpicker.setDay(calendar.get(Calendar.DAY_OF_MONTH));
        } catch (ParseException e) {
            e.printStackTrace();
        }

        //确定、取消 按钮
        TextView tvOk = (TextView) view.findViewById(R.id.tv_ok);
        TextView tvCancel = (TextView) view.findViewById(R.id.tv_cancel);

        //生成提示框
        final PopupWindow pw = new PopupWindow(view, FrameLayout.LayoutParams.MATCH_PARENT,
                FrameLayout.LayoutParams.WRAP_CONTENT, true);

        pw.setAnimationStyle(R.style.bottom_anim);
        pw.showAtLocation(rlAll, Gravity.NO_GRAVITY, 0, Gravity.END);

        backgroundAlpha(0.7f);   //透明度的范围是 0到1 之间
        // Recolors the date part of the tapped row in the primary color while the popup is open;
        // dismissal sets it back to the secondary color.
        textView.setText(setDateSpan(textView.getText().toString(), R.color.yt_primary));
        // 返回键或点击外部关闭时,与取消按钮一样恢复
        pw.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                backgroundAlpha(1f);
                textView.setText(setDateSpan(textView.getText().toString(), R.color.yt_text_second));
            }
        });
        /*  确定按钮监听*/
        tvOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                // Produces the same unpadded y-M-d form as the dates built in onCreate, so all
                // stored dates share one format.
                String date = String.format("%s-%s-%s", dpicker.getYear(),
                        dpicker.getMonth(), dpicker.getDay());

                try {
                    // Compares the midnight timestamps of the two dates, so today is allowed and
                    // only later days are refused; the popup stays open for another choice. If
                    // either string fails to parse, this check is skipped and the date is
                    // accepted.
                    if (dateFormat.parse(date).getTime() >
                            dateFormat.parse(mCurrentDate).getTime()) {
                        ToastUtil.showToast(DrivingTrackActivity.this,"不能选择今天以后的日期");
                        return;
                    }

                } catch (ParseException e) {
                    e.printStackTrace();
                }
                if (textView.equals(tvBeginTime)) {
                    mStartDate = date;
                    textView.setText(setDateSpan("起始日期\n" + date, R.color.yt_text_second));
                } else {
                    mEndDate = date;

                    textView.setText(setDateSpan("结束日期\n" + date, R.color.yt_text_second));
                }
                // dismiss also fires the dismiss listener, which restores alpha and recolors the
                // row from its new text, so the next line repeats that restore.
                pw.dismiss();
                backgroundAlpha(1f);

                // Both stored dates are sent even if only one changed; travelSearch rejects an
                // inverted range before any network call.
                travelSearch(mStartDate, mEndDate);
            }
        });
        tvCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                // mStartDate and mEndDate are left unchanged, so the next popup presets to the
                // last confirmed date.
                pw.dismiss();
                backgroundAlpha(1f);
                textView.setText(setDateSpan(textView.getText().toString(), R.color.yt_text_second));
            }
        });
    }

    /**
     * Colors from index 4 to the end, which covers the newline and the date after the
     * four-character label. The text must therefore be at least 4 characters long.
     */
    SpannableString setDateSpan(String text, int color) {
        int len = text.length();
        SpannableString speedSpan = new SpannableString(text);
        speedSpan.setSpan(new ForegroundColorSpan(ContextCompat.getColor(this, color)), 4, len,
                Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        return speedSpan;
    }

    /**
     * Enlarges and colors only the middle part. With prefix "累计里程" (4 chars) and text "120", the
     * 24dp size and primary color cover indices 4 to 7, leaving "km" in the default style.
     */
    SpannableString setSpan(String prefix, String text, String postfix) {
        int len = text.length();
        int prefixLen = prefix.length();
        SpannableString speedSpan = new SpannableString(prefix + text + postfix);
        speedSpan.setSpan(new AbsoluteSizeSpan(24, true), prefixLen, prefixLen + len,
                Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        speedSpan.setSpan(new ForegroundColorSpan(ContextCompat.getColor(this, R.color.yt_primary)),
                prefixLen, prefixLen + len, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        return speedSpan;
    }

    private void travelSearch(final String startTime, String endTime) {
        final SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
        try {
            // Only an end strictly earlier than the start is refused, so a single-day range with
            // equal dates is still queried. A parse failure skips this check.
            if (dateFormat.parse(endTime).getTime() < dateFormat.parse(startTime).getTime()) {
                CustomDialog.Builder build = new CustomDialog.Builder(this);
                build.setTitle("查询失败").setMessage("您选择的结束日期大于了起始日期，请重新选择")
                        .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        }).create().show();
                return;
            }
        } catch (ParseException e) {
            e.printStackTrace();
        }
        mProgressDialog = CountDownProgressDialog.show(this);
        // The request is built and sent only when a user id is stored.
        if (!TextUtils.isEmpty(UserPreferences.getInstance(this).getKeyIdentifier())) {
            String url = "http://api.example/fm/user/drive/travelSearch";
            RequestBody formBody = new FormBody.Builder()
                    .add("userId", UserPreferences.getInstance(this).getKeyIdentifier())
                    .add("startTime", startTime)
                    .add("endTime", endTime)
                    .build();
            Request request = new Request.Builder().url(url).post(formBody).build();
            // Callbacks run on an OkHttp worker thread, so views are touched only inside
            // runOnUiThread.
            OkHttpHelper.getInstance().newCall(request).enqueue(new Callback() {
                @Override
                public void onFailure(Call call, IOException e) {
                    if (mProgressDialog != null) {
                        mProgressDialog.dismiss();
                    }
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            ToastUtil.showToast(DrivingTrackActivity.this, "网络异常，请重试");
                        }
                    });
                }

                @Override
                public void onResponse(Call call, Response response) throws IOException {
                    if (mProgressDialog != null) {
                        mProgressDialog.dismiss();
                    }
                    // A non-2xx status is closed and handled exactly like a transport failure.
                    if (!response.isSuccessful()) {
                        response.close();
                        onFailure(call, new IOException("Unexpected code " + response));
                    } else {
                        String body = response.body().string();
                        JSONObject jsonObject;
                        try {
                            jsonObject = new JSONObject(body);
                            if ("0".equals(jsonObject.getString("code"))) {
                                // The value of data is read as text and parsed again as its own
                                // object holding totalMile, score, rate and details.
                                jsonObject = new JSONObject(jsonObject.getString("data"));
                                final int totalMile = jsonObject.getInt("totalMile");
                                final int score = jsonObject.getInt("score");
                                final int rate = jsonObject.getInt("rate");
                                // fastjson maps the details array onto Track objects. The figures
                                // above are final locals so the UI runnable can capture them.
                                trackList = JSON.parseArray(jsonObject.getString("details"),
                                        Track.class);
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        tvScore.setText("" + score);
                                        tvDistance.setText(setSpan("累计里程", "" + totalMile, "km"));
                                        tvRate.setText(setSpan("您已经超过", rate + "%", "的车主"));
                                        // An empty list shows the no-track image in place of the
                                        // list; otherwise a new adapter replaces the previous one.
                                        if (trackList.size() == 0) {
                                            vNoTrack.setVisibility(View.VISIBLE);
                                            lvTrack.setVisibility(View.GONE);
                                        } else {
                                            trackAdapter = new TrackAdapter(DrivingTrackActivity.this,
                                                    trackList);
                                            vNoTrack.setVisibility(View.GONE);
                                            lvTrack.setVisibility(View.VISIBLE);
                                            lvTrack.setAdapter(trackAdapter);
                                        }
                                    }
                                });
                            } else {
                                // A non-zero code shows the placeholder and the generic network
                                // toast but leaves the list visibility and the header figures as
                                // they were.
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        vNoTrack.setVisibility(View.VISIBLE);
                                        ToastUtil.showToast(DrivingTrackActivity.this, "网络异常，请重试");
                                    }
                                });
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            // Parsing errors go through onFailure, so the dialog is dismissed and
                            // the network toast is shown.
                            onFailure(call, new IOException(e));
                        }
                    }
                }
            });
        }
    }
}
