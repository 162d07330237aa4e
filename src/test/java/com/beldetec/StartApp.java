/*
 * Manual run rather than a check: starts TestServer, launches the app through Phone, and prints
 * the simple name of the screen it reaches and each text that screen shows, indented, in view
 * order.
 */
package com.beldetec;

import android.app.Activity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Launches the app as a phone would (the manifest's launcher activity, with MainApplication) against
 * the replacement server, and prints the screen it reaches and that screen's texts. Not part of the
 * test run: mvn -q test -Dtest=StartApp
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

    @Test
    public void start() throws Exception {
        TestServer.start();
        Activity screen = Phone.launch();
        System.out.println("Screen: " + screen.getClass().getSimpleName());
        for (String text : Phone.texts(screen)) {
            System.out.println("  " + text);
        }
    }
}
