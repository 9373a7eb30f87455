// Stand-in for AMap's com.amap.api.maps.AMap (AMap 3D map SDK), the map controller of the stand-in MapView: it
// keeps the camera (target, zoom, bearing; zoom held within 3..20), the markers and the polylines, calls the
// camera listener on the main thread after each move and the marker listener when a marker is tapped, and has the
// view redrawn. No tiles, traffic or map types: those settings do nothing.
package com.amap.api.maps;

import android.os.Handler;
import android.os.Looper;

import com.amap.api.maps.model.CameraPosition;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.Marker;
import com.amap.api.maps.model.MarkerOptions;
import com.amap.api.maps.model.MyTrafficStyle;
import com.amap.api.maps.model.Polyline;
import com.amap.api.maps.model.PolylineOptions;

import java.util.ArrayList;
import java.util.List;

public final class AMap {
    static final float MIN_ZOOM = 3f;
    static final float MAX_ZOOM = 20f;

    public interface OnCameraChangeListener {
        void onCameraChange(CameraPosition cameraPosition);

        void onCameraChangeFinish(CameraPosition cameraPosition);
    }

    public interface OnMarkerClickListener {
        boolean onMarkerClick(Marker marker);
    }

    private final MapView view;
    private final UiSettings uiSettings = new UiSettings();
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final List<Marker> markers = new ArrayList<Marker>();
    private final List<Polyline> polylines = new ArrayList<Polyline>();
    private volatile CameraPosition camera = new CameraPosition(new LatLng(39.909187, 116.397451), 10f, 0f, 0f);
    private volatile OnCameraChangeListener cameraChangeListener;
    private volatile OnMarkerClickListener markerClickListener;

    AMap(MapView view) {
        this.view = view;
    }

    public UiSettings getUiSettings() {
        return uiSettings;
    }

    public Marker addMarker(MarkerOptions options) {
        Marker marker = new Marker(options);
        synchronized (this) {
            markers.add(marker);
        }
        view.postInvalidate();
        return marker;
    }

    public Polyline addPolyline(PolylineOptions options) {
        Polyline polyline = new Polyline(options);
        synchronized (this) {
            polylines.add(polyline);
        }
        view.postInvalidate();
        return polyline;
    }

    /** Removes every marker and polyline. */
    public void clear() {
        synchronized (this) {
            markers.clear();
            polylines.clear();
        }
        view.postInvalidate();
    }

    /** The markers now on the map, in the order they were added (stand-in: also read by tests). */
    public synchronized List<Marker> getMapScreenMarkers() {
        return new ArrayList<Marker>(markers);
    }

    /** The polylines now on the map (stand-in only, for tests: the SDK has no such getter). */
    public synchronized List<Polyline> getPolylines() {
        return new ArrayList<Polyline>(polylines);
    }

    public void moveCamera(CameraUpdate update) {
        final CameraPosition moved;
        synchronized (this) {
            CameraPosition next = update.apply(camera, view.getWidth(), view.getHeight(),
                    view.getResources().getDisplayMetrics().density);
            float zoom = Math.max(MIN_ZOOM, Math.min(MAX_ZOOM, next.zoom));
            camera = new CameraPosition(next.target, zoom, next.tilt, next.bearing);
            moved = camera;
        }
        view.postInvalidate();
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                OnCameraChangeListener listener = cameraChangeListener;
                if (listener != null) {
                    listener.onCameraChange(moved);
                    listener.onCameraChangeFinish(moved);
                }
            }
        });
    }

    public CameraPosition getCameraPosition() {
        return camera;
    }

    public float getMaxZoomLevel() {
        return MAX_ZOOM;
    }

    public float getMinZoomLevel() {
        return MIN_ZOOM;
    }

    public void setOnCameraChangeListener(OnCameraChangeListener listener) {
        cameraChangeListener = listener;
    }

    public void setOnMarkerClickListener(OnMarkerClickListener listener) {
        markerClickListener = listener;
    }

    public void setMyTrafficStyle(MyTrafficStyle style) {
    }

    public void setTrafficEnabled(boolean enabled) {
    }

    public void setMapType(int type) {
    }

    /** Called by the view when a marker is tapped. */
    void onMarkerTapped(Marker marker) {
        OnMarkerClickListener listener = markerClickListener;
        if (listener != null) {
            listener.onMarkerClick(marker);
        }
    }
}
