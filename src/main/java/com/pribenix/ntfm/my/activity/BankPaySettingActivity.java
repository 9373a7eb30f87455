/*
 * Runs a two-mode bank card form. In input mode the screen shows edit fields and a confirm button;
 * in info mode it shows the entered values, with the card number masked, and a modify button.
 * isInputing selects the mode and updateView redraws the screen from it. onCommitClick validates
 * the input and switches the mode, and onToolbarClose in info mode goes back to input mode instead
 * of closing. The entered values stay in this activity's fields.
 */
package com.pribenix.ntfm.my.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.AppCompatButton;
import android.support.v7.widget.AppCompatEditText;
import android.support.v7.widget.AppCompatTextView;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.pribenix.ntfm.R;
import com.pribenix.ntfm.appsdk.activity.BaseActivity;

public class BankPaySettingActivity extends BaseActivity implements View.OnClickListener {

    public static final String RETURN_EXTRA = "result";

    private LinearLayout mBankPayInputView;
    private LinearLayout mBankPayInfoView;

    private AppCompatEditText etBankName;
    private AppCompatEditText etBankCard;
    private AppCompatEditText etBankDeposit;

    private AppCompatTextView tvBankName;
    private AppCompatTextView tvBankCard;
    private AppCompatTextView tvBankDeposit;
    private AppCompatButton btnBankPaySettingCommit;

    /**
     * True means input mode and false means info mode. onCreate sets it to true before the first
     * updateView.
     */
    private boolean isInputing;

    private String mBankName;
    private String mBankCard;
    /**
     * Masked card number shown in info mode. It is null when the card has fewer than 4 characters,
     * and the view then shows the fallback text.
     */
    private String mDisplayBankCard;
    private String mBankDeposit;
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_bankpay_setting);
        isInputing = true;
        initViews();
        // initViews must run first because updateView uses the layouts and text views it assigns.
        updateView();
    }

    public void initViews() {
        setTitle("中国银联");

        mBankPayInputView = (LinearLayout) findViewById(R.id.ll_input_bank_pay_setting);
        mBankPayInfoView = (LinearLayout) findViewById(R.id.ll_bank_pay_info);

        etBankName = (AppCompatEditText) findViewById(R.id.et_input_bank_name);
        etBankCard = (AppCompatEditText) findViewById(R.id.et_input_bank_card);
        etBankDeposit = (AppCompatEditText) findViewById(R.id.et_input_bank_deposit);

        tvBankName = (AppCompatTextView) findViewById(R.id.tv_bank_name);
        tvBankCard = (AppCompatTextView) findViewById(R.id.tv_bank_card);
        tvBankDeposit = (AppCompatTextView) findViewById(R.id.tv_bank_deposit);
        btnBankPaySettingCommit = (AppCompatButton) findViewById(R.id.btn_bankpay_commit);
        btnBankPaySettingCommit.setOnClickListener(this);
    }

    private void updateView() {
        if (isInputing) {
            mBankPayInputView.setVisibility(View.VISIBLE);
            mBankPayInfoView.setVisibility(View.GONE);
            btnBankPaySettingCommit.setText("确定");
        } else {
            mBankPayInputView.setVisibility(View.GONE);
            mBankPayInfoView.setVisibility(View.VISIBLE);
            btnBankPaySettingCommit.setText("修改");
            // Null values fall back to a fixed placeholder string.
            tvBankName.setText(mBankName != null ? mBankName: "未知");
            tvBankCard.setText(mDisplayBankCard != null ? mDisplayBankCard:"未知");
            tvBankDeposit.setText(mBankDeposit != null ? mBankDeposit : "未知");
        }
    }

    private void onCommitClick() {

        if (isInputing) {
            // Only a successful validation leaves input mode. The masked number is built before
            // updateView so info mode shows the current card.
            if (getBandInfo()) {
                isInputing = false;
                updateBankCardNumber();
                updateView();
            }
        } else {
            // Modify goes back to input mode. The edit fields were only hidden, so they still hold
            // the previous text.
            isInputing = true;
            updateView();
        }
    }

    /**
     * Reads all three fields and checks them in this order: bank name, card number, deposit bank.
     * The first empty one gets its own toast and the method returns false; it returns true only
     * when all three are non-empty. The card number's digits and length are not checked.
     */
    private boolean getBandInfo() {
        boolean result = false;

        mBankName = etBankName.getText().toString();
        mBankCard = etBankCard.getText().toString();
        mBankDeposit = etBankDeposit.getText().toString();
        if (mBankName == null || mBankCard == null || mBankDeposit == null) {
            Toast.makeText(this, "填写异常！", Toast.LENGTH_SHORT).show();
        } else if (mBankName.isEmpty()) {
            Toast.makeText(this, "所属银行不能为空！", Toast.LENGTH_SHORT).show();
        } else if (mBankCard.isEmpty()) {
            Toast.makeText(this, "银行卡号不能为空！", Toast.LENGTH_SHORT).show();
        } else if (mBankDeposit.isEmpty()) {
            Toast.makeText(this, "开户行不能为空！", Toast.LENGTH_SHORT).show();
        } else {
            result = true;
        }
        return result;
    }

    /**
     * Replaces all but the last 4 characters with asterisks. For example, a 16-character card
     * ending in 7890 becomes 12 asterisks followed by 7890. A 4-character card gets no asterisks
     * and shows in full. A card shorter than 4 characters leaves the masked value null.
     */
    private void updateBankCardNumber() {
        StringBuilder sb = new StringBuilder();
        // Reset first so that a short card does not keep an earlier masked value.
        mDisplayBankCard = null;
        if (mBankCard.length() >= 4) {

            for (int i = 0; i < mBankCard.length() - 4; i++) {
                sb.append("*");
            }
            sb.append(mBankCard.substring(mBankCard.length() - 4));
            mDisplayBankCard = sb.toString();
        }

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void onToolbarClose() {
        // In input mode the toolbar close goes through the base behavior; in info mode it only
        // switches back to input mode.
        if (isInputing) {
            super.onToolbarClose();
        } else {
            isInputing = true;
            updateView();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_bankpay_commit:
                onCommitClick();
                break;
        }
    }
}
