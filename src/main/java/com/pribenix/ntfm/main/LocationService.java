/*
 * Runs an Android bound service that keeps an AMap location client polling every 180000 ms and
 * hands each successful fix to the callbacks registered through its binder. Magnetometer and
 * accelerometer readings are cached as they arrive, and on each fix they are turned into a compass
 * label such as "正北". The traffic path builds an HTTP query from a fix, sends it through OkHttp,
 * and passes the reply to parseJsonString. That method keeps only road trends that match the
 * current heading and starts TTSService with the congested segments. The flag
 * road_info_broadcast_is_on is set from the start intent and cleared after one announcement.
 */
package com.pribenix.ntfm.main;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.Binder;
import android.os.Bundle;
import android.os.IBinder;
import android.support.annotation.Nullable;
import android.text.TextUtils;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationClientOption;
import com.amap.api.location.AMapLocationListener;
import com.umeng.socialize.utils.Log;
import com.pribenix.ntfm.common.service.TTSService;
import com.pribenix.ntfm.common.util.OkHttpHelper;
import com.pribenix.ntfm.common.util.ToastUtil;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONObject;

public class LocationService extends Service implements AMapLocationListener {
    private static final String TAG = LocationService.class.getSimpleName();

    private AMapLocationClient mLocationClient = null;
    private AMapLocationClientOption mLocationOption = null;
    /**
     * Filled and emptied through LocationServiceBinder; every entry is called in turn on each
     * successful fix.
     */
    private List<Callback> mCallbacks = new ArrayList<>();
    private AMapLocation mAMapLocation;
    /**
     * Null until the first successful fix runs calculateOrientation; parseJsonString filters
     * traffic trends against it.
     */
    private String mCurrentOrien;
    /**
     * Street of the latest successful fix, used as the start point in every traffic sentence.
     */
    private String roadName;

    private SensorManager sensorManager;
    /**
     * Both arrays start as zeros, so no rotation matrix can be built until both sensors have
     * reported.
     */
    private float[] accelerometerValues = new float[3];
    private float[] magneticFieldValues = new float[3];
    /**
     * Milliseconds between fixes, passed to setInterval: 180000 ms is 3 minutes.
     */
    private long Interval = 180000;

    /**
     * When true, parseJsonString speaks "无路况" instead of nothing, then resets the flag to false,
     * so the fallback is used once per enabling start intent.
     */
    private boolean road_info_broadcast_is_on;
    public static final String ROAD_info_broadcast_is_on = "road_info_broadcast_is_on";

