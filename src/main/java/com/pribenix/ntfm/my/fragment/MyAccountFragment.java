/*
 * Menu of three receiving-account entries. onCreateView inflates fragment_my_account and routes
 * the clicks of its three action views to this fragment. onClick then opens the matching settings
 * activity, chosen by view id. The fragment keeps no state of its own.
 */
package com.pribenix.ntfm.my.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.pribenix.ntfm.R;
import com.pribenix.ntfm.my.activity.AliPaySettingActivity;
import com.pribenix.ntfm.my.activity.BankPaySettingActivity;
import com.pribenix.ntfm.my.activity.WeiXinPaySettingActivity;

/**
 * 我的账号: 支付宝、微信钱包、中国银联 三个收款账号入口
 */
public class MyAccountFragment extends Fragment implements View.OnClickListener {

    /**
     * Both parameters are ignored and no arguments bundle is set, so this is the same as calling
     * the constructor.
     */
    public static MyAccountFragment newInstance(String param1, String param2) {
        return new MyAccountFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        View view = inflater.inflate(R.layout.fragment_my_account, container, false);
        view.findViewById(R.id.action_alipay_setting).setOnClickListener(this);
        view.findViewById(R.id.action_weixinpay_setting).setOnClickListener(this);
        view.findViewById(R.id.action_bankpay_setting).setOnClickListener(this);
        return view;
    }

    @Override
    public void onClick(View v) {
        // A click from any other id matches no case and does nothing.
        switch (v.getId()) {
            case R.id.action_alipay_setting: //支付宝
                startActivity(new Intent(getContext(), AliPaySettingActivity.class));
                break;
            case R.id.action_weixinpay_setting: //微信钱包
                startActivity(new Intent(getContext(), WeiXinPaySettingActivity.class));
                break;
            case R.id.action_bankpay_setting: //中国银联
                startActivity(new Intent(getContext(), BankPaySettingActivity.class));
                break;
        }
    }

}
