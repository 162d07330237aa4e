// Stand-in for the Crashlytics kit of the Fabric SDK: the crashlytics artifact is only published in
// Fabric's own repository and is not served here. It reports nothing.
package com.crashlytics.android;

/**
 * The crash reporting kit handed to Fabric.with. It holds no state and sends no reports.
 */
public class Crashlytics {
}
