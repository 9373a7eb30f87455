package com.pribenix.ntfm.home;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.pribenix.ntfm.R;
import com.pribenix.ntfm.TestBackend;
import com.pribenix.ntfm.common.util.DevicePreferences;
import com.pribenix.ntfm.common.util.UserPreferences;
import com.pribenix.ntfm.home.assistance.AssistanceActivity;
import com.pribenix.ntfm.main.activity.MainActivity;
import com.pribenix.ntfm.my.myservice.activity.ActivateTheServiceActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

import server.BackendServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Jobs 11 and 12: the rescue screen (status, activation, rescue calls) and the call-back number. */
@RunWith(RobolectricTestRunner.class)
public class RescueTest {
    private BackendServer server;
    private MainActivity main;
    private AssistanceActivity rescue;

    @Before
    public void setUp() {
        server = TestBackend.start();
        DevicePreferences.getInstance(RuntimeEnvironment.getApplication()).getSharedPreferences().edit().clear().commit();
        main = HomeTabTest.openHome("13800138000");
        TestBackend.idleUntil(() -> UserPreferences.getInstance(main).getKeyRecallNumber() != null, 10000);
    }

    @After
    public void tearDown() {
        server.stop();
    }

    private JsonObject device() {
        return server.state().getAsJsonArray("devices").get(0).getAsJsonObject();
    }

    /** Opens the rescue tile with the given server status and waits for the status to show. */
    private void openRescue(String isRescue) {
        device().getAsJsonObject("rescue").addProperty("isRescue", isRescue);
        ShadowToast.reset();
        rescue = HomeTabTest.openTile(main, 3, AssistanceActivity.class);
        TestBackend.idleUntil(() -> shown(R.id.assistance_service_use_layout) || shown(R.id.assistance_service_cannot_use_layout), 10000);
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
        ShadowActivity.IntentForResult started = shadowOf(rescue).getNextStartedActivityForResult();
        assertEquals(100, started.requestCode);
        final ActivateTheServiceActivity activate = Robolectric.buildActivity(ActivateTheServiceActivity.class,
                started.intent).setup().get();
        ((EditText) activate.findViewById(R.id.activate_plate_no)).setText("粤B12345");
        activate.findViewById(R.id.activate_btn).performClick();
        TestBackend.idleUntil(activate::isFinishing, 10000);
        assertEquals(Activity.RESULT_OK, shadowOf(activate).getResultCode());
        assertEquals("粤B12345", device().getAsJsonObject("rescue").get("plateNo").getAsString());

        shadowOf(rescue).receiveResult(started.intent, Activity.RESULT_OK, null);
        TestBackend.idleUntil(() -> shown(R.id.assistance_service_use_layout), 10000);

        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        final Button car = (Button) rescue.findViewById(R.id.assistance_car_service_btn);
        car.performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_positive_button).performClick();
        Location here = new Location(LocationManager.GPS_PROVIDER);
        here.setLatitude(22.5431);
        here.setLongitude(114.0579);
        here.setTime(System.currentTimeMillis());
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(here);
        TestBackend.idleUntil(() -> car.getText().toString().contains("请求已发送系统"), 10000);
        assertFalse(car.isEnabled());
        JsonObject sheet = server.state().getAsJsonArray("worksheets").get(0).getAsJsonObject();
        assertEquals("13", sheet.get("type").getAsString());
        assertTrue(sheet.get("latitude").getAsString().startsWith("22.54"));
        assertTrue(sheet.get("longitude").getAsString().startsWith("114.05"));
    }

    @Test
    public void changeTheCallBackNumberWithTheSmsCode() {
        openRescue("1");
        rescue.findViewById(R.id.assistance_change_recall_btn).performClick();
        TestBackend.idleUntil(() -> rescue.findViewById(R.id.phoneNumber_hostRegister) != null, 5000);
        ((EditText) rescue.findViewById(R.id.phoneNumber_hostRegister)).setText("13700137000");
        final Button getCode = (Button) rescue.findViewById(R.id.get_verification_code_btn);
        assertTrue(getCode.isEnabled());
        getCode.performClick();
        TestBackend.idleUntil(() -> server.authCode("13700137000") != null, 10000);
        assertFalse(getCode.isEnabled());
        assertTrue(getCode.getText().toString().startsWith("获取验证码("));

        ((EditText) rescue.findViewById(R.id.checkCode_hostRegister)).setText("wrong");
        rescue.findViewById(R.id.change_number_confirm_textview).performClick();
        TestBackend.idleUntil(() -> "验证码错误".equals(ShadowToast.getTextOfLatestToast()), 10000);

        ((EditText) rescue.findViewById(R.id.checkCode_hostRegister)).setText(server.authCode("13700137000"));
        rescue.findViewById(R.id.change_number_confirm_textview).performClick();
        TestBackend.idleUntil(() -> rescue.findViewById(R.id.change_recall_new_number) != null, 10000);
        assertEquals("新号码：13700137000", text(R.id.change_recall_new_number));
        assertEquals("13700137000", device().get("callbackTele").getAsString());

        // back to a fresh status page, on top, showing the new number
        rescue.findViewById(R.id.change_number_return_textview).performClick();
        TestBackend.idleUntil(() -> rescue.findViewById(R.id.change_recall_new_number) == null, 5000);
        List<Fragment> shown = rescue.getSupportFragmentManager().getFragments();
        TextView recall = (TextView) shown.get(shown.size() - 1).getView().findViewById(R.id.assistance_recall_textview);
        assertEquals("13700137000", recall.getText().toString());
    }
}
