/*
 * Shows whether the user has a device bound, and lets them bind one through a scan or unbind it on
 * the server. Tapping the scan image opens CaptureActivity; a RESULT_OK return calls
 * getDeviceType, which posts the user id, stores the returned device fields in DevicePreferences,
 * refreshes the view and sends the binding broadcast. Unbinding starts from the title bar's right
 * button and goes through a confirm dialog, then a delete request. On success that request clears
 * DevicePreferences and PackagePreferences, broadcasts, and shows a result dialog that refreshes
 * the view. OkHttp callbacks run off the UI thread, so all view work goes through runOnUiThread,
 * and both requests share the countDownProgressDialog field.
 */
package com.pribenix.ntfm.bindingequipment;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.pribenix.ntfm.R;
import com.pribenix.ntfm.appsdk.customview.CountDownProgressDialog;
import com.pribenix.ntfm.common.util.AccountUtil;
import com.pribenix.ntfm.common.util.DevicePreferences;
import com.pribenix.ntfm.common.util.OkHttpHelper;
import com.pribenix.ntfm.common.util.PackagePreferences;
import com.pribenix.ntfm.common.util.PermissionsUtil;
import com.pribenix.ntfm.common.util.ToastUtil;
import com.pribenix.ntfm.common.util.UserPreferences;
import com.pribenix.ntfm.main.activity.MainActivity;
import com.pribenix.ntfm.main.adapter.CustomDialog;
import com.pribenix.ntfm.scanner.CaptureActivity;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

public class BindingEquipmentFragment extends Fragment {

    /**
     * Request code passed to startActivityForResult and matched in onActivityResult; any other
     * code is ignored.
     */
    public static final int RETURN_BIND_DEVICE = 105;
    /**
     * Action sent after device details from a bind have been stored.
     */
    public static final String ACTION_BINGDING_DEVICE = "action_binding_device";
    /**
     * Action sent after a successful unbind, once local device and package preferences are
     * cleared.
     */
    public static final String ACTION_UNBINGDING_DEVICE = "action_unbinding_device";

    private final static String TAG = BindingEquipmentFragment.class.getSimpleName();

    private ImageView scanImg;

    private ViewGroup has_bind_device_container;
    private ViewGroup has_not_bind_device_container;

    private TextView deviceInfo;

