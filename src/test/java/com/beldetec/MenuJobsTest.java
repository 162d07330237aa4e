/*
 * Drives a signed-in user through Home and the side menu of MenuScreen under Robolectric, with
 * TestServer as the backend and Phone handling launches, waits and menu lookups. Each test calls
 * start with its own phone number, which signs in, grants location permissions and launches the
 * app. The helpers click, menu, item and shown wait around each action so posted work settles
 * before anything is asserted. Server-side effects are checked by reading TestServer.state()
 * directly, as user() does. The userId field is set by start and read by user(), so start must run
 * first, and tearDown resets the process after every test.
 */
package com.beldetec;

import android.Manifest;
import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;

import com.beldetec.fragment.CategoryListFragment;
import com.beldetec.fragment.DeliverAnythingFragmentNew;
import com.beldetec.fragment.HomeFragment;
import com.beldetec.fragment.MyOrderParentFragment;
import com.beldetec.fragment.ProfileFragmentNew;
import com.beldetec.menu.MenuScreen;
import com.beldetec.persistence.SessionPrefManager;
import com.special.ResideMenu.ResideMenu;
import com.special.ResideMenu.ResideMenuItem;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Scanner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The Menu and Home jobs of a signed-in user, from the app's start against the replacement server:
 * the Home services, the unread count, the side menu and what it opens (profile, settings, calendar,
 * language, logout).
 */
@RunWith(RobolectricTestRunner.class)
public class MenuJobsTest {
    /**
     * Id returned by TestServer.signIn in start; user() matches it against the server's user ids
     * as strings.
     */
    private String userId;

    /**
     * Runs after every test so the next one starts from a new process; MenuScreen.resideMenu and
     * SessionPrefManager.getInstance() are static and would otherwise carry over between tests.
     */
    @After
    public void tearDown() throws Exception {
        Phone.newProcess();
    }

    /** A signed-in user starts the app and reaches Home in the menu screen. */
    private MenuScreen start(String phone) throws Exception {
        // Signing in before the launch is what makes Phone.launch open MenuScreen, and the cast
        // below relies on it; without a session the launch opens GetStarted, as the logout test
        // shows.
        userId = TestServer.signIn(phone);
        // Granted before the launch, so the permissions are already held when MenuScreen starts.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        MenuScreen screen = (MenuScreen) Phone.launch();
        // Returns only once the stored admin number no longer starts with that prefix, polled
        // through TestServer.waitFor.
        TestServer.waitFor(() -> !SessionPrefManager.getInstance().getAdminNumber().startsWith("92"));
        return screen;
    }

    private static Fragment shown(MenuScreen screen) {
        // The wait lets a pending fragment transaction from the last click or back press be
        // applied; the fragment found in the menu container may be null.
        Phone.wait(500);
        return screen.getSupportFragmentManager().findFragmentById(R.id.menu_fragment_container);
    }

    private static void click(Activity screen, int id) {
        Phone.wait(500);
        // Fails with the view's resource name when it is not visible; performClick alone would
        // fire the listener even on a hidden view.
        assertTrue("not shown: " + screen.getResources().getResourceEntryName(id), screen.findViewById(id).isShown());
        screen.findViewById(id).performClick();
        Phone.wait(500);
    }

    /** Opens the side menu from Home's visible toolbar corner and taps the entry with that title. */
    private static void menu(MenuScreen screen, String title) {
        // The corner depends on the language: toolBarLeft for "en", toolBarRight for any other
        // language, matching the side the menu opens from.
        click(screen, MainApplication.getLanguage().equals("en") ? R.id.toolBarLeft : R.id.toolBarRight);
        item(screen, title).performClick();
        Phone.wait(500);
    }

    private static ResideMenuItem item(MenuScreen screen, String title) {
        // The lookup is by title in the static resideMenu and may return null, so the assertion
        // tests for null before isShown.
        ResideMenuItem found = Phone.menuItem(MenuScreen.resideMenu, title);
        assertTrue(title + " not shown in the menu", found != null && found.isShown());
        return found;
    }

    private static String snackbar(Activity screen) {
        Phone.wait(300);
        View text = screen.findViewById(android.support.design.R.id.snackbar_text);
        // Gives an empty string rather than null when no snackbar is shown, so assertEquals
        // against an expected message fails with both texts.
        return text == null ? "" : ((android.widget.TextView) text).getText().toString();
    }

