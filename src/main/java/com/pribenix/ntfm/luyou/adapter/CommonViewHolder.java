/*
 * Wraps one inflated row. The constructor inflates the layout and stores the holder as the root
 * view's tag. get reuses that holder when the recycled view came from the same layout id. getView
 * caches each child found by id in a SparseArray, so later binds skip findViewById. The setters
 * return the holder so that calls can be chained.
 */
package com.pribenix.ntfm.luyou.adapter;

import android.content.Context;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

/**
 * Holder of one list row: inflates the row once and keeps the views found in it by id.
 */
public class CommonViewHolder {
    private final SparseArray<View> mViews = new SparseArray<>();
    private final View mConvertView;
    private final int mLayoutId;

    private CommonViewHolder(Context context, ViewGroup parent, int layoutId) {
        mLayoutId = layoutId;
        mConvertView = LayoutInflater.from(context).inflate(layoutId, parent, false);
        // The tag is how get later recognizes a recycled row as one of these holders.
        mConvertView.setTag(this);
    }

    /**
     * The holder of convertView when it was made from the same layout, else a new row.
     */
    public static CommonViewHolder get(Context context, View convertView, ViewGroup parent, int layoutId) {
        // Checking mLayoutId as well stops a row of one layout from being rebound with another
        // layout's view ids.
        if (convertView != null && convertView.getTag() instanceof CommonViewHolder
                && ((CommonViewHolder) convertView.getTag()).mLayoutId == layoutId) {
            return (CommonViewHolder) convertView.getTag();
        }
        return new CommonViewHolder(context, parent, layoutId);
    }

    public View getConvertView() {
        return mConvertView;
    }

    @SuppressWarnings("unchecked")
    public <V extends View> V getView(int viewId) {
        View view = mViews.get(viewId);
        // An id that is not found is stored as null, so the lookup is simply retried on the next
        // call.
        if (view == null) {
            view = mConvertView.findViewById(viewId);
            mViews.put(viewId, view);
        }
        // The cast is unchecked: asking for the wrong view type throws ClassCastException in the
        // caller, not here.
        return (V) view;
    }

    public CommonViewHolder setText(int viewId, String text) {
        TextView tv = getView(viewId);
        tv.setText(text);
        return this;
    }

    public CommonViewHolder setTextColor(int viewId, int color) {
        TextView tv = getView(viewId);
        tv.setTextColor(color);
        return this;
    }

    public CommonViewHolder setImage(int viewId, int resId) {
        ImageView iv = getView(viewId);
        iv.setImageResource(resId);
        return this;
    }
}
