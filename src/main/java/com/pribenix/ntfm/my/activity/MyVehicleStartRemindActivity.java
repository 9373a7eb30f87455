/*
 * Shows a paged list of vehicle start alerts fetched by a form POST, and pins the selected alert's
 * location on an AMap map. onCreate builds the views and requests the first page. Pull-to-refresh
 * resets pageNum to 0, and load-more requests with the current pageNum, which goes up after each
 * successful page except an empty first one. Each successful page selects row 0 and calls
 * showMarkerInMap, which replaces the single marker, centres the camera and shows the alert text
 * in a tip view for three seconds through the handler. The activity's lifecycle callbacks are
 * forwarded to the MapView.
 */
package com.pribenix.ntfm.my.activity;

import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.amap.api.maps.AMap;
import com.amap.api.maps.CameraUpdateFactory;
import com.amap.api.maps.MapView;
import com.amap.api.maps.model.BitmapDescriptorFactory;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.Marker;
import com.amap.api.maps.model.MarkerOptions;
import com.google.gson.Gson;
import com.pribenix.ntfm.R;
import com.pribenix.ntfm.appsdk.activity.BaseActivity;
import com.pribenix.ntfm.appsdk.customview.CountDownProgressDialog;
import com.pribenix.ntfm.common.util.OkHttpHelper;
import com.pribenix.ntfm.common.util.UserPreferences;
import com.pribenix.ntfm.my.adapter.MyVehicleStartRemindAdapter;
import com.pribenix.ntfm.my.listview.XListView;
import com.pribenix.ntfm.my.model.MyVehicleStartRemindModel;

import java.io.IOException;
import java.util.ArrayList;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 车辆启动提醒
 */
