/*
 * Shows a vehicle's position on an AMap map and lets the user zoom or jump to the phone's own
 * location. onCreate connects the MapView to the activity lifecycle and sets up the buttons and
 * the map. It then posts the stored user identifier to a server and, if the reply succeeds, draws
 * a marker at the returned coordinates on the UI thread. A bound LocationService supplies the
 * device location when the locate button is pressed. Camera-change callbacks swap the zoom button
 * icons when the zoom reaches the map's limits.
 */
package com.pribenix.ntfm.my.vehicleposition.activity;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.IBinder;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.Toast;

import com.amap.api.location.AMapLocation;
import com.amap.api.maps.AMap;
import com.amap.api.maps.CameraUpdateFactory;
import com.amap.api.maps.MapView;
import com.amap.api.maps.UiSettings;
import com.amap.api.maps.model.BitmapDescriptorFactory;
import com.amap.api.maps.model.CameraPosition;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.MarkerOptions;
import com.amap.api.maps.model.MyTrafficStyle;
import com.pribenix.ntfm.R;
import com.pribenix.ntfm.appsdk.activity.BaseActivity;
import com.pribenix.ntfm.common.util.HttpResponseStatusParseUtil;
import com.pribenix.ntfm.common.util.OkHttpHelper;
import com.pribenix.ntfm.common.util.PermissionsUtil;
import com.pribenix.ntfm.common.util.UserPreferences;
import com.pribenix.ntfm.main.LocationService;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

public class VehiclePositionActivity extends BaseActivity implements View.OnClickListener, AMap.OnCameraChangeListener {

    private static final String TAG = VehiclePositionActivity.class.getSimpleName();
    /**
     * The MapView needs each activity lifecycle call forwarded to it, so the overrides below pass
     * on onCreate, onResume, onPause, onSaveInstanceState and onDestroy.
     */
    private MapView mMapView;

    private AMap aMap;

    private ImageView mZoomIn;
    private ImageView mZoomOut;
    private ImageView locate;

    private UiSettings mUiSettings;

    /**
     * Read once in initMap, then compared with the camera zoom in onCameraChangeFinish to choose
     * the enabled or disabled icon for each zoom button.
     */
    private float mMaxZoomLevel;
    private float mMinZoomLevel;

