// Stand-in for the Fabric SDK: the fabric artifact is only published in Fabric's own repository and
// is not served here. Starting it with kits does nothing.
package io.fabric.sdk.android;

import android.content.Context;

/**
 * Entry point that starts the given kits. Nothing is started; with only returns the shared
 * instance.
 */
public class Fabric {
    private static final Fabric instance = new Fabric();

    private Fabric() {
    }

    public static Fabric with(Context context, Object... kits) {
        return instance;
    }
}
