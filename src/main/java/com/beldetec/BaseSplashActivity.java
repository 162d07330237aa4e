package com.beldetec;

import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;

import java.util.ArrayList;
import java.util.List;

/**
 * Base for the splash screen: the runtime-permission flow of BaseActivity without its loader and
 * receivers. Subclasses override the empty hooks to react.
 */
public abstract class BaseSplashActivity extends AppCompatActivity {
    String[] permission;
    boolean finishWhenDenied;

    /**
     * Clears any permission list left from an earlier use, so each creation starts with nothing
     * requested.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        permission = null;
    }

    /**
     * Asks for the permissions not yet granted. When finishWhenDenied is true the screen closes
     * itself after a denial, once invokedWhenDeniedWithResult has run; with false the subclass's
     * hook decides what a denial does.
     */
    public void checkRequiredPermission(String[] permissions, boolean finishWhenDenied) {
        permission = permissions;
        this.finishWhenDenied = finishWhenDenied;
        checkPermissions(permission);
    }

    /**
     * Asks only for the permissions not yet granted, under request code 111, which
     * onRequestPermissionsResult checks. Below Android M, or when the list is null, they count as
     * granted at install, so the granted hook runs at once.
     */
    private void checkPermissions(String... permissions) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && permissions != null) {
            List<String> permissionsNeeded = new ArrayList<String>();
            for (final String permission : permissions) {
                if (ContextCompat.checkSelfPermission(this, permission) != PackageManager.PERMISSION_GRANTED) {
                    permissionsNeeded.add(permission);
                }
            }
            if (!permissionsNeeded.isEmpty()) {
                String[] permissions1 = permissionsNeeded.toArray(new String[permissionsNeeded.size()]);
                ActivityCompat.requestPermissions(this, permissions1, 111);
            } else {
                invokedWhenNoOrAllreadyPermissionGranted();
            }
        } else {
            invokedWhenNoOrAllreadyPermissionGranted();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Results for any other request code are passed to the superclass only.
        if (requestCode == 111 && hasAllPermissionsGranted(grantResults)) {
            invokedWhenPermissionGranted();
        } else if (requestCode == 111) {
            invokedWhenDeniedWithResult(grantResults);
            if (finishWhenDenied) {
                finish();
            }
        }
    }

    /**
     * Any single denial fails the whole set. An empty result array counts as all granted.
     */
    private boolean hasAllPermissionsGranted(@NonNull int[] grantResults) {
        for (int grantResult : grantResults) {
            if (grantResult == PackageManager.PERMISSION_DENIED) {
                return false;
            }
        }
        return true;
    }

    protected void invokedWhenPermissionGranted() {
        // will call when user granted the permission
    }

    protected void invokedWhenDeniedWithResult(int[] grantResult) {
        // will call when user denied the permission with results
    }

    protected void invokedWhenNoOrAllreadyPermissionGranted() {
        // will call when permission already granted or no permission needed
    }
}
