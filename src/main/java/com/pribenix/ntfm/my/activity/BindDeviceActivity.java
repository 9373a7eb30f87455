/*
 * Shows the device-binding screen and requests permissions through PermissionsUtil on creation.
 * Tapping the image opens CaptureActivity for a result with request code 105. When that activity
 * returns RESULT_OK, this activity reports RESULT_OK to its own caller and finishes.
 */
package com.pribenix.ntfm.my.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.ImageView;

import com.pribenix.ntfm.R;
import com.pribenix.ntfm.appsdk.activity.BaseActivity;
import com.pribenix.ntfm.common.util.PermissionsUtil;
import com.pribenix.ntfm.scanner.CaptureActivity;

public class BindDeviceActivity extends BaseActivity {


    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_bind_device);
        initTitle();
        initViews();
        // Permissions are requested when the screen opens, before the user can tap through to the
        // scanner.
        PermissionsUtil.verifyVideoAndAudioPermissions(BindDeviceActivity.this);
    }

    public void initTitle() {
        setTitle("绑定设备");
    }


    ImageView scanImg;

    public void initViews() {
        scanImg = (ImageView) findViewById(R.id.bind_device_img);
        scanImg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(BindDeviceActivity.this, CaptureActivity.class);
                // Request code 105 is the one onActivityResult matches.
                startActivityForResult(intent, 105);
            }
        });
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        // Any non-OK result, such as the user backing out of the scanner, leaves this screen open.
        // Only the result code is passed on; the scanner's returned intent is not forwarded.
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case 105:
                    setResult(RESULT_OK);
                    finish();
                    break;
            }
        }
    }
}
