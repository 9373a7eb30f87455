/*
 * Collects a payment account string and returns it to the calling activity. A TextWatcher copies
 * every edit into mAliPayAccount and switches the button label between the confirm and modify
 * texts. The button click hands the account back through setResult under RETURN_EXTRA and then
 * finishes, but only when the account is non-empty.
 */
package com.pribenix.ntfm.my.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.AppCompatButton;
import android.support.v7.widget.AppCompatEditText;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;

import com.pribenix.ntfm.R;
import com.pribenix.ntfm.appsdk.activity.BaseActivity;

public class AliPaySettingActivity extends BaseActivity {

    /**
     * Key under which the caller finds the account in the result intent's extras.
     */
    public static final String RETURN_EXTRA = "result";

    private AppCompatEditText edAliPayAccount;
    private AppCompatButton btnAliPayCommit;

    private String mAliPayAccount;
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_alipay_setting);
        initViews();
    }

    public void initViews() {
        setTitle("支付宝");
        edAliPayAccount  = (AppCompatEditText) findViewById(R.id.et_input_alipay_account);
        edAliPayAccount.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Every edit stores the current text, so the click handler uses the latest value
                // without reading the field again.
                mAliPayAccount = edAliPayAccount.getText().toString();
                if (mAliPayAccount != null) {
                    if (!mAliPayAccount.isEmpty()) {
                        // Non-empty text shows the modify label; clearing the field switches back
                        // to the confirm label.
                        btnAliPayCommit.setText("修改");
                    } else {
                        btnAliPayCommit.setText("确定");
                    }
                }
            }
        });

        btnAliPayCommit = (AppCompatButton) findViewById(R.id.btn_alipay_commit);
        btnAliPayCommit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // If the user never typed, or cleared the field, the account is null or empty, and
                // the click does nothing.
                if (mAliPayAccount != null && !mAliPayAccount.isEmpty()) {
                    Intent intent = new Intent();
                    intent.putExtra(RETURN_EXTRA, mAliPayAccount);
                    // RESULT_OK together with the account extra tells the caller that an account
                    // was entered.
                    setResult(RESULT_OK, intent);
                    finish();
                }

            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }
}
