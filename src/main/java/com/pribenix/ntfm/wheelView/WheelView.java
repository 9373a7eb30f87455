/*
 * Draws the current item and its neighbours centered between two lines, plus a pixel offset for
 * the part of an item the wheel has moved. Drags and Scroller flings both feed scrollBy, which
 * turns the offset into whole item steps and changes the current item as it goes. computeScroll
 * then runs a short second scroll that brings the offset back to zero. Listeners hear every
 * current item change, whether it comes from code or from scrolling.
 */
package com.pribenix.ntfm.wheelView;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.widget.Scroller;

import com.pribenix.ntfm.R;

import java.util.ArrayList;
import java.util.List;

/**
 * A vertical wheel of texts from a WheelAdapter: drag or fling it, and it settles on the item in
 * the middle (the current item, between two lines).
 */
public class WheelView extends View {
    private static final int ITEM_HEIGHT_DP = 40;

    private WheelAdapter mAdapter;
    private int mCurrentItem = 0;
    private final int mVisibleItems = 5;
    /** pixels the items are moved down from their rest place (less than one item either way) */
    private float mOffset = 0;
    /**
     * 40 dp in pixels, for example 80 px at density 2; the preferred height is five of these.
     */
    private final int mItemHeight;

    private final Paint mTextPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint mCurrentPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint mLinePaint = new Paint();

    private final Scroller mScroller;
    private int mLastScrollY;
    private boolean mScrolling = false;
    private boolean mJustified = true;
    private VelocityTracker mVelocityTracker;
    private float mLastTouchY;

    private final List<OnWheelChangedListener> mChangingListeners = new ArrayList<>();

    public WheelView(Context context) {
        super(context);
        float density = getResources().getDisplayMetrics().density;
        float scaled = getResources().getDisplayMetrics().scaledDensity;
        mItemHeight = (int) (ITEM_HEIGHT_DP * density);
        mTextPaint.setTextSize(16 * scaled);
        mTextPaint.setTextAlign(Paint.Align.CENTER);
        mTextPaint.setColor(getResources().getColor(R.color.yt_text_second));
        mCurrentPaint.setTextSize(19 * scaled);
        mCurrentPaint.setTextAlign(Paint.Align.CENTER);
        mCurrentPaint.setFakeBoldText(true);
        mCurrentPaint.setColor(getResources().getColor(R.color.yt_text_primary));
        mLinePaint.setColor(getResources().getColor(R.color.yt_primary));
        mLinePaint.setStrokeWidth(density);
        mScroller = new Scroller(context);
    }

    public void setAdapter(WheelAdapter adapter) {
        mAdapter = adapter;
        // A shorter adapter moves the current item to its last index, or 0 for an empty one,
        // without telling listeners.
        if (mAdapter != null && mCurrentItem >= mAdapter.getItemsCount()) {
            mCurrentItem = Math.max(0, mAdapter.getItemsCount() - 1);
        }
        invalidate();
    }

    public int getCurrentItem() {
        return mCurrentItem;
    }

    public void setCurrentItem(int index) {
        if (mAdapter == null || mAdapter.getItemsCount() == 0) {
            return;
        }
        int count = mAdapter.getItemsCount();
        // Out-of-range indexes are ignored; listeners fire only on a real change, with the old and
        // new index.
        if (index < 0 || index >= count) {
            return;
        }
        if (index != mCurrentItem) {
            int old = mCurrentItem;
            mCurrentItem = index;
            for (OnWheelChangedListener listener : mChangingListeners) {
                listener.onChanged(this, old, index);
            }
        }
        invalidate();
    }

