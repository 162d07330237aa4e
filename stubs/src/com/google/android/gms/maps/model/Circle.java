// Stand-in for Circle of the Google Maps SDK: the served play-services-maps extends AndroidX Fragment,
// so this app's maps classes are all stand-ins.
package com.google.android.gms.maps.model;

/**
 * A circle on the map, made by GoogleMap.addCircle.
 */
public final class Circle {
    private LatLng center;
    /**
     * Final here, whereas the real Circle also has setters for radius and colours.
     */
    private final double radius;
    private final int strokeColor;
    private final int fillColor;

    public Circle(CircleOptions options) {
        this.center = options.getCenter();
        this.radius = options.getRadius();
        this.strokeColor = options.getStrokeColor();
        this.fillColor = options.getFillColor();
    }

    public LatLng getCenter() {
        return center;
    }

    public void setCenter(LatLng center) {
        this.center = center;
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