    private JSONObject user() throws Exception {
        JSONArray users = TestServer.state().getJSONArray("users");
        for (int i = 0; i < users.length(); i++) {
            // Ids are compared as strings because the JSON id may be stored as a number; a missing
            // user throws an AssertionError.
            if (String.valueOf(users.getJSONObject(i).get("id")).equals(userId)) {
                return users.getJSONObject(i);
            }
        }
        throw new AssertionError("no user " + userId);
    }

    /** A REST call as the vendor and driver apps' side of the setup, with the user's token. */
    private static JSONObject call(String path, String json) throws Exception {
        // Posts the JSON body to TestServer.BASE plus the path, with the session's access token in
        // the access-token header.
        HttpURLConnection connection = (HttpURLConnection) new URL(TestServer.BASE + path).openConnection();
        connection.setRequestMethod("POST");
        connection.setRequestProperty("Content-Type", "application/json");
        connection.setRequestProperty("access-token", SessionPrefManager.getInstance().getUserAccessToken());
        connection.setDoOutput(true);
        // The output stream is closed before the response is read, so the whole body is sent
        // first.
        try (OutputStream out = connection.getOutputStream()) {
            out.write(json.getBytes("UTF-8"));
        }
        try (Scanner in = new Scanner(connection.getInputStream(), "UTF-8")) {
            // The \A delimiter matches only at the start of input, so next() returns the entire
            // response body as one token.
            return new JSONObject(in.useDelimiter("\\A").next());
        }
    }

    @Test
    public void homeOffersEachService() throws Exception {
        MenuScreen screen = start("507100001");

        click(screen, R.id.relative_deliver_anything);
        assertTrue(shown(screen) instanceof DeliverAnythingFragmentNew);
        // Back returns to Home, so the next service button is visible again, which click asserts.
        screen.onBackPressed();
        click(screen, R.id.relative_order_anything);
        assertTrue(shown(screen) instanceof CategoryListFragment);
        screen.onBackPressed();
        click(screen, R.id.trackmyorder_textview);
        assertTrue(shown(screen) instanceof MyOrderParentFragment);
        screen.onBackPressed();
        click(screen, R.id.call_textview);
        // Takes the dial intent that the call button started from the activity's queue of started
        // intents.
        Intent dial = shadowOf(screen).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:+61290001234", dial.getDataString());

        ConnectivityManager connectivity = (ConnectivityManager) screen.getSystemService(Context.CONNECTIVITY_SERVICE);
        // With no network info for mobile or wifi, the app sees no connection: Order Anything then
        // stays on HomeFragment and shows the connectivity snackbar instead of opening the
        // category list.
        shadowOf(connectivity).setNetworkInfo(ConnectivityManager.TYPE_MOBILE, null);
        shadowOf(connectivity).setNetworkInfo(ConnectivityManager.TYPE_WIFI, null);
        click(screen, R.id.relative_order_anything);
        assertTrue(shown(screen) instanceof HomeFragment);
        assertEquals(screen.getString(R.string.error_internet_connectivity), snackbar(screen));
    }

    @Test
    public void homeShowsTheUnreadCountOnEachResume() throws Exception {
        MenuScreen screen = start("507100002");
        assertEquals("Notifications", Phone.menuItem(MenuScreen.resideMenu, "Notifications").getTitle());
        // A card, an order on it and a rejection through the raw REST calls give the server one
        // unread notification for this user while Home is shown.
        String card = call("/api/web/index.php/customer/add-card", "{\"token\":\"tok_VISA_4242_12_2030\"}")
                .getJSONObject("data").getString("card_id");
        String order = call("/api/web/index.php/customer/order-now", "{\"vendor_id\":1,\"items\":[{\"product_id\":101,\"quantity\":1}],"
                + "\"card_id\":\"" + card + "\",\"delivery_address\":\"Home\",\"delivery_address_lat\":24.7,\"delivery_address_lng\":46.7}")
                .getJSONObject("data").getString("id");
        call("/control/order/" + order + "/reject", "{}");

        // Leaving Home and coming back makes it resume, and the unread count fetched then turns
        // the title into "Notifications (1)".
        click(screen, R.id.relative_deliver_anything);
        screen.onBackPressed();
        TestServer.waitFor(() -> Phone.menuItem(MenuScreen.resideMenu, "Notifications (1)") != null);
        assertEquals("Notifications (1)", Phone.menuItem(MenuScreen.resideMenu, "Notifications").getTitle());
    }

