/*
 * Shows the about screen with the app's version name, read from PackageManager for this app's own
 * package, or fixed text ending in 1.0.0 when that lookup fails.
 */
package com.pribenix.ntfm.my.activity;

import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.widget.TextView;

import com.pribenix.ntfm.R;
import com.pribenix.ntfm.appsdk.activity.BaseActivity;

public class AboutUsAcitivity extends BaseActivity{
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_aboutus);
        initViews();
    }

    public void initViews() {
        setTitle("关于我们");
        TextView versionName=(TextView) findViewById(R.id.version_name);
        // getPackageInfo is called twice here, and each call queries PackageManager again.
        if (getPackageInfo() != null){
            versionName.setText("福来卡助手 "+getPackageInfo().versionName);
        }else{
            versionName.setText("福来卡助手 1.0.0");
        }

    }

    private PackageInfo getPackageInfo(){
        PackageInfo packageInfo = null;
        //getPackageManager（）.getPackageInfo（）方法：获得指定包名的系统相关信息PackageInfo类
        //参数一：包名
        //参数二：获得信息的种类
        String packagename = getPackageName();
        try {
            // Flags 0 asks for basic package data only, which includes versionName.
            packageInfo = this.getPackageManager().getPackageInfo(packagename, 0);
        } catch (PackageManager.NameNotFoundException e) {
            // On NameNotFoundException the method returns null, which initViews handles by showing
            // the fixed version text.
            e.printStackTrace();
        }

        return packageInfo;
    }
}
