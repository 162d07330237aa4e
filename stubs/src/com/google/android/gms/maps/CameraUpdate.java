// Stand-in for CameraUpdate of the Google Maps SDK: the served play-services-maps extends AndroidX
// Fragment, so this app's maps classes are all stand-ins.
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.CameraPosition;

/**
 * A camera move made by CameraUpdateFactory: the position the camera ends at.
 */
public final class CameraUpdate {
    final CameraPosition position;

    CameraUpdate(CameraPosition position) {
        this.position = position;
    }
}
