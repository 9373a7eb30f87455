package com.pribenix.ntfm.appsdk.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.pribenix.ntfm.R;
import com.pribenix.ntfm.appsdk.common.util.AppManager;

/**
 * Base of the app's screens: puts the app's own title bar (layout base_title_bar) above the
 * content, and keeps each activity on AppManager's stack while it lives.
 */
public class BaseActivity extends AppCompatActivity {

    /** The left part of the title bar (back icon or a text). */
    protected View mLeftView;
    /** The right part of the title bar, id right_container (an icon or a text). */
    protected View mRightView;

    private View mTitleBar;
    private TextView mTitleView;
    private ImageView mLeftImage;
    private TextView mLeftText;
    private ImageView mRightImage;
    private TextView mRightText;
    private LinearLayout mTabTitleContainer;
    private FrameLayout mContentContainer;

    private boolean mToolbarClosable = true;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        AppManager.getAppManager().addActivity(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        AppManager.getAppManager().removeActivity(this);
    }

    private void initTitleBar() {
        if (mContentContainer != null) {
            return;
        }
        super.setContentView(R.layout.base_title_bar);
        mTitleBar = findViewById(R.id.base_title_bar);
        mTitleView = (TextView) findViewById(R.id.base_title_text);
        mLeftView = findViewById(R.id.left_container);
        mLeftImage = (ImageView) findViewById(R.id.left_image);
        mLeftText = (TextView) findViewById(R.id.left_text);
        mRightView = findViewById(R.id.right_container);
        mRightImage = (ImageView) findViewById(R.id.right_image);
        mRightText = (TextView) findViewById(R.id.right_text);
        mTabTitleContainer = (LinearLayout) findViewById(R.id.tab_title_container);
        mContentContainer = (FrameLayout) findViewById(R.id.base_content);
        mTitleView.setText(getTitle());
        mLeftView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mToolbarClosable) {
                    onToolbarClose();
                }
            }
        });
    }

    @Override
    public void setContentView(int layoutResID) {
        initTitleBar();
        mContentContainer.removeAllViews();
        LayoutInflater.from(this).inflate(layoutResID, mContentContainer, true);
    }

    @Override
    public void setContentView(View view) {
        initTitleBar();
        mContentContainer.removeAllViews();
        mContentContainer.addView(view);
    }

    @Override
    public void setContentView(View view, ViewGroup.LayoutParams params) {
        initTitleBar();
        mContentContainer.removeAllViews();
        mContentContainer.addView(view, params);
    }

    /**
     * Sets the title bar's title and shows the bar (a screen that hid it shows it again by setting
     * a title).
     */
    @Override
    public void setTitle(CharSequence title) {
        super.setTitle(title);
        if (mTitleBar != null) {
            mTitleView.setVisibility(View.VISIBLE);
            mTabTitleContainer.setVisibility(View.GONE);
            mTitleBar.setVisibility(View.VISIBLE);
        }
    }

    @Override
    protected void onTitleChanged(CharSequence title, int color) {
        super.onTitleChanged(title, color);
        if (mTitleView != null) {
            mTitleView.setText(title);
        }
    }

    public void setToolbarVisibility(int visibility) {
        initTitleBar();
        mTitleBar.setVisibility(visibility);
    }

    /** Whether a click on the left view closes the screen (through onToolbarClose). */
    public void setToolbarClosable(boolean closable) {
        mToolbarClosable = closable;
    }

    /** The left view's default action: closes the screen. */
    protected void onToolbarClose() {
        finish();
    }

    public void setLeftView(int resId) {
        initTitleBar();
        mLeftImage.setImageResource(resId);
        mLeftImage.setVisibility(View.VISIBLE);
        mLeftText.setVisibility(View.GONE);
        mLeftView.setVisibility(View.VISIBLE);
    }

    public void setLeftText(CharSequence text) {
        initTitleBar();
        mLeftText.setText(text);
        mLeftText.setVisibility(View.VISIBLE);
        mLeftImage.setVisibility(View.GONE);
        mLeftView.setVisibility(View.VISIBLE);
    }

    public void setLeftVisibility(int visibility) {
        initTitleBar();
        mLeftView.setVisibility(visibility);
    }

    /** Replaces the left view's default close action. */
    public void setLeftClick(View.OnClickListener listener) {
        initTitleBar();
        mLeftView.setOnClickListener(listener);
    }

    public void setRightView(int resId) {
        initTitleBar();
        mRightImage.setImageResource(resId);
        mRightImage.setVisibility(View.VISIBLE);
        mRightText.setVisibility(View.GONE);
        mRightView.setVisibility(View.VISIBLE);
    }

    public void setRightText(CharSequence text) {
        initTitleBar();
        mRightText.setText(text);
        mRightText.setVisibility(View.VISIBLE);
        mRightImage.setVisibility(View.GONE);
        mRightView.setVisibility(View.VISIBLE);
    }

    public void setRightTextColor(int color) {
        initTitleBar();
        mRightText.setTextColor(color);
    }

    public void setRightVisibility(int visibility) {
        initTitleBar();
        mRightView.setVisibility(visibility);
    }

    /** The listener gets the right_container view. */
    public void setRightClick(View.OnClickListener listener) {
        initTitleBar();
        mRightView.setOnClickListener(listener);
    }

    /** Shows tab titles in place of the title, the first one current. */
    public void setTabTitle(String[] titles) {
        initTitleBar();
        mTabTitleContainer.removeAllViews();
        for (String title : titles) {
            TextView tab = (TextView) LayoutInflater.from(this)
                    .inflate(R.layout.base_title_bar_tab, mTabTitleContainer, false);
            tab.setText(title);
            mTabTitleContainer.addView(tab);
        }
        mTitleView.setVisibility(View.GONE);
        mTabTitleContainer.setVisibility(View.VISIBLE);
        if (titles.length > 0) {
            setCurrentTabTitle(0, R.mipmap.ic_nav_tab_bg_0);
        }
    }

    public void setTabTitleClick(int index, View.OnClickListener listener) {
        initTitleBar();
        mTabTitleContainer.getChildAt(index).setOnClickListener(listener);
    }

    /** Marks the tab title at index as current; backgroundResId is the tab row's background. */
    public void setCurrentTabTitle(int index, int backgroundResId) {
        initTitleBar();
        mTabTitleContainer.setBackgroundResource(backgroundResId);
        for (int i = 0; i < mTabTitleContainer.getChildCount(); i++) {
            mTabTitleContainer.getChildAt(i).setSelected(i == index);
        }
    }

    /** Starts cls with the bundle (may be null) as the intent's extras. */
    public void openActivity(Class<?> cls, Bundle bundle) {
        Intent intent = new Intent(this, cls);
        if (bundle != null) {
            intent.putExtras(bundle);
        }
        startActivity(intent);
    }

    public void showToast(String text) {
        Toast.makeText(this, text, Toast.LENGTH_SHORT).show();
    }
}
