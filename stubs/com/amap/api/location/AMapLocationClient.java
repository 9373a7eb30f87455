// Stand-in for AMap's com.amap.api.location.AMapLocationClient (AMap location SDK), over Android's LocationManager:
// startLocation asks the GPS and network providers for updates on the main thread (every option interval) and
// also hands over the newest last known location, if any; each Location reaches the listener as an AMapLocation
// (error code 0, address parts from the Geocoder when the option needs the address). With setOnceLocation(true)
// the client stops after the first location. A missing location permission reaches the listener as an
// AMapLocation with error code 12. stopLocation/onDestroy unregister.
package com.amap.api.location;

import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Handler;
import android.os.Looper;

import java.io.IOException;
import java.util.List;

public class AMapLocationClient {
    private static final String[] PROVIDERS = {LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER};

    private final Context context;
    private final LocationManager locationManager;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private AMapLocationListener listener;
    private AMapLocationClientOption option = new AMapLocationClientOption();
    /** The registration with the LocationManager; null while stopped. */
    private LocationListener updates;

    public AMapLocationClient(Context context) {
        this.context = context.getApplicationContext();
        this.locationManager = (LocationManager) this.context.getSystemService(Context.LOCATION_SERVICE);
    }

    public void setLocationListener(AMapLocationListener listener) {
        this.listener = listener;
    }

    public void setLocationOption(AMapLocationClientOption option) {
        this.option = option;
    }

    public boolean isStarted() {
        return updates != null;
    }

    public void startLocation() {
        if (updates != null) {
            return;
        }
        final LocationListener registration = new LocationListener() {
            @Override
            public void onLocationChanged(Location location) {
                deliver(this, new AMapLocation(location));
            }
        };
        updates = registration;
        Location newest = null;
        try {
            List<String> present = locationManager.getAllProviders();
            for (String provider : PROVIDERS) {
                if (!present.contains(provider)) {
                    continue;
                }
                locationManager.requestLocationUpdates(provider, option.interval, 0f, registration, Looper.getMainLooper());
                Location last = locationManager.getLastKnownLocation(provider);
                if (last != null && (newest == null || last.getTime() > newest.getTime())) {
                    newest = last;
                }
            }
        } catch (SecurityException e) {
            postDelivery(registration, new AMapLocation("lbs", 12, "缺少定位权限: " + e.getMessage()));
            return;
        }
        if (newest != null) {
            postDelivery(registration, new AMapLocation(newest));
        }
    }

    public void stopLocation() {
        if (updates != null) {
            locationManager.removeUpdates(updates);
            updates = null;
        }
    }

    public void onDestroy() {
        stopLocation();
        listener = null;
    }

    private void postDelivery(final LocationListener registration, final AMapLocation location) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                deliver(registration, location);
            }
        });
    }

    /** Hands a location to the listener, unless the registration it came from has been stopped since. */
    private void deliver(LocationListener registration, AMapLocation location) {
        if (registration != updates) {
            return;
        }
        if (option.onceLocation || location.getErrorCode() != 0) {
            stopLocation();
        }
        if (location.getErrorCode() == 0 && option.needAddress) {
            lookUpAddress(location);
        }
        if (listener != null) {
            listener.onLocationChanged(location);
        }
    }

    private void lookUpAddress(AMapLocation location) {
        if (!Geocoder.isPresent()) {
            return;
        }
        try {
            List<Address> found = new Geocoder(context).getFromLocation(location.getLatitude(), location.getLongitude(), 1);
            if (found != null && !found.isEmpty()) {
                Address a = found.get(0);
                location.setAddressParts(a.getMaxAddressLineIndex() >= 0 ? a.getAddressLine(0) : null,
                        a.getLocality(), a.getSubLocality(), a.getThoroughfare());
            }
        } catch (IOException e) {
            // no address today: the parts stay empty
        }
    }
}
