/*
 * Hosts the assistance screens in one container. onCreate puts an AssistanceVIPFragment in that
 * container as a base layer with no back-stack entry. Later screens are stacked on top through
 * addContent, and each one gets a back-stack entry, so back presses remove them one at a time
 * before the activity finishes. goHome clears every stacked screen and rebuilds a fresh base
 * fragment. A RESULT_OK reply for RETURN_ACTIVE asks the current base fragment to refresh its
 * data.
 */
package com.pribenix.ntfm.home.assistance;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.IdRes;
import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.util.Log;
import android.view.View;

import com.pribenix.ntfm.R;
import com.pribenix.ntfm.appsdk.activity.BaseActivity;

public class AssistanceActivity extends BaseActivity {

    private FragmentManager mFragmentManager;
    private AssistanceVIPFragment mVipFragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_assistance_layout);
        initViews();
        setHomeTabTitle(false);
    }

    /**
     * The base fragment is added without addToBackStack, so onBackPressed never pops it. goHome
     * calls this again, and mVipFragment is then replaced by a new instance.
     */
    private void initViews() {
        mFragmentManager = getSupportFragmentManager();
        FragmentTransaction transaction = mFragmentManager.beginTransaction();
        mVipFragment = new AssistanceVIPFragment();
        transaction.add(R.id.assistance_main_content, mVipFragment);
        transaction.commitAllowingStateLoss();
    }

    /**
     * SetHomeTabTitle
     */
    public void setHomeTabTitle(boolean isAddCar){
        setLeftVisibility(View.VISIBLE);
        setRightVisibility(View.GONE);
        // The left title button goes through onBackPressed, so it acts the same as the hardware
        // back key.
        setLeftClick(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
    }

    @Override
    public void onBackPressed() {
        // Each press removes only the topmost stacked screen. The activity closes once just the
        // base fragment is left.
        if (mFragmentManager.getBackStackEntryCount() > 0){
            mFragmentManager.popBackStack();
        } else {
            finish();
        }
    }

    /**
     * Go Home Page
     */
    public void goHome(){
        // popBackStack only queues a pop, so the entry count does not drop while the loop runs.
        // The count is read once, and n calls then pop all n entries. For example, with form and
        // result screens stacked, the count is 2 and two pops are queued.
        int backStackCount = mFragmentManager.getBackStackEntryCount();

        for (int i = 0; i < backStackCount; i++){
            mFragmentManager.popBackStack();
        }
        // The old base fragment is removed in its own transaction before initViews adds a new one.
        // Without this, two VIP fragments would share the container.
        removeFragment(mVipFragment);
        initViews();
    }

    /**
     * Add Full Screen Content
     * @param fragment
     */
    public void addFullContent(@NonNull Fragment fragment){
        addContent(fragment, R.id.assistance_main_content, false);
    }

    /**
     * Add Content
     * @param fragment
     * @param viewId
     */
    public void addContent(@NonNull Fragment fragment, @IdRes int viewId, boolean isRepeat) {
        // Unless isRepeat is true, a fragment already tagged with the same class name is removed
        // first. This keeps at most one instance of each class in the manager. That removal is a
        // separate transaction with no back-stack entry.
        if (!isRepeat){
            Fragment oldFragment = mFragmentManager.findFragmentByTag(fragment.getClass().getName());
            if (oldFragment != null){
                removeFragment(oldFragment);
            }
        }
        FragmentTransaction ft = mFragmentManager.beginTransaction();
        // Using the class name as the tag is what lets the duplicate lookup above find earlier
        // instances.
        ft.add(viewId, fragment, fragment.getClass().getName());
        ft.addToBackStack(fragment.getTag());
        ft.commitAllowingStateLoss();
    }

    /**
     * Remove Fragment
     */
    public void removeFragment(@NonNull Fragment fragment) {
        // The removal has no back-stack entry, so back presses cannot bring the removed fragment
        // back.
        mFragmentManager.beginTransaction().remove(fragment).commitAllowingStateLoss();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        // Only OK results are handled, and only RETURN_ACTIVE causes an action. Any other request
        // code is ignored.
        if (Activity.RESULT_OK == resultCode) {
            Log.e("requestCode","requestCode==================22   "+requestCode);
            switch (requestCode) {
                case AssistanceVIPFragment.RETURN_ACTIVE:
                    if (mVipFragment != null){
                        mVipFragment.updateData();
                    }
                    break;
            }
        }
    }


}
