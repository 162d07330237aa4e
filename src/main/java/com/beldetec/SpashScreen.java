/*
 * Shows the splash layout for 1.8 seconds, then chooses a route. Without a logged-in user it opens
 * GetStarted. With one, it needs a network connection and then the location permission before
 * opening MenuScreen. With no connection it shows an error panel, and tapping it retries the same
 * check. Each route finishes the splash, and a refused permission closes it.
 */
package com.beldetec;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.LinearLayout;

import com.beldetec.menu.MenuScreen;
import com.beldetec.persistence.SessionPrefManager;
import com.beldetec.services.location.LocationTracker;
import com.beldetec.util.Constant;
import com.beldetec.util.Validation;

public class SpashScreen extends BaseSplashActivity {
    LinearLayout linearInternetError;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_spash_screen);
        linearInternetError = (LinearLayout) findViewById(R.id.linear_internet_error);
        linearInternetError.setVisibility(View.GONE);
        moveGetStarted();
    }

    private void moveGetStarted() {
        // The Handler is created on the main thread in onCreate, so showView runs on the UI thread
        // 1800 ms later.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                showView();
            }
        }, 1800);
    }

    public void showView() {
        if (SessionPrefManager.getInstance().isAnyUserLoggedIn()) {
            if (Validation.isNetworkConnected()) {
                linearInternetError.setVisibility(View.GONE);
                // The permission result comes back through one of the three invokedWhen callbacks
                // below.
                checkRequiredPermission(Constant.LOCATION_PERMISSION, false);
            } else {
                linearInternetError.setVisibility(View.VISIBLE);
                // The listener is set again on each failed attempt, and a tap reruns the whole
                // check, starting with the login state.
                linearInternetError.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        showView();
                    }
                });
            }
        } else {
            setGetStarted();
        }
    }

    @Override
    protected void invokedWhenNoOrAllreadyPermissionGranted() {
        super.invokedWhenNoOrAllreadyPermissionGranted();
        redirectToMenuScreen();
    }

    @Override
    protected void invokedWhenDeniedWithResult(int[] grantResults) {
        super.invokedWhenDeniedWithResult(grantResults);
        finish();
    }

    /**
     * Only a fresh grant starts location tracking; the already-granted path goes straight to the
     * menu.
     */
    @Override
    protected void invokedWhenPermissionGranted() {
        super.invokedWhenPermissionGranted();
        LocationTracker.getInstance(this).connectToLocation();

        redirectToMenuScreen();

    }

    /**
     * Finishing after the transition keeps the splash out of the back stack.
     */
    public void redirectToMenuScreen() {
        Intent intent = new Intent(SpashScreen.this, MenuScreen.class);
        startActivity(intent);
        if (MainApplication.getLanguage().equals("en")) {
            overridePendingTransition(R.anim.slide_for_in, R.anim.slide_for_out);
        } else {
            overridePendingTransition(R.anim.right_slide_in, R.anim.right_slide_out);
        }
        finish();
    }

    private void setGetStarted() {
        Intent intent = new Intent(SpashScreen.this, GetStarted.class);
        startActivity(intent);
        if (MainApplication.getLanguage().equals("en")) {
            overridePendingTransition(R.anim.slide_for_in, R.anim.slide_for_out);
        } else {
            overridePendingTransition(R.anim.right_slide_in, R.anim.right_slide_out);
        }
        finish();
    }
}
