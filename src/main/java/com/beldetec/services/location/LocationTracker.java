/*
 * Listens for location fixes and writes each one into the session preferences, so the stored
 * position follows the device while updates run. connectToLocation registers the single instance
 * with every enabled provider and seeds the session with the freshest cached fix at once; all
 * callbacks then arrive on the main looper.
 */
package com.beldetec.services.location;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Looper;
import android.support.v4.content.ContextCompat;

import com.beldetec.persistence.SessionPrefManager;
import com.beldetec.util.ExceptionHandler;

/**
 * Keeps the device position in the session: every fix from the enabled location providers is
 * stored with SessionPrefManager.updateUserDeviceLatLong, where requests and maps read it. One
 * instance serves the whole app.
 */
public class LocationTracker implements LocationListener {

    /**
     * Minimum interval hint and minimum movement passed with each update request: 10 s and 10 m.
     */
    private static final long MIN_TIME_MS = 10000;
    private static final float MIN_DISTANCE_M = 10;

    private static LocationTracker instance;
    private final Context context;
    private final LocationManager locationManager;

    private LocationTracker(Context context) {
        // The application context is kept so the long-lived singleton never holds on to an
        // activity.
        this.context = context.getApplicationContext();
        locationManager = (LocationManager) this.context.getSystemService(Context.LOCATION_SERVICE);
    }

    /**
     * Only the first caller's context is used; later arguments are ignored once the instance
     * exists.
     */
    public static synchronized LocationTracker getInstance(Context context) {
        if (instance == null) {
            instance = new LocationTracker(context);
        }
        return instance;
    }

    /**
     * Without a granted location permission nothing happens. Otherwise updates are asked from every
     * enabled provider (asking again only renews them), and the newest last known fix is stored at
     * once.
     */
    public void connectToLocation() {
        if (ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED
                && ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            return;
        }
        try {
            Location lastKnown = null;
            for (String provider : locationManager.getProviders(true)) {
                // The main looper makes onLocationChanged run on the UI thread, whatever thread
                // called connectToLocation.
                locationManager.requestLocationUpdates(provider, MIN_TIME_MS, MIN_DISTANCE_M, this, Looper.getMainLooper());
                Location location = locationManager.getLastKnownLocation(provider);
                // Keeps the newest cached fix by timestamp: a GPS fix from five minutes ago loses
                // to a network fix from one minute ago.
                if (location != null && (lastKnown == null || location.getTime() > lastKnown.getTime())) {
                    lastKnown = location;
                }
            }
            if (lastKnown != null) {
                onLocationChanged(lastKnown);
            }
        } catch (SecurityException e) {
            ExceptionHandler.printStackTrace(e);
        }
    }

    @Override
    public void onLocationChanged(Location location) {
        // Only latitude and longitude are kept; accuracy, provider and time are dropped, and each
        // fix overwrites the last.
        SessionPrefManager.getInstance().updateUserDeviceLatLong(location.getLatitude(), location.getLongitude());
    }

    @Override
    public void onStatusChanged(String provider, int status, Bundle extras) {
    }

    @Override
    public void onProviderEnabled(String provider) {
    }

    @Override
    public void onProviderDisabled(String provider) {
    }
}
