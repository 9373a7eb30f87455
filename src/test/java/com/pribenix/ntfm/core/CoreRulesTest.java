package com.pribenix.ntfm.core;

import android.os.Looper;
import android.widget.Button;

import com.pribenix.ntfm.appsdk.activity.BaseActivity;
import com.pribenix.ntfm.appsdk.common.util.AppManager;
import com.pribenix.ntfm.appsdk.customview.CountDownProgressDialog;
import com.pribenix.ntfm.common.util.CountDownButtonHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Rules the screens rest on: the activity stack, the code button's countdown, dialogs closed from network threads. */
@RunWith(RobolectricTestRunner.class)
public class CoreRulesTest {

    /** Screens named as the ones AppManager looks for by name. */
    public static class MainActivity extends BaseActivity {}
    public static class DeviceTrafficServiceActivity extends BaseActivity {}
    public static class OtherActivity extends BaseActivity {}

    private static <T extends BaseActivity> T open(Class<T> cls) {
        return Robolectric.buildActivity(cls).create().start().resume().get();
    }

    @Test
    public void clearTopFinishesOnlyWhatIsAboveTheNamedScreen() {
        BaseActivity main = open(MainActivity.class);
        BaseActivity service = open(DeviceTrafficServiceActivity.class);
        BaseActivity a = open(OtherActivity.class);
        BaseActivity b = open(OtherActivity.class);
        AppManager.getAppManager().clearTopOfActivity("DeviceTrafficServiceActivity");
        assertTrue(a.isFinishing() && b.isFinishing());
        assertFalse(service.isFinishing() || main.isFinishing());
        assertEquals(service, AppManager.getAppManager().currentActivity());

        AppManager.getAppManager().clearTopOfActivity("NotOpenActivity");
        assertFalse(service.isFinishing());

        AppManager.getAppManager().finishTopActivityButMain();
        assertTrue(service.isFinishing());
        assertFalse(main.isFinishing());
        assertEquals(main, AppManager.getAppManager().currentActivity());
    }

    @Test
    public void countDownButtonIsDisabledUntilTheEnd() {
        Button button = new Button(open(OtherActivity.class));
        final boolean[] finished = {false};
        CountDownButtonHelper helper = new CountDownButtonHelper(button, "获取验证码", "重新获取", 60, 1);
        helper.setOnFinishListener(() -> finished[0] = true);
        helper.start();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(button.isEnabled());
        assertEquals("获取验证码(60秒)", button.getText().toString());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(61));
        assertTrue(button.isEnabled() && finished[0]);
        assertEquals("重新获取", button.getText().toString());
    }

    @Test
    public void networkThreadsMayDismissTheDialogAndLeaveTheApp() throws Exception {
        BaseActivity activity = open(OtherActivity.class);
        CountDownProgressDialog dialog = CountDownProgressDialog.show(activity);
        assertTrue(dialog.isShowing());
        Thread thread = new Thread(() -> {
            dialog.dismiss();
            AppManager.getAppManager().appExit(activity);
        });
        thread.start();
        thread.join();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(dialog.isShowing());
        assertTrue(activity.isFinishing());
        assertNull(AppManager.getAppManager().currentActivity());
    }
}
