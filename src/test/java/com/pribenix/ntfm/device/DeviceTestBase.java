package com.pribenix.ntfm.device;

import com.pribenix.ntfm.R;
import com.pribenix.ntfm.TestBackend;
import com.pribenix.ntfm.main.activity.MainActivity;

import org.junit.Rule;

/** Shared parts of the device tests: the back-end stand-in and the packages tab. */
public abstract class DeviceTestBase {
    @Rule
    public final TestBackend backend = new TestBackend();

    /** Signs in the bound user and shows the packages tab once its package has come. */
    static MainActivity packagesTab() {
        return TestBackend.signInToTab(TestBackend.BOUND_USER_PHONE, R.id.tab_flycar);
    }
}
