// Stand-in for AMap's com.amap.api.maps.MapView (AMap 3D map SDK): a plain view, made from layout XML, that owns
// the stand-in AMap and draws it without tiles: a plain ground, the polylines, and the markers (their icons, or
// dots), placed around the camera target by Web Mercator at the camera's zoom. A tap on a marker goes to the
// map's marker listener. The camera is kept across onSaveInstanceState/onCreate.
package com.amap.api.maps;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.os.Bundle;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.amap.api.maps.model.CameraPosition;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.Marker;
import com.amap.api.maps.model.Polyline;

import java.util.List;

public class MapView extends View {
    private static final String KEY = "stand-in.mapview.camera";

    private final AMap map = new AMap(this);
    private final Paint linePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint dotPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final float density;

    public MapView(Context context, AttributeSet attrs) {
        super(context, attrs);
        density = getResources().getDisplayMetrics().density;
        linePaint.setStyle(Paint.Style.STROKE);
        linePaint.setStrokeJoin(Paint.Join.ROUND);
        linePaint.setStrokeCap(Paint.Cap.ROUND);
        dotPaint.setColor(Color.rgb(0xE5, 0x39, 0x35));
    }

    public AMap getMap() {
        return map;
    }

    public void onCreate(Bundle savedInstanceState) {
        if (savedInstanceState != null && savedInstanceState.containsKey(KEY)) {
            double[] c = savedInstanceState.getDoubleArray(KEY);
            final CameraPosition saved = new CameraPosition(new LatLng(c[0], c[1]), (float) c[2], (float) c[3], (float) c[4]);
            map.moveCamera(new CameraUpdate() {
                @Override
                CameraPosition apply(CameraPosition current, int width, int height, float density) {
                    return saved;
                }
            });
        }
    }

    /**
     * Empty in this stub, as is onPause below, unlike AMap's MapView, where these calls resume and
     * pause the map's rendering; this view redraws whenever it is invalidated, whatever the
     * lifecycle state.
     */
    public void onResume() {
    }

    public void onPause() {
    }

    public void onSaveInstanceState(Bundle outState) {
        CameraPosition c = map.getCameraPosition();
        outState.putDoubleArray(KEY, new double[]{c.target.latitude, c.target.longitude, c.zoom, c.tilt, c.bearing});
    }

    public void onDestroy() {
        map.clear();
    }

    /**
     * Positions use only the camera's target and zoom: bearing and tilt are kept but never turn or
     * lean the drawing, unlike AMap, whose map rotates with the bearing and tilts with the tilt.
     */
    private float screenX(LatLng p, CameraPosition c) {
        double size = MapProjection.worldSize(c.zoom, density);
        return (float) (getWidth() / 2f + (MapProjection.worldX(p.longitude) - MapProjection.worldX(c.target.longitude)) * size);
    }

    private float screenY(LatLng p, CameraPosition c) {
        double size = MapProjection.worldSize(c.zoom, density);
        return (float) (getHeight() / 2f + (MapProjection.worldY(p.latitude) - MapProjection.worldY(c.target.latitude)) * size);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        canvas.drawColor(Color.rgb(0xEE, 0xEB, 0xE3));
        CameraPosition c = map.getCameraPosition();
        for (Polyline line : map.getPolylines()) {
            List<LatLng> points = line.getPoints();
            if (points.isEmpty()) {
                continue;
            }
            Path path = new Path();
            path.moveTo(screenX(points.get(0), c), screenY(points.get(0), c));
            for (LatLng p : points) {
                path.lineTo(screenX(p, c), screenY(p, c));
            }
            linePaint.setColor(line.getColor());
            linePaint.setStrokeWidth(line.getWidth());
            canvas.drawPath(path, linePaint);
        }
        for (Marker marker : map.getMapScreenMarkers()) {
            float x = screenX(marker.getPosition(), c);
            float y = screenY(marker.getPosition(), c);
            Bitmap icon = marker.getIcon() == null ? null : marker.getIcon().getBitmap(getResources());
            if (icon != null) {
                // anchored at the middle of its bottom edge
                canvas.drawBitmap(icon, x - icon.getWidth() / 2f, y - icon.getHeight(), null);
            } else {
                // An icon-less marker shows as a red dot here, unlike AMap, which shows its
                // default marker pin.
                canvas.drawCircle(x, y, 6 * density, dotPaint);
            }
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Only taps are handled: there is no panning or pinch zoom as in AMap's MapView, and every
        // ACTION_UP, even one ending a drag, counts as a tap.
        if (event.getAction() == MotionEvent.ACTION_UP) {
            CameraPosition c = map.getCameraPosition();
            List<Marker> markers = map.getMapScreenMarkers();
            // the last added marker is drawn on top, so it is hit first
            for (int i = markers.size() - 1; i >= 0; i--) {
                Marker marker = markers.get(i);
                float dx = event.getX() - screenX(marker.getPosition(), c);
                float dy = event.getY() - screenY(marker.getPosition(), c);
                Bitmap icon = marker.getIcon() == null ? null : marker.getIcon().getBitmap(getResources());
                boolean hit = icon != null
                        ? Math.abs(dx) <= icon.getWidth() / 2f && dy <= 0 && dy >= -icon.getHeight()
                        : dx * dx + dy * dy <= 16 * density * 16 * density;
                if (hit) {
                    map.onMarkerTapped(marker);
                    break;
                }
            }
            performClick();
        }
        return true;
    }
}
