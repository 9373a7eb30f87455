/*
 * Displays the binding outcome carried in the starting intent's extras. The int "result" equal to
 * 1 shows the success text, the secondary message line and the success icon. Any other value shows
 * the "message" string, hides the secondary line and shows the fail icon. Without extras, the
 * layout's defaults stay as they are. The button only closes the screen.
 */
package com.pribenix.ntfm.my.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.AppCompatButton;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.pribenix.ntfm.R;
import com.pribenix.ntfm.appsdk.activity.BaseActivity;

public class BindResultActivity extends BaseActivity {


    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_bind_result);
        initTitle();
        initViews();
        initData();
    }

    public void initTitle() {
        setTitle("设备绑定");
    }

    AppCompatButton finish;
    TextView resultMsg;
    TextView resultExMsg;
    ImageView resultImg;

    public void initViews() {
        finish = (AppCompatButton) findViewById(R.id.btn_finish);
        resultImg = (ImageView) findViewById(R.id.bind_result_img);
        resultMsg = (TextView) findViewById(R.id.bind_result_msg);
        resultExMsg = (TextView) findViewById(R.id.bind_result_ex_msg);

        finish.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // This calls the activity's finish method; the button field named finish is in
                // Java's separate field namespace, so it is not what gets called here.
                finish();
            }
        });

    }

    public void initData() {
        Intent intent = getIntent();
        Bundle bundle = intent.getExtras();
        if (bundle != null) {
            // getInt returns 0 when "result" is absent, so a bundle without it is shown as a
            // failure.
            int result = bundle.getInt("result");
            if (result == 1) {
                resultMsg.setText("恭喜您，设备绑定成功");
                resultExMsg.setVisibility(View.VISIBLE);
                resultImg.setImageResource(R.mipmap.icon_success);
            } else {
                String exMessage = bundle.getString("message");
                resultMsg.setText(exMessage);
                resultExMsg.setVisibility(View.GONE);
                resultImg.setImageResource(R.mipmap.icon_fail);
            }
        }
    }
}
