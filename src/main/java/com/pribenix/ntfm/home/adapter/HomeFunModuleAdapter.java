/*
 * Feeds a grid of function entries. Each cell inflates home_fun_module_item once and keeps its
 * icon and label views in a ViewHolder stored as the view's tag. Every bind sets the model's resId
 * as the icon and its text as the label. The list is kept by reference, so callers who change it
 * must call notifyDataSetChanged.
 */
package com.pribenix.ntfm.home.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.pribenix.ntfm.R;
import com.pribenix.ntfm.home.model.HomeFunModuleModel;

import java.util.List;

/**
 * 首页功能模块网格
 */
public class HomeFunModuleAdapter extends BaseAdapter {
    private Context mContext;
    private List<HomeFunModuleModel> mList;

    public HomeFunModuleAdapter(Context context, List<HomeFunModuleModel> list) {
        mContext = context;
        mList = list;
    }

    @Override
    public int getCount() {
        return mList.size();
    }

    @Override
    public HomeFunModuleModel getItem(int position) {
        return mList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // A recycled row already carries its holder as its tag, so the findViewById lookups run
        // only when a new row is inflated.
        if (convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(R.layout.home_fun_module_item, parent, false);
            holder = new ViewHolder();
            holder.icon = (ImageView) convertView.findViewById(R.id.fun_module_icon);
            holder.text = (TextView) convertView.findViewById(R.id.fun_module_text);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        HomeFunModuleModel model = getItem(position);
        holder.icon.setImageResource(model.resId);
        holder.text.setText(model.text);
        return convertView;
    }

    private class ViewHolder {
        ImageView icon;
        TextView text;
    }
}
