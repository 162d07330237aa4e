// Stand-in for CameraPosition of the Google Maps SDK: the served play-services-maps extends AndroidX
// Fragment, so this app's maps classes are all stand-ins.
package com.google.android.gms.maps.model;

/**
 * Where the map camera points and how far it is zoomed in.
 */
public final class CameraPosition {
    /**
     * No tilt, no bearing and no equals, unlike the real class.
     */
    public final LatLng target;
    public final float zoom;

    public CameraPosition(LatLng target, float zoom) {
        this.target = target;
        this.zoom = zoom;
    }

    @Override
    public String toString() {
        return "CameraPosition{target=" + target + ", zoom=" + zoom + "}";
    }
}
