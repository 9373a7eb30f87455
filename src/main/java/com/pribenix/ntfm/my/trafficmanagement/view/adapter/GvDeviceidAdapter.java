/*
 * Shows one device's traffic data in a three-cell grid and makes neighbouring cells equal in
 * height. setData stores a single GVItemTrafic and refreshes the grid. getCount then reports three
 * cells when that object has a non-empty user id, and none otherwise. getItem hands the same
 * object to every cell, so convert picks which field to show by the cell's position. Each bind
 * also calls update, which waits for the next layout pass and then raises the shorter of this cell
 * and the cell before it.
 */
package com.pribenix.ntfm.my.trafficmanagement.view.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.AbsListView;
import android.widget.GridView;

import com.pribenix.ntfm.R;
import com.pribenix.ntfm.luyou.adapter.BaseListAdapter;
import com.pribenix.ntfm.luyou.adapter.CommonViewHolder;
import com.pribenix.ntfm.my.trafficmanagement.bean.GVItemTrafic;

import java.text.ParseException;

public class GvDeviceidAdapter extends BaseListAdapter {

    /**
     * Grid this adapter fills; update uses it to find the previous cell by position and to remove
     * its layout listener.
     */
    private final GridView gridView;
    /**
     * The only data item, shared by all three cells; null until setData is called.
     */
    private GVItemTrafic gvItemTrafic;

    public GvDeviceidAdapter(Context context, GridView gridView) {
        super(context);
        this.gridView = gridView;
    }

    @Override
    protected void convert(CommonViewHolder gvFlowViewHolder, Object o, final int position) throws ParseException {
        final View convertView = gvFlowViewHolder.getConvertView();
        update(convertView,position);
        GVItemTrafic traficItem = (GVItemTrafic) o;
        // Set on every bind because cell views are reused, so a colour set elsewhere would
        // otherwise carry over.
        gvFlowViewHolder.setTextColor(R.id.tv_content, gridView.getContext().getResources().getColor(R.color.yt_text_primary));
        // Position 0 shows the package name, 1 the remaining flow with "MB" appended, and 2 the
        // expiry date; any other position only gets the colour.
        switch (position) {
            case 0:
                gvFlowViewHolder.setImage(R.id.img, R.mipmap.current_trafic);
                gvFlowViewHolder.setText(R.id.tv_content, traficItem.getPackName());
                gvFlowViewHolder.setText(R.id.tv_one, "当前套餐");
                break;
            case 1:
                gvFlowViewHolder.setImage(R.id.img,R.mipmap.icon_flow);
                String resFlow = traficItem.getResidualFlow();
                gvFlowViewHolder.setText(R.id.tv_content, resFlow+"MB");
                gvFlowViewHolder.setText(R.id.tv_one, "剩余流量");
                break;

            case 2:
                gvFlowViewHolder.setImage(R.id.img,R.mipmap.icon_time);
                gvFlowViewHolder.setText(R.id.tv_content, traficItem.getExpiryDate());
                gvFlowViewHolder.setText(R.id.tv_one,"结束时间");
                break;
        }
    }


    @Override
    protected int getLayoutId(int position, Object item) {
        return R.layout.gv_flow_item;
    }

    @Override
    public int getCount() {
        // A missing object or an empty user id both give zero cells, so setData(null) empties the
        // grid.
        if (gvItemTrafic != null && !TextUtils.isEmpty(gvItemTrafic.getUserId())) {
            return 3;
        } else {
            return 0;
        }
    }

    @Override
    public Object getItem(int position) {
        // Same object for every position; convert uses the position instead to choose a field.
        return gvItemTrafic;
    }

    public void setData(GVItemTrafic gvItemTrafic) {
        this.gvItemTrafic = gvItemTrafic;
        // getCount and the bound cells are re-evaluated from the new object.
        notifyDataSetChanged();
    }
    /**
     * After a layout pass, this cell and the grid cell of position - 1 are made the same height
     * by raising the shorter one.
     */
    public void update(final View view,final int position){
        final ViewTreeObserver obs = view.getViewTreeObserver();
        obs.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                // Once per bind: the cell may show another position after the next scroll.
                gridView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                // Children are counted from the first visible position; off screen there is none.
                View viewPre = gridView.getChildAt(position - 1 - gridView.getFirstVisiblePosition());
                if (position > 0 && viewPre != null) {// give this cell and the previous one the same height
                    int height = view.getHeight();
                    int intPreheight = viewPre.getHeight();

                    // Example: this cell is 120 px and the previous one 90 px, so the previous
                    // cell is set to 120; with equal heights neither is changed.
                    if (height > intPreheight) {
                        viewPre.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, height));
                    } else if (height < intPreheight) {
                        view.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, intPreheight));
                    }
                }
            }
        });

    }
}
