package com.pribenix.ntfm.my;

import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v7.app.AlertDialog;
import android.widget.EditText;
import android.widget.TextView;

import com.pribenix.ntfm.R;
import com.pribenix.ntfm.TestBackend;
import com.pribenix.ntfm.common.util.UserPreferences;
import com.pribenix.ntfm.main.activity.MainActivity;
import com.pribenix.ntfm.my.activity.AboutUsAcitivity;
import com.pribenix.ntfm.my.activity.FeedBackActivity;
import com.pribenix.ntfm.my.activity.SystemSettingActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;

import server.BackendServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Job 26: the settings screen: cache, the two reminder switches, about, feedback and the password row. */
@RunWith(RobolectricTestRunner.class)
public class SettingsTest {
    private BackendServer server;

    @Before
    public void setUp() {
        server = TestBackend.start();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void settingsRows() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        MainActivity main = MyTab.open("13800138000", 6, true);
        try (FileOutputStream out = new FileOutputStream(new File(app.getCacheDir(), "cached.bin"))) {
            out.write(new byte[4096]);
        }
        SystemSettingActivity settings = MyTab.follow(main, R.id.action_system_settings, SystemSettingActivity.class);
        TextView cache = (TextView) settings.findViewById(R.id.lin_clear_caching).findViewById(R.id.lcv_content);
        assertTrue(cache.getText().toString().endsWith("KB"));
        settings.findViewById(R.id.lin_clear_caching_container).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        TestBackend.idleUntil(() -> "0B".equals(cache.getText().toString()), 2000);

        settings.findViewById(R.id.vehicle_start_remind).findViewById(R.id.lcv_switch).performClick();
        assertEquals("10001", app.getSharedPreferences("stand_in_jpush", 0).getString("alias", null));
        settings.findViewById(R.id.vehicle_start_remind).findViewById(R.id.lcv_switch).performClick();
        assertEquals("11", app.getSharedPreferences("stand_in_jpush", 0).getString("alias", null));
        assertFalse(UserPreferences.getInstance(app).getKEY_vehicle_start_remind());
        settings.findViewById(R.id.vehicle_illegal_remind).findViewById(R.id.lcv_switch).performClick();
        assertTrue(UserPreferences.getInstance(app).getKEY_vehicle_illegal_remind());

        AboutUsAcitivity about = MyTab.follow(settings, R.id.lin_about_us_container, AboutUsAcitivity.class);
        assertTrue(((TextView) about.findViewById(R.id.version_name)).getText().toString().endsWith(" 1.0"));

        FeedBackActivity feedback = MyTab.follow(settings, R.id.lin_switch_feedback_container, FeedBackActivity.class);
        ((EditText) feedback.findViewById(R.id.ed_feedback)).setText("轨迹页面很好用 & 清楚");
        feedback.findViewById(R.id.right_container).performClick();
        TestBackend.idleUntil(feedback::isFinishing, 10000);
        assertTrue(server.state().getAsJsonArray("feedbacks").toString().contains("轨迹页面很好用 & 清楚"));

        settings.findViewById(R.id.lin_switch_pwdsetting_container).performClick();
        Intent next = shadowOf(settings).getNextStartedActivity();
        assertTrue(next.getComponent().getClassName().startsWith("com.pribenix.ntfm.login."));
    }
}
