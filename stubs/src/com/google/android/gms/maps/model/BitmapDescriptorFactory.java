// Stand-in for BitmapDescriptorFactory of the Google Maps SDK: the served play-services-maps extends
// AndroidX Fragment, so this app's maps classes are all stand-ins.
package com.google.android.gms.maps.model;

import android.graphics.Bitmap;

/**
 * Makes marker images from a bitmap or a resource id.
 */
public final class BitmapDescriptorFactory {

    private BitmapDescriptorFactory() {
    }

    /**
     * Works without initialising the maps library, unlike the real factory.
     */
    public static BitmapDescriptor fromBitmap(Bitmap bitmap) {
        return new BitmapDescriptor(bitmap, 0);
    }

    public static BitmapDescriptor fromResource(int resourceId) {
        return new BitmapDescriptor(null, resourceId);
    }
}
