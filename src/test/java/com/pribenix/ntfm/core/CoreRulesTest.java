/*
 * Checks that the forgotten-password screen's get-code button locks itself for a minute after a
 * tap and then unlocks with a new label. Time passes only when Robolectric's main looper is idled,
 * so the countdown has to run as delayed main-thread messages.
 */
package com.pribenix.ntfm.core;

import android.os.Looper;
import android.widget.Button;
import android.widget.EditText;

import com.pribenix.ntfm.R;
import com.pribenix.ntfm.TestBackend;
import com.pribenix.ntfm.login.ForgottenPasswordActivity;
import com.pribenix.ntfm.login.LoginActivity;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Rules the screens rest on: the code button's countdown. */
@RunWith(RobolectricTestRunner.class)
public class CoreRulesTest {
    @Rule
    public final TestBackend backend = new TestBackend();

    @Test
    public void theCodeButtonOffersToAskAgainWhenItsMinuteIsUp() {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        // The screen is reached by a tap on the sign-in screen and brought up from the intent that
        // tap started.
        ForgottenPasswordActivity reset = TestBackend.follow(login, R.id.action_forgotten_password,
                ForgottenPasswordActivity.class);
        ((EditText) reset.findViewById(R.id.et_phone)).setText("13900139000");
        Button getCode = (Button) reset.findViewById(R.id.btn_get_certification_code);
        getCode.performClick();
        // After 59 of the 60 seconds, one second is left, so the button is still disabled and its
        // label reads 1.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(59));
        assertFalse(getCode.isEnabled());
        assertEquals("获取验证码(1秒)", getCode.getText().toString());
        // The last second ends the countdown: the button is enabled again and offers to ask for a
        // new code.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertTrue(getCode.isEnabled());
        assertEquals("重新获取", getCode.getText().toString());
    }
}
