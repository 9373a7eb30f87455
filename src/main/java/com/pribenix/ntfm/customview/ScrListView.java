package com.pribenix.ntfm.customview;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ListView;

/**
 * A ListView that measures all its rows, for use inside a ScrollView.
 */
public class ScrListView extends ListView {

    public ScrListView(Context context) {
        super(context);
    }

    public ScrListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ScrListView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int expandSpec = MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST);
        super.onMeasure(widthMeasureSpec, expandSpec);
    }
}
