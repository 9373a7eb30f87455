package com.pribenix.ntfm.my.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;

import com.pribenix.ntfm.R;
import com.pribenix.ntfm.appsdk.activity.BaseActivity;
import com.pribenix.ntfm.common.util.UserPreferences;
import com.pribenix.ntfm.timchat.ui.customview.LineControllerView;

/**
 * 个人信息: 昵称、手机号码
 */
public class MyInfoActivity extends BaseActivity implements View.OnClickListener {

    private static final int REQUEST_NICKNAME = 1;
    private static final int REQUEST_TELEPHONE = 2;

    private LineControllerView lcvNickname;
    private LineControllerView lcvPhone;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_info);
        setTitle("个人信息");
        lcvNickname = (LineControllerView) findViewById(R.id.lcv_nickname);
        lcvPhone = (LineControllerView) findViewById(R.id.lcv_phone);
        lcvNickname.setOnClickListener(this);
        lcvPhone.setOnClickListener(this);
        lcvNickname.setContent(UserPreferences.getInstance(this).getKeyNickname());
        lcvPhone.setContent(UserPreferences.getInstance(this).getKeyPhoneNumber());
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.lcv_nickname: //更改昵称
                startActivityForResult(new Intent(this, ChangeNickNameActivity.class), REQUEST_NICKNAME);
                break;
            case R.id.lcv_phone: //更换手机号码
                startActivityForResult(new Intent(this, ChangeTelephoneActivity.class), REQUEST_TELEPHONE);
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode != RESULT_OK) {
            return;
        }
        if (requestCode == REQUEST_NICKNAME) {
            String nickname = data.getStringExtra(ChangeNickNameActivity.RETURN_EXTRA);
            UserPreferences.getInstance(this).setKeyNickname(nickname);
            lcvNickname.setContent(nickname);
        } else if (requestCode == REQUEST_TELEPHONE) {
            String phone = data.getStringExtra(ChangeTelephoneActivity.RETURN_EXTRA);
            UserPreferences.getInstance(this).setKeyPhoneNumber(phone);
            lcvPhone.setContent(phone);
        }
    }
}
