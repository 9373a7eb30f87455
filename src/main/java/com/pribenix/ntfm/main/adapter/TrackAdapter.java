/*
 * Binds a list of Track objects to rows showing the score, start and end POIs, start time and
 * mileage, with a background chosen by score band. getView reuses rows through a ViewHolder kept
 * in the view tag, and while binding it also writes a color, a description and a title onto the
 * Track itself, so a Track carries these once its row has been drawn. Tapping a row opens
 * DrivingTrackMapActivity with that Track as the Serializable extra "track". addData appends to
 * the constructor's list and asks the list view to redraw.
 */
package com.pribenix.ntfm.main.adapter;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.pribenix.ntfm.R;
import com.pribenix.ntfm.main.bean.Track;
import com.pribenix.ntfm.my.activity.DrivingTrackMapActivity;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.List;

/**
 * 行车轨迹列表适配
 *
 */
public class TrackAdapter extends BaseAdapter {

    private Context context;
    private List<Track> list;

    public TrackAdapter(Context context, List<Track> list) {
        this.context = context;
        this.list = list;
    }

    //动态添加数据
    public void addData(List<Track> mlist) {
        // Appends to the list reference given to the constructor, so the caller's list grows too.
        list.addAll(mlist);
        //提醒listview更新数据,(adapter继承BaseAdapter是使用，继承ArrayAdapter不需要如此做)
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return (list == null) ? 0 : list.size();
    }

    @Override
    public Object getItem(int i) {
        return (list == null) ? null : list.get(i);
    }

    @Override
    public long getItemId(int i) {
        // The row position doubles as the id.
        return i;
    }

    @Override
    public View getView(final int i, View view, ViewGroup viewGroup) {

        ViewHolder mViewHolder;

        if (view == null) {

            LayoutInflater inflater = (LayoutInflater) context
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);

            // Inflated with a null parent, so the row is not attached here; the list view adds it.
            view = inflater.inflate(R.layout.item_driving_track, null);

            mViewHolder = new ViewHolder();
            mViewHolder.ly = (LinearLayout) view.findViewById(R.id.ly);
            mViewHolder.score = (TextView) view.findViewById(R.id.score);
            mViewHolder.addressFrom = (TextView) view.findViewById(R.id.address_from);
            mViewHolder.addressTo = (TextView) view.findViewById(R.id.address_to);
            mViewHolder.distance = (TextView) view.findViewById(R.id.driving_distance);
            mViewHolder.time = (TextView) view.findViewById(R.id.driving_time);

            //将视图持有者保存到转换视图当中
            view.setTag(mViewHolder);

        } else {
            //取出保存的视图持有者
            mViewHolder = (ViewHolder) view.getTag();
        }

        // getCount returns 0 for a null list, so getView only runs when the list exists.
        Track track = list.get(i);
        // The start time is printed as year/month/day hour:minute in the device's default time
        // zone.
        DateFormat df = new SimpleDateFormat("yyyy/MM/dd HH:mm");
        String createDate = df.format(track.getStartTime());
        int score = track.getScore();
        mViewHolder.score.setText(score + "分");
        mViewHolder.addressFrom.setText(track.getStartPoi());
        mViewHolder.addressTo.setText(track.getEndPoi());
        mViewHolder.time.setText(createDate);
        // Bands are checked from the top down, so the first match wins. For example, 85 fails >=
        // 95 and passes >= 80, giving the red background and the four-star title; 95 or more is
        // yellow, 70 to 79 orange, 60 to 69 blue, and anything below 60, negatives included,
        // green.
        if (score >= 95) {
            mViewHolder.ly.setBackgroundResource(R.drawable.bg_corner_left_yellow);
            track.setColor(R.color.yt_bg_yellow_color);
            track.setDescribe("您的驾驶技术已经登峰造极了");
            track.setTitle("五星神司机");
        } else if (score >= 80) {
            mViewHolder.ly.setBackgroundResource(R.drawable.bg_corner_left_red);
            track.setColor(R.color.yt_bg_red_color);
            track.setDescribe("您的驾驶技术已经出神入化了");
            track.setTitle("四星老司机");
        } else if (score >= 70) {
            mViewHolder.ly.setBackgroundResource(R.drawable.bg_corner_left_orange);
            track.setColor(R.color.yt_bg_orange_color);
            track.setDescribe("您的驾驶技术已经稳若磐石了");
            track.setTitle("三星牛司机");
        } else if (score >= 60) {
            mViewHolder.ly.setBackgroundResource(R.drawable.bg_corner_left_blue);
            track.setColor(R.color.yt_bg_blue_color);
            track.setDescribe("您的驾驶技术已经渐入佳境了");
            track.setTitle("二星好司机");
        } else {
            mViewHolder.ly.setBackgroundResource(R.drawable.bg_corner_left_green);
            track.setColor(R.color.yt_bg_green_color);
            track.setDescribe("您的驾驶技术尚需磨练");
            track.setTitle("一星新司机");
        }
        mViewHolder.distance.setText(track.getTotalMile() + "Km");
        //设置item监听
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(context, DrivingTrackMapActivity.class);
                Bundle bundle = new Bundle();
                bundle.putSerializable("track", list.get(i));
                intent.putExtras(bundle);
                context.startActivity(intent);

            }
        });

        return view;
    }

    //视图持有者
    private class ViewHolder {


        TextView score;

        TextView addressFrom;

        TextView addressTo;

        TextView distance;

        TextView time;

        LinearLayout ly;

    }
}
