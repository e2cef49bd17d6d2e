/* Stand-in for the Baidu Location SDK's LocationClient: hands on to Android's LocationManager.
 * While started it listens to the GPS (when asked for) and network providers, and delivers the
 * newest known position to the registered listeners on the main thread: once at start() and at
 * requestLocation(), then every scan span when the option's span is above 0. A run or a test sets
 * the position through LocationManager (ShadowLocationManager under Robolectric). Coordinates are
 * the provider's own; no conversion to the "bd09ll" system is made. When the option asks for the
 * address, it is Android's Geocoder's for the position (none when the Geocoder has none). Not the
 * vendor's code. */
package com.baidu.location;

import android.content.Context;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Handler;
import android.os.Looper;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class LocationClient {

    private final Context context;
    private final LocationManager locationManager;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final List<BDLocationListener> listeners = new ArrayList<>();
    private LocationClientOption option = new LocationClientOption();
    private boolean started;
    /** The span the next periodic delivery was scheduled with. */
    private int span;
    private Location lastUpdate;

    private final LocationListener updates = new LocationListener() {
        @Override
        public void onLocationChanged(Location location) {
            lastUpdate = location;
        }
    };

    private final Runnable deliver = new Runnable() {
        @Override
        public void run() {
            if (!started) {
                return;
            }
            span = option.scanSpan;
            if (span > 0) {
                handler.postDelayed(this, span);
            }
            BDLocation location = currentLocation();
            for (BDLocationListener listener : new ArrayList<>(listeners)) {
                listener.onReceiveLocation(location);
            }
        }
    };

    public LocationClient(Context context) {
        this.context = context.getApplicationContext();
        locationManager = (LocationManager) context.getApplicationContext()
                .getSystemService(Context.LOCATION_SERVICE);
    }

    public void registerLocationListener(BDLocationListener listener) {
        if (!listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    public void unRegisterLocationListener(BDLocationListener listener) {
        listeners.remove(listener);
    }

    public void setLocOption(LocationClientOption option) {
        this.option = option;
        if (started && option.scanSpan != span) {
            handler.removeCallbacks(deliver);
            span = option.scanSpan;
            if (span > 0) {
                handler.postDelayed(deliver, span);
            }
        }
    }

    public void start() {
        if (!started) {
            started = true;
            for (String provider : providers()) {
                try {
                    locationManager.requestLocationUpdates(provider, 0, 0f, updates, Looper.getMainLooper());
                } catch (SecurityException | IllegalArgumentException e) {
                    // no permission or no such provider: its fixes stay unknown
                }
            }
        }
        handler.removeCallbacks(deliver);
        handler.post(deliver);
    }

    public void stop() {
        started = false;
        handler.removeCallbacks(deliver);
        locationManager.removeUpdates(updates);
    }

    public boolean isStarted() {
        return started;
    }

    public void requestLocation() {
        if (started) {
            handler.removeCallbacks(deliver);
            handler.post(deliver);
        }
    }

    private String[] providers() {
        if (option.openGps || option.locationMode == LocationClientOption.LocationMode.Hight_Accuracy) {
            return new String[]{LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER};
        }
        return new String[]{LocationManager.NETWORK_PROVIDER};
    }

    private BDLocation currentLocation() {
        Location best = lastUpdate;
        for (String provider : providers()) {
            try {
                Location known = locationManager.getLastKnownLocation(provider);
                if (known != null && (best == null || known.getTime() > best.getTime())) {
                    best = known;
                }
            } catch (SecurityException | IllegalArgumentException e) {
                // no permission or no such provider: nothing known from it
            }
        }
        if (best == null) {
            return new BDLocation(Double.MIN_VALUE, Double.MIN_VALUE, 0f, null);
        }
        return new BDLocation(best.getLatitude(), best.getLongitude(), best.getAccuracy(), address(best));
    }

    private android.location.Address address(Location location) {
        if (!option.isNeedAddress || !Geocoder.isPresent()) {
            return null;
        }
        try {
            List<android.location.Address> found = new Geocoder(context, Locale.CHINA)
                    .getFromLocation(location.getLatitude(), location.getLongitude(), 1);
            return found == null || found.isEmpty() ? null : found.get(0);
        } catch (IOException | RuntimeException e) {
            // no geocoding service: the fix has no address
            return null;
        }
    }
}
