/*
 * Shows the first screen for reaching the device over Wi-Fi and sets the host activity's title
 * when the view is created. The image opens the system Wi-Fi settings and finishes the host
 * activity. The button opens PictureShareMainFragment with the argument "isLocalePic" set to true,
 * through the activity's addFullContent.
 */
package com.pribenix.ntfm.home.pictureshare;

import android.content.Intent;
import android.os.Bundle;
import android.provider.Settings;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.widget.AppCompatButton;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.pribenix.ntfm.R;

public class PictureLinkWifiFragment extends Fragment implements View.OnClickListener {

    private static final String TAG = PictureLinkWifiFragment.class.getSimpleName();
    private ImageView mPicConnectWifi;
    private PictureShareActivity mContext;
    private AppCompatButton mMyPictureBtn;

    //================================================================================================================
    // super lifecycle
    //================================================================================================================
    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The host must be a PictureShareActivity; the title and navigation calls below depend on
        // it.
        mContext = (PictureShareActivity) getActivity();
    }


    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View mContainerView = inflater.inflate(R.layout.fragment_picture_link_wifi, container, false);
        initView(mContainerView);
        return mContainerView;
    }

    //================================================================================================================
    // private methods
    //================================================================================================================
    private void initView(View container) {
        // The title is set each time the view is created, so it comes back when this fragment is
        // shown again.
        mContext.setTitle("连接行车记录仪");

        mPicConnectWifi = (ImageView) container.findViewById(R.id.pic_connect_wifi);
        mMyPictureBtn = (AppCompatButton) container.findViewById(R.id.pic_connect_my_picture);

        mPicConnectWifi.setOnClickListener(this);
        mMyPictureBtn.setOnClickListener(this);
    }

    //================================================================================================================
    // event
    //================================================================================================================
    @Override
    public void onClick(View v) {

        switch (v.getId()) {
            case R.id.pic_connect_wifi:
                startActivity(new Intent(Settings.ACTION_WIFI_SETTINGS));
                // Finishing the activity means that returning from Wi-Fi settings does not land
                // back on this screen.
                mContext.finish();
                break;
            case R.id.pic_connect_my_picture:
                PictureShareMainFragment pictureShareMainFragment = new PictureShareMainFragment();
                Bundle bundle = new Bundle();
                // PictureShareMainFragment receives "isLocalePic" as true only from this button.
                bundle.putBoolean("isLocalePic", true);
                pictureShareMainFragment.setArguments(bundle);
                mContext.addFullContent(pictureShareMainFragment);
                break;
        }
    }
}