    public void addChangingListener(OnWheelChangedListener listener) {
        mChangingListeners.add(listener);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec);
        if (MeasureSpec.getMode(widthMeasureSpec) == MeasureSpec.UNSPECIFIED) {
            // With no width limit, the wheel asks for the longest item's character count (at least
            // 2, or 4 with no adapter) times the large text size, plus padding.
            int len = mAdapter == null ? 4 : Math.max(mAdapter.getMaximumLength(), 2);
            width = (int) (mCurrentPaint.getTextSize() * len) + getPaddingLeft() + getPaddingRight();
        }
        setMeasuredDimension(width, resolveSize(mItemHeight * mVisibleItems, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float centerY = getHeight() / 2f;
        float centerX = getWidth() / 2f;
        canvas.drawLine(0, centerY - mItemHeight / 2f, getWidth(), centerY - mItemHeight / 2f, mLinePaint);
        canvas.drawLine(0, centerY + mItemHeight / 2f, getWidth(), centerY + mItemHeight / 2f, mLinePaint);
        if (mAdapter == null || mAdapter.getItemsCount() == 0) {
            return;
        }
        // half is 3 with five visible items, so seven rows are drawn and a row sliding in from
        // either edge already shows.
        int half = mVisibleItems / 2 + 1;
        for (int i = -half; i <= half; i++) {
            String text = itemText(mCurrentItem + i);
            if (text == null) {
                continue;
            }
            float y = centerY + i * mItemHeight + mOffset;
            // The row whose center is within half an item of the middle gets the current style, so
            // the style follows the row during a drag.
            Paint paint = Math.abs(y - centerY) < mItemHeight / 2f ? mCurrentPaint : mTextPaint;
            // Shifting the baseline by half of ascent plus descent centers the glyphs on y.
            canvas.drawText(text, centerX, y - (paint.descent() + paint.ascent()) / 2, paint);
        }
    }

    private String itemText(int index) {
        if (index < 0 || index >= mAdapter.getItemsCount()) {
            return null;
        }
        return mAdapter.getItem(index);
    }

    /** moves the items by delta pixels, changing the current item as they pass the middle */
    private void scrollBy(float delta) {
        if (mAdapter == null || mAdapter.getItemsCount() == 0) {
            return;
        }
        int count = mAdapter.getItemsCount();
        // A positive delta moves items down and brings earlier items to the middle. With item
        // height 80 and offset 30, a delta of 20 gives 50, which is past 40, so the current item
        // goes back one and the offset becomes -30.
        mOffset += delta;
        while (mOffset > mItemHeight / 2f) {
            // At the first item the offset stops at half an item, so the list cannot be dragged
            // past its start; the last item mirrors this below.
            if (mCurrentItem == 0) {
                mOffset = Math.min(mOffset, mItemHeight / 2f);
                break;
            }
            mOffset -= mItemHeight;
            setCurrentItem(mCurrentItem - 1);
        }
        while (mOffset < -mItemHeight / 2f) {
            if (mCurrentItem == count - 1) {
                mOffset = Math.max(mOffset, -mItemHeight / 2f);
                break;
            }
            mOffset += mItemHeight;
            setCurrentItem(mCurrentItem + 1);
        }
        invalidate();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (mVelocityTracker == null) {
            mVelocityTracker = VelocityTracker.obtain();
        }
        mVelocityTracker.addMovement(event);
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // Keeps a scrolling parent from taking over the vertical drag.
                getParent().requestDisallowInterceptTouchEvent(true);
                mScroller.forceFinished(true);
                mLastTouchY = event.getY();
                mScrolling = true;
                break;
            case MotionEvent.ACTION_MOVE:
                scrollBy(event.getY() - mLastTouchY);
                mLastTouchY = event.getY();
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // Velocity is in pixels per second; the fling starts at y 0 with bounds so wide
                // they never cut it short, and scrollBy's end checks hold the items at the ends.
                mVelocityTracker.computeCurrentVelocity(1000);
                int velocity = (int) mVelocityTracker.getYVelocity();
                mVelocityTracker.recycle();
                mVelocityTracker = null;
                mLastScrollY = 0;
                // Cleared so computeScroll settles the wheel once the fling ends.
                mJustified = false;
                mScroller.fling(0, 0, 0, velocity, 0, 0, -Integer.MAX_VALUE / 2, Integer.MAX_VALUE / 2);
                invalidate();
                break;
        }
        return true;
    }

    @Override
    public void computeScroll() {
        if (mScroller.computeScrollOffset()) {
            int y = mScroller.getCurrY();
            // Only the change since the last frame is passed on, since Scroller reports an
            // absolute position.
            scrollBy(y - mLastScrollY);
            mLastScrollY = y;
            postInvalidate();
        } else if (!mJustified) {
            // after the fling, settle the nearest item into the middle
            mJustified = true;
            mLastScrollY = 0;
            // The settle scrolls by -mOffset over 200 ms and runs through the first branch; an
            // offset within 1 px is zeroed at once.
            if (Math.abs(mOffset) > 1) {
                mScroller.startScroll(0, 0, 0, (int) -mOffset, 200);
                postInvalidate();
            } else {
                mOffset = 0;
                finishScrolling();
            }
        } else if (mScrolling && mScroller.isFinished()) {
            mOffset = 0;
            finishScrolling();
        }
    }

    private void finishScrolling() {
        invalidate();
        mScrolling = false;
    }
}