public class MyVehicleStartRemindActivity extends BaseActivity
        implements AdapterView.OnItemClickListener, AMap.OnMarkerClickListener {
    private static final String TAG = MyVehicleStartRemindActivity.class.getSimpleName();

    /**
     * Backs the adapter directly. Pages are appended here, and the list is cleared only when a
     * first page (with rows or empty) arrives.
     */
    private ArrayList<MyVehicleStartRemindModel.MyVehicleStartRemindModel_Data> list = new ArrayList<>();
    private MyVehicleStartRemindAdapter myVehicleStartRemindAdapter;
    private CountDownProgressDialog countDownProgressDialog;
    private MapView mMapView = null;
    private XListView listView;
    private ImageView ivNoData;
    private TextView tip;
    private AMap aMap;

    private int pageSize = 10;
    /**
     * Zero-based index of the next page to request; it is incremented on the UI thread only after
     * a response has been applied.
     */
    private int pageNum = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_vehicle_start_remind);
        initViews(savedInstanceState);
        getVehicleStartRemind();
    }

    private void initViews(Bundle savedInstanceState) {
        mMapView = (MapView) findViewById(R.id.amap);
        // The MapView must get onCreate, with the saved state, before getMap is used; the
        // overrides below forward the other lifecycle calls.
        mMapView.onCreate(savedInstanceState);
        aMap = mMapView.getMap();
        aMap.setOnMarkerClickListener(this);
        setTitle("启动提醒");

        tip = (TextView) findViewById(R.id.tv_tip);

        listView = (XListView) findViewById(R.id.listview);
        ivNoData = (ImageView) findViewById(R.id.no_data);

        listView.setPullLoadEnable(true);
        listView.setXListViewListener(new XListView.IXListViewListener() {
            @Override
            public void onRefresh() {
                // With pageNum back at 0, the response replaces the list instead of appending to
                // it.
                pageNum = 0;
                getVehicleStartRemind();
            }

            @Override
            public void onLoadMore() {
                // Sends the current pageNum, which is the page after the last one appended.
                getVehicleStartRemind();
            }
        });

        myVehicleStartRemindAdapter = new MyVehicleStartRemindAdapter(this, list);
        listView.setAdapter(myVehicleStartRemindAdapter);
        // Load-more stays off until a first page with rows turns it back on in the response
        // handler.
        listView.setPullLoadEnable(false);
        listView.setOnItemClickListener(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        mMapView.onDestroy();
    }

    @Override
    protected void onResume() {
        super.onResume();
        mMapView.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
        mMapView.onPause();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        mMapView.onSaveInstanceState(outState);
    }

    private void getVehicleStartRemind() {
        // A new dialog is shown for each request, and both callbacks dismiss it.
        countDownProgressDialog = CountDownProgressDialog.show(this);
        String url = "http://api.example/fm/push/alertList";
        // For example, after a refresh and one load-more this sends pageSize 10 and pageNum 2,
        // along with the user's alias from preferences.
        RequestBody formBody = new FormBody.Builder()
                .add("alias", UserPreferences.getInstance(this).getKeyIdentifier())
                .add("pageSize", String.valueOf(pageSize))
                .add("pageNum", String.valueOf(pageNum))
                .build();

        Request request = new Request.Builder()
                .url(url)
                .post(formBody)
                .build();


        // OkHttp calls back on a background thread, so every change to views or to the adapter's
        // list is posted with runOnUiThread.
        OkHttpHelper.getInstance().newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, final IOException e) {
                if (countDownProgressDialog != null) {
                    countDownProgressDialog.dismiss();
                }
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        listView.stopRefresh();
                        listView.stopLoadMore();
                    }
                });
                Log.e(TAG, e.getMessage());
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                if (countDownProgressDialog != null) {
                    countDownProgressDialog.dismiss();
                }
                // A non-2xx status goes through onFailure, so the list's refresh and load-more
                // indicators stop just as they do for a network error.
                if (!response.isSuccessful()) {
                    response.close();
                    onFailure(call, new IOException("Unexpected code " + response));
                    return;
                }
                // The body can be read only once; the same string is parsed as JSON and then again
                // by Gson.
                String rst = response.body().string();
                Log.d(TAG, rst);

                try {
                    JSONObject obj = new JSONObject(rst);
                    // Success is the string "0" in the code field. Any other code ends as a failure.
                    if ("0".equals(obj.getString("code"))) {
                        final Gson gson = new Gson();
                        final MyVehicleStartRemindModel model = gson.fromJson(rst, MyVehicleStartRemindModel.class);
                        Log.d(TAG, "list.size:" + list.size());
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                listView.stopRefresh();
                                listView.stopLoadMore();

                                // An empty page turns off load-more. On the first page it also
                                // clears the list and the map, shows the no-data image and stops.
                                if (model.data.size() == 0) {
                                    listView.setPullLoadEnable(false);
                                    if (pageNum == 0) {
                                        list.clear();
                                        myVehicleStartRemindAdapter.notifyDataSetChanged();
                                        aMap.clear();
                                        ivNoData.setVisibility(View.VISIBLE);
                                        return;
                                    }
                                } else {
                                    ivNoData.setVisibility(View.GONE);
                                }
                                // Example: a refresh that returns 10 rows clears the list, adds
                                // the 10 rows and sets pageNum to 1. An empty later page falls
                                // through to here, appends nothing and still increments pageNum.
                                if (pageNum == 0) {
                                    listView.setPullLoadEnable(true);
                                    list.clear();
                                }
                                list.addAll(model.data);
                                pageNum++;
                                myVehicleStartRemindAdapter.notifyDataSetChanged();
                                // The selection resets to the first row after every page,
                                // including appended pages, so the map always shows row 0 after
                                // loading.
                                myVehicleStartRemindAdapter.setCurrentClickPosition(0);
                                showMarkerInMap(0);
                            }
                        });

                    } else {
                        Log.e(TAG, "getVehicleStartRemind error");
                        // onFailure is called directly here to stop the list indicators and log;
                        // the dialog has already been dismissed above.
                        onFailure(call, new IOException("getVehicleStartRemind error"));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    onFailure(call, new IOException(e));
                }
            }
        });
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // the list view has a header row, so shift to the data index
        position--;
        // Invalidating the data set redraws every row, so the highlight moves to the clicked row.
        myVehicleStartRemindAdapter.setCurrentClickPosition(position);
        myVehicleStartRemindAdapter.notifyDataSetInvalidated();

        showMarkerInMap(position);
    }

    /**
     * Message 1 shows the alert's startContent in the tip view right away, and a runnable posted
     * for 3000 ms later sends message 2 to hide it.
     */
    private void showMarkerInMap(int position) {
        addMarker(list.get(position), position);

        Message msg = handler.obtainMessage();
        msg.what = 1;
        msg.obj = list.get(position).startContent;
        handler.sendMessage(msg);
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                handler.sendEmptyMessage(2);
            }
        }, 3000);
    }

    /**
     * The no-argument Handler binds to the looper of the thread that builds the activity, so
     * handleMessage changes the tip view on that thread.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 1:
                    tip.setVisibility(View.VISIBLE);
                    tip.setText((String) msg.obj);
                    break;
                case 2:
                    tip.setVisibility(View.GONE);
                    tip.setText("");
                    break;
            }
        }
    };

    private void addMarker(MyVehicleStartRemindModel.MyVehicleStartRemindModel_Data data, int position) {
        // When either coordinate is missing, no marker is drawn and the previous marker stays on
        // the map, but the caller still shows the tip text.
        if (TextUtils.isEmpty(data.lat) || TextUtils.isEmpty(data.lng)) {
            return;
        }
        // The coordinates are stored as strings, and parseDouble throws NumberFormatException if
        // one is not a number.
        LatLng latLng = new LatLng(Double.parseDouble(data.lat), Double.parseDouble(data.lng));

        MarkerOptions markerOption = new MarkerOptions();
        markerOption.position(latLng);
        markerOption.draggable(false);
        markerOption.icon(BitmapDescriptorFactory.fromBitmap(BitmapFactory.decodeResource(getResources(), R.mipmap.ic_start_remind_poi)));
        markerOption.setFlat(true);

        // Clearing first keeps at most one marker on the map. The list index stored with setObject
        // is what onMarkerClick reads back.
        aMap.clear();
        aMap.addMarker(markerOption).setObject(position);

        // Zoom level 18 centred on the alert's position.
        aMap.moveCamera(CameraUpdateFactory.newLatLngZoom(latLng, 18));

    }

    @Override
    public boolean onMarkerClick(Marker marker) {
        // The marker's object is the Integer list index stored by addMarker.
        int position = (Integer) marker.getObject();
        Toast.makeText(this, list.get(position).startContent, Toast.LENGTH_SHORT).show();
        // Returning false keeps the map's default marker-click handling in addition to the toast.
        return false;
    }
}
