/*
 * Binds a list of T to rows. getView asks the subclass for the row's layout, lets CommonViewHolder
 * reuse or inflate the row, then calls convert to fill it. setDataList replaces the list and
 * refreshes the view.
 */
package com.pribenix.ntfm.luyou.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.text.ParseException;
import java.util.ArrayList;
import java.util.List;

/**
 * List adapter over a data list: subclasses give the row layout and fill a CommonViewHolder.
 */
public abstract class BaseListAdapter<T> extends BaseAdapter {
    protected Context mContext;
    protected List<T> mDataList = new ArrayList<>();

    public BaseListAdapter(Context context) {
        mContext = context;
    }

    public void setDataList(List<T> dataList) {
        // A null argument becomes an empty list, so getCount never meets null. A non-null list is
        // kept by reference.
        mDataList = dataList == null ? new ArrayList<T>() : dataList;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return mDataList.size();
    }

    @Override
    public Object getItem(int position) {
        return mDataList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    @SuppressWarnings("unchecked")
    public View getView(int position, View convertView, ViewGroup parent) {
        T item = (T) getItem(position);
        // The layout is chosen per item, and CommonViewHolder.get reuses convertView only when it
        // was built from that same layout.
        CommonViewHolder holder = CommonViewHolder.get(mContext, convertView, parent, getLayoutId(position, item));
        try {
            convert(holder, item, position);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return holder.getConvertView();
    }

    protected abstract void convert(CommonViewHolder holder, T item, int position) throws ParseException;

    protected abstract int getLayoutId(int position, T item);
}
