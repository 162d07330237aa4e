// Stand-in for CameraUpdateFactory of the Google Maps SDK: the served play-services-maps extends
// AndroidX Fragment, so this app's maps classes are all stand-ins.
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;

/**
 * Makes camera moves to a point and zoom, or to the centre of bounds at the largest zoom that fits
 * them into a box of the given size.
 */
public final class CameraUpdateFactory {
    private static final float MIN_ZOOM = 2f;
    /**
     * A fixed ceiling, whereas the real map's maximum zoom depends on the map type and the camera
     * position.
     */
    private static final float MAX_ZOOM = 21f;
    /** Width in pixels of the whole world at zoom 0 (Web Mercator tiles). */
    private static final double WORLD_PX = 256d;

    private CameraUpdateFactory() {
    }

    public static CameraUpdate newLatLngZoom(LatLng latLng, float zoom) {
        return new CameraUpdate(new CameraPosition(latLng, zoom));
    }

    public static CameraUpdate newLatLngBounds(LatLngBounds bounds, int width, int height, int padding) {
        double lngFraction = (bounds.northeast.longitude - bounds.southwest.longitude) / 360d;
        double latFraction = (mercatorY(bounds.northeast.latitude) - mercatorY(bounds.southwest.latitude)) / (2 * Math.PI);
        double zoom = Math.min(fitZoom(width - 2 * padding, lngFraction), fitZoom(height - 2 * padding, latFraction));
        return new CameraUpdate(new CameraPosition(bounds.getCenter(), (float) zoom));
    }

    private static double fitZoom(int px, double fraction) {
        if (px <= 0) {
            return MIN_ZOOM;
        }
        if (fraction <= 0) {
            return MAX_ZOOM;
        }
        double zoom = Math.log(px / WORLD_PX / fraction) / Math.log(2);
        return Math.max(MIN_ZOOM, Math.min(MAX_ZOOM, zoom));
    }

    private static double mercatorY(double latitude) {
        double sin = Math.sin(Math.toRadians(Math.max(-85d, Math.min(85d, latitude))));
        return 0.5 * Math.log((1 + sin) / (1 - sin));
    }
}
