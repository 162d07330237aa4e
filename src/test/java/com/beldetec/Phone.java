/*
 * Drives the app under Robolectric as a phone would: launch makes the manifest's content
 * providers, starts the launcher activity through start and hands it to follow, which idles the
 * main looper two seconds and starts whatever activity was asked for, repeating until none is.
 * wait is how time passes on the main thread, and texts and menuItem read what a screen shows by
 * walking its views. restore saves an activity's state through a Parcel and builds a new activity
 * from it. newProcess runs after each test: it puts static fields of the listed classes back to
 * blank values and drops socket managers, so tests do not see each other's state.
 */
package com.beldetec;

import android.app.Activity;
import android.app.Dialog;
import android.app.Instrumentation;
import android.content.ContentProvider;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ProviderInfo;
import android.os.Bundle;
import android.os.Parcel;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.special.ResideMenu.ResideMenuItem;

import io.socket.client.IO;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.time.Duration;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import static org.robolectric.Shadows.shadowOf;

/**
 * Plays the phone under Robolectric: starts the launcher activity, lets time pass on the main looper,
 * follows each screen an activity starts, and reads what is shown.
 */
public final class Phone {

    /**
     * Starts the app from its launcher entry and follows it to the screen that stays. The manifest's
     * content providers are made first, as the platform makes them when the app's process starts
     * (Robolectric leaves them out).
     */
    public static Activity launch() throws Exception {
        PackageManager packages = RuntimeEnvironment.getApplication().getPackageManager();
        String name = RuntimeEnvironment.getApplication().getPackageName();
        // GET_PROVIDERS fills providers from the manifest, and each one is built and created with
        // its ProviderInfo before any activity starts, so the first screen can already reach them.
        for (ProviderInfo provider : packages.getPackageInfo(name, PackageManager.GET_PROVIDERS).providers) {
            Robolectric.buildContentProvider(Class.forName(provider.name).asSubclass(ContentProvider.class)).create(provider);
        }
        Intent launcher = packages.getLaunchIntentForPackage(name);
        // The launcher screen is followed through whatever screens it starts, so a screen that
        // forwards at once returns the screen it forwards to.
        return follow(start(launcher));
    }

    /** Creates, starts and resumes the activity that the intent names. */
    public static Activity start(Intent intent) throws Exception {
        // The intent must name an explicit component; the class is loaded by name, and asSubclass
        // throws ClassCastException if it is not an Activity.
        Class<? extends Activity> screen = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        // setup() drives create, start, post-create and resume and makes the window visible, so
        // the views are laid out before the caller reads them.
        return Robolectric.buildActivity(screen, intent).setup().get();
    }

    /**
     * The system ends the app's process while the activity is in the background, and later starts
     * it again from the state it saved (as it also does after a rotation).
     */
    @SuppressWarnings("unchecked")
    public static <T extends Activity> T restore(T activity) {
        Bundle saved = new Bundle();
        // Instrumentation calls onSaveInstanceState the way the system does before the process
        // goes away.
        new Instrumentation().callActivityOnSaveInstanceState(activity, saved);
        Parcel parcel = Parcel.obtain();
        // Writing the bundle to a Parcel and reading it back forces every saved value to be
        // parcelable, and gives the new activity rebuilt objects instead of the old ones.
        saved.writeToParcel(parcel, 0);
        // Rewinds to the start; without it readBundle would read from the end of what was written.
        parcel.setDataPosition(0);
        // The test class loader is passed so the app's own Parcelable types can be rebuilt.
        Bundle restored = parcel.readBundle(Phone.class.getClassLoader());
        // The new activity gets the old intent and is set up from the restored bundle, and the old
        // instance is left as it is.
        return (T) Robolectric.buildActivity(activity.getClass(), activity.getIntent()).setup(restored).get();
    }

