/*
 * Runs the account screens under Robolectric against TestServer, as a new user would tap through
 * them. The helpers chain together: signIn starts the server and walks from GetStarted to SignIn,
 * verification types a number and submits it, and typeCode submits a pin on the verification
 * screen. submit clicks, waits for a new screen or an expected text, and returns whichever screen
 * is current. Results are checked on screen and in TestServer.state(), where serverUser finds the
 * record for the session's user id. APP is set before each test, and Phone.newProcess runs after
 * each one.
 */
package com.beldetec;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.provider.Settings;
import android.view.MotionEvent;
import android.support.v4.app.FragmentActivity;
import android.webkit.WebView;
import android.widget.TextView;

import com.beldetec.fragment.HomeFragment;
import com.beldetec.menu.MenuScreen;
import com.beldetec.persistence.SessionPrefManager;
import com.beldetec.util.Constant;
import com.google.firebase.iid.FirebaseInstanceId;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowProcess;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Scanner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The account jobs from the app's start (GetStarted → SignIn): location permission and the GPS
 * prompt, sign-up with a country code, the SMS code and its resend, the profile with a photo, the
 * terms page and the store links; then their validation branches.
 */
@RunWith(RobolectricTestRunner.class)
public class AccountJobsTest {
    /**
     * Static so the static helpers can reach it; setUp replaces it before every test.
     */
    private static Application APP;

    @Before
    public void setUp() {
        APP = RuntimeEnvironment.getApplication();
    }

    @After
    public void tearDown() throws Exception {
        // Runs after every test, including failed ones, so the next test does not inherit this
        // one's process.
        Phone.newProcess();
    }

    /** GetStarted → SignIn, as a new user taps through them. */
    private static SignIn signIn(boolean locationGranted) throws Exception {
        // The server starts before anything launches, since every flow below ends in a request to
        // it.
        TestServer.start();
        // Granting before launch lets SignIn find the permission already held; with false, SignIn
        // has to ask.
        if (locationGranted) {
            shadowOf(APP).grantPermissions(Constant.LOCATION_PERMISSION);
        }
        Activity getStarted = Phone.launch();
        getStarted.findViewById(R.id.textView_get_started).performClick();
        // The click only records an Intent on the shadow; Phone.start builds the SignIn screen
        // from it.
        SignIn signIn = (SignIn) Phone.start(shadowOf(getStarted).getNextStartedActivity());
        // Without the permission SignIn asks the system, whose dialog is not followed.
        shadowOf(signIn).getNextStartedActivity();
        return signIn;
    }

    private static void type(Activity screen, int id, String text) {
        ((TextView) screen.findViewById(id)).setText(text);
    }

    /** Clicks, waits for the answer (and checks the text it shows), and returns the screen started then, or the same one. */
    private static Activity submit(Activity screen, int id, String expectedText) throws Exception {
        screen.findViewById(id).performClick();
        // With expectedText null, only a newly started screen ends the wait; otherwise the text
        // appearing on the same screen ends it too.
        TestServer.waitFor(() -> shadowOf(screen).peekNextStartedActivity() != null
                || (expectedText != null && Phone.texts(screen).contains(expectedText)));
        if (expectedText != null) {
            // The message is the full list of texts on screen, so a failure shows what was shown
            // instead.
            assertTrue(Phone.texts(screen).toString(), Phone.texts(screen).contains(expectedText));
        }
        // peek leaves the Intent in place for Phone.follow to take; with nothing started, the same
        // screen comes back.
        return shadowOf(screen).peekNextStartedActivity() == null ? screen : Phone.follow(screen);
    }

    /** Signs up with the phone on SignIn and returns the verification screen. */
    private static MobileVerification verification(String phone) throws Exception {
        Activity signIn = signIn(true);
        type(signIn, R.id.editText_mobile, phone);
        // The cast fails the test if the submit stayed on SignIn.
        return (MobileVerification) submit(signIn, R.id.relative_submit, null);
    }

    private static String userId() {
        // The session's id after sign-up is the key for serverUser and TestServer.codeOf.
        return SessionPrefManager.getInstance().getUserId();
    }

