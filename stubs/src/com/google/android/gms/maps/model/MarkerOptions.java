// Stand-in for MarkerOptions of the Google Maps SDK: the served play-services-maps extends AndroidX
// Fragment, so this app's maps classes are all stand-ins.
package com.google.android.gms.maps.model;

/**
 * Where a new marker goes and what it looks like.
 */
public final class MarkerOptions {
    private LatLng position;
    private BitmapDescriptor icon;

    public MarkerOptions position(LatLng position) {
        this.position = position;
        return this;
    }

    public MarkerOptions icon(BitmapDescriptor icon) {
        this.icon = icon;
        return this;
    }

    public LatLng getPosition() {
        return position;
    }

    public BitmapDescriptor getIcon() {
        return icon;
    }
}
