/*
 * Abstract base for screens that need runtime permission checks, one progress loader and a
 * listener for location provider changes. checkRequiredPermission asks only for permissions not
 * yet granted, under request code 111, and reports the outcome through three overridable hooks
 * that do nothing by default. showLoader and hideLoader share one ProgressHUD field, so only one
 * loader shows at a time. registerReceiver and unRegisterReceiver attach and detach the GPS
 * receiver, which calls the overridable checkGpsConnectivity, and a flag keeps these calls
 * balanced.
 */
package com.beldetec;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.location.LocationManager;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.view.KeyCharacterMap;
import android.view.KeyEvent;
import android.view.ViewConfiguration;

import com.beldetec.helper.ProgressHUD;
import com.beldetec.util.ExceptionHandler;
import com.beldetec.util.ResourceUtils;

import java.util.ArrayList;
import java.util.List;

public abstract class BaseActivity extends AppCompatActivity {
    /**
     * Loader shared by showProgressDialog and hideProgressDialog.
     */
    ProgressHUD pDialog;
    /**
     * Permissions last passed to checkRequiredPermission; onCreate resets it to null.
     */
    String[] permission;
    /**
     * Records whether gpsReceiver is registered, so that it is not registered twice or
     * unregistered while absent; Android throws when unregistering a receiver that is not
     * registered.
     */
    boolean isReceiverRegistered = false;
    /**
     * Passes connectivity-change broadcasts to the networkConnnectivityChange hook and ignores
     * null intents and other actions.
     */
    private BroadcastReceiver networkReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent == null || !intent.getAction().matches("android.net.conn.CONNECTIVITY_CHANGE")) {
                return;
            }
            networkConnnectivityChange();
        }
    };
    private BroadcastReceiver gpsReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            // Each change to the location providers is passed to the checkGpsConnectivity hook.
            if (action.matches("android.location.PROVIDERS_CHANGED")) {
                checkGpsConnectivity();
            }
        }
    };

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        permission = null;
    }

    public void checkRequiredPermission(String[] permissions) {
        permission = permissions;
        checkPermissions(permission);
    }

    private int getNavHeight() {
        // Below API 19 no height is reported.
        if (android.os.Build.VERSION.SDK_INT < 19)
            return 0;
        try {

            Resources resources = this.getResources();
            // Looks up the system navigation_bar_height dimension; an id of 0 means it is absent,
            // and 0 is returned.
            int resourceId = resources.getIdentifier("navigation_bar_height",
                    "dimen", "android");
            if (resourceId > 0) {
                boolean hasMenuKey = ViewConfiguration.get(
                        getApplicationContext()).hasPermanentMenuKey();
                boolean hasBackKey = KeyCharacterMap
                        .deviceHasKey(KeyEvent.KEYCODE_BACK);

                // We don't have a navbar, if there is a menu key or a
                // physical back key
                if (!hasMenuKey && !hasBackKey) {
                    return resources.getDimensionPixelSize(resourceId);
                }
            }
            return 0;
        } catch (Exception ex) {
            // Any failure during the lookup also yields 0.
            return 0;
        }
    }

    private void checkPermissions(String... permissions) {
        // Runtime requests exist only from Android M onward; below that, or when the array is
        // null, the already-granted hook runs at once.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && permissions != null) {
            List<String> permissionsNeeded = new ArrayList<String>();
            for (final String permission : permissions) {
                // Only ungranted permissions are collected, so the request never asks again for
                // ones already held.
                if (ContextCompat.checkSelfPermission(this, permission) != PackageManager.PERMISSION_GRANTED) {
                    permissionsNeeded.add(permission);
                }
            }
            if (!permissionsNeeded.isEmpty()) {
                // onRequestPermissionsResult matches on request code 111; results for any other
                // code go only to super.
                ActivityCompat.requestPermissions(this, permissionsNeeded.toArray(new String[permissionsNeeded.size()]), 111);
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
        // When all are granted, invokedWhenPermissionGranted runs; any denial sends the raw
        // results to invokedWhenDeniedWithResult.
        if (requestCode == 111 && hasAllPermissionsGranted(grantResults)) {
            allPermissionsGranted();
        } else if (requestCode == 111) {
            invokedWhenDeniedWithResult(grantResults);
        }
    }

    private void allPermissionsGranted() {
        invokedWhenPermissionGranted();
    }

    private boolean hasAllPermissionsGranted(@NonNull int[] grantResults) {
        // Returns false at the first denial; an empty array counts as all granted.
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

    protected void networkConnnectivityChange() {

    }

    public void showLoader() {
        showProgressDialog(BaseActivity.this,
                ResourceUtils.getString(R.string.loading_msg));
    }

    public void showLoader(String msg) {
        showProgressDialog(BaseActivity.this, msg);
    }


    public void hideLoader() {
        hideProgressDialog(BaseActivity.this);
    }

    public void showProgressDialog(Context context, String message) {
        // Returns early when a loader is already showing, so repeated calls do not stack loaders.
        if (pDialog != null && pDialog.isShowing())
            return;
        try {
            pDialog = ProgressHUD.show(context, false, message);
            // show() is called only if ProgressHUD.show has not already displayed the loader.
            if (pDialog != null && !pDialog.isShowing()) {
                pDialog.show();
            }
        } catch (Exception e) {
            ExceptionHandler.printStackTrace(e);
        }
    }

    /**
     * Hides, then dismisses, a loader that is showing.
     */
    public void hideProgressDialog(Context context) {
        try {
            // The field keeps its reference after dismissal, and failures are logged rather than
            // thrown.
            if (pDialog != null) {
                if (pDialog.isShowing()) {
                    pDialog.hide();
                    pDialog.dismiss();
                }
            }
        } catch (Exception e) {
            ExceptionHandler.printStackTrace(e);
        }
    }

    public void checkGpsConnectivity() {
    }

    public void registerReceiver() {
        // Registers gpsReceiver for provider-change broadcasts only when it is not already
        // registered.
        if (!isReceiverRegistered) {
            registerReceiver(gpsReceiver, new IntentFilter(LocationManager.PROVIDERS_CHANGED_ACTION));
            isReceiverRegistered = true;
        }

    }

    public void unRegisterReceiver() {
        // Unregisters only while registered, then clears the flag so that a later registerReceiver
        // works again.
        if (isReceiverRegistered) {
            unregisterReceiver(gpsReceiver);
            isReceiverRegistered = false;
        }
    }
}
