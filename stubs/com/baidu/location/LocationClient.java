package com.baidu.location;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the Baidu location SDK's client, playing the device: after start() the registered
 * listeners get a fix on the main looper, and again every scan span (1000 ms or more) until
 * stop(). The fix comes from the system properties beldanor.location.lat, beldanor.location.lng
 * and beldanor.location.city, read at each fix; defaults 22.545324, 114.066476, "深圳市".
 */
public class LocationClient {
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final List<BDLocationListener> listeners = new ArrayList<BDLocationListener>();
    private LocationClientOption option = new LocationClientOption();
    /** The fix loop of the current start(), null while stopped. */
    private Runnable session;

    /**
     * The context is ignored here; the SDK's client needs it to locate.
     */
    public LocationClient(Context context) {
    }

    public void registerLocationListener(BDLocationListener listener) {
        listeners.add(listener);
    }

    public void unRegisterLocationListener(BDLocationListener listener) {
        listeners.remove(listener);
    }

    public void setLocOption(LocationClientOption option) {
        this.option = option;
    }

    /**
     * Starts locating; does nothing while already started.
     */
    public void start() {
        if (session != null) {
            return;
        }
        session = new Runnable() {
            @Override
            public void run() {
                BDLocation location = currentLocation();
                for (BDLocationListener l : new ArrayList<BDLocationListener>(listeners)) {
                    // A listener may call stop(): nothing more is delivered after it.
                    if (session != this) {
                        return;
                    }
                    l.onReceiveLocation(location);
                }
                if (session == this && option.scanSpan >= 1000) {
                    handler.postDelayed(this, option.scanSpan);
                }
            }
        };
        handler.post(session);
    }

    public void stop() {
        if (session != null) {
            handler.removeCallbacks(session);
            session = null;
        }
    }

    private BDLocation currentLocation() {
        double lat = Double.parseDouble(System.getProperty("beldanor.location.lat", "22.545324"));
        double lng = Double.parseDouble(System.getProperty("beldanor.location.lng", "114.066476"));
        String city = option.isNeedAddress ? System.getProperty("beldanor.location.city", "深圳市") : null;
        // Here openGps alone decides the fix: a GPS fix with a fixed 10 m radius, or else a
        // network fix of 40 m. The SDK picks the source itself and reports each fix's own
        // accuracy.
        if (option.openGps) {
            return new BDLocation(lat, lng, 10f, BDLocation.TypeGpsLocation, city);
        }
        return new BDLocation(lat, lng, 40f, BDLocation.TypeNetWorkLocation, city);
    }
}
