// Stand-in for UiSettings of the Google Maps SDK: the served play-services-maps extends AndroidX
// Fragment, so this app's maps classes are all stand-ins. The flags are only kept.
package com.google.android.gms.maps;

/**
 * Which map controls are shown.
 */
public final class UiSettings {
    private boolean mapToolbarEnabled = true;
    private boolean myLocationButtonEnabled = true;

    UiSettings() {
    }

    public void setMapToolbarEnabled(boolean enabled) {
        mapToolbarEnabled = enabled;
    }

    public boolean isMapToolbarEnabled() {
        return mapToolbarEnabled;
    }

    public void setMyLocationButtonEnabled(boolean enabled) {
        myLocationButtonEnabled = enabled;
    }

    public boolean isMyLocationButtonEnabled() {
        return myLocationButtonEnabled;
    }
}
