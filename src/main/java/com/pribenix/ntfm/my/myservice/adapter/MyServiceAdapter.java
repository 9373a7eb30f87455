/*
 * Binds MyServiceModel rows to item_my_service views, reading the list it is given directly, so
 * the owner's later changes appear once it calls a notify method. Each row's status text chooses
 * the status colour and whether a hint line is shown. Taps are forwarded to the registered
 * OnItemClickLitener with the holder's current position.
 */
package com.pribenix.ntfm.my.myservice.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.pribenix.ntfm.R;
import com.pribenix.ntfm.my.myservice.model.MyServiceModel;

import java.util.ArrayList;

public class MyServiceAdapter extends RecyclerView.Adapter{
    private ArrayList<MyServiceModel> mList;
    /**
     * Taken from the parent in onCreateViewHolder and used for colour lookups; binding always
     * follows creation, so it is set before onBindViewHolder uses it.
     */
    private Context mContext;

    /**
     * Stores the caller's list itself, so it must stay the same list instance the caller later
     * modifies.
     */
    public MyServiceAdapter(ArrayList list) {
        mList = list;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        mContext = parent.getContext();
        MyViewHolder viewHolder = new MyViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_my_service,parent, false));
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, final int position) {
        MyViewHolder myViewHolder = (MyViewHolder) holder;

        String serviceStatus = mList.get(position).serviceStatus;
        myViewHolder.serviceName.setText(mList.get(position).serviceName);
        myViewHolder.serviceStatus.setText(mList.get(position).serviceStatus);
        // Holders are recycled, so the hint is hidden and the status colour set back to the
        // layout's first; the states below change them again.
        myViewHolder.assistanceServiceHint.setVisibility(View.GONE);
        myViewHolder.serviceStatus.setTextColor(mContext.getResources().getColor(R.color.trafic_green));
        // "可激活" switches to the primary text colour and shows the activation hint. "没有此服务" keeps
        // green and shows the purchase hint. Every other status stays green with no hint.
        if("可激活".equals(serviceStatus)){
            myViewHolder.serviceStatus.setTextColor(mContext.getResources().getColor(R.color.yt_text_primary));
            myViewHolder.assistanceServiceHint.setVisibility(View.VISIBLE);
            myViewHolder.assistanceServiceHint.setText("输入您的车牌号，即可激活服务");
        }else if("没有此服务".equals(serviceStatus)){
            myViewHolder.assistanceServiceHint.setVisibility(View.VISIBLE);
            myViewHolder.assistanceServiceHint.setText("您可购买任意轻奢套餐或无线视频套餐即可激活价值788元救援服务");
        }

        //条目点击事件监听
        if (mOnItemClickLitener != null) {
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Uses the holder's current position rather than the bound position, so a row
                    // that has since moved reports its present index.
                    int pos = holder.getLayoutPosition();
                    mOnItemClickLitener.onItemClick(holder.itemView, pos);
                }
            });
        }

    }

    @Override
    public int getItemCount() {
        return mList.size();
    }

    class MyViewHolder extends RecyclerView.ViewHolder {
        TextView serviceName;
        TextView serviceStatus;
        TextView assistanceServiceHint;

        public MyViewHolder(View view) {
            super(view);
            serviceName = (TextView) view.findViewById(R.id.service_name);
            serviceStatus = (TextView) view.findViewById(R.id.service_status);
            assistanceServiceHint = (TextView) view.findViewById(R.id.assistance_service_hint_textview);
        }
    }

    /**
     * 条目点击事件回调
     */
    public interface OnItemClickLitener {
        void onItemClick(View view, int position);

        void onItemLongClick(View view, int position);
    }

    /**
     * Set by the owning screen; null means row taps are not wired up.
     */
    private OnItemClickLitener mOnItemClickLitener;

    /**
     * 设置条目点击事件
     */
    public void setOnItemClickLitener(OnItemClickLitener mOnItemClickLitener) {
        this.mOnItemClickLitener = mOnItemClickLitener;
    }
}
