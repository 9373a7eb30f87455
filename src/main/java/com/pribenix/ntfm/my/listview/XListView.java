/*
 * Extends ListView with a header row that follows the finger and a footer row for loading more.
 * onTouchEvent measures each move's vertical delta and damps it by OFFSET_RADIO. At the top of the
 * list it grows or shrinks the header; at the bottom it adds up the pull-up distance. On release
 * it decides whether a refresh or a load may start. The flags mPullRefreshing and mPullLoading
 * stop overlapping requests, and the header's return to its resting height is animated through
 * mScroller and computeScroll.
 */
package com.pribenix.ntfm.my.listview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.DecelerateInterpolator;
import android.widget.AbsListView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.Scroller;
import android.widget.TextView;

import com.pribenix.ntfm.R;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * A ListView with pull-down refresh (a header row, always at position 0) and load more (a footer
 * row: pull up at the end of the list, or tap it). The listener is told; the caller ends each with
 * stopRefresh / stopLoadMore.
 */
public class XListView extends ListView {
    /**
     * Finger movement is divided by 1.8. For example, a 90 px drag changes the header height by 50
     * px.
     */
    private static final float OFFSET_RADIO = 1.8f;
    /**
     * Threshold in dp, turned into px by dp(). At density 2.0 that is 100 px of damped pull, which
     * takes 180 px of finger movement.
     */
    private static final int PULL_LOAD_MORE_DELTA_DP = 50;

    private IXListViewListener mListener;
    private final Scroller mScroller;
    /**
     * -1 means no gesture is being tracked. A release or cancel sets it back, and the next event
     * reseeds it.
     */
    private float mLastY = -1;

    private LinearLayout mHeaderView;
    private TextView mHeaderHint;
    private TextView mHeaderTime;
    private LoadingCircleView mHeaderProgress;
    /**
     * The height a release must exceed to start a refresh, and the height the header settles at
     * while refreshing. It is read from the layout params, so the layout needs to give
     * xlistview_header_content a fixed pixel height.
     */
    private int mHeaderContentHeight;
    private boolean mPullRefreshing = false;

    private LinearLayout mFooterView;
    private View mFooterContent;
    private TextView mFooterHint;
    private LoadingCircleView mFooterProgress;
    private boolean mEnablePullLoad = false;
    private boolean mPullLoading = false;
    private boolean mFooterAdded = false;
    /**
     * Damped pull-up distance in px for the current gesture; it is reset on ACTION_DOWN and on
     * release.
     */
    private float mPullUpDistance = 0;

