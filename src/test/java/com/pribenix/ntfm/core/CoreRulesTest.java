package com.pribenix.ntfm.core;

import android.os.Looper;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.LinearLayout;

import com.pribenix.ntfm.R;
import com.pribenix.ntfm.TestBackend;
import com.pribenix.ntfm.login.ForgottenPasswordActivity;
import com.pribenix.ntfm.login.LoginActivity;
import com.pribenix.ntfm.main.activity.MainActivity;
import com.pribenix.ntfm.my.trafficmanagement.view.activity.ChooseTraficActivity;
import com.pribenix.ntfm.my.trafficmanagement.view.activity.PayActivity;
import com.pribenix.ntfm.my.trafficmanagement.view.activity.PaySuccessTraficActivity;
import com.pribenix.ntfm.wxapi.WXPayEntryActivity;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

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

/** Rules the screens rest on: the activity stack cleared down to the main screen, the code button's countdown. */
@RunWith(RobolectricTestRunner.class)
public class CoreRulesTest {
    @Rule
    public final TestBackend backend = new TestBackend();

    @Test
    public void thePackageSuccessBackArrowClosesEverythingAboveTheMainScreen() {
        MainActivity main = TestBackend.signInToTab(TestBackend.BOUND_USER_PHONE, R.id.tab_flycar);
        ChooseTraficActivity choose = TestBackend.follow(main, R.id.lin_buy_plan, ChooseTraficActivity.class);
        LinearLayout cards = (LinearLayout) choose.findViewById(R.id.lin_list);
        TestBackend.idleUntil(() -> cards.getChildCount() == 3);
        ((ExpandableListView) cards.getChildAt(0).findViewById(R.id.expandableListView)).expandGroup(0);
        choose.findViewById(R.id.bt_buy).performClick();
        TestBackend.confirmDialog();
        PayActivity pay = TestBackend.startedScreen(PayActivity.class);
        WXAPIFactory.nextErrCode = 0;
        pay.findViewById(R.id.bt_pay).performClick();
        TestBackend.idleUntilRequestsAnswered();
        TestBackend.startedScreen(WXPayEntryActivity.class);
        PaySuccessTraficActivity success = TestBackend.startedScreen(PaySuccessTraficActivity.class);

        success.findViewById(R.id.left_container).performClick();
        assertTrue(success.isFinishing() && pay.isFinishing() && choose.isFinishing());
        assertFalse(main.isFinishing());
    }

    @Test
    public void theCodeButtonOffersToAskAgainWhenItsMinuteIsUp() {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ForgottenPasswordActivity reset = TestBackend.follow(login, R.id.action_forgotten_password,
                ForgottenPasswordActivity.class);
        ((EditText) reset.findViewById(R.id.et_phone)).setText("13900139000");
        Button getCode = (Button) reset.findViewById(R.id.btn_get_certification_code);
        getCode.performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(59));
        assertFalse(getCode.isEnabled());
        assertEquals("获取验证码(1秒)", getCode.getText().toString());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertTrue(getCode.isEnabled());
        assertEquals("重新获取", getCode.getText().toString());
    }
}
