package com.pribenix.ntfm.core;

import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.widget.Button;

import com.pribenix.ntfm.R;
import com.pribenix.ntfm.appsdk.activity.BaseActivity;
import com.pribenix.ntfm.appsdk.common.util.AppManager;
import com.pribenix.ntfm.appsdk.customview.CountDownProgressDialog;
import com.pribenix.ntfm.common.util.CountDownButtonHelper;
import com.pribenix.ntfm.common.util.MD5;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class CoreRulesTest {

    public static class MainActivity extends BaseActivity {}
    public static class DeviceTrafficServiceActivity extends BaseActivity {}
    public static class OtherActivity extends BaseActivity {}

    private static <T extends BaseActivity> T open(Class<T> cls) {
        return Robolectric.buildActivity(cls).create().start().resume().get();
    }

    @Test
    public void md5IsLowercaseHexOfUtf8() {
        assertEquals("e10adc3949ba59abbe56e057f20f883e", MD5.toMD5("123456"));
        assertEquals("a8105204604a0b11e916f3879aae3b0b", MD5.toMD5("密码"));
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
    public void openActivityPutsTheBundleAsExtras() {
        BaseActivity activity = open(OtherActivity.class);
        Bundle bundle = new Bundle();
        bundle.putString("url", "http://x.example/a.html");
        activity.openActivity(MainActivity.class, bundle);
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), started.getComponent().getClassName());
        assertEquals("http://x.example/a.html", started.getStringExtra("url"));
    }

    @Test
    public void titleBarLeftClosesAndATitleShowsAHiddenBar() {
        BaseActivity activity = open(OtherActivity.class);
        activity.setContentView(new View(activity));
        activity.setToolbarVisibility(View.GONE);
        activity.setTitle("设备绑定");
        assertEquals(View.VISIBLE, activity.findViewById(R.id.base_title_bar).getVisibility());

        activity.setToolbarClosable(false);
        activity.findViewById(R.id.left_container).performClick();
        assertFalse(activity.isFinishing());
        activity.setToolbarClosable(true);
        activity.findViewById(R.id.left_container).performClick();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void countDownButtonIsDisabledUntilTheEnd() {
        BaseActivity activity = open(OtherActivity.class);
        Button button = new Button(activity);
        final boolean[] finished = {false};
        CountDownButtonHelper helper = new CountDownButtonHelper(button, "获取验证码", "重新获取", 60, 1);
        helper.setOnFinishListener(new CountDownButtonHelper.OnFinishListener() {
            @Override
            public void countDownfinish() {
                finished[0] = true;
            }
        });
        helper.start();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(button.isEnabled());
        assertEquals("获取验证码(60秒)", button.getText().toString());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(30));
        assertEquals("获取验证码(30秒)", button.getText().toString());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(31));
        assertTrue(button.isEnabled() && finished[0]);
        assertEquals("重新获取", button.getText().toString());
    }

    @Test
    public void networkThreadsMayDismissTheDialogAndLeaveTheApp() throws Exception {
        final BaseActivity activity = open(OtherActivity.class);
        final CountDownProgressDialog dialog = CountDownProgressDialog.show(activity);
        assertTrue(dialog.isShowing());
        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                dialog.dismiss();
                AppManager.getAppManager().appExit(activity);
            }
        });
        thread.start();
        thread.join();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(dialog.isShowing());
        assertTrue(activity.isFinishing());
        assertEquals(null, AppManager.getAppManager().currentActivity());
    }
}