    public XListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mScroller = new Scroller(context, new DecelerateInterpolator());
        init(context);
    }

    private void init(Context context) {
        int[] colors = {getResources().getColor(R.color.yt_primary)};
        mHeaderView = (LinearLayout) LayoutInflater.from(context).inflate(R.layout.xlistview_header, this, false);
        mHeaderHint = (TextView) mHeaderView.findViewById(R.id.xlistview_header_hint_textview);
        mHeaderTime = (TextView) mHeaderView.findViewById(R.id.xlistview_header_time);
        mHeaderProgress = (LoadingCircleView) mHeaderView.findViewById(R.id.xlistview_header_progressbar);
        mHeaderProgress.setColors(colors);
        mHeaderContentHeight = mHeaderView.findViewById(R.id.xlistview_header_content).getLayoutParams().height;
        // The header starts collapsed at height 0 and only becomes visible when pulled.
        setHeaderHeight(0);
        addHeaderView(mHeaderView);

        mFooterView = (LinearLayout) LayoutInflater.from(context).inflate(R.layout.xlistview_footer, this, false);
        mFooterContent = mFooterView.findViewById(R.id.xlistview_footer_content);
        mFooterHint = (TextView) mFooterView.findViewById(R.id.xlistview_footer_hint_textview);
        mFooterProgress = (LoadingCircleView) mFooterView.findViewById(R.id.xlistview_footer_progressbar);
        mFooterProgress.setColors(colors);
        // The footer row exists, but its content stays hidden until setPullLoadEnable(true).
        mFooterContent.setVisibility(GONE);
    }

    @Override
    public void setAdapter(ListAdapter adapter) {
        // the footer goes in once, so it stays the last row
        if (!mFooterAdded) {
            mFooterAdded = true;
            addFooterView(mFooterView);
        }
        super.setAdapter(adapter);
    }

    /**
     * Enabling also clears mPullLoading and resets the footer text, so a load the caller never
     * stopped no longer blocks new ones. Disabling hides the footer content and removes its tap
     * handler.
     */
    public void setPullLoadEnable(boolean enable) {
        mEnablePullLoad = enable;
        if (!enable) {
            mFooterContent.setVisibility(GONE);
            mFooterContent.setOnClickListener(null);
        } else {
            mPullLoading = false;
            mFooterContent.setVisibility(VISIBLE);
            setFooterLoading(false);
            mFooterContent.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    startLoadMore();
                }
            });
        }
    }

    public void setXListViewListener(IXListViewListener listener) {
        mListener = listener;
    }

    public void stopRefresh() {
        if (mPullRefreshing) {
            mPullRefreshing = false;
            mHeaderProgress.setVisibility(INVISIBLE);
            mHeaderHint.setText("下拉刷新");
            // Records the time of day in HH:mm:ss format as the last update.
            mHeaderTime.setText("最后更新 " + new SimpleDateFormat("HH:mm:ss", Locale.CHINA).format(new Date()));
            // With mPullRefreshing now false the target height is 0, so the header animates
            // closed.
            resetHeaderHeight();
        }
    }

    public void stopLoadMore() {
        if (mPullLoading) {
            mPullLoading = false;
            setFooterLoading(false);
        }
    }

    private void startLoadMore() {
        // Only one request runs at a time. The method refuses while loading or refreshing, or when
        // load more is disabled.
        if (!mEnablePullLoad || mPullLoading || mPullRefreshing) {
            return;
        }
        mPullLoading = true;
        setFooterLoading(true);
        if (mListener != null) {
            mListener.onLoadMore();
        }
    }

    private void setFooterLoading(boolean loading) {
        mFooterProgress.setVisibility(loading ? VISIBLE : GONE);
        mFooterHint.setText(loading ? "正在加载..." : "查看更多");
    }

    private int getHeaderHeight() {
        return mHeaderView.getLayoutParams().height;
    }

    private void setHeaderHeight(int height) {
        ViewGroup.LayoutParams lp = mHeaderView.getLayoutParams();
        if (lp == null) {
            lp = new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0);
        }
        // Negative heights are clamped to 0, so pushing up past closed keeps the header at 0.
        lp.height = Math.max(0, height);
        mHeaderView.setLayoutParams(lp);
    }

    private void updateHeaderHeight(float delta) {
        // The int cast truncates toward zero, so a damped move under 1 px is dropped.
        setHeaderHeight((int) delta + getHeaderHeight());
        if (!mPullRefreshing) {
            // The hint flips once the header is taller than the content height. While a refresh
            // runs, the hint keeps its loading text.
            mHeaderHint.setText(getHeaderHeight() > mHeaderContentHeight ? "松开刷新数据" : "下拉刷新");
        }
        // Keeps the list scrolled to the header row while it is being pulled.
        setSelection(0);
    }

    /**
     * The target is mHeaderContentHeight while refreshing, otherwise 0. No animation runs if the
     * header is already at the target, or if it is refreshing and shorter than the content height.
     * For example, at height 200 with content 120 while refreshing, it scrolls by -80.
     */
    private void resetHeaderHeight() {
        int height = getHeaderHeight();
        int finalHeight = mPullRefreshing ? mHeaderContentHeight : 0;
        if (height == finalHeight || (mPullRefreshing && height < mHeaderContentHeight)) {
            if (!mPullRefreshing) {
                setHeaderHeight(0);
            }
            return;
        }
        // The scroller's y value stands for the header height and moves from the current height to
        // the final one over 300 ms. computeScroll applies each step.
        mScroller.startScroll(0, height, 0, finalHeight - height, 300);
        invalidate();
    }

    @Override
    public void computeScroll() {
        // On each frame while the scroller runs, its current y becomes the header height and
        // another redraw is requested, until the animation ends.
        if (mScroller.computeScrollOffset()) {
            setHeaderHeight(mScroller.getCurrY());
            postInvalidate();
        }
        super.computeScroll();
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        // Seeds mLastY when a gesture reaches here without an ACTION_DOWN having set it first.
        if (mLastY == -1) {
            mLastY = ev.getRawY();
        }
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                mLastY = ev.getRawY();
                mPullUpDistance = 0;
                break;
            case MotionEvent.ACTION_MOVE:
                float deltaY = ev.getRawY() - mLastY;
                mLastY = ev.getRawY();
                // The header branch takes priority at the top of the list: any downward move, or
                // any move while the header is open, so moving up shrinks it.
                if (getFirstVisiblePosition() == 0 && (getHeaderHeight() > 0 || deltaY > 0)) {
                    updateHeaderHeight(deltaY / OFFSET_RADIO);
                } else if (mEnablePullLoad && !mPullLoading && getLastVisiblePosition() == getCount() - 1 && deltaY < 0) {
                    mPullUpDistance -= deltaY / OFFSET_RADIO;
                    mFooterHint.setText(mPullUpDistance > dp(PULL_LOAD_MORE_DELTA_DP) ? "松开载入更多" : "查看更多");
                }
                break;
            // UP, CANCEL and any other action are all treated the same way, as the end of the
            // gesture.
            default:
                mLastY = -1;
                if (getFirstVisiblePosition() == 0) {
                    // A refresh starts only if the header was pulled past the content height and
                    // no refresh is running. resetHeaderHeight below then settles the header at
                    // the content height.
                    if (!mPullRefreshing && getHeaderHeight() > mHeaderContentHeight) {
                        mPullRefreshing = true;
                        mHeaderHint.setText("正在加载...");
                        mHeaderProgress.setVisibility(VISIBLE);
                        if (mListener != null) {
                            mListener.onRefresh();
                        }
                    }
                    resetHeaderHeight();
                }
                // startLoadMore still applies its own guards, so passing the threshold while
                // disabled or busy does nothing.
                if (mPullUpDistance > dp(PULL_LOAD_MORE_DELTA_DP)) {
                    startLoadMore();
                } else if (mEnablePullLoad && !mPullLoading) {
                    mFooterHint.setText("查看更多");
                }
                mPullUpDistance = 0;
                break;
        }
        // Every event is also passed to ListView, so normal scrolling, flinging and item clicks
        // keep working.
        return super.onTouchEvent(ev);
    }

    private float dp(int value) {
        return value * getResources().getDisplayMetrics().density;
    }

    public interface IXListViewListener {
        void onRefresh();

        void onLoadMore();
    }
}