    private static JSONObject serverUser(String id) throws Exception {
        JSONArray users = TestServer.state().getJSONArray("users");
        for (int i = 0; i < users.length(); i++) {
            // Ids are compared as text, so a record whose id is stored as the number 7 still
            // matches "7".
            if (String.valueOf(users.getJSONObject(i).get("id")).equals(id)) {
                return users.getJSONObject(i);
            }
        }
        // No match gives null, so a following getString on it throws, which fails the test.
        return null;
    }

    private static Activity typeCode(Activity verification, String code, String expectedText) throws Exception {
        type(verification, R.id.txt_pin_entry, code);
        // relative_bottom is the verification screen's submit button.
        return submit(verification, R.id.relative_bottom, expectedText);
    }

    @Test
    public void grantedLocationIsStoredAndProvidersOffBringTheGpsPrompt() throws Exception {
        LocationManager locations = (LocationManager) APP.getSystemService(Context.LOCATION_SERVICE);
        // A last-known GPS fix is set before SignIn opens, so the location stored after the grant
        // is this fix, checked as the strings "25.2" and "55.3".
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(25.2);
        fix.setLongitude(55.3);
        fix.setTime(System.currentTimeMillis());
        shadowOf(locations).setLastKnownLocation(LocationManager.GPS_PROVIDER, fix);

        SignIn signIn = signIn(false);
        // The permission is granted in the shadow as well as in the result, so the two agree.
        shadowOf(APP).grantPermissions(Constant.LOCATION_PERMISSION);
        signIn.onRequestPermissionsResult(111, Constant.LOCATION_PERMISSION,
                new int[]{PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_GRANTED});
        assertEquals("25.2", SessionPrefManager.getInstance().getUserDeviceLattitude());
        assertEquals("55.3", SessionPrefManager.getInstance().getUserDeviceLongitude());

        // Both providers are turned off and the change is broadcast; the 100 ms wait lets the
        // receiver show the GPS dialog.
        shadowOf(locations).setProviderEnabled(LocationManager.GPS_PROVIDER, false);
        shadowOf(locations).setProviderEnabled(LocationManager.NETWORK_PROVIDER, false);
        APP.sendBroadcast(new Intent(LocationManager.PROVIDERS_CHANGED_ACTION));
        Phone.wait(100);
        assertTrue(Phone.texts(signIn).contains(APP.getString(R.string.gps_enable_message)));
        // OK on the dialog must open the system location settings.
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_ok).performClick();
        assertEquals(Settings.ACTION_LOCATION_SOURCE_SETTINGS, shadowOf(signIn).getNextStartedActivity().getAction());

