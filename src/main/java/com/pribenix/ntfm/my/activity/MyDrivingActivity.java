/*
 * Shows a "my driving" menu with two entries, track and score. A single click handler on the
 * activity switches on the view id. Both entries open DrivingTrackActivity.
 */
package com.pribenix.ntfm.my.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.pribenix.ntfm.R;
import com.pribenix.ntfm.appsdk.activity.BaseActivity;

public class MyDrivingActivity extends BaseActivity implements View.OnClickListener{
    private TextView drivingTrack;
    private TextView drivingScore;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_driving);
        initViews();
    }

    private void initViews() {
        setTitle("我的驾驶");
        drivingTrack = (TextView)findViewById(R.id.driving_track);
        drivingScore = (TextView)findViewById(R.id.driving_score);

        // The activity itself handles both clicks, routing them in onClick by view id.
        drivingTrack.setOnClickListener(this);
        drivingScore.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        // Clicks on driving_track and driving_score both start DrivingTrackActivity; any other id
        // is ignored.
        switch (view.getId()) {
            case R.id.driving_track:
                startActivity(new Intent(this, DrivingTrackActivity.class));
                break;
            case R.id.driving_score:
                startActivity(new Intent(this, DrivingTrackActivity.class));
                break;
            default:
                break;
        }
    }
}
