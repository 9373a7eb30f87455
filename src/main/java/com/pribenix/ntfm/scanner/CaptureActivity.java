/*
 * Opens the camera once the preview surface exists and hands each preview frame to a QR reader
 * until one decodes. It then closes the camera and posts the decoded text as a device code.
 * hasSurface tracks the surface across pause and resume, and decoded stops both frame handling and
 * any later camera reopen. The network reply arrives off the main thread and goes to showResult,
 * which opens BindResultActivity and finishes this screen.
 */
package com.pribenix.ntfm.scanner;

import android.content.Intent;
import android.hardware.Camera;
import android.os.Bundle;
import android.util.Log;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.ReaderException;
import com.google.zxing.Result;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;
import com.pribenix.ntfm.R;
import com.pribenix.ntfm.appsdk.activity.BaseActivity;
import com.pribenix.ntfm.appsdk.customview.CountDownProgressDialog;
import com.pribenix.ntfm.common.util.OkHttpHelper;
import com.pribenix.ntfm.common.util.UserPreferences;
import com.pribenix.ntfm.my.activity.BindResultActivity;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 扫描设备二维码：相机预览帧交给 zxing 解码，扫到的文字作为设备码提交绑定，
 * 结果在 BindResultActivity 显示；绑定成功时以 RESULT_OK 返回。
 */
public class CaptureActivity extends BaseActivity implements SurfaceHolder.Callback, Camera.PreviewCallback {

    private static final String TAG = CaptureActivity.class.getSimpleName();

    private SurfaceView surfaceView;
    private Camera camera;
    private boolean hasSurface;
    /**
     * Set once a QR code is read and never cleared, so after a hit neither onResume nor a new
     * surface reopens the camera.
     */
    private boolean decoded;
    private QRCodeReader reader = new QRCodeReader();
    private CountDownProgressDialog countDownProgressDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_capture);
        setTitle("扫一扫");
        surfaceView = (SurfaceView) findViewById(R.id.preview_view);
    }

    @Override
    protected void onResume() {
        super.onResume();
        SurfaceHolder surfaceHolder = surfaceView.getHolder();
        // If the surface survived the pause, the camera opens at once; otherwise surfaceCreated
        // opens it when the surface appears.
        if (hasSurface) {
            initCamera(surfaceHolder);
        } else {
            surfaceHolder.addCallback(this);
        }
    }

    @Override
    protected void onPause() {
        closeCamera();
        // The callback is dropped only when no surface came up; with a surface it stays, and
        // onResume reopens the camera directly.
        if (!hasSurface) {
            surfaceView.getHolder().removeCallback(this);
        }
        super.onPause();
    }

    private void initCamera(SurfaceHolder surfaceHolder) {
        // Guards against opening a second camera and against reopening after a successful scan.
        if (camera != null || decoded) {
            return;
        }
        try {
            camera = Camera.open();
            camera.setPreviewDisplay(surfaceHolder);
            camera.setPreviewCallback(this);
            camera.startPreview();
        } catch (Exception e) {
            // Any failure while opening the camera or starting the preview ends the screen after a
            // toast.
            Log.e(TAG, "open camera error", e);
            showToast("无法打开相机，请检查相机权限");
            finish();
        }
    }

    private void closeCamera() {
        if (camera != null) {
            // The preview callback is cleared first so no frame reaches onPreviewFrame for a
            // released camera.
            camera.setPreviewCallback(null);
            camera.stopPreview();
            camera.release();
            camera = null;
        }
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        if (!hasSurface) {
            hasSurface = true;
            initCamera(holder);
        }
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        hasSurface = false;
    }

    /**
     * 每一帧预览（NV21）取亮度平面解码，扫到二维码后停止预览并提交绑定
     */
    @Override
    public void onPreviewFrame(byte[] data, Camera camera) {
        // Frames already queued when a code was read are dropped.
        if (decoded) {
            return;
        }
        Camera.Size size = camera.getParameters().getPreviewSize();
        // NV21 begins with width*height luminance bytes, one per pixel, so the whole frame is read
        // as luminance with no crop and no mirror flip; a 640x480 preview, for example, uses its
        // first 307200 bytes.
        PlanarYUVLuminanceSource source = new PlanarYUVLuminanceSource(data, size.width, size.height,
                0, 0, size.width, size.height, false);
        Result result;
        try {
            result = reader.decode(new BinaryBitmap(new HybridBinarizer(source)));
        } catch (ReaderException e) {
            // 这一帧没有二维码，等下一帧
            return;
        } finally {
            // Runs on both hit and miss, so the reader starts each frame fresh.
            reader.reset();
        }
        // The flag is set before the camera closes and the request goes out, so one code is bound
        // only once.
        decoded = true;
        closeCamera();
        bindDevice(result.getText());
    }

    private void bindDevice(String deviceCode) {
        countDownProgressDialog = CountDownProgressDialog.show(this);
        String url = "http://api.example/fm/user/bindDevice";
        RequestBody formBody = new FormBody.Builder()
                .add("userId", UserPreferences.getInstance(this).getKeyIdentifier())
                .add("deviceCode", deviceCode)
                .build();
        Request request = new Request.Builder().url(url).post(formBody).build();
        // enqueue calls back on an OkHttp worker thread, so every outcome goes through
        // showResult's runOnUiThread.
        OkHttpHelper.getInstance().newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                Log.e(TAG, "bindDevice error", e);
                showResult(false, "网络异常，请重试");
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                String body = response.body().string();
                Log.d(TAG, body);
                try {
                    JSONObject jsonObject = new JSONObject(body);
                    // A reply code of "0" counts as bound; any other code shows the server's msg,
                    // and a body that is not JSON or lacks code or msg falls to the generic
                    // failure text.
                    if ("0".equals(jsonObject.getString("code"))) {
                        showResult(true, null);
                    } else {
                        showResult(false, jsonObject.getString("msg"));
                    }
                } catch (JSONException e) {
                    showResult(false, "设备绑定失败，请重试");
                }
            }
        });
    }

    private void showResult(final boolean success, final String message) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (countDownProgressDialog != null) {
                    countDownProgressDialog.dismiss();
                }
                Intent intent = new Intent(CaptureActivity.this, BindResultActivity.class);
                // BindResultActivity gets 1 or 0 under "result"; message is null on success.
                intent.putExtra("result", success ? 1 : 0);
                intent.putExtra("message", message);
                startActivity(intent);
                if (success) {
                    // RESULT_OK is set only on success and before finish; on failure the caller
                    // sees the default canceled result.
                    setResult(RESULT_OK);
                }
                finish();
            }
        });
    }
}
