/*
 * Drives device binding and unbinding through the main screen's binding tab, against the
 * in-process back end. Binding goes from a tap on the tab, to the scanner started for a result, to
 * camera preview frames fed through Robolectric's camera shadow, to the scanner finishing, to its
 * result handed back to the main screen, which then opens the bind-result screen. Unbinding
 * confirms a dialog, then checks both the device stored on the phone and the back end's record. A
 * third test destroys the screen while the back end holds its answer and requires that no callback
 * throws.
 */
package com.pribenix.ntfm.device;

import android.hardware.Camera;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.pribenix.ntfm.R;
import com.pribenix.ntfm.TestBackend;
import com.pribenix.ntfm.common.util.AccountUtil;
import com.pribenix.ntfm.common.util.DevicePreferences;
import com.pribenix.ntfm.main.activity.MainActivity;
import com.pribenix.ntfm.my.activity.BindResultActivity;
import com.pribenix.ntfm.scanner.CaptureActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.util.ReflectionHelpers;

import java.util.Arrays;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

/** Jobs 15 and 16: bind the device by scanning its code, and unbind it, from the binding tab. */
@RunWith(RobolectricTestRunner.class)
public class BindingTest extends DeviceTestBase {

    /** A camera preview frame (NV21: luminance plane, then neutral chroma) showing a QR code of text. */
    private static byte[] qrFrame(String text, int width, int height) throws Exception {
        // QRCodeWriter renders the text into a width by height matrix with one cell per pixel, so
        // it can be copied straight into the luminance plane.
        BitMatrix matrix = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, width, height);
        // NV21 needs width*height luminance bytes plus half that again for chroma at quarter
        // resolution; 640x480, for example, gives 307200 + 153600 = 460800 bytes.
        byte[] frame = new byte[width * height * 3 / 2];
        // 128 is the neutral chroma value; the loop below overwrites only the first width*height
        // bytes, so the chroma part stays grey.
        Arrays.fill(frame, (byte) 128);
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {
                // Dark modules become luminance 0 and light ones 255, row by row, so cell (x, y)
                // lands at index y*width + x.
                frame[y * width + x] = (byte) (matrix.get(x, y) ? 0 : 255);
            }
        }
        return frame;
    }

    /** Opens the scanner from the tab, shows it a code, and hands its result back to the tab. */
    private static BindResultActivity scan(MainActivity main, String code) throws Exception {
        // The tab starts the scanner for a result, so the request is read from the main screen's
        // shadow rather than from the application's list of started screens.
        main.getFragmentById(R.id.tab_binding_equipment).getView().findViewById(R.id.bind_device_img).performClick();
        ShadowActivity.IntentForResult request = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(CaptureActivity.class.getName(), request.intent.getComponent().getClassName());
        CaptureActivity capture = Robolectric.buildActivity(CaptureActivity.class, request.intent).setup().get();
        SurfaceView preview = (SurfaceView) capture.findViewById(R.id.preview_view);
        // The fake holder never calls back by itself, so surfaceCreated is called on each
        // registered callback to make the scanner open its camera.
        for (SurfaceHolder.Callback callback : shadowOf(preview).getFakeSurfaceHolder().getCallbacks()) {
            callback.surfaceCreated(preview.getHolder());
        }
        // The preview size is taken from the scanner's own camera so the frames have exactly the
        // size it decodes.
        Camera camera = ReflectionHelpers.getField(capture, "camera");
        Camera.Size size = camera.getParameters().getPreviewSize();
        // An all-zero frame holds no code, so the scanner must keep running; the next line checks
        // this before the frame with the code is shown.
        shadowOf(camera).invokePreviewCallback(new byte[size.width * size.height * 3 / 2]);
        assertFalse(capture.isFinishing());
        shadowOf(camera).invokePreviewCallback(qrFrame(code, size.width, size.height));
        // Decoding and closing may not happen within a single looper pass, so the test idles until
        // the scanner is finishing.
        TestBackend.idleUntil(capture::isFinishing);
        // The scanner's result code is passed back with no data intent; the main screen's handling
        // of it starts the bind-result screen read next.
        shadowOf(main).receiveResult(request.intent, shadowOf(capture).getResultCode(), null);
        return TestBackend.startedScreen(BindResultActivity.class);
    }

    private static String text(View view) {
        return ((TextView) view).getText().toString();
    }

    @Test
    public void scanningTheDeviceCodeBindsItAndTheTabsShowIt() throws Exception {
        MainActivity main = TestBackend.signInToMain(TestBackend.UNBOUND_USER_PHONE);
        View tabView = TestBackend.showTab(main, R.id.tab_binding_equipment);

        // The back end reports this first code as bound to someone else, so the failure message is
        // shown and the phone records no binding.
        BindResultActivity failed = scan(main, "NTFM-DEV-0001");
        assertEquals("该设备已被其他用户绑定", text(failed.findViewById(R.id.bind_result_msg)));
        assertFalse(AccountUtil.isBindingDevice(main));

        BindResultActivity result = scan(main, "NTFM-DEV-0002");
        assertEquals("恭喜您，设备绑定成功", text(result.findViewById(R.id.bind_result_msg)));
        // The tab's label changes only after the bind answer's follow-up work has run, so it is
        // polled rather than checked once.
        TestBackend.idleUntil(() -> "设备信息".equals(text(main.findViewById(R.id.tab_binding_equipment))));
        DevicePreferences device = DevicePreferences.getInstance(main);
        // The id and IMEI are the back end's record for the second code, stored on the phone after
        // a successful bind.
        assertEquals("1002", device.getKeyDeviceId());
        assertEquals("866123040010029", device.getKeyImei());
        assertEquals(View.VISIBLE, tabView.findViewById(R.id.has_bind_device_container).getVisibility());
        assertEquals("866123040010029", text(tabView.findViewById(R.id.device_info)));
        // the packages tab fetches the new device's package on the broadcast
        View packages = TestBackend.showTab(main, R.id.tab_flycar);
        // The pack text changes only once the refetch's answer is applied, so it is polled as
        // well.
        TestBackend.idleUntil(() -> "基础套餐".equals(text(packages.findViewById(R.id.pack))));
    }

    @Test
    public void unbindingClearsTheDeviceAndResetsTheTabs() {
        MainActivity main = TestBackend.signInToMain(TestBackend.BOUND_USER_PHONE);
        View tabView = TestBackend.showTab(main, R.id.tab_binding_equipment);
        assertEquals(View.VISIBLE, tabView.findViewById(R.id.has_bind_device_container).getVisibility());

        // The tap asks for confirmation through a dialog, and confirming it sends the unbind
        // request.
        main.findViewById(R.id.right_container).performClick();
        TestBackend.confirmDialog();
        TestBackend.idleUntilRequestsAnswered();
        assertEquals("设备绑定", text(main.findViewById(R.id.tab_binding_equipment)));
        assertNull(DevicePreferences.getInstance(main).getKeyDeviceId());
        // The back end keeps the device record and sets its userId to an empty string, so the
        // first device is checked for "".
        JsonObject device = backend.state().getAsJsonArray("devices").get(0).getAsJsonObject();
        assertEquals("", device.get("userId").getAsString());
        // After the answer a second dialog is on top, and the not-bound layout is checked once it
        // is confirmed.
        TestBackend.confirmDialog();
        assertEquals(View.VISIBLE, tabView.findViewById(R.id.has_not_bind_device_container).getVisibility());
    }

    /** The main screen closed while the unbind request runs: the answer finds no screen, the phone still forgets the device. */
    @Test
    public void leavingWhileUnbindingBreaksNothing() {
        TestBackend.signIn(TestBackend.BOUND_USER_PHONE, "123456");
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
        TestBackend.idleUntilRequestsAnswered();
        TestBackend.showTab(main.get(), R.id.tab_binding_equipment);
        // answerAfter holds the back end's answers until the steps end, so the screen is destroyed
        // before the unbind answer arrives. crashesDuring then waits for that answer and collects
        // whatever its callback throws on other threads; "[]" means nothing was thrown.
        assertEquals("[]", TestBackend.crashesDuring(() -> backend.answerAfter(() -> {
            main.get().findViewById(R.id.right_container).performClick();
            TestBackend.confirmDialog();
            main.pause().stop().destroy();
        })).toString());
        // The stored device id is cleared even with no screen left to show the result; the
        // application context is used because the activity is destroyed.
        assertNull(DevicePreferences.getInstance(RuntimeEnvironment.getApplication()).getKeyDeviceId());
    }
}
