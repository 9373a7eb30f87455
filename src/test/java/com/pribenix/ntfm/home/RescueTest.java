/*
 * Robolectric tests drive the rescue (assistance) screen against the `TestBackend` rule's JSON
 * state. Before each test the phone is placed at a fixed coordinate and signed in to the main
 * screen. `openRescue` writes a rescue status onto the first device in that state, opens home tile
 * 3 and waits until one of the two status layouts is visible. Each test then clicks through the
 * screen and checks visibility, enabled buttons and toasts. It also reads back the JSON the app's
 * requests changed: plate number, worksheets and call-back number.
 */
package com.pribenix.ntfm.home;

import android.app.Activity;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.pribenix.ntfm.R;
import com.pribenix.ntfm.TestBackend;
import com.pribenix.ntfm.home.assistance.AssistanceActivity;
import com.pribenix.ntfm.main.activity.MainActivity;
import com.pribenix.ntfm.my.myservice.activity.ActivateTheServiceActivity;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Jobs 11 and 12: the rescue screen (status, activation, rescue calls) and the call-back number. */
@RunWith(RobolectricTestRunner.class)
public class RescueTest {
    /**
     * The rule's `state()` is the backend JSON that tests edit before a screen loads and read
     * afterwards to see what the app sent.
     */
    @Rule
    public final TestBackend backend = new TestBackend();

    /**
     * Set by `openHome` before each test; every rescue screen here is opened from it.
     */
    private MainActivity main;
    /**
     * Replaced on each `openRescue` call and by the server-error test; the view helpers below
     * always read from the latest one.
     */
    private AssistanceActivity rescue;

    @Before
    public void openHome() {
        // This coordinate reappears in the car-rescue worksheet as the strings "22.543100" and
        // "114.057900", six decimals each.
        TestBackend.phoneAt(22.5431, 114.0579);
        main = TestBackend.signInToMain(TestBackend.BOUND_USER_PHONE);
    }

    private JsonObject device() {
        // The first entry of "devices" holds the rescue status, the plate number and
        // `callbackTele` that these tests set and check; it fails if "devices" has been removed.
        return backend.state().getAsJsonArray("devices").get(0).getAsJsonObject();
    }

    /** Opens the rescue tile with the given server status and waits for the status to show. */
    private void openRescue(String isRescue) {
        // Written before the tile opens, so the screen's first status request reads the value
        // being tested.
        device().getAsJsonObject("rescue").addProperty("isRescue", isRescue);
        // Cleared so that a toast left from an earlier opening cannot satisfy the toast checks
        // after this one.
        ShadowToast.reset();
        rescue = HomeTabTest.openTile(main, 3, AssistanceActivity.class);
        // Either layout ends the wait because which one shows depends on the status: "0" and "-1"
        // give the cannot-use layout, "1" and "2" the use layout.
        TestBackend.idleUntil(() -> shown(R.id.assistance_service_use_layout) || shown(R.id.assistance_service_cannot_use_layout));
    }

    private boolean shown(int id) {
        return rescue.findViewById(id).getVisibility() == View.VISIBLE;
    }

    private boolean enabled(int id) {
        return rescue.findViewById(id).isEnabled();
    }

    private String text(int id) {
        return ((TextView) rescue.findViewById(id)).getText().toString();
    }

