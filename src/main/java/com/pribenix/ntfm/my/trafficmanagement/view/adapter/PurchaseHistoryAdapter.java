package com.pribenix.ntfm.my.trafficmanagement.view.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.pribenix.ntfm.R;
import com.pribenix.ntfm.my.trafficmanagement.bean.Order;
import com.pribenix.ntfm.my.trafficmanagement.view.activity.OrderDetailActivity;

import java.text.SimpleDateFormat;
import java.util.List;

/**
 * 订单列表：名称、时间、金额、状态；点击订单进入订单详情
 */
public class PurchaseHistoryAdapter extends BaseAdapter {

    private Context mContext;
    private List<Order> mList;

    public PurchaseHistoryAdapter(Context context, List<Order> list) {
        mContext = context;
        mList = list;
    }

    /**
     * 加载更多：下一页的订单接在后面
     */
    public void addData(List<Order> list) {
        mList.addAll(list);
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return mList.size();
    }

    @Override
    public Object getItem(int position) {
        return mList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(R.layout.item_purchase_history, parent, false);
            holder = new ViewHolder();
            holder.name = (TextView) convertView.findViewById(R.id.tv_order_name);
            holder.time = (TextView) convertView.findViewById(R.id.tv_order_time);
            holder.money = (TextView) convertView.findViewById(R.id.tv_order_money);
            holder.state = (TextView) convertView.findViewById(R.id.tv_order_state);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        final Order order = mList.get(position);
        holder.name.setText(order.getPackName());
        holder.time.setText(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(order.getCreateTime()));
        holder.money.setText("¥" + order.getMoney());
        holder.state.setText("1".equals(order.getOrderState()) ? "已支付" : "未支付");
        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(mContext, OrderDetailActivity.class);
                intent.putExtra("order", order);
                mContext.startActivity(intent);
            }
        });
        return convertView;
    }

    private static class ViewHolder {
        TextView name;
        TextView time;
        TextView money;
        TextView state;
    }
}
