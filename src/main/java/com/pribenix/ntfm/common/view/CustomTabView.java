/*
 * Two-tab bar that inflates a layout with a left and a right text view into this LinearLayout and
 * forwards clicks on either side to one registered listener. Clicking never changes the selection
 * by itself: the listener only receives the clicked view, and the selected side, its text state
 * and the bar's background change only through setIsRightSelected.
 */
package com.pribenix.ntfm.common.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.pribenix.ntfm.R;

public class CustomTabView extends LinearLayout implements View.OnClickListener{
    private static final String TAG = CustomTabView.class.getSimpleName();

    private TextView mLeftTextView;
    private TextView mRightTextView;
    private LinearLayout mTabBarLayout;    //整个tab_bar

    private boolean mIsRightSelected;      //记录右边是否被选中

    private ITabViewListener mITabViewListener;

    public CustomTabView(Context context, AttributeSet attrs){
        this(context, attrs, -1);
    }

    public CustomTabView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        // The children are attached to this view, so this view's findViewById finds them once
        // inflation from XML finishes.
        LayoutInflater.from(context).inflate(R.layout.tab_bar_layout, this, true);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        // The child fields stay null until this runs, so the setters below must not be called
        // before the view has finished inflating.
        mLeftTextView = (TextView) findViewById(R.id.tab_bar_left_textview);
        mRightTextView = (TextView) findViewById(R.id.tab_bar_right_textview);
        mTabBarLayout = (LinearLayout) findViewById(R.id.tab_bar_layout);

        mLeftTextView.setOnClickListener(this);
        mRightTextView.setOnClickListener(this);
    }

    public void setLeftTextView(String leftText) {
        mLeftTextView.setText(leftText);
    }

    public void setRightTextView(String rightText) {
        mRightTextView.setText(rightText);
    }

    public void setOnTabViewListener(ITabViewListener tabViewListener){
        mITabViewListener = tabViewListener;
    }

    /* 控制mRightTextView和mLeftTextView的状态
    * 设置mRightTextView和mLeftTextView的对应的view, background
    * */
    public void setIsRightSelected(boolean isRightSelected) {
        mIsRightSelected = isRightSelected;

        // Exactly one side is ever marked selected, and the background image is swapped to match
        // that side.
        if (mIsRightSelected) {
            mLeftTextView.setSelected(false);
            mRightTextView.setSelected(true);
            mTabBarLayout.setBackground(getResources().getDrawable(R.mipmap.custom_tab_right));
        }else {
            mLeftTextView.setSelected(true);
            mRightTextView.setSelected(false);
            mTabBarLayout.setBackground(getResources().getDrawable(R.mipmap.custom_tab_left));
        }
    }

    @Override
    public void onClick(View v) {
        // Both text views share this handler, and the listener tells the sides apart by the view
        // passed in. With no listener registered, clicks are ignored.
        if (mITabViewListener != null) {
            mITabViewListener.onTabViewClick(v);
        }
    }

    public interface ITabViewListener{
        void onTabViewClick(View v);
    }
}