    /**
     * Set by whichever request started last; each callback dismisses the dialog held here at that
     * moment.
     */
    private CountDownProgressDialog countDownProgressDialog;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        PermissionsUtil.verifyVideoAndAudioPermissions(getActivity());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_binding_equipment, container, false);

        initViews(rootView);
        // Must come after initViews, because refreshView writes to the containers and deviceInfo
        // found there.
        refreshView();

        return rootView;
    }

    private void initViews(View rootView) {
        scanImg = (ImageView) rootView.findViewById(R.id.bind_device_img);
        scanImg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getContext(), CaptureActivity.class);
                startActivityForResult(intent, RETURN_BIND_DEVICE);
            }
        });
        has_bind_device_container = (ViewGroup) rootView.findViewById(R.id.has_bind_device_container);
        has_not_bind_device_container = (ViewGroup) rootView.findViewById(R.id.has_not_bind_device_container);

        deviceInfo = (TextView) rootView.findViewById(R.id.device_info);
    }

    @Override
    public void onResume() {
        super.onResume();

        // The cast requires MainActivity as host; the title and view are refreshed only while this
        // fragment's tab is the checked one, so a hidden tab does not overwrite the title.
        MainActivity activity = (MainActivity) getActivity();
        if (activity.getCurrentClickCheckedId() == R.id.tab_binding_equipment) {
            activity.setTitle("设备绑定");

            refreshView();
        }
    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        // Canceled scans do nothing; the returned intent's data is not read, and the device is
        // looked up by user id alone.
        if (resultCode == Activity.RESULT_OK) {
            switch (requestCode) {
                case RETURN_BIND_DEVICE:
                    getDeviceType();
                    break;
                default:
                    break;
            }
        }
    }

    private void sendBindingDeviceBroadcast() {
        Intent bingdingDeviceIntent = new Intent();
        bingdingDeviceIntent.setAction(ACTION_BINGDING_DEVICE);
        getContext().sendBroadcast(bingdingDeviceIntent);
    }

    private void sendUnBindingDeviceBroadcast() {
        Intent unbindingDeviceIntent = new Intent();
        unbindingDeviceIntent.setAction(ACTION_UNBINGDING_DEVICE);
        getContext().sendBroadcast(unbindingDeviceIntent);
    }

    private void refreshTitle() {
        final MainActivity activity = (MainActivity) getActivity();

        // The unbind button and the "设备信息" title appear only when a device is bound and this tab
        // is checked; otherwise the right view is hidden.
        if (AccountUtil.isBindingDevice(getContext()) && activity.getCurrentClickCheckedId() == R.id.tab_binding_equipment) {
            activity.setRightVisibility(View.VISIBLE);
            activity.setRightText(setSpan("解绑"));

            activity.setTitle("设备信息");

            // Replaces the right-button listener on every refresh, so only one unbind handler is
            // active.
            activity.setRightClick(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    CustomDialog.Builder builder = new CustomDialog.Builder(getActivity());
                    // Unbinding runs only from the positive button, after the dialog is dismissed;
                    // the negative button just closes it.
                    builder.setTitle("解绑").setMessage("解绑后可能会影响您的设备流量和服务的使用")
                            .setNegativeButton("取消", new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();
                                }
                            }).setPositiveButton("确定", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                            unBindingDevice();
                        }
                    }).create().show();
                }
            });
        } else {
            activity.setTitle("绑定设备");

            activity.setRightVisibility(View.GONE);
        }
    }

    /**
     * Colors the whole text with one foreground span; for "解绑" the length is 2, so the span covers
     * 0 to 2, and EXCLUSIVE_EXCLUSIVE keeps text inserted at either edge uncolored.
     */
    SpannableString setSpan(String text) {
        int len = text.length();
        SpannableString spannableString = new SpannableString(text);
        spannableString.setSpan(new ForegroundColorSpan(Color.parseColor("#67bc78")), 0, len, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

        return spannableString;
    }

    private void unBindingDevice() {
        countDownProgressDialog = CountDownProgressDialog.show(getActivity());

        final String url = "http://api.example/fm/user/deleteDevice";
        RequestBody formBody = new FormBody.Builder()
                .add("userId", UserPreferences.getInstance(getActivity()).getKeyIdentifier())
                .build();
        final Request request = new Request.Builder().url(url).post(formBody).build();
        // Logs the request line (method and URL) at error level.
        Log.e(TAG, request.toString());

        OkHttpHelper.getInstance().newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                // Runs on an OkHttp worker thread, so the toast below is posted to the UI thread.
                Log.d(TAG, e.toString());

                if (countDownProgressDialog != null) {
                    countDownProgressDialog.dismiss();
                }

                // After the fragment detaches, getActivity returns null and the result is dropped
                // without a toast.
                if (getActivity() == null) return;
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        ToastUtil.showToast(getActivity(), "解绑设备失败，请重试");
                    }
                });
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                if (countDownProgressDialog != null) {
                    countDownProgressDialog.dismiss();
                }

                // A non-2xx status closes the response and goes through the failure path, so it
                // ends in the same retry toast.
                if (!response.isSuccessful()) {
                    response.close();
                    onFailure(call, new IOException("Unexpected code " + response));
                    return;
                }
                // string() reads and closes the body; it can be read only once.
                final String body = response.body().string();
                Log.d(TAG, body);

                String title = null;
                String message = null;

                try {
                    JSONObject jsonObject = new JSONObject(body);

                    // Only code "0" counts as success; any other code shows the server's msg. A
                    // missing key throws JSONException and ends in the failure toast.
                    if ("0".equals(jsonObject.getString("code"))) {
                        title = "设备已经解绑成功";
                        message = "解绑后可能会影响您的设备流量及\n" +
                                "服务使用，请尽快重新绑定设备";

                        // commit writes synchronously, so the stored IMEI shown by refreshView is
                        // already gone when the dialog's refresh runs.
                        DevicePreferences.getInstance(getContext()).getSharedPreferences().edit().clear().commit();
                        PackagePreferences.getInstance().getSharedPreferences().edit().clear().commit();

                        // If detached here, preferences are already cleared but no broadcast or
                        // dialog follows.
                        if (getActivity() == null) return;
                        sendUnBindingDeviceBroadcast();
                    }else {
                        title = "设备解绑失败";
                        message = jsonObject.getString("msg");
                    }

                    // Final copies, because the anonymous Runnable can capture only effectively
                    // final locals.
                    final String dialogTitle = title;
                    final String dialogMessage = message;

                    if (getActivity() == null) return;
                    getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            CustomDialog.Builder builder = new CustomDialog.Builder(getActivity());
                            builder.setTitle(dialogTitle).setMessage(dialogMessage).setPositiveButton("确定", new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();

                                    // The containers and title switch only after the user confirms
                                    // the result dialog, and on success and failure alike.
                                    refreshView();
                                }
                            }).create().show();
                        }
                    });
                } catch (JSONException e) {
                    // A malformed body is turned into an IOException and handled like a network
                    // failure.
                    e.printStackTrace();
                    onFailure(call, new IOException(e));
                }
            }
        });
    }

    private void refreshView() {
        // Exactly one of the two containers is visible, chosen by AccountUtil.isBindingDevice.
        if (AccountUtil.isBindingDevice(getContext())) {
            has_bind_device_container.setVisibility(View.VISIBLE);

            has_not_bind_device_container.setVisibility(View.GONE);
        } else {
            has_bind_device_container.setVisibility(View.GONE);

            has_not_bind_device_container.setVisibility(View.VISIBLE);
        }

        // Title and right button are updated together with the containers, so they stay in step.
        refreshTitle();

        // String.format with "%s" renders a null IMEI as the text "null" instead of throwing.
        deviceInfo.setText(String.format("%s", DevicePreferences.getInstance(getContext()).getKeyImei()));
    }

    private void getDeviceType() {
        // Overwrites the shared dialog field, so a request still running from an unbind would
        // dismiss this newer dialog.
        countDownProgressDialog = CountDownProgressDialog.show(getActivity());

        String url = "http://api.example/fm/user/findDeviceByApp";
        RequestBody formBody = new FormBody.Builder()
                .add("userId", UserPreferences.getInstance(getActivity()).getKeyIdentifier())
                .build();
        final Request request = new Request.Builder().url(url).post(formBody).build();

        OkHttpHelper.getInstance().newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                // Also reached from onResponse on a bad status or bad JSON, so dismiss can be
                // called a second time.
                if (countDownProgressDialog != null) {
                    countDownProgressDialog.dismiss();
                }

                Log.e(TAG, "getDeviceType error");
                if (getActivity() == null) return;
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        ToastUtil.showToast(getActivity(), "网络异常，请重试");
                    }
                });
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                if (countDownProgressDialog != null) {
                    countDownProgressDialog.dismiss();
                }

                // Non-2xx replies close the response and reuse the failure path, which shows the
                // network toast.
                if (!response.isSuccessful()) {
                    response.close();
                    onFailure(call, new IOException("Unexpected code " + response));
                    return;
                }
                String body = response.body().string();
                Log.d(TAG, body);

                try {
                    JSONObject jsonObject = new JSONObject(body);
                    // All four data fields are read before any is stored, so a missing key throws
                    // before anything is written and nothing partial is saved.
                    if ("0".equals(jsonObject.getString("code"))) {
                        JSONObject data = jsonObject.getJSONObject("data");

                        String deviceType = data.getString("deviceType");
                        String deviceId = data.getString("deviceId");
                        String iccid = data.getString("iccid");
                        String imei = data.getString("imei");

                        // Each setter looks up the DevicePreferences instance again through
                        // getContext.
                        DevicePreferences.getInstance(getContext()).setKeyDeviceId(deviceId);
                        DevicePreferences.getInstance(getContext()).setKeyIccid(iccid);
                        DevicePreferences.getInstance(getContext()).setKeyImei(imei);
                        DevicePreferences.getInstance(getContext()).setKeyDeviceType(deviceType);

                        // Device fields stay stored even when the fragment has detached; only the
                        // refresh and broadcast are skipped.
                        if (getActivity() == null) return;
                        getActivity().runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // Refreshes before broadcasting, so this view already shows the
                                // new IMEI when the binding action goes out.
                                refreshView();
                                sendBindingDeviceBroadcast();
                            }
                        });
                    } else {
                        // A non-zero code is only logged; the progress dialog is already dismissed
                        // and the user gets no message.
                        Log.e(TAG, "getDeviceType error");
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    // JSON errors reuse onFailure, which dismisses the dialog again and shows the
                    // network toast.
                    onFailure(call, new IOException(e));
                }
            }
        });
    }
}
