// Stand-in for OnMapReadyCallback of the Google Maps SDK: the served play-services-maps extends
// AndroidX Fragment, so this app's maps classes are all stand-ins.
package com.google.android.gms.maps;

/**
 * Told when a SupportMapFragment's map can be used.
 */
public interface OnMapReadyCallback {
    void onMapReady(GoogleMap googleMap);
}
