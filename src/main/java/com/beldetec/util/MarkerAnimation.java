/*
 * Glides a map marker toward a target by re-posting one Runnable on the main looper about every 16
 * ms until a one-second clock runs out. Each frame recomputes the position from the start time
 * instead of stepping from the last frame, so late frames catch up rather than drift. When asked,
 * the camera follows only after the last frame.
 */
package com.beldetec.util;

import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.Interpolator;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;

/**
 * Moves a map marker to a new position in small steps on the main thread, so it glides instead of
 * jumping.
 */
public class MarkerAnimation {

    /**
     * Total length of the glide, measured against SystemClock.uptimeMillis.
     */
    private static final long DURATION_MS = 1000;
    /**
     * Delay between frames; 16 ms gives about 60 frames a second.
     */
    private static final long FRAME_MS = 16;

    /**
     * Slides marker from where it is to finalPosition over one second. When keepInView is true the
     * camera then centres on finalPosition.
     */
    public static void animateMarkerSmooth(final GoogleMap googleMap, final Marker marker, final LatLng finalPosition, final boolean keepInView) {
        // The start point is read once and captured, so each frame interpolates between two fixed
        // ends.
        final LatLng startPosition = marker.getPosition();
        final Handler handler = new Handler(Looper.getMainLooper());
        final long start = SystemClock.uptimeMillis();
        final Interpolator interpolator = new AccelerateDecelerateInterpolator();

        handler.post(new Runnable() {
            @Override
            public void run() {
                // t is the share of the second used, clamped to 1: after 500 ms t is 0.5, and a
                // frame that runs at 1030 ms still gets 1.
                float t = Math.min(1f, (SystemClock.uptimeMillis() - start) / (float) DURATION_MS);
                // The accelerate-decelerate curve returns 0.5 at t 0.5 and exactly 1 at t 1, so
                // the last frame lands on finalPosition.
                float v = interpolator.getInterpolation(t);
                double lat = startPosition.latitude + (finalPosition.latitude - startPosition.latitude) * v;
                double lng = startPosition.longitude + (finalPosition.longitude - startPosition.longitude) * v;
                marker.setPosition(new LatLng(lat, lng));
                // Only frames with t below 1 schedule another run, so the chain ends after the
                // frame that reaches the target.
                if (t < 1f) {
                    handler.postDelayed(this, FRAME_MS);
                } else if (keepInView) {
                    googleMap.animateCamera(CameraUpdateFactory.newLatLngZoom(finalPosition, 16));
                }
            }
        });
    }
}
