/*
 * Launches the app three ways through Phone and checks the screen it ends on: with no sign-in,
 * with a signed-in user who holds location permission, and with that user but no mobile or Wi-Fi
 * network, where a tap on the error view retries once both are back. Each test signs in a
 * different number through TestServer, and tearDown resets static state with Phone.newProcess so
 * no session carries over.
 */
package com.beldetec;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.net.ConnectivityManager;
import android.support.v4.app.FragmentActivity;
import android.view.View;

import com.beldetec.fragment.HomeFragment;
import com.beldetec.menu.MenuScreen;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Where the start leads: GetStarted for a new user, Home in the menu screen for a signed-in one, and
 * the internet error, with a retry, when a signed-in user has no network.
 */
@RunWith(RobolectricTestRunner.class)
public class SplashTest {

    @After
    public void tearDown() throws Exception {
        // Static state of the app's classes, SessionPrefManager among them, goes back to blank
        // values so one test's sign-in does not reach the next test.
        Phone.newProcess();
    }

    private static void grantLocation() {
        // Both permissions are granted on the application shadow before launch, so the app's
        // checks find them held.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
    }

    @Test
    public void aNewUserReachesGetStarted() throws Exception {
        // Nothing signs in here, so the launch starts from blank stored state.
        assertEquals(GetStarted.class, Phone.launch().getClass());
    }

    @Test
    public void aSignedInUserReachesHome() throws Exception {
        TestServer.signIn("502223344");
        grantLocation();

        Activity screen = Phone.launch();

        assertEquals(MenuScreen.class, screen.getClass());
        // Home is checked as the fragment in the menu container of MenuScreen, not as an activity
        // of its own.
        assertTrue(((FragmentActivity) screen).getSupportFragmentManager()
                .findFragmentById(R.id.menu_fragment_container) instanceof HomeFragment);
    }

    @Test
    public void withoutNetworkTheErrorShowsAndATapRetries() throws Exception {
        TestServer.signIn("503334455");
        grantLocation();
        ConnectivityManager connectivity = (ConnectivityManager)
                RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        // The current network infos are kept so the test can put them back before the retry.
        android.net.NetworkInfo mobile = connectivity.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
        android.net.NetworkInfo wifi = connectivity.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
        // With both types set to null the app finds no network.
        shadowOf(connectivity).setNetworkInfo(ConnectivityManager.TYPE_MOBILE, null);
        shadowOf(connectivity).setNetworkInfo(ConnectivityManager.TYPE_WIFI, null);

        Activity splash = Phone.launch();
        View error = splash.findViewById(R.id.linear_internet_error);
        // The start stays on the splash screen, since follow found no next activity.
        assertEquals(SpashScreen.class, splash.getClass());
        assertEquals(View.VISIBLE, error.getVisibility());

        shadowOf(connectivity).setNetworkInfo(ConnectivityManager.TYPE_MOBILE, mobile);
        shadowOf(connectivity).setNetworkInfo(ConnectivityManager.TYPE_WIFI, wifi);
        // Both networks are back before the tap, so the retry can go on; follow then waits two
        // seconds and reaches the menu screen.
        error.performClick();

        assertEquals(MenuScreen.class, Phone.follow(splash).getClass());
    }
}
