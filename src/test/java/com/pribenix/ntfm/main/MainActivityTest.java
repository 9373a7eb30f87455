/*
 * Tests the four bottom tabs of the main screen and double back to exit. `assertTab` selects a
 * tab, then checks that its button is checked and the title bar matches. It also checks that only
 * that tab's fragment is visible. The test visits every tab, ends on home, where the bar is
 * hidden, and presses back twice.
 */
package com.pribenix.ntfm.main;

import android.view.View;
import android.widget.RadioButton;
import android.widget.TextView;

import com.pribenix.ntfm.R;
import com.pribenix.ntfm.TestBackend;
import com.pribenix.ntfm.main.activity.MainActivity;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** Job 6: the four tabs and their titles, back twice to leave. */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    @Rule
    public final TestBackend backend = new TestBackend();

    private static void assertTab(MainActivity main, int tab, String title) {
        TestBackend.showTab(main, tab);
        assertTrue(((RadioButton) main.findViewById(tab)).isChecked());
        View bar = main.findViewById(R.id.base_title_bar);
        // A null title stands for the home tab, whose title bar is gone; any other tab shows the
        // bar with that text.
        assertEquals(title == null ? View.GONE : View.VISIBLE, bar.getVisibility());
        if (title != null) {
            assertEquals(title, ((TextView) main.findViewById(R.id.base_title_text)).getText().toString());
        }
        // For each of the four tabs, its fragment must be visible exactly when it is the selected
        // tab.
        for (int other : new int[]{R.id.tab_home, R.id.tab_binding_equipment, R.id.tab_flycar, R.id.tab_my}) {
            assertEquals(other == tab, main.getFragmentById(other).isVisible());
        }
    }

    @Test
    public void tabsTitlesAndBackTwice() {
        MainActivity main = TestBackend.signInToMain(TestBackend.BOUND_USER_PHONE);
        assertTrue(((RadioButton) main.findViewById(R.id.tab_home)).isChecked());
        assertTab(main, R.id.tab_flycar, "设备套餐及服务");
        assertTab(main, R.id.tab_my, "个人中心");
        // with a device bound the binding tab titles itself
        assertTab(main, R.id.tab_binding_equipment, "设备信息");
        assertTab(main, R.id.tab_home, null);

        // The first back press only warns with a toast and keeps the screen; the second one
        // finishes it.
        main.onBackPressed();
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("再按一次退出"));
        assertFalse(main.isFinishing());
        main.onBackPressed();
        assertTrue(main.isFinishing());
    }
}
