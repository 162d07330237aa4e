// Stand-in for CircleOptions of the Google Maps SDK: the served play-services-maps extends AndroidX
// Fragment, so this app's maps classes are all stand-ins.
package com.google.android.gms.maps.model;

/**
 * Centre, radius in metres and colours of a new circle.
 */
public final class CircleOptions {
    private LatLng center;
    private double radius;
    /**
     * Defaults to 0, transparent, whereas the real CircleOptions defaults to black.
     */
    private int strokeColor;
    private int fillColor;

    public CircleOptions center(LatLng center) {
        this.center = center;
        return this;
    }

    public CircleOptions radius(double radius) {
        this.radius = radius;
        return this;
    }

    public CircleOptions strokeColor(int strokeColor) {
        this.strokeColor = strokeColor;
        return this;
    }

    public CircleOptions fillColor(int fillColor) {
        this.fillColor = fillColor;
        return this;
    }

    public LatLng getCenter() {
        return center;
    }

    public double getRadius() {
        return radius;
    }

    public int getStrokeColor() {
        return strokeColor;
    }

    public int getFillColor() {
        return fillColor;
    }
}