    /**
     * Walks the four status values on fresh screens: "0" offers activation, "1" enables both
     * rescue calls, "2" shows them disabled with an expired toast, and "-1" disables activation
     * with a no-service toast.
     */
    @Test
    public void statusCases() {
        openRescue("0");
        assertTrue(shown(R.id.assistance_service_cannot_use_layout) && enabled(R.id.assistance_make_service_btn));
        assertEquals("输入您的车牌号，即可激活服务", text(R.id.assistance_service_hint_textview));
        openRescue("1");
        assertTrue(shown(R.id.assistance_service_use_layout) && enabled(R.id.assistance_lift_service_btn)
                && enabled(R.id.assistance_car_service_btn));
        openRescue("2");
        assertTrue(shown(R.id.assistance_service_use_layout));
        assertFalse(enabled(R.id.assistance_lift_service_btn) || enabled(R.id.assistance_car_service_btn));
        assertEquals("您的救援服务已失效！", ShadowToast.getTextOfLatestToast());
        openRescue("-1");
        assertTrue(shown(R.id.assistance_service_cannot_use_layout));
        assertFalse(enabled(R.id.assistance_make_service_btn));
        assertEquals("您没有此救援服务！", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void activateThenCallForCarRescueWithTheLocation() {
        openRescue("0");
        rescue.findViewById(R.id.assistance_make_service_btn).performClick();
        // Robolectric only records the started screen, so the test reads its intent and request
        // code and builds the activation screen itself.
        ShadowActivity.IntentForResult started = shadowOf(rescue).getNextStartedActivityForResult();
        assertEquals(100, started.requestCode);
        ActivateTheServiceActivity activate = Robolectric.buildActivity(ActivateTheServiceActivity.class,
                started.intent).setup().get();
        ((EditText) activate.findViewById(R.id.activate_plate_no)).setText("粤B12345");
        activate.findViewById(R.id.activate_btn).performClick();
        // Finishing is the sign that the activation request was answered; the result code and the
        // plate in the backend confirm it.
        TestBackend.idleUntil(activate::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(activate).getResultCode());
        assertEquals("粤B12345", device().getAsJsonObject("rescue").get("plateNo").getAsString());

        // The result is handed back by hand with no data; the rescue screen must then reload its
        // status and switch to the use layout.
        shadowOf(rescue).receiveResult(started.intent, Activity.RESULT_OK, null);
        TestBackend.idleUntil(() -> shown(R.id.assistance_service_use_layout));

        Button car = (Button) rescue.findViewById(R.id.assistance_car_service_btn);
        car.performClick();
        // The car button only opens a confirmation dialog; the request goes out after it is
        // confirmed.
        TestBackend.confirmDialog();
        // The button's own text reports the sent request, so the wait watches it; the button then
        // stays disabled.
        TestBackend.idleUntil(() -> car.getText().toString().contains("请求已发送系统"));
        assertFalse(car.isEnabled());
        // The first worksheet is the one this call created; type "13" and the phone's coordinates
        // are what the app sent.
        JsonObject sheet = backend.state().getAsJsonArray("worksheets").get(0).getAsJsonObject();
        assertEquals("13", sheet.get("type").getAsString());
        assertEquals("22.543100", sheet.get("latitude").getAsString());
        assertEquals("114.057900", sheet.get("longitude").getAsString());
    }

    /** findUserIsRescue answers HTTP 500: the app keeps running. */
    @Test
    public void aStatusServerErrorLeavesTheAppRunning() {
        // With no devices the backend answers the status request with HTTP 500; `crashesDuring`
        // collects crashes, and "[]" means none were raised.
        backend.state().remove("devices");
        assertEquals("[]", TestBackend.crashesDuring(() -> rescue = HomeTabTest.openTile(main, 3, AssistanceActivity.class)).toString());
    }

    @Test
    public void changeTheCallBackNumberWithTheSmsCode() {
        openRescue("1");
        rescue.findViewById(R.id.assistance_change_recall_btn).performClick();
        // The change page is added after the click, so the test waits until its phone field can be
        // found.
        TestBackend.idleUntil(() -> rescue.findViewById(R.id.phoneNumber_hostRegister) != null);
        ((EditText) rescue.findViewById(R.id.phoneNumber_hostRegister)).setText("13700137000");
        Button getCode = (Button) rescue.findViewById(R.id.get_verification_code_btn);
        assertTrue(getCode.isEnabled());
        getCode.performClick();
        // After the code request is answered, the button turns into a countdown whose text starts
        // with "获取验证码(" and it stays disabled.
        TestBackend.idleUntilRequestsAnswered();
        assertFalse(getCode.isEnabled());
        assertTrue(getCode.getText().toString().startsWith("获取验证码("));

        ((EditText) rescue.findViewById(R.id.checkCode_hostRegister)).setText("wrong");
        rescue.findViewById(R.id.change_number_confirm_textview).performClick();
        TestBackend.idleUntilRequestsAnswered();
        assertEquals("验证码错误", ShadowToast.getTextOfLatestToast());

        ((EditText) rescue.findViewById(R.id.checkCode_hostRegister)).setText(backend.server.authCode("13700137000"));
        rescue.findViewById(R.id.change_number_confirm_textview).performClick();
        TestBackend.idleUntil(() -> rescue.findViewById(R.id.change_recall_new_number) != null);
        assertEquals("新号码：13700137000", text(R.id.change_recall_new_number));
        // The backend's `callbackTele` on the device shows that the change reached the server, not
        // just the screen.
        assertEquals("13700137000", device().get("callbackTele").getAsString());

        // back to a fresh status page, alone, showing the new number
        rescue.findViewById(R.id.change_number_return_textview).performClick();
        TestBackend.idleUntil(() -> rescue.findViewById(R.id.change_recall_new_number) == null);
        // Exactly one fragment means returning replaced the pages instead of stacking a new status
        // page on top of old ones.
        List<Fragment> shown = rescue.getSupportFragmentManager().getFragments();
        assertEquals(1, shown.size());
        TextView recall = (TextView) shown.get(shown.size() - 1).getView().findViewById(R.id.assistance_recall_textview);
        assertEquals("13700137000", recall.getText().toString());
    }
}
