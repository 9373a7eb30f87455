/*
 * Hosts the photo pages in a ViewPager with tabs. With isLocalePic set it holds one local page and
 * hides the tabs; otherwise it holds two PictrueSharePageFragment pages typed by DATA_TYPE 0 and
 * 1, with a local page last. The fragment registers itself with its PictureShareActivity:
 * onNeedSomeAction turns batch mode on for the current page, and swiping to a page turns batch
 * mode off on the page just selected. Pages are reached through the adapter's getItem, so
 * mFragments must hold the instances on screen, which instantiateItem keeps true. onDetach gives
 * the activity back its other title.
 */
package com.pribenix.ntfm.home.pictureshare;

import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.pribenix.ntfm.R;
import com.pribenix.ntfm.home.IOnCallBackListener;

import java.util.ArrayList;
import java.util.List;

public class PictureShareMainFragment extends Fragment implements IOnCallBackListener {

    /**
     * Argument key under which each non-local page gets its tab index, 0 or 1.
     */
    public static final String DATA_TYPE = "dataType";
    private static final String TAG = PictureShareMainFragment.class.getSimpleName();
    private List<String> mTitleList;
    private ViewPager mViewPager;
    private TabLayout mTabLayout;
    private List<Fragment> mFragments;

    private boolean mIsLocalePic;//是否是来自本地图片，如果是，只显示本地数据，没有其他tab
    private FragmentPagerAdapterMy mPagerAdapter;
    private PictureShareActivity mContext;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must run before onCreateView, since initView calls into the activity; the cast throws if
        // the host is another activity.
        mContext = (PictureShareActivity) getActivity();
        Bundle bundle = getArguments();
        if (bundle != null) {
            mIsLocalePic = bundle.getBoolean("isLocalePic", false);
        }

        mTitleList = new ArrayList<>();
        mFragments = new ArrayList<>();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // initView must run before initData, which hides and wires mTabLayout.
        View mContainerView = inflater.inflate(R.layout.fragment_picture_share_main_layout, container, false);
        initView(mContainerView);
        initData();
        mContext.setTitle("我的照片");
        return mContainerView;
    }

    private void initView(View container) {
        mViewPager = (ViewPager) container.findViewById(R.id.pic_share_viewpager);
        mTabLayout = (TabLayout) container.findViewById(R.id.pic_share_tablayout);
        //setting tab's title colors for 2 states
        mTabLayout.setTabTextColors(Color.parseColor("#000000"), Color.parseColor("#67bc78"));
        mTabLayout.setSelectedTabIndicatorColor(Color.parseColor("#67bc78"));

        //设置右侧按钮
        mContext.setRightView(R.drawable.ic_edit_selector);
        // Passes this fragment to the activity as its IOnCallBackListener, the interface
        // onNeedSomeAction comes from.
        mContext.setIOnCallBackListener(this);
    }

    private void initData() {
        // Lists are cleared first because onCreateView, and so this method, runs again whenever
        // the view is rebuilt.
        mTitleList.clear();
        mTitleList.add("紧急");
        mTitleList.add("行程");
        mTitleList.add("本地");

        mFragments.clear();
        // Only the last title is used in this mode, through getPageTitle.
        if(mIsLocalePic){//只显示本地数据
            PictureShareLocaleFragment localeFragment = new PictureShareLocaleFragment();
            mFragments.add(localeFragment);
            mTabLayout.setVisibility(View.GONE);
        }else{//有其他的
            // Runs for every title but the last, so with three titles it builds pages 0 and 1 and
            // the local page takes index 2.
            for (int i=0;i<mTitleList.size()-1;i++){
                PictrueSharePageFragment pictrueSharePageFragment = new PictrueSharePageFragment();

                Bundle mBundle = new Bundle();
                mBundle.putInt(DATA_TYPE,i);
                pictrueSharePageFragment.setArguments(mBundle);

                mFragments.add(pictrueSharePageFragment);
            }
            PictureShareLocaleFragment localeFragment = new PictureShareLocaleFragment();
            mFragments.add(localeFragment);
        }

        // The child fragment manager keeps the pages owned by this fragment.
        mPagerAdapter = new FragmentPagerAdapterMy(getChildFragmentManager());
        mViewPager.setAdapter(mPagerAdapter);
        mViewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                Log.d(TAG, "type====121========== " + position);
                // Index 2 is the local page only when three pages exist; with one page, index 0 is
                // the local page, so each case casts to its own fragment type before turning batch
                // mode off.
                if(mPagerAdapter.getCount()>1){
                    if(mViewPager.getCurrentItem() == 2){//本地数据和其他每条fragment名字不一样
                        ((PictureShareLocaleFragment)mPagerAdapter.getItem(mViewPager.getCurrentItem())).batchApproval(false);
                    }else{
                        ((PictrueSharePageFragment)mPagerAdapter.getItem(mViewPager.getCurrentItem())).batchApproval(false);
                    }
                }else{
                    ((PictureShareLocaleFragment)mPagerAdapter.getItem(mViewPager.getCurrentItem())).batchApproval(false);
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });

        // Builds one tab per page, titled by getPageTitle.
        mTabLayout.setupWithViewPager(mViewPager);
        mTabLayout.setEnabled(false);

    }

    @Override
    public void onNeedSomeAction(int type) {
        Log.d(TAG, "type====121========== " + type);

        // Makes the same page choice as onPageSelected, but turns batch mode on for the page now
        // shown.
        if(mPagerAdapter.getCount()>1){
            if(mViewPager.getCurrentItem() == 2){//本地数据和其他每条fragment名字不一样
                ((PictureShareLocaleFragment)mPagerAdapter.getItem(mViewPager.getCurrentItem())).batchApproval(true);
            }else{
                ((PictrueSharePageFragment)mPagerAdapter.getItem(mViewPager.getCurrentItem())).batchApproval(true);
            }
        }else{
            ((PictureShareLocaleFragment)mPagerAdapter.getItem(mViewPager.getCurrentItem())).batchApproval(true);
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Restores the activity's home title once this screen leaves.
        mContext.setHomeTabTitle();
        mContext.setTitle("连接行车记录仪");
    }

    private class FragmentPagerAdapterMy extends FragmentPagerAdapter {

        public FragmentPagerAdapterMy(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // The pager keeps the pages it already holds when this view is built again; those, not
            // the new instances from initData, are the ones shown, so they go back in mFragments.
            Fragment fragment = (Fragment) super.instantiateItem(container, position);
            mFragments.set(position, fragment);
            return fragment;
        }

        @Override
        public Fragment getItem(int position) {
            // Returns the instances in mFragments, which instantiateItem keeps to the shown ones,
            // so direct getItem calls from the listeners reach the pages on screen.
            return mFragments.get(position);
        }

        @Override
        public int getCount() {
            return mFragments.size();
        }

        @Override
        public CharSequence getPageTitle(int position) {
            // With one page the index is 0, so the local title is taken from the end of the list
            // instead.
            if (mIsLocalePic) {
                return mTitleList.get(mTitleList.size() - 1);
            }
            return mTitleList.get(position);
        }
    }

}
