/*
 * Collects a new phone number, checks it locally, and passes it to CertificateTelephoneActivity
 * for verification. When that screen reports success, this one returns the number to its own
 * caller and closes.
 */
package com.pribenix.ntfm.my.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.AppCompatEditText;
import android.view.View;
import android.widget.Toast;

import com.pribenix.ntfm.R;
import com.pribenix.ntfm.appsdk.activity.BaseActivity;
import com.pribenix.ntfm.appsdk.common.util.PhoneUtils;
import com.pribenix.ntfm.appsdk.common.util.StringUtils;

public class ChangeTelephoneActivity extends BaseActivity {


    /**
     * Extra key under which the typed number is passed forward to CertificateTelephoneActivity.
     */
    public static final String TEL_NUMBER = "change_tel_number";
    public static final String RETURN_EXTRA = "result";


    private AppCompatEditText edTelphone;

    public String changedTel;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_change_telephone);
        // initViews runs before edTelphone is looked up. This works because the click listener
        // reads the field only when tapped, after onCreate has finished.
        initViews();
        edTelphone = (AppCompatEditText) findViewById(R.id.ed_telphone);
    }

    public void initViews() {
        setRightText("下一步");
        setTitle("更换手机号码");
        setRightClick(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                changedTel = edTelphone.getText().toString().trim();
                if (StringUtils.isEmpty(changedTel)) {
                    Toast.makeText(ChangeTelephoneActivity.this, "手机号码不能为空!", Toast.LENGTH_SHORT).show();
                    return;
                }
                if (!PhoneUtils.isMobileNO(changedTel)) {
                    Toast.makeText(ChangeTelephoneActivity.this, "手机号码不符合格式要求!", Toast.LENGTH_SHORT).show();
                    return;
                } else {
                    Intent intent = new Intent(ChangeTelephoneActivity.this, CertificateTelephoneActivity.class);
                    intent.putExtra(TEL_NUMBER, changedTel);
                    // Request code 100 ties the reply to the check in onActivityResult.
                    startActivityForResult(intent, 100);
                }
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 100 && resultCode == RESULT_OK) {
            // The verification screen must send the literal "success" under RETURN_EXTRA. Only
            // then is changedTel, saved at click time, returned under the same key.
            String result = data.getStringExtra(RETURN_EXTRA);
            if (result.equals("success")) {
                Intent intent = new Intent();
                intent.putExtra(RETURN_EXTRA, changedTel);
                setResult(RESULT_OK, intent);
                finish();
            }
        }
    }
}