    /** Lets two seconds pass, then follows each activity started in turn until none is. */
    public static Activity follow(Activity activity) throws Exception {
        // Delayed posts of the screen that fall due within two seconds run before it is checked
        // for a started activity.
        wait(2000);
        // getNextStartedActivity takes the intent off the shadow's queue, so each is followed
        // once; the recursion stops at the first screen that starts nothing.
        Intent next = shadowOf(activity).getNextStartedActivity();
        return next == null ? activity : follow(start(next));
    }

    /**
     * Each test is a new start of the app's process: the classes that keep state in static fields
     * get their first values back, as a new process has them.
     */
    public static void newProcess() throws Exception {
        String[] keepers = {"com.beldetec.persistence.SessionPrefManager", "com.beldetec.services.location.LocationTracker",
                "com.beldetec.presenter.ApiClient", "com.beldetec.util.ErrorUtils", "com.beldetec.util.Toaster",
                "com.beldetec.MainApplication", "com.beldetec.menu.MenuScreen", "com.beldetec.CropperActivity",
                "com.beldetec.AddAddressActivity", "com.beldetec.fragment.TrackLocationFragment",
                "com.beldetec.services.firebase.MyFirebaseMessagingService", "com.google.firebase.iid.FirebaseInstanceId",
                "com.stripe.android.Stripe", "com.mobile.connect.service.PWProviderBinder",
                "android.support.v4.content.FileProvider"};
        for (String name : keepers) {
            for (Field field : Class.forName(name).getDeclaredFields()) {
                // Only static non-final fields are reset, and constants and final fields keep
                // their values.
                if (Modifier.isStatic(field.getModifiers()) && !Modifier.isFinal(field.getModifiers())) {
                    field.setAccessible(true);
                    Class<?> type = field.getType();
                    // Strings become empty, booleans false, ints 0, HashMaps a new empty map, and
                    // every other type null.
                    field.set(null, type == String.class ? "" : type == boolean.class ? false : type == int.class ? 0
                            : type == HashMap.class ? new HashMap<>() : null);
                }
            }
        }
        // io.socket's IO keeps its managers in a static map, and clearing it makes the next test
        // open new ones instead of reusing the last test's.
        Field sockets = IO.class.getDeclaredField("managers");
        sockets.setAccessible(true);
        ((Map<?, ?>) sockets.get(null)).clear();
    }

    public static void wait(int millis) {
        // idleFor moves the main looper's clock forward by millis and runs every task that falls
        // due by then, so delayed main-thread work runs during this call.
        shadowOf(android.os.Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /** The texts shown on the activity, then on its latest dialog if that is showing. */
    public static List<String> texts(Activity activity) {
        List<String> texts = new ArrayList<>();
        // Texts are in depth-first view order, the activity's first and then the dialog's, and
        // duplicates are kept.
        collect(activity.getWindow().getDecorView(), texts);
        // getLatestDialog is the last dialog created, and isShowing skips it once it has been
        // dismissed.
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog != null && dialog.isShowing()) {
            collect(dialog.getWindow().getDecorView(), texts);
        }
        return texts;
    }

    private static void collect(View view, List<String> texts) {
        // isShown is false when this view or any ancestor is not visible, so a hidden branch is
        // skipped whole.
        if (!view.isShown()) {
            return;
        }
        // Empty texts are left out; buttons and edit texts are read too, since they extend
        // TextView.
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            texts.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), texts);
            }
        }
    }

    /** The side menu's item whose title starts with the text, under the view. */
    public static ResideMenuItem menuItem(View view, String title) {
        // Matches by prefix: the first item in depth-first order whose title starts with the text
        // is returned, and an empty text matches the first item found.
        if (view instanceof ResideMenuItem && ((ResideMenuItem) view).getTitle().startsWith(title)) {
            return (ResideMenuItem) view;
        }
        // Children are searched only when the view is a group, and null means no item matched
        // anywhere below it.
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            ResideMenuItem found = menuItem(((ViewGroup) view).getChildAt(i), title);
            if (found != null) {
                return found;
            }
        }
        return null;
    }
}