    @Test
    public void theToolbarOpensTheSideMenuFromTheLeftInEnglish() throws Exception {
        MenuScreen screen = start("507100003");
        assertFalse(MenuScreen.resideMenu.isOpened());
        click(screen, R.id.toolBarLeft);
        // English opens the menu from the left, the opposite of the Arabic case tested below.
        assertEquals(ResideMenu.DIRECTION_LEFT, MenuScreen.resideMenu.getOpenedDirection());
        item(screen, "Profile");
        // Back closes the open side menu instead of leaving the screen.
        screen.onBackPressed();
        assertFalse(MenuScreen.resideMenu.isOpened());
    }

    @Test
    public void profileShowsEditsAndKeepsTheUsersDetails() throws Exception {
        MenuScreen screen = start("507100004");
        // Camera and storage permissions plus mounted external storage let the photo dialog start
        // the camera intent below.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA,
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        menu(screen, "Profile");
        assertTrue(shown(screen) instanceof ProfileFragmentNew);
        // The profile loads from the server asynchronously, so the phone number is waited for
        // before the assertion.
        TestServer.waitFor(() -> Phone.texts(screen).contains("507100004"));
        assertTrue(Phone.texts(screen).contains("507100004"));

        // Empty names are refused first-name first: with no first name the first message shows,
        // and after filling it the last-name message shows.
        click(screen, R.id.relative_update);
        assertEquals("Please enter first name", snackbar(screen));
        ((EditText) screen.findViewById(R.id.editText_first_name)).setText("Sara");
        click(screen, R.id.relative_update);
        assertEquals("Please enter last name", snackbar(screen));
        ((EditText) screen.findViewById(R.id.editText_last_name)).setText("Ali");

        click(screen, R.id.imgbutton_edit_image);
        // The dialog's take-photo entry starts the camera for a result; the test writes a 40x30
        // PNG to the output Uri the app supplied and returns RESULT_OK, as a camera would.
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_take_photo).performClick();
        ShadowActivity.IntentForResult camera = shadowOf(screen).getNextStartedActivityForResult();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.intent.getAction());
        try (OutputStream photo = screen.getContentResolver().openOutputStream((Uri) camera.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT))) {
            Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, photo);
        }
        shadowOf(screen).receiveResult(camera.intent, Activity.RESULT_OK, null);
        // The app then starts its crop screen for a result; it runs for real, Done is pressed, and
        // its result code and intent are handed back to the menu screen.
        ShadowActivity.IntentForResult crop = shadowOf(screen).getNextStartedActivityForResult();
        Activity cropper = Phone.start(crop.intent);
        cropper.findViewById(R.id.textView_crop_done).performClick();
        shadowOf(screen).receiveResult(crop.intent, shadowOf(cropper).getResultCode(), shadowOf(cropper).getResultIntent());

        click(screen, R.id.relative_update);
        // The success snackbar appears only after the server answers the update, hence the wait.
        TestServer.waitFor(() -> snackbar(screen).equals(screen.getString(R.string.user_update_success)));
        assertEquals(screen.getString(R.string.user_update_success), snackbar(screen));
        JSONObject user = user();
        assertEquals("Sara", user.getString("name"));
        assertEquals("Ali", user.getString("last_name"));
        // The uploaded cropped photo is stored by the server under a path beginning with
        // /uploads/user-.
        assertTrue(user.getString("image").startsWith("/uploads/user-"));

        click(screen, R.id.toolBarLeft);
        // Profile is opened again so the fields are filled from the server's saved record rather
        // than from what was typed.
        menu(screen, "Profile");
        TestServer.waitFor(() -> Phone.texts(screen).contains("Ali"));
        assertEquals("Sara", ((EditText) screen.findViewById(R.id.editText_first_name)).getText().toString());
        assertEquals("Ali", ((EditText) screen.findViewById(R.id.editText_last_name)).getText().toString());
    }

    @Test
    public void settingsOpenTheSitePages() throws Exception {
        MenuScreen screen = start("507100005");
        menu(screen, "Settings");
        // The three arrays run in parallel: a row's index gives its page path and its title
        // string.
        int[] rows = {R.id.layout_works, R.id.layout_terms, R.id.layout_privacy};
        String[] pages = {"/site/how-it-work", "/site/terms-and-condition", "/site/privacy"};
        int[] titles = {R.string.how_it_works, R.string.terms_conditions, R.string.privacy_policy};
        for (int i = 0; i < rows.length; i++) {
            click(screen, rows[i]);
            // Phone.start runs the activity the row started, so its WebView and title can be
            // inspected.
            Activity page = Phone.start(shadowOf(screen).getNextStartedActivity());
            assertEquals(TestServer.BASE + pages[i], shadowOf((WebView) page.findViewById(R.id.webView_terms)).getLastLoadedUrl());
            assertTrue(Phone.texts(page).contains(page.getString(titles[i])));
            // Also checks that the server answers each page with HTTP 200, so the URL the WebView
            // loads is reachable.
            assertEquals(200, ((HttpURLConnection) new URL(TestServer.BASE + pages[i]).openConnection()).getResponseCode());
        }
    }

    @Test
    public void theCalendarSettingChangesTheOrderDatePicker() throws Exception {
        MenuScreen screen = start("507100006");
        menu(screen, "Calendar setting");
        // Picking this row stores "hirji" as the calendar setting in the session preferences.
        click(screen, R.id.layout_hirji);
        assertEquals("hirji", SessionPrefManager.getInstance().getCalendarSetting());
        click(screen, R.id.toolBarLeft);

        click(screen, R.id.relative_deliver_anything);
        ((EditText) screen.findViewById(R.id.edittext_enter_need)).setText("A box of books");
        ((EditText) screen.findViewById(R.id.editText_pickup_adress)).setText("Olaya Street, Riyadh");
        ((EditText) screen.findViewById(R.id.editText_delivery_adress)).setText("King Fahd Road, Riyadh");
        ((EditText) screen.findViewById(R.id.editText_receiver_name)).setText("Omar");
        ((EditText) screen.findViewById(R.id.editText_receiver_contact)).setText("412345678");
        // Deliver later opens the date picker, which with this calendar setting shows the title
        // string asserted below.
        click(screen, R.id.tv_deliver_later);
        assertTrue(Phone.texts(screen).contains("\u0627\u062e\u062a\u0631 \u0627\u0644\u062a\u0627\u0631\u064a\u062e"));
    }

    @Test
    public void changingTheLanguageTurnsTheMenuToTheRight() throws Exception {
        MenuScreen screen = start("507100007");
        menu(screen, "Change language");
        // The language change is asynchronous; it updates the app's language, the server's user
        // record and the JVM default locale.
        TestServer.waitFor(() -> MainApplication.getLanguage().equals("ar"));
        assertEquals("ar", user().getString("language"));
        assertEquals("ar", java.util.Locale.getDefault().getLanguage());

        Phone.wait(1000);
        // The screen is taken from resideMenu's context rather than the earlier reference; after
        // the wait it hides toolBarLeft and opens the menu from the right.
        MenuScreen again = (MenuScreen) MenuScreen.resideMenu.getContext();
        assertEquals(View.GONE, again.findViewById(R.id.toolBarLeft).getVisibility());
        click(again, R.id.toolBarRight);
        assertEquals(ResideMenu.DIRECTION_RIGHT, MenuScreen.resideMenu.getOpenedDirection());
        item(again, "Change language");

        // Turning the phone: the app gets the system's new configuration and keeps its language.
        RuntimeEnvironment.setQualifiers("+land");
        // Passes the system's new landscape configuration to the application, as a rotation does;
        // both the default locale and the application's resources must still report "ar".
        RuntimeEnvironment.getApplication().onConfigurationChanged(new Configuration(Resources.getSystem().getConfiguration()));
        assertEquals("ar", java.util.Locale.getDefault().getLanguage());
        assertEquals("ar", again.getApplicationContext().getResources().getConfiguration().getLocales().get(0).getLanguage());
    }

    @Test
    public void logoutEndsTheSessionAndTheAppStartsAtGetStarted() throws Exception {
        MenuScreen screen = start("507100008");
        // Read before logout, since the server check below needs the token the logout ends.
        String token = SessionPrefManager.getInstance().getUserAccessToken();
        NotificationManager notifications = (NotificationManager) screen.getSystemService(Context.NOTIFICATION_SERVICE);
        // A shown notification lets the test check that logout clears all notifications.
        notifications.notify(1, new Notification.Builder(screen, "orders").setSmallIcon(R.mipmap.ic_launcher).build());
        menu(screen, "Logout");
        // Logout finishes the screen only after the server has answered, hence the wait.
        TestServer.waitFor(() -> screen.isFinishing());

        assertEquals(GetStarted.class.getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
        assertFalse(SessionPrefManager.getInstance().isAnyUserLoggedIn());
        assertEquals(0, shadowOf(notifications).size());
        assertFalse(TestServer.state().getJSONObject("tokens").has(token));
        // A new launch without a session opens GetStarted, so the sign-out was kept in storage.
        assertEquals(GetStarted.class, Phone.launch().getClass());
    }
}