    public LocationService() {
    }

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        // Each bind returns a new binder, but all of them act on this one service's state.
        return new LocationServiceBinder();
    }


    @Override
    public void onCreate() {
        super.onCreate();
        Log.d(TAG, "onCreate");
        // Must come before initLocationParams, which calls setLocationOption and startLocation on
        // mLocationClient.
        initLoctionMap();
        initLocationParams();
        initSensor();
    }


    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {

        // A null intent leaves the flag as it was; a missing extra reads as false.
        if (intent != null) {
            road_info_broadcast_is_on = intent.getBooleanExtra(ROAD_info_broadcast_is_on, false);
            if (isRoadInfoBroadcastOn()) {
                restartLocation();
            }
        }


        return super.onStartCommand(intent, flags, startId);
    }

    /**
     * 重新定位
     */
    public void restartLocation() {
        // The old client is stopped and destroyed before a new one is built, so two clients never
        // both report to this listener.
        if (mLocationClient != null) {
            mLocationClient.stopLocation();
            mLocationClient.onDestroy();
        }
        initLoctionMap();
        initLocationParams();

    }

    /**
     * 初始化高德定位功能
     */
    public void initLoctionMap() {

        mLocationClient = new AMapLocationClient(getApplicationContext());

        //设置监听器
        mLocationClient.setLocationListener(this);
    }

    /*
        初始化高德地图定位参数
     */
    public void initLocationParams() {
        mLocationOption = new AMapLocationClientOption();
        // High accuracy, continuous fixes and address lookup, so getStreet and getCity are filled;
        // mock locations are refused.
        mLocationOption.setLocationMode(AMapLocationClientOption.AMapLocationMode.Hight_Accuracy);
        mLocationOption.setNeedAddress(true);
        mLocationOption.setOnceLocation(false);
        mLocationOption.setWifiActiveScan(true);
        mLocationOption.setMockEnable(false);
        mLocationOption.setInterval(Interval);
        mLocationClient.setLocationOption(mLocationOption);
        //启动定位
        mLocationClient.startLocation();

    }

    @Override
    public void onLocationChanged(AMapLocation amapLocation) {
        // An error code of 0 marks a successful AMap fix; only such fixes are cached and passed
        // on.
        if (amapLocation != null && amapLocation.getErrorCode() == 0) {
            mAMapLocation = amapLocation;

            //获取道路名称
            roadName = amapLocation.getStreet();

            Log.d(TAG, amapLocation.getBearing() + "," + amapLocation.getCity() + "," + amapLocation.getStreet() + "," + amapLocation.getAddress());
            // Marks the fix with the broadcast key set to true before the callbacks read it.
            Bundle bundle = new Bundle();
            bundle.putBoolean(ROAD_info_broadcast_is_on, true);
            amapLocation.setExtras(bundle);


            if (!mCallbacks.isEmpty()) {
                for (Callback callback : mCallbacks) {
                    callback.onLocationChanged(amapLocation);
                }
            }

            //获取当前设备的方位
            calculateOrientation();

            String city = amapLocation.getCity();
            String district = amapLocation.getDistrict();
            String street = amapLocation.getStreet();

        } else {
            //定位失败
            Log.e(TAG, "location Error, ErrCode:"
                    + amapLocation.getErrorCode() + ", errInfo:"
                    + amapLocation.getErrorInfo());

            // Any non-zero error code shows the same toast about GPS permission.
            ToastUtil.showToast(LocationService.this, "获取GPS权限失败，请检查手机设置");

        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (mLocationClient != null) {
            mLocationClient.stopLocation();
            mLocationClient.onDestroy();
        }

        // Unregisters the sensor listener added in initSensor.
        sensorManager.unregisterListener(sensorEventListener);
    }


    /**
     * 交通播报
     *
     * @param mAMapLocation 当前定位
     */
    private void startTrafficInfoBroadcast(AMapLocation mAMapLocation) {
        // Longitude, latitude, city and street of the given fix are put into the query string.
        String url = String.format("http://v.juhe.cn/trafficInfo/getTrafficInfoByName.php?longitude=%s&latitude=%s&cityName=%s&roadName=%s&key=YOUR_JUHE_API_KEY", mAMapLocation.getLongitude(), mAMapLocation.getLatitude(), mAMapLocation.getCity(), mAMapLocation.getStreet());

        Request request = new Request.Builder().url(url).build();
        Call call = OkHttpHelper.getInstance().newCall(request);
        // enqueue returns at once; the reply arrives on an OkHttp thread, and a failure does
        // nothing.
        call.enqueue(new okhttp3.Callback() {
            @Override
            public void onFailure(Call call, IOException e) {

            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // The body is read before checking the status, so error replies are logged as
                // well.
                String msg = response.body().string();
                android.util.Log.d(TAG, msg);
                if (response.isSuccessful()) {
                    // Besides returning the report text, parseJsonString starts TTSService.
                    String result = parseJsonString(msg);
                    Log.d(TAG, "TTS:" + result);
                }
            }
        });

    }

    /**
     * 判断出两点之间的夹角
     */

    private double gps2d(double lat_a, double lng_a, double lat_b, double lng_b) {
        // Degrees to radians for the trigonometric calls.
        double radLat1 = lat_a * Math.PI / 180.0;
        double radLng1 = lng_a * Math.PI / 180.0;
        double radLat2 = lat_b * Math.PI / 180.0;
        double radLng2 = lng_b * Math.PI / 180.0;
        double d;
        // Spherical law of cosines: d is the cosine of the central angle between the two points.
        d = Math.sin(radLat1) * Math.sin(radLat2) + Math.cos(radLat1) * Math.cos(radLat2) * Math.cos(radLng2 - radLng1);
        d = Math.sqrt(1 - d * d);
        // Example: (0,0) to (0,90) gives d=0, then 1, then cos0·sin90/1=1, so asin returns 90.
        // asin limits results to -90..90; identical points give 0/0, which is NaN.
        d = Math.cos(radLat2) * Math.sin(radLng2 - radLng1) / d;
        d = Math.asin(d) * 180 / Math.PI;
        return d;
    }


    public class LocationServiceBinder extends Binder {
        public void addCallback(Callback callback) {
            mCallbacks.add(callback);
            // A late subscriber gets the cached fix right away instead of waiting for the next
            // one.
            if (mAMapLocation != null) {
                callback.onLocationChanged(mAMapLocation);
            }

        }

        public void removeCallback(Callback callback) {
            mCallbacks.remove(callback);
        }

        public AMapLocation getAMapLocation() {
            return mAMapLocation;
        }

        public void restartLocation() {
            LocationService.this.restartLocation();
        }
    }

    public interface Callback {
        void onLocationChanged(AMapLocation amapLocation);
    }

    private SensorEventListener sensorEventListener = new SensorEventListener() {



        @Override
        public void onSensorChanged(SensorEvent event) {

            if (event.sensor.getType() == Sensor.TYPE_MAGNETIC_FIELD) {
                // Stores the event's own array; a later reading of the same type replaces it.
                magneticFieldValues = event.values;
            }

            if (event.sensor.getType() == Sensor.TYPE_ACCELEROMETER) {
                accelerometerValues = event.values;
            }

        }

        @Override
        public void onAccuracyChanged(Sensor sensor, int accuracy) {

        }
    };

    /**
     * 初始化传感器
     */
    private void initSensor() {
        // Both sensors report to one listener at SENSOR_DELAY_NORMAL.
        sensorManager = (SensorManager) getSystemService(Context.SENSOR_SERVICE);

        Sensor magneticSensor = sensorManager.getDefaultSensor(Sensor.TYPE_MAGNETIC_FIELD);
        sensorManager.registerListener(sensorEventListener, magneticSensor, SensorManager.SENSOR_DELAY_NORMAL);
        Sensor accelerometerSensor = sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
        sensorManager.registerListener(sensorEventListener, accelerometerSensor, SensorManager.SENSOR_DELAY_NORMAL);
    }

    /**
     * 计算方位
     */
    private void calculateOrientation() {
        float[] values = new float[3];
        float[] R = new float[9];
        // If no matrix can be built, for example with all-zero inputs, values stays zeros and the
        // heading becomes 0°, which is "正北".
        boolean rotationMatrixBuilt = SensorManager.getRotationMatrix(R, null, accelerometerValues, magneticFieldValues);
        if (rotationMatrixBuilt) {
            values = SensorManager.getOrientation(R, values);
        }


        // getOrientation gives the azimuth in radians from -π to π; here it becomes -180..180
        // degrees.
        values[0] = (float) Math.toDegrees(values[0]);


        Log.i(TAG, values[0] + "");
        // The four main directions each get a 10° band around them, and the in-between directions
        // get 80°. Example: 100° reads "东南", and exactly 95° is "正东" because that test comes
        // first.
        if ((values[0] >= -5) && (values[0] < 5)) {
            mCurrentOrien = "正北";
            Log.i(TAG, "正北");
        } else if ((values[0] >= 5) && (values[0] < 85)) {
            mCurrentOrien = "东北";
            Log.i(TAG, "东北");
        } else if ((values[0] >= 85) && (values[0] <= 95)) {
            mCurrentOrien = "正东";
            Log.i(TAG, "正东");
        } else if ((values[0] >= 95) && (values[0] < 175)) {
            mCurrentOrien = "东南";
            Log.i(TAG, "东南");
        } else if (((values[0] >= 175) && (values[0] <= 180)) || ((values[0] >= -180) && (values[0] < -175))) {
            mCurrentOrien = "正南";
            Log.i(TAG, "正南");
        } else if ((values[0] >= -175) && (values[0] < -95)) {
            mCurrentOrien = "西南";
            Log.i(TAG, "西南");
        } else if ((values[0] >= -95) && (values[0] < -85)) {
            mCurrentOrien = "正西";
            Log.i(TAG, "正西");
        } else if ((values[0] >= -85) && (values[0] < -5)) {
            mCurrentOrien = "西北";
            Log.i(TAG, "西北");
        }

    }

    /**
     * 解析路况数据，并启动语音播报拥堵信息
     */
    public String parseJsonString(String jsonMsg) {
        // sb builds the full numbered report that is returned; tts keeps only code 3 and 5
        // segments for speech.
        StringBuffer sb = new StringBuffer();
        StringBuffer tts = new StringBuffer();


        try {
            JSONObject jsonObj = new JSONObject(jsonMsg);
            Log.i(TAG, "---->parseJsonString jsonMsg: " + jsonMsg);
            // Expected shape: result holds traffic, and traffic holds the trafficText and
            // trendInfo arrays, which are matched by index.
            String result = jsonObj.getString("result");
            JSONObject json_result = new JSONObject(result);
            String roadInfo = json_result.getString("roadInfo");
            JSONObject json_roadInfo = new JSONObject(roadInfo);
            String traffic = json_result.getString("traffic");
            JSONObject json_traffic = new JSONObject(traffic);
            String trafficText = json_traffic.getString("trafficText");
            String trendInfo = json_traffic.getString("trendInfo");
            JSONArray json_trendInfos = new JSONArray(trendInfo);
            JSONArray json_trafficText = new JSONArray(trafficText);
            // The i-th trendInfo array goes with the i-th trafficText object; trends whose
            // direction does not match the heading are skipped.
            for (int i = 0; i < json_trendInfos.length(); i++) {

                JSONArray tempInfos = (JSONArray) json_trendInfos.get(i);
                JSONObject tempText = (JSONObject) json_trafficText.get(i);
                String trend = tempText.getString("trend");
                boolean isSameOrien = isContainOrien(mCurrentOrien, trend);
                if (isSameOrien) {
                    trend += " 目前方位：" + mCurrentOrien + "\n";
                } else {
                    continue;
                }
                Log.d(TAG, trend + " 目前方位：" + mCurrentOrien);
                sb.append(trend);
                for (int j = 0; j < tempInfos.length(); j++) {

                    JSONObject temp = (JSONObject) tempInfos.get(j);

                    String in = temp.getString("IN");
                    String tt = temp.getString("TT");
                    String as = temp.getString("AS");
                    // Codes 1–5 become words; any other number leaves tt as its digits in the
                    // report, and a non-numeric TT throws, which ends the whole parse.
                    switch (Integer.parseInt(tt)) {
                        case 1:
                            tt = "畅通";
                            Log.d(TAG, roadName + "到" + in + tt + " 平均车速：" + as);
                            break;
                        case 2:
                            tt = "缓行";
                            Log.d(TAG, roadName + "到" + in + tt + " 平均车速：" + as);
                            break;
                        case 3:
                            tt = "拥堵";
                            tts.append(roadName + "到" + in + tt + " 平均车速：" + as);
                            Log.d(TAG, roadName + "到" + in + tt + " 平均车速：" + as);
                            break;
                        case 4:
                            tt = "无路况";
                            Log.d(TAG, roadName + "到" + in + tt + " 平均车速：" + as);
                            break;
                        case 5:
                            tt = "严重拥堵";
                            tts.append(roadName + "到" + in + tt + " 平均车速：" + as);
                            Log.d(TAG, roadName + "到" + in + tt + " 平均车速：" + as);
                            break;
                    }

                    // Each segment is numbered from 1 within its trend, for example "1、" + road +
                    // "到" + IN + status.
                    sb.append((j + 1) + "、" + roadName + "到" + in + tt + " 平均车速：" + as + "\n");
                }
            }
            // TTSService is started once per parse with all congested segments joined; if nothing
            // is congested and the flag is off, empty text is sent.
            Intent ttsService = new Intent(this, TTSService.class);
            String ttsText = tts.toString();
            if (road_info_broadcast_is_on && TextUtils.isEmpty(ttsText)) {
                ttsText = "无路况";
            }
            ttsService.putExtra("text", ttsText);
            road_info_broadcast_is_on = false;
            startService(ttsService);

        } catch (Exception e) {
            // Any JSON or number error skips the TTS start; sb returns whatever had been built
            // before the error.
            e.printStackTrace();
        }
        return sb.toString();
    }

    private boolean isContainOrien(String cruOrien, String trend) {
        Log.d(TAG,"cruOrien:"+cruOrien+",trend:"+trend);
        // Takes the text after the first "向" and checks whether the heading label contains it:
        // "由南向北" gives "北", which matches both "正北" and "东北". With no "向", indexOf gives -1 and
        // the whole trend is used.
        boolean isOrien = cruOrien.contains(trend.substring(trend.indexOf("向") + 1));
        Log.i(TAG, "isOrien: ---->" + isOrien);
        return isOrien;
    }


    private boolean isRoadInfoBroadcastOn() {
        return road_info_broadcast_is_on;
    }


}
