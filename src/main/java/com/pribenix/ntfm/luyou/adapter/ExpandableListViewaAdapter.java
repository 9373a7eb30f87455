/*
 * Shows groups of strings that expand into their child strings. mGroups and mChildren are parallel
 * lists, so group i's children are at index i of mChildren. setData appends one entry to each list
 * and refreshes. Group and child rows are inflated once per recycled view, and only their text is
 * reset on each bind.
 */
package com.pribenix.ntfm.luyou.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.TextView;

import com.pribenix.ntfm.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Expandable list of text groups, each with its text children; setData adds one group.
 */
public class ExpandableListViewaAdapter extends BaseExpandableListAdapter {
    private final Context mContext;
    private final List<String> mGroups = new ArrayList<>();
    private final List<String[]> mChildren = new ArrayList<>();

    public ExpandableListViewaAdapter(Context context) {
        mContext = context;
    }

    /**
     * Each call adds a new group, even when its text is already present. children must not be
     * null, since getChildrenCount reads its length.
     */
    public void setData(String group, String[] children) {
        mGroups.add(group);
        mChildren.add(children);
        notifyDataSetChanged();
    }

    @Override
    public int getGroupCount() {
        return mGroups.size();
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        return mChildren.get(groupPosition).length;
    }

    @Override
    public Object getGroup(int groupPosition) {
        return mGroups.get(groupPosition);
    }

    @Override
    public Object getChild(int groupPosition, int childPosition) {
        return mChildren.get(groupPosition)[childPosition];
    }

    @Override
    public long getGroupId(int groupPosition) {
        return groupPosition;
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        // Child ids restart at 0 in every group, so they are unique only within one group.
        return childPosition;
    }

    @Override
    public boolean hasStableIds() {
        return true;
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(R.layout.expandable_group_item, parent, false);
        }
        TextView tvGroup = (TextView) convertView.findViewById(R.id.tv_group);
        tvGroup.setText(mGroups.get(groupPosition));
        // Selected state mirrors isExpanded, so state-based drawables in the group row follow
        // expansion.
        tvGroup.setSelected(isExpanded);
        return convertView;
    }

    @Override
    public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(R.layout.expandable_child_item, parent, false);
        }
        ((TextView) convertView.findViewById(R.id.tv_child)).setText(mChildren.get(groupPosition)[childPosition]);
        return convertView;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        // Every child can be clicked.
        return true;
    }
}