    /**
     * Stays null until onServiceConnected runs, which is why onClick checks it before use.
     */
    private LocationService.LocationServiceBinder mLocationServiceBinder;
    private Activity mActivity;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_vehicle_position);

        mMapView = findViewById(R.id.amap);
        // Must run before initMap calls getMap, and receives the saved state so the map can
        // restore itself.
        mMapView.onCreate(savedInstanceState);

        mActivity = this;
        initViews();
        initMap();

        PermissionsUtil.verifyStorageAndLocationPermissions(this);
        // The request runs asynchronously, so the vehicle marker appears later, after the reply is
        // parsed.
        getVehicleLocation();
        // BIND_AUTO_CREATE creates the service if it is not already running; onDestroy releases
        // this binding.
        bindService(new Intent(this, LocationService.class), locationServiceConnection, BIND_AUTO_CREATE);
    }

    private ServiceConnection locationServiceConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            // The cast requires LocationService's onBind to return a LocationServiceBinder; any
            // other binder type would throw ClassCastException here.
            mLocationServiceBinder = (LocationService.LocationServiceBinder) service;
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
        }
    };

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        mMapView.onSaveInstanceState(outState);
    }

    /**
     * 方法必须重写
     */
    @Override
    protected void onResume() {
        super.onResume();
        mMapView.onResume();
    }

    /**
     * 方法必须重写
     */
    @Override
    protected void onPause() {
        super.onPause();
        mMapView.onPause();
    }

    /**
     * 方法必须重写
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        unbindService(locationServiceConnection);
        mMapView.onDestroy();
    }

    private void initViews() {
        setTitle("车辆位置");
        mZoomIn = findViewById(R.id.action_zoom_in);
        mZoomOut = findViewById(R.id.action_zoom_out);
        locate = findViewById(R.id.action_locate);
        mZoomIn.setOnClickListener(this);
        mZoomOut.setOnClickListener(this);
        locate.setOnClickListener(this);
    }

    private void initMap() {
        // The controller is fetched only once; later calls reuse the stored instance.
        if (aMap == null) {
            aMap = mMapView.getMap();
        }

        MyTrafficStyle myTrafficStyle = new MyTrafficStyle();
        myTrafficStyle.setSeriousCongestedColor(-7208950);
        myTrafficStyle.setCongestedColor(-1441006);
        myTrafficStyle.setSlowColor(-35576);
        myTrafficStyle.setSmoothColor(-16735735);
        aMap.setMyTrafficStyle(myTrafficStyle);

        // Starts at zoom level 18, the same level used every time a location is shown.
        aMap.moveCamera(CameraUpdateFactory.zoomTo(18));
        aMap.setTrafficEnabled(false);// 关闭实时路况图层，aMap是地图控制器对象。
        aMap.setMapType(1);// 普通地图模式

        mUiSettings = aMap.getUiSettings();
        // Hides the built-in zoom controls, since the custom zoom ImageViews take their place.
        mUiSettings.setZoomControlsEnabled(false);

        mMaxZoomLevel = aMap.getMaxZoomLevel();
        mMinZoomLevel = aMap.getMinZoomLevel();

        // Registering here makes onCameraChangeFinish refresh the zoom icons after every camera
        // move, including zooms from the buttons.
        aMap.setOnCameraChangeListener(this);

    }

    /**
     * Clears every overlay, including any vehicle marker, then adds the device marker. It then
     * centres on the location at zoom 18 with bearing 0, so north is up. An error code other than
     * 0 means the fix failed, and that case is only logged.
     */
    private void moveCamera(AMapLocation mAMapLocation) {
        if (mAMapLocation != null && mAMapLocation.getErrorCode() == 0) {
            aMap.clear();// 清除定位之前的图层
            addMapLocationToMap(mAMapLocation);
            LatLng ll = new LatLng(mAMapLocation.getLatitude(), mAMapLocation.getLongitude());
            aMap.moveCamera(CameraUpdateFactory.changeLatLng(ll));
            aMap.moveCamera(CameraUpdateFactory.zoomTo(18));
            aMap.moveCamera(CameraUpdateFactory.changeBearing(0));
        } else {
            String errText = "定位失败," + mAMapLocation.getErrorCode() + ": " +
                    mAMapLocation.getErrorInfo();
            Log.e(TAG, errText);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.action_zoom_in:
                aMap.moveCamera(CameraUpdateFactory.zoomIn());
                // Zoom-in logs after moving, so it logs the new level; zoom-out logs before
                // moving, so it logs the old level.
                Log.d(TAG, String.format("mMaxZoomLevel:%s,current zoom level:%s", mMaxZoomLevel, aMap.getCameraPosition().zoom));
                break;

            case R.id.action_zoom_out:
                Log.d(TAG, String.format("mMaxZoomLevel:%s,current zoom level:%s", mMaxZoomLevel, aMap.getCameraPosition().zoom));
                aMap.moveCamera(CameraUpdateFactory.zoomOut());
                break;

            case R.id.action_locate:
                // There are two reasons the locate button can fail: the service may not be
                // connected yet, or it may have no fix. In either case the user sees a toast and
                // the map stays as it is.
                if (mLocationServiceBinder != null && mLocationServiceBinder.getAMapLocation() != null) {
                    moveCamera(mLocationServiceBinder.getAMapLocation());
                } else {
                    Toast.makeText(this, "目前无法获取定位信息", Toast.LENGTH_SHORT).show();
                }
                break;
            default:
                break;
        }
    }

    /**
     * Adds one marker with the large location icon; callers clear the map first, so markers don't
     * pile up.
     */
    private void addMapLocationToMap(AMapLocation amapLocation) {
        MarkerOptions markerOption = new MarkerOptions();
        markerOption.position(new LatLng(amapLocation.getLatitude(), amapLocation.getLongitude()));

        // 将图标放在marker上显示
        aMap.addMarker(markerOption)
                .setIcon(BitmapDescriptorFactory.fromResource(R.mipmap.ic_big_map_location));
    }

    @Override
    public void onCameraChange(CameraPosition cameraPosition) {

    }

    @Override
    public void onCameraChangeFinish(CameraPosition cameraPosition) {
        // When the camera reaches the maximum zoom, only the icon changes to its disabled look;
        // the click listener stays attached.
        if (mMaxZoomLevel == aMap.getCameraPosition().zoom) {
            mZoomIn.setImageResource(R.mipmap.ic_zoom_in_disable);
        } else {
            mZoomIn.setImageResource(R.mipmap.ic_zoom_in);
        }

        if (mMinZoomLevel == aMap.getCameraPosition().zoom) {
            mZoomOut.setImageResource(R.mipmap.ic_zoom_out_disable);
        } else {
            mZoomOut.setImageResource(R.mipmap.ic_zoom_out);
        }
    }

    /**
     * 获取车辆的位置信息
     */
    private void getVehicleLocation() {
        // Sends the stored identifier as the userId form field; the callbacks below run on
        // OkHttp's background thread, not the UI thread.
        Log.d(TAG,"userId:"+ UserPreferences.getInstance(mActivity).getKeyIdentifier());
        RequestBody formBody = new FormBody.Builder()
                .add("userId", UserPreferences.getInstance(mActivity).getKeyIdentifier())
                .build();
        Request request = new Request.Builder()
                .url("https://api.example/fm/user/getCarLocation")
                .post(formBody)
                .build();
        Call call = OkHttpHelper.getInstance().newCall(request);
        call.enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                // A network failure only prints the stack trace, and the map keeps whatever it
                // showed before.
                e.printStackTrace();
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // Any non-successful HTTP status closes the response and returns, so no marker is
                // drawn.
                if (!response.isSuccessful()) {
                    response.close();
                    return;
                }
                // string() reads and consumes the whole body, so it can be read only once.
                String body = response.body().string();
                Log.d(TAG, body);

                try {
                    JSONObject jsonObject = new JSONObject(body);
                    // If the "code" or "msg" field is missing, getString throws JSONException,
                    // which the catch below prints.
                    String code = jsonObject.getString("code");
                    String msg = jsonObject.getString("msg");
                    // The helper decides whether the code means success; when it returns false,
                    // this method stops and the map is unchanged.
                    if (!HttpResponseStatusParseUtil.parseResponseCode(mActivity, code, msg)) {
                        return;
                    }

                    // The data object must hold string fields named longitude and latitude; if
                    // either is missing, the catch block handles it.
                    JSONObject data = jsonObject.getJSONObject("data");
                    final String longitude = data.getString("longitude");
                    final String latitude = data.getString("latitude");
                    // The map is drawn on the UI thread. It is cleared before the emptiness check,
                    // so an empty latitude or longitude leaves the map without a marker.
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            aMap.clear();
                            if (!TextUtils.isEmpty(latitude) && !TextUtils.isEmpty(longitude)) {
                                LatLng ll = new LatLng(Double.parseDouble(latitude), Double.parseDouble(longitude));
                                MarkerOptions markerOption = new MarkerOptions();
                                markerOption.position(ll);
                                // 将图标放在marker上显示
                                aMap.addMarker(markerOption)
                                        .setIcon(BitmapDescriptorFactory.fromResource(R.mipmap.ic_big_map_location));
                                // These are the same camera steps as in moveCamera: centre on the
                                // point, zoom to 18, reset the bearing to 0.
                                aMap.moveCamera(CameraUpdateFactory.changeLatLng(ll));
                                aMap.moveCamera(CameraUpdateFactory.zoomTo(18));
                                aMap.moveCamera(CameraUpdateFactory.changeBearing(0));
                            }
                        }
                    });
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }
}