        // A second broadcast brings the dialog back; Cancel this time must kill the process.
        APP.sendBroadcast(new Intent(LocationManager.PROVIDERS_CHANGED_ACTION));
        Phone.wait(100);
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_cancel).performClick();
        assertTrue(ShadowProcess.wasKilled(android.os.Process.myPid()));
    }

    @Test
    public void signUpWithACountryCodeLeadsToVerification() throws Exception {
        SignIn signIn = signIn(true);
        // A touch-down on the country code field opens the code list; item 3 then sets the "+44"
        // that the next screen and the server record must both carry.
        signIn.findViewById(R.id.tv_country_cod).dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0));
        ((AlertDialog) ShadowDialog.getLatestDialog()).getListView().performItemClick(null, 3, 3);
        type(signIn, R.id.editText_mobile, "504440001");

        Activity next = submit(signIn, R.id.relative_submit, null);

        assertEquals(MobileVerification.class, next.getClass());
        assertEquals("+44", next.getIntent().getStringExtra("countryCod"));
        // The server record holds both the number and the code, so the request carried the picked
        // code.
        JSONObject user = serverUser(userId());
        assertEquals("504440001", user.getString("phone_number"));
        assertEquals("+44", user.getString("code"));
    }

    @Test
    public void theCodeLeadsANewUserToTheProfileAndAKnownOneToTheMenu() throws Exception {
        Activity verification = verification("504440002");

        // A fresh number has no profile, so the right code leads to the profile screen, and the
        // stored device_id must equal the Firebase token.
        assertEquals(UserInformationNew.class, typeCode(verification, TestServer.codeOf(userId()), null).getClass());
        assertEquals(FirebaseInstanceId.getInstance().getToken(), serverUser(userId()).getString("device_id"));

        // The profile is completed on the server, and the session is cleared so the same number
        // signs up again as a returning user, who goes straight to the menu.
        makeKnown(userId());
        SessionPrefManager.getInstance().clearUserInfo();
        verification = verification("504440002");
        assertEquals(MenuScreen.class, typeCode(verification, TestServer.codeOf(userId()), null).getClass());
    }

    /** The profile as another phone of the same user completed it. */
    private static void makeKnown(String id) throws Exception {
        // A plain form POST with no access-token header, as another phone of the same user would
        // send it.
        HttpURLConnection connection = (HttpURLConnection) new URL(TestServer.BASE
                + "/api/web/index.php/customer/update-info").openConnection();
        connection.setDoOutput(true);
        connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
        try (OutputStream out = connection.getOutputStream()) {
            // "%40" is the form-encoded '@' of the email.
            out.write(("id=" + id + "&name=Ann&last_name=Lee&email=ann%40example.com").getBytes("UTF-8"));
        }
        assertEquals(200, connection.getResponseCode());
    }

    @Test
    public void resendMakesANewCodeAndTheOldOneNoLongerPasses() throws Exception {
        Activity verification = verification("504440003");
        String oldCode = TestServer.codeOf(userId());

        // Resend is pressed until the server's code differs, since one resend may produce the same
        // code; each press must show "Verification code resent".
        do {
            submit(verification, R.id.relative_resend_now, "Verification code resent");
        } while (TestServer.codeOf(userId()).equals(oldCode));

        // The replaced code keeps the user on the same screen with "Invalid verification code",
        // while the new code moves on.
        assertEquals(verification, typeCode(verification, oldCode, "Invalid verification code"));
        assertEquals(UserInformationNew.class, typeCode(verification, TestServer.codeOf(userId()), null).getClass());
    }

    @Test
    public void theProfileWithACameraPhotoLeadsToHome() throws Exception {
        // Mounted storage and the media permission are set first, so the photo flow can open the
        // camera.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        shadowOf(APP).grantPermissions(Constant.MEDIA_PERMISSION);
        Activity verification = verification("504440004");
        Activity info = typeCode(verification, TestServer.codeOf(userId()), null);

        info.findViewById(R.id.imgbutton_add_image).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_take_photo).performClick();
        Intent camera = shadowOf(info).getNextStartedActivity();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
        // The test writes a 40×30 JPEG to the Uri the screen passed in EXTRA_OUTPUT, as a camera
        // app would, before reporting RESULT_OK.
        try (OutputStream out = APP.getContentResolver().openOutputStream((Uri) camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT))) {
            Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        shadowOf(info).receiveResult(camera, Activity.RESULT_OK, null);
        // After the camera result, the screen starts the cropper; the cropper is built from that
        // same Intent and its result is handed back.
        Intent crop = shadowOf(info).getNextStartedActivity();
        Activity cropper = Robolectric.buildActivity(CropperActivity.class, crop).setup().get();
        cropper.findViewById(R.id.textView_crop_done).performClick();
        shadowOf(info).receiveResult(crop, shadowOf(cropper).getResultCode(), shadowOf(cropper).getResultIntent());

        type(info, R.id.editText_first_name, "Sara");
        type(info, R.id.editText_last_name, "Khan");
        type(info, R.id.editText_email, "sara@example.com");
        Activity menu = submit(info, R.id.relative_submit, null);

        assertTrue(((FragmentActivity) menu).getSupportFragmentManager()
                .findFragmentById(R.id.menu_fragment_container) instanceof HomeFragment);
        JSONObject user = serverUser(userId());
        assertEquals("Khan", user.getString("last_name"));
        assertEquals("active", user.getString("status"));
        // An image path under /uploads/ shows the photo reached the server with the profile, and
        // status "active" shows the profile completed.
        assertTrue(user.getString("image").startsWith("/uploads/"));
    }

    @Test
    public void theTermsPageLoadsFromTheServer() throws Exception {
        SignIn signIn = signIn(true);
        signIn.findViewById(R.id.textView_terms_condition).performClick();
        Activity terms = Phone.follow(signIn);

        // The WebView's last URL must be TestServer.BASE plus the terms path; the page is then
        // fetched directly to check its content.
        String url = shadowOf((WebView) terms.findViewById(R.id.webView_terms)).getLastLoadedUrl();
        assertEquals(TestServer.BASE + "/site/terms-and-condition", url);
        try (Scanner page = new Scanner(new URL(url).openStream(), "UTF-8")) {
            // The "\A" delimiter makes the Scanner return the whole body as one token.
            assertTrue(page.useDelimiter("\\A").next().contains("Terms and conditions"));
        }
    }

    @Test
    public void theDriverAndRetailerLinksOpenTheStore() throws Exception {
        SignIn signIn = signIn(true);
        // Both links must open the store with a view Intent whose data ends in an empty id.
        for (int link : new int[]{R.id.textView_driver, R.id.textView_retailer}) {
            signIn.findViewById(link).performClick();
            Intent store = shadowOf(signIn).getNextStartedActivity();
            assertEquals(Intent.ACTION_VIEW, store.getAction());
            assertEquals("market://details?id=", store.getDataString());
        }
    }

    @Test
    public void mistakesAreShownAndNothingMoves() throws Exception {
        SignIn denied = signIn(false);
        // Refusing both location permissions closes SignIn.
        denied.onRequestPermissionsResult(111, Constant.LOCATION_PERMISSION,
                new int[]{PackageManager.PERMISSION_DENIED, PackageManager.PERMISSION_DENIED});
        assertTrue(denied.isFinishing());

        SignIn signIn = signIn(true);
        type(signIn, R.id.editText_mobile, "12");
        // A two-digit number shows error_mobile and no screen starts.
        assertEquals(signIn, submit(signIn, R.id.relative_submit, APP.getString(R.string.error_mobile)));

        Activity verification = verification("504440005");
        String code = TestServer.codeOf(userId());
        assertEquals(verification, typeCode(verification, "12", APP.getString(R.string.error_verification_code)));
        // Picks a four-digit code certain to differ from the real one: if the real code is "1111",
        // "2222" is used.
        String wrong = code.equals("1111") ? "2222" : "1111";
        assertEquals(verification, typeCode(verification, wrong, "Invalid verification code"));

        // A user who stopped at verification still lands on GetStarted at the next launch.
        assertEquals(GetStarted.class, Phone.launch().getClass());

        verification = verification("504440006");
        Activity info = typeCode(verification, TestServer.codeOf(userId()), null);
        type(info, R.id.editText_first_name, "Sara");
        type(info, R.id.editText_email, "sara@example.com");
        // The form is filled except for the last name; then the email is given without a domain
        // ending. Each attempt must stay on the screen, and the server status must not become
        // "active".
        assertEquals(info, submit(info, R.id.relative_submit, "Please enter last name"));
        type(info, R.id.editText_last_name, "Khan");
        type(info, R.id.editText_email, "sara@example");
        assertEquals(info, submit(info, R.id.relative_submit, APP.getString(R.string.error_email)));
        assertNotEquals("active", serverUser(userId()).getString("status"));
    }

    @Test
    public void aServerErrorPageIsShownAsAnError() throws Exception {
        String error = APP.getString(R.string.http_500_error);
        SignIn signIn = signIn(true);
        type(signIn, R.id.editText_mobile, "504440017");
        // outage is called again before each of the three requests below, and each must show
        // http_500_error and keep the user on the same screen.
        TestServer.outage();
        assertEquals(signIn, submit(signIn, R.id.relative_submit, error));

        Activity verification = verification("504440017");
        TestServer.outage();
        assertEquals(verification, submit(verification, R.id.relative_resend_now, error));
        Phone.wait(4000);
        TestServer.outage();
        assertEquals(verification, typeCode(verification, TestServer.codeOf(userId()), error));
    }
}
