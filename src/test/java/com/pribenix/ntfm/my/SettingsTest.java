/*
 * A single Robolectric test walks the settings screen reached from the my tab. It writes a
 * 4096-byte file into the app's cache dir so the cache row has a size to show, then clears the
 * cache through the confirm dialog. It toggles the two reminder switches and checks the push alias
 * and the UserPreferences flags. It then opens the about and feedback screens, checks that the
 * feedback text reaches the backend's state, and ends with the intent the password row starts.
 */
package com.pribenix.ntfm.my;

import android.app.Application;
import android.content.DialogInterface;
import android.support.v7.app.AlertDialog;
import android.widget.EditText;
import android.widget.TextView;

import com.pribenix.ntfm.R;
import com.pribenix.ntfm.TestBackend;
import com.pribenix.ntfm.common.util.UserPreferences;
import com.pribenix.ntfm.login.ForgottenPasswordActivity;
import com.pribenix.ntfm.main.activity.MainActivity;
import com.pribenix.ntfm.my.activity.AboutUsAcitivity;
import com.pribenix.ntfm.my.activity.FeedBackActivity;
import com.pribenix.ntfm.my.activity.SystemSettingActivity;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;


import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** Job 26: the settings screen: cache, the two reminder switches, about, feedback and the password row. */
@RunWith(RobolectricTestRunner.class)
public class SettingsTest {
    @Rule
    public final TestBackend backend = new TestBackend();

    @Test
    public void settingsRows() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        MainActivity main = TestBackend.signInToTab(TestBackend.BOUND_USER_PHONE, R.id.tab_my);
        // The file is written before settings opens, so the size the row shows includes it. Only
        // the "KB" unit is checked, since the total also depends on whatever else is in the cache.
        try (FileOutputStream out = new FileOutputStream(new File(app.getCacheDir(), "cached.bin"))) {
            out.write(new byte[4096]);
        }
        SystemSettingActivity settings = TestBackend.follow(main, R.id.action_system_settings, SystemSettingActivity.class);
        TextView cache = (TextView) settings.findViewById(R.id.lin_clear_caching).findViewById(R.id.lcv_content);
        assertTrue(cache.getText().toString().endsWith("KB"));
        settings.findViewById(R.id.lin_clear_caching_container).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // After the dialog's positive button, the row is awaited until it reads "0B" rather than
        // checked at once.
        TestBackend.idleUntil(() -> "0B".equals(cache.getText().toString()));

        settings.findViewById(R.id.vehicle_start_remind).findViewById(R.id.lcv_switch).performClick();
        // The alias is read from the preferences where JPushInterface.setAlias stores it.
        // Switching the start reminder on sets it to the user's identifier "10001".
        assertEquals("10001", app.getSharedPreferences("stand_in_jpush", 0).getString("alias", null));
        settings.findViewById(R.id.vehicle_start_remind).findViewById(R.id.lcv_switch).performClick();
        // Switching it off again sets a different alias, "11", and stores false for the start
        // reminder in UserPreferences.
        assertEquals("11", app.getSharedPreferences("stand_in_jpush", 0).getString("alias", null));
        assertFalse(UserPreferences.getInstance(app).getKEY_vehicle_start_remind());
        settings.findViewById(R.id.vehicle_illegal_remind).findViewById(R.id.lcv_switch).performClick();
        // A single tap on the illegal-remind switch stores true.
        assertTrue(UserPreferences.getInstance(app).getKEY_vehicle_illegal_remind());

        AboutUsAcitivity about = TestBackend.follow(settings, R.id.lin_about_us_container, AboutUsAcitivity.class);
        // Only the end of the version label, " 1.0", is checked.
        assertTrue(((TextView) about.findViewById(R.id.version_name)).getText().toString().endsWith(" 1.0"));

        FeedBackActivity feedback = TestBackend.follow(settings, R.id.lin_switch_feedback_container, FeedBackActivity.class);
        ((EditText) feedback.findViewById(R.id.ed_feedback)).setText("轨迹页面很好用 & 清楚");
        // The text contains an "&", and the whole text is looked for in the backend's feedbacks
        // array, so it must arrive there intact. The screen finishes once the send completes,
        // hence the wait on isFinishing.
        feedback.findViewById(R.id.right_container).performClick();
        TestBackend.idleUntil(feedback::isFinishing);
        assertTrue(backend.state().getAsJsonArray("feedbacks").toString().contains("轨迹页面很好用 & 清楚"));

        // the password row opens the same reset screen as the sign-in screen's "forgotten password"
        settings.findViewById(R.id.lin_switch_pwdsetting_container).performClick();
        // The row only starts the reset screen, and startedIntent checks the started class.
        TestBackend.startedIntent(ForgottenPasswordActivity.class);
    }
}
