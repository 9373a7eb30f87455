package com.pribenix.ntfm.main;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.RadioButton;
import android.widget.TextView;

import com.pribenix.ntfm.R;
import com.pribenix.ntfm.TestBackend;
import com.pribenix.ntfm.common.util.AccountUtil;
import com.pribenix.ntfm.common.util.DevicePreferences;
import com.pribenix.ntfm.common.util.UserPreferences;
import com.pribenix.ntfm.main.activity.MainActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.Callable;

import server.BackendServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Job 6: the four tabs, their titles, the binding tab's text, back twice to leave. */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    private BackendServer server;

    @Before
    public void setUp() {
        server = TestBackend.start();
        UserPreferences.getInstance(RuntimeEnvironment.getApplication()).getSharedPreferences().edit().clear().commit();
        DevicePreferences.getInstance(RuntimeEnvironment.getApplication()).getSharedPreferences().edit().clear().commit();
        TestBackend.signIn("13800138000", "123456");
    }

    @After
    public void tearDown() {
        server.stop();
    }

    private static void assertTab(MainActivity main, int tab, String title) {
        main.findViewById(tab).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(((RadioButton) main.findViewById(tab)).isChecked());
        assertTrue(main.getFragmentById(tab).isVisible());
        View bar = main.findViewById(R.id.base_title_bar);
        if (title == null) {
            assertEquals(View.GONE, bar.getVisibility());
        } else {
            assertEquals(View.VISIBLE, bar.getVisibility());
            assertEquals(title, ((TextView) main.findViewById(R.id.base_title_text)).getText().toString());
        }
        for (int other : new int[]{R.id.tab_home, R.id.tab_binding_equipment, R.id.tab_flycar, R.id.tab_my}) {
            assertEquals(other == tab, main.getFragmentById(other).isVisible());
        }
    }

    @Test
    public void tabsTitlesBindingTextAndBackTwice() {
        final MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // the home tab fetches the user's bound device
        TestBackend.idleUntil(new Callable<Boolean>() {
            public Boolean call() {
                return AccountUtil.isBindingDevice(main);
            }
        }, 10000);
        assertTrue(((RadioButton) main.findViewById(R.id.tab_home)).isChecked());
        assertTab(main, R.id.tab_flycar, "设备套餐及服务");
        assertTab(main, R.id.tab_my, "个人中心");
        // with a device bound the binding tab titles itself
        assertTab(main, R.id.tab_binding_equipment, "设备信息");
        assertTab(main, R.id.tab_home, null);

        TextView bindingTab = (TextView) main.findViewById(R.id.tab_binding_equipment);
        main.sendBroadcast(new Intent("action_binding_device"));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("设备信息", bindingTab.getText().toString());
        main.sendBroadcast(new Intent("action_unbinding_device"));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("设备绑定", bindingTab.getText().toString());

        main.onBackPressed();
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("再按一次退出"));
        assertFalse(main.isFinishing());
        main.onBackPressed();
        assertTrue(main.isFinishing());
    }
}
