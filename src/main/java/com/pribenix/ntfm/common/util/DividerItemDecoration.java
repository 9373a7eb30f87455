/*
 * Reads the listDivider drawable of the context's theme once, reserves its height below every item
 * in getItemOffsets, and in onDraw paints it into that gap across the list's padded width.
 */
package com.pribenix.ntfm.common.util;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.RecyclerView;
import android.view.View;

/**
 * Draws the theme's list divider under the rows of a RecyclerView.
 */
public class DividerItemDecoration extends RecyclerView.ItemDecoration {

    private static final int[] ATTRS = new int[]{android.R.attr.listDivider};

    private Drawable mDivider;

    /** orientation: the code passes LinearLayoutManager.VERTICAL (1), rows, the only one drawn. */
    public DividerItemDecoration(Context context, int orientation) {
        final TypedArray a = context.obtainStyledAttributes(ATTRS);
        mDivider = a.getDrawable(0);
        a.recycle();
    }

    @Override
    public void onDraw(Canvas c, RecyclerView parent, RecyclerView.State state) {
        final int left = parent.getPaddingLeft();
        final int right = parent.getWidth() - parent.getPaddingRight();
        for (int i = 0; i < parent.getChildCount(); i++) {
            final View child = parent.getChildAt(i);
            final RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) child.getLayoutParams();
            // The divider starts just past the child's bottom margin, in the strip getItemOffsets
            // added.
            final int top = child.getBottom() + params.bottomMargin;
            // Spans from left padding to right padding, as tall as the drawable's intrinsic
            // height.
            mDivider.setBounds(left, top, right, top + mDivider.getIntrinsicHeight());
            mDivider.draw(c);
        }
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        // Only the bottom offset is set, so rows are spaced by one divider and nothing is drawn
        // above the first.
        outRect.set(0, 0, 0, mDivider.getIntrinsicHeight());
    }
}
