/*
 * Runtime-permission screen base: the two-argument check records whether a denial should close the
 * activity, then runs BaseActivity's request, whose denial result later reaches the overridden
 * hook that reads the flag.
 */
package com.beldetec;

/**
 * Base for the splash screen: BaseActivity's runtime-permission flow, with a flag that closes the
 * screen after a denial. Subclasses override the empty hooks to react.
 */
public abstract class BaseSplashActivity extends BaseActivity {
    boolean finishWhenDenied;

    /**
     * Asks for the permissions not yet granted. When finishWhenDenied is true the screen closes
     * itself after a denial; with false the subclass's hook decides what a denial does.
     */
    public void checkRequiredPermission(String[] permissions, boolean finishWhenDenied) {
        // Stored before the request so the flag is already set when the denial result arrives.
        this.finishWhenDenied = finishWhenDenied;
        checkRequiredPermission(permissions);
    }

    @Override
    protected void invokedWhenDeniedWithResult(int[] grantResult) {
        if (finishWhenDenied) {
            finish();
        }
    }
}
