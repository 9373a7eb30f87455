/*
 * Static screen that shows the service-description layout under its title, with no logic or data
 * loading.
 */
package com.pribenix.ntfm.my.myservice.activity;

import android.os.Bundle;

import com.pribenix.ntfm.R;
import com.pribenix.ntfm.appsdk.activity.BaseActivity;

/**
 * 服务说明：各项服务的说明文字
 */
public class ServiceDescriptionActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_service_description);
        setTitle("服务说明");
    }
}
