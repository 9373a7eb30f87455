package com.pribenix.ntfm.my.trafficmanagement.view.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.AbsListView;
import android.widget.GridView;

import com.pribenix.ntfm.R;
import com.pribenix.ntfm.luyou.adapter.BaseListAdapter;
import com.pribenix.ntfm.luyou.adapter.CommonViewHolder;
import com.pribenix.ntfm.my.trafficmanagement.bean.GVItemFlow;

/**
 * Grid adapter for flow packages. Each cell shows the package name and whether video viewing is
 * supported.
 */
public class GvFlowPackageAdapter extends BaseListAdapter {

    private final GridView gridView;

    public GvFlowPackageAdapter(Context context, GridView gridView) {
        super(context);
        this.gridView = gridView;
    }

    @Override
    protected void convert(CommonViewHolder gvFlowViewHolder, Object o, final int position) {
        final View convertView = gvFlowViewHolder.getConvertView();
        // The height matching is registered before binding and runs after the next layout pass,
        // when this cell's height is known.
        update(convertView,position);
        GVItemFlow gvFlowItem = (GVItemFlow) o;

        // The icon tests for 1 but the text tests for 0. A value such as 2 therefore shows the
        // plain icon with the "supported" text.
        if (1 == gvFlowItem.getVedioSupport()){
            gvFlowViewHolder.setImage(R.id.img, R.mipmap.icon_flow_packjage_video);
        }else {
            gvFlowViewHolder.setImage(R.id.img, R.mipmap.icon_flow_package);
        }
        gvFlowViewHolder.setText(R.id.tv_one, gvFlowItem.getPackName());
        if(0 == gvFlowItem.getVedioSupport()) {
            gvFlowViewHolder.setText(R.id.tv_content, "不支持视频观看");
        }else {
            gvFlowViewHolder.setText(R.id.tv_content, "支持视频观看");
        }
    }

    @Override
    protected int getLayoutId(int position, Object item) {
        return R.layout.gv_flow_item;
    }

    /**
     * This cell and the grid cell of position - 1, once both are on screen, are evened out by
     * raising the shorter one.
     * Equal heights change nothing.
     */
    public void update(final View view, final int position){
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
