/*
 * Hosts a two-page ViewPager with an account page and an address page, linked to tab titles
 * supplied by BaseActivity. The pager adapter also acts as the page-change listener, so it keeps
 * mTab and the tab highlight in step with the visible page. It also keeps a reference to the
 * address fragment. The back button uses both: on the address tab, the fragment decides whether
 * the activity may close.
 */
package com.pribenix.ntfm.my.activity;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;

import com.pribenix.ntfm.R;
import com.pribenix.ntfm.appsdk.activity.BaseActivity;
import com.pribenix.ntfm.my.fragment.MyAccountFragment;
import com.pribenix.ntfm.my.fragment.MyAddressFragment;

public class MyAccountActivity extends BaseActivity {
    // 顶部切换
    private ViewPager mViewPager;
    /**
     * Adapter that also receives page-change events for the pager.
     */
    private MyPageAdapter mPagerAdapter;
    /**
     * Set in getItem and refreshed in instantiateItem so onToolbarClose always reaches the
     * fragment that is attached.
     */
    private MyAddressFragment mMyAddressFragment;

    private final static int TAB_ACCOUNT = 0;
    private final static int TAB_ADDRESS = 1;

    /**
     * Index of the selected page (0 account, 1 address), updated only by onPageSelected.
     */
    private int mTab;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_account);
        initTitle();
        initView();
    }

    public void initTitle() {
        String[] tabs = {"账号", "地址"};

        setTabTitle(tabs);
        setTabTitleClick(TAB_ACCOUNT, new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mViewPager.setCurrentItem(TAB_ACCOUNT);
            }
        });
        setTabTitleClick(TAB_ADDRESS, new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mViewPager.setCurrentItem(TAB_ADDRESS);
            }
        });

        // Starts on the account tab, the pager's first page.
        mTab = TAB_ACCOUNT;
    }

    private void initView() {
        // 创建ViewPager
        mViewPager = (ViewPager) findViewById(R.id.my_account_view_pager);

        mPagerAdapter = new MyPageAdapter(getSupportFragmentManager());
        mViewPager.setAdapter(mPagerAdapter);
        // The same adapter object is registered as the listener, so page changes reach
        // onPageSelected.
        mViewPager.setOnPageChangeListener(mPagerAdapter);
    }

    // 返回按钮点击事件
    @Override
    protected void onToolbarClose() {
        // On the address tab, the activity closes only if the fragment's doToolbarClose returns
        // true. Otherwise back is left to the fragment.
        if (mTab == TAB_ADDRESS) {
            if (mMyAddressFragment.doToolbarClose()) {
                super.onToolbarClose();
            }
        } else {
            super.onToolbarClose();
        }
    }

    private class MyPageAdapter extends FragmentPagerAdapter implements ViewPager.OnPageChangeListener {

        private String[] titles = {"账号", "地址"};

        public MyPageAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            Fragment fragment;

            switch(position) {
                // Position 0 builds the account page; every other position falls through to the
                // address page.
                case TAB_ACCOUNT:
                    fragment = MyAccountFragment.newInstance(null, null);
                    break;
                case TAB_ADDRESS:
                default:
                    fragment = MyAddressFragment.newInstance(null, null);
                    mMyAddressFragment = (MyAddressFragment)fragment;
                    break;
            }

            return fragment;
        }

        // 重建后的页面由FragmentManager恢复,不经过getItem
        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            Object fragment = super.instantiateItem(container, position);
            // Keeps mMyAddressFragment pointing at the fragment FragmentManager returns, which may
            // be a restored one.
            if (position == TAB_ADDRESS) {
                mMyAddressFragment = (MyAddressFragment) fragment;
            }
            return fragment;
        }

        @Override
        public int getCount() {
            // Two pages, matching the titles array and the TAB_ constants.
            return 2;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return titles[position];
        }

        @Override
        public void onPageScrolled(int i, float v, int i1) {
        }

        @Override
        public void onPageSelected(int page) {
            // Moves the tab highlight with its matching background and records the page for
            // back-button handling.
            switch (page) {
                case TAB_ACCOUNT:
                    setCurrentTabTitle(TAB_ACCOUNT, R.mipmap.ic_nav_tab_bg_0);
                    mTab = TAB_ACCOUNT;
                    break;
                case TAB_ADDRESS:
                    setCurrentTabTitle(TAB_ADDRESS, R.mipmap.ic_nav_tab_bg_1);
                    mTab = TAB_ADDRESS;
                    break;
            }
        }

        @Override
        public void onPageScrollStateChanged(int i) {
        }
    }
}
