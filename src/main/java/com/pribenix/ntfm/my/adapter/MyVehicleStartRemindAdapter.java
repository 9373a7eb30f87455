/*
 * Shows a list of start-remind records as rows, each with a time and a date formatted from the
 * record's startTime. getView reuses recycled rows through a ViewHolder kept in the row's tag, so
 * views are looked up once per inflated row. The row whose position equals currentClickPosition
 * gets the highlighted background and every other row gets the normal one. setCurrentClickPosition
 * only stores the index and does not refresh the list, so the highlight moves on the next getView
 * pass.
 */
package com.pribenix.ntfm.my.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.pribenix.ntfm.R;
import com.pribenix.ntfm.common.util.DateUtil;
import com.pribenix.ntfm.my.model.MyVehicleStartRemindModel;

import java.util.Date;
import java.util.List;

public class MyVehicleStartRemindAdapter extends BaseAdapter {
    private Context context;
    private List<MyVehicleStartRemindModel.MyVehicleStartRemindModel_Data> list;
    private int currentClickPosition = 0; // 记录当前点击了哪一个, 默认是0

    /**
     * The caller's list reference is stored rather than copied, so getCount and getView see later
     * changes to it once the list is refreshed.
     */
    public MyVehicleStartRemindAdapter(Context context, List list) {
        this.context = context;
        this.list = list;
    }
    @Override
    public int getCount() {
        return list.size();
    }
    @Override
    public MyVehicleStartRemindModel.MyVehicleStartRemindModel_Data getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so an id follows the slot, not the record, when the list
        // changes.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        //优化性能
        ViewHolder holder;

        if (convertView == null) {
            holder = new ViewHolder();
            convertView= LayoutInflater.from(context).inflate(R.layout.my_vehicle_start_remind_item,null);
            holder.startTime = (TextView) convertView.findViewById(R.id.start_time);
            holder.startDate = (TextView) convertView.findViewById(R.id.start_date);
            holder.viewGroup = (ViewGroup)convertView.findViewById(R.id.root_container);

            //此处相当于findViewById,放在convertView的容器中
            convertView.setTag(holder);
        } else {
            //已经有缓存holder,直接调出来使用
            holder = (ViewHolder) convertView.getTag();
        }

        // This runs on every bind, not only on inflation, because a recycled row still carries the
        // previous row's background.
        if(currentClickPosition == position){
            holder.viewGroup.setBackgroundResource(R.drawable.my_veh_start_remind);
        }else{
            holder.viewGroup.setBackgroundResource(R.drawable.item_container_bg_normal);
        }

        // startTime must hold a decimal count of epoch milliseconds; a null or non-numeric value
        // makes Long.parseLong throw and the row is never returned.
        holder.startTime.setText(DateUtil.date2string(new Date(Long.parseLong(list.get(position).startTime)), "HH:mm"));
        holder.startDate.setText(DateUtil.date2string(new Date(Long.parseLong(list.get(position).startTime)), "yyyy-MM-dd "));

        return convertView;
    }

    static class ViewHolder {
        TextView startTime;
        TextView startDate;
        ViewGroup viewGroup;
    }

    /**
     * Only stores the index; the list must be redrawn before the highlight moves.
     */
    public void setCurrentClickPosition(int position){
        currentClickPosition = position;
    }
}
