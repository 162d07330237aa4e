/*
 * Runs the address picker, the card screens, add credit and the wallet under Robolectric as a
 * signed-in user, with results checked both on screen and in TestServer.state(). Each test signs
 * in with its own number through TestServer.signIn, then reaches its screen through a helper:
 * picker() for the address picker, home() for the menu screen, or an Intent to AddCardActivity.
 * post stands in for changes the user made elsewhere by calling the server directly with the
 * session's access token. settle, search, star, menu, fillCard and tapRow drive the screens and
 * wait for lookups, so each assertion reads a finished state. Phone.newProcess runs after each
 * test.
 */
package com.beldetec;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.AsyncTask;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.test.platform.app.InstrumentationRegistry;

import com.beldetec.fragment.AddCreditFragment;
import com.beldetec.fragment.DeliverAnythingFragmentNew;
import com.beldetec.fragment.RatingFragment;
import com.beldetec.fragment.SelectCreditCard;
import com.beldetec.persistence.SessionPrefManager;
import com.beldetec.services.firebase.MyFirebaseMessagingService;
import com.beldetec.services.location.LocationTracker;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;
import com.google.firebase.messaging.RemoteMessage;
import com.mobile.connect.service.PWConnectService;
import com.mobile.connect.service.PWProviderBinder;
import com.special.ResideMenu.ResideMenuItem;
import com.stripe.android.Stripe;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Scanner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The address picker with its saved addresses, the cards (list, add, choose for an order), add credit
 * and the wallet, each as a signed-in user reaches it, against the replacement server.
 */
@RunWith(RobolectricTestRunner.class)
public class AddressCardJobsTest {

    @After
    public void tearDown() throws Exception {
        // Runs after every test, so the next sign-in does not start on this test's screens.
        Phone.newProcess();
    }

    @Test
    public void pickAnAddressOnTheMapBySearchAndByLink() throws Exception {
        // Each test uses its own number, so the server's records for one test are never read by
        // another.
        TestServer.signIn("508880001");
        List<Runnable> held = new ArrayList<>();
        // AsyncTasks are collected instead of run, so the first address lookup cannot finish;
        // choosing the location then must show error_select_address.
        ShadowPausedAsyncTask.overrideExecutor(held::add);
        final Activity picker = Phone.start(picker());
        picker.findViewById(R.id.relative_track_location).performClick();
        Phone.wait(300);
        assertTrue(Phone.texts(picker).contains(text(R.string.error_select_address)));
        // The real executor goes back in before the held tasks run, so any task they start runs
        // normally.
        ShadowPausedAsyncTask.overrideExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        held.forEach(AsyncTask.THREAD_POOL_EXECUTOR::execute);
        settle(picker, "Olaya Street, Al Olaya, Riyadh");

        // The one-element array lets the callback store the map; the next line reads it, so
        // getMapAsync must have called back by then.
        final GoogleMap[] map = new GoogleMap[1];
        ((SupportMapFragment) ((FragmentActivity) picker).getSupportFragmentManager().findFragmentById(R.id.map))
                .getMapAsync(m -> map[0] = m);
        // Moving the camera to another point must bring a new lookup for the address under the
        // pin.
        map[0].moveCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(24.7265, 46.6555), 18f));
        settle(picker, "Al Wurud Street, Al Wurud, Riyadh");

        ((EditText) picker.findViewById(R.id.search_here_hint_autocomplete)).setText("https://maps.google.com/?q=24.1556,47.312");
        // Pasting a maps link with q=lat,lng moves the pin to that point, which lies outside the
        // service area, so choosing it shows no_service_area_of_pick_message and the picker stays
        // open.
        settle(picker, "King Abdulaziz Road, Al Kharj");
        picker.findViewById(R.id.relative_track_location).performClick();
        TestServer.waitFor(() -> Phone.texts(picker).contains(text(R.string.no_service_area_of_pick_message)));
        assertTrue(Phone.texts(picker).contains(text(R.string.no_service_area_of_pick_message)));
        assertFalse(picker.isFinishing());

        // Takes the first suggestion for "Najd Grill"; the picker must then close its latest
        // dialog and centre the map on the place's point.
        search(picker, "Najd Grill", 0);
        settle(picker, "Najd Grill House, Salah Al Din Road, Al Malaz, Riyadh");
        assertTrue(shadowOf(ShadowDialog.getLatestDialog()).hasBeenDismissed());
        assertEquals(new LatLng(24.664, 46.729), map[0].getCameraPosition().target);
        picker.findViewById(R.id.relative_track_location).performClick();
        // Choosing a served address closes the picker with RESULT_OK.
        TestServer.waitFor(picker::isFinishing);
        Intent result = shadowOf(picker).getResultIntent();
        assertEquals(Activity.RESULT_OK, shadowOf(picker).getResultCode());
        assertEquals("Najd Grill House, Salah Al Din Road, Al Malaz, Riyadh", result.getStringExtra("address"));
        assertEquals("24.664", result.getStringExtra("lattitude"));
        assertEquals("46.729", result.getStringExtra("longitude"));
        // "deliver" and "7" come back unchanged from the extras picker() put in the Intent.
        assertEquals("deliver", result.getStringExtra("addressForWhichField"));
        assertEquals("7", result.getStringExtra("fromwhere"));
        assertEquals("1", result.getStringExtra("typefff"));
    }

    @Test
    public void saveListDeleteAndChooseSavedAddresses() throws Exception {
        TestServer.signIn("508880002");
        // The cast exposes the activity's googleMap and popup fields, which star and the map
        // checks use.
        final AddAddressActivity picker = (AddAddressActivity) Phone.start(picker());
        settle(picker, "Olaya Street, Al Olaya, Riyadh");
        // Item 0 of the star menu opens the dialog for naming a saved address.
        star(picker, 0);
        Dialog type = ShadowDialog.getLatestDialog();
        type.findViewById(R.id.tv_type_other).performClick();
        // Saving as "Other" with no name sets error_type_address on the name field and saves
        // nothing; with "Gym" typed, the save closes the picker and stores "Gym" on the server.
        type.findViewById(R.id.tv_save_address).performClick();
        EditText name = type.findViewById(R.id.edittext_address);
        assertEquals(text(R.string.error_type_address), String.valueOf(name.getError()));
        name.setText("Gym");
        type.findViewById(R.id.tv_save_address).performClick();
        TestServer.waitFor(picker::isFinishing);
        assertEquals("Gym", shadowOf(picker).getResultIntent().getStringExtra("type"));
        assertEquals("Gym", TestServer.state().getJSONArray("addresses").getJSONObject(0).getString("type"));
        // A second address, "Home", is added straight on the server, so the saved list below has
        // two groups.
        post("/api/web/index.php/customer/add-address",
                "type=Home&address=Al%20Wurud%20Street&latitude=24.7265&longitude=46.6555&city=Riyadh");

        // Later the user has taken the app's location permission back, and looks at Al Kharj, where
        // there is no service, before choosing a saved address in Riyadh.
        Intent again = picker();
        // picker() grants fine location, so the denial must come after it and before the start to
        // take effect.
        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        final AddAddressActivity second = (AddAddressActivity) Phone.start(again);
        // Without the permission, the map's my-location layer stays off.
        assertFalse(second.googleMap.isMyLocationEnabled());
        settle(second, "Olaya Street, Al Olaya, Riyadh");
        // The camera is moved into an area with no service before the saved list is opened, so
        // choosing a saved address must work from there.
        second.googleMap.moveCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(24.1556, 47.312), 18f));
        settle(second, "King Abdulaziz Road, Al Kharj");
        star(second, 1);
        Dialog saved = null;
        // Several dialogs may be showing; the last one holding the saved list is the one used.
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            saved = dialog.findViewById(R.id.lvExpFrag) != null ? dialog : saved;
        }
        final ExpandableListView list = saved.findViewById(R.id.lvExpFrag);
        // The adapter appears only after the saved addresses arrive from the server.
        TestServer.waitFor(() -> list.getExpandableListAdapter() != null);
        assertEquals("Gym", list.getExpandableListAdapter().getGroup(0));
        assertEquals("Home", list.getExpandableListAdapter().getGroup(1));
        list.expandGroup(0);
        Phone.wait(100);
        // Child 1 is the first row under group 0, since child 0 is the group header; its
        // edit_address button asks to remove the address.
        list.getChildAt(1).findViewById(R.id.edit_address).performClick();
        Dialog confirm = ShadowDialog.getLatestDialog();
        assertEquals(text(R.string.remove_address_confirm_msg), ((TextView) confirm.findViewById(R.id.tv_message)).getText().toString());
        confirm.findViewById(R.id.tv_ok).performClick();
        // After OK, the list and the server must both drop to the single "Home" address.
        TestServer.waitFor(() -> list.getExpandableListAdapter().getGroupCount() == 1);
        JSONArray left = TestServer.state().getJSONArray("addresses");
        assertEquals(1, left.length());
        assertEquals("Home", left.getJSONObject(0).getString("type"));

        list.expandGroup(0);
        Phone.wait(100);
        // Clicking Home's row closes the picker with that address and its stored latitude.
        list.performItemClick(list.getChildAt(1), 1, 0);
        TestServer.waitFor(second::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(second).getResultCode());
        assertEquals("Al Wurud Street", shadowOf(second).getResultIntent().getStringExtra("address"));
        assertEquals("24.7265", shadowOf(second).getResultIntent().getStringExtra("lattitude"));
    }

    @Test
    public void myCardsShowsTheServersCardsOrTheEmptyText() throws Exception {
        final Activity home = home("508880003");
        menu(home, text(R.string.my_cards));
        // A new user has no cards, so my_cards shows the empty text once the reply arrives.
        TestServer.waitFor(() -> shown(home).getView().findViewById(R.id.text_empty_result).isShown());
        assertTrue(shown(home).getView().findViewById(R.id.text_empty_result).isShown());

        // The token carries the brand and last four digits; the row must show "1881" and the Visa
        // icon.
        post("/api/web/index.php/customer/add-card", "token=tok_Visa_1881_09_2031_a1");
        // The menu item is opened again so the list is fetched again with the new card.
        menu(home, text(R.string.my_cards));
        final RecyclerView cards = home.findViewById(R.id.mycards_recyclerview);
        TestServer.waitFor(() -> cards.getChildCount() == 1);
        assertFalse(shown(home).getView().findViewById(R.id.text_empty_result).isShown());
        assertEquals("1881", ((TextView) cards.getChildAt(0).findViewById(R.id.card_number)).getText().toString());
        assertEquals(R.mipmap.ic_card_visa, shadowOf(((ImageView) cards.getChildAt(0).findViewById(R.id.card_image))
                .getDrawable()).getCreatedFromResId());
    }

    @Test
    public void addACardFromMyCards() throws Exception {
        final Activity home = home("508880004");
        menu(home, text(R.string.my_cards));
        home.findViewById(R.id.linear_addnew_payment).performClick();
        Intent started = shadowOf(home).getNextStartedActivity();
        final Activity form = fillCard(Phone.start(started), "5555555555554444", "Sara Ali", "321");
        // Lets the next card token request succeed; the failing cases in the next test do not call
        // it.
        Stripe.approveNextTokenForTest();
        form.findViewById(R.id.relative_save).performClick();
        TestServer.waitFor(() -> Phone.texts(form).contains(text(R.string.card_add_success)));
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_ok).performClick();
        assertTrue(form.isFinishing());
        // The form closes with result code 404; handing that result to home makes the list reload
        // and show the new Mastercard ending 4444.
        assertEquals(404, shadowOf(form).getResultCode());

        shadowOf(home).receiveResult(started, 404, shadowOf(form).getResultIntent());
        final RecyclerView cards = home.findViewById(R.id.mycards_recyclerview);
        TestServer.waitFor(() -> cards.getChildCount() == 1);
        assertEquals("MASTERCARD", ((TextView) cards.getChildAt(0).findViewById(R.id.card_name)).getText().toString());
        assertEquals("4444", ((TextView) cards.getChildAt(0).findViewById(R.id.card_number)).getText().toString());
    }

    @Test
    public void theCardFormChecksEveryFieldAndADeclinedCardSendsNothing() throws Exception {
        String user = TestServer.signIn("508880005");
        Activity form = Phone.start(new Intent(RuntimeEnvironment.getApplication(), AddCardActivity.class));
        // Each row gives number, owner, CVV and the message the form must show. Fourteen digits
        // fail the length check, a blank owner and a two-digit CVV fail locally, the number ending
        // in 1 fails the Luhn check, and a valid number with no approval is declined.
        String[][] cases = {
                {"42424242424242", "Sara Ali", "123", text(R.string.error_card_number)},
                {"4242424242424242", " ", "123", text(R.string.error_card_owner)},
                {"4242424242424242", "Sara Ali", "12", text(R.string.error_card_cvv)},
                {"4242424242424241", "Sara Ali", "123", "Your card's number is invalid"},
                {"4242424242424242", "Sara Ali", "123", "Your card was declined."}};
        for (String[] c : cases) {
            fillCard(form, c[0], c[1], c[2]).findViewById(R.id.relative_save).performClick();
            Phone.wait(300);
            assertTrue(c[3], Phone.texts(form).contains(c[3]));
        }
        ((EditText) form.findViewById(R.id.editText_expiry_date)).setText("");
        form.findViewById(R.id.relative_save).performClick();
        Phone.wait(300);
        assertTrue(Phone.texts(form).contains(text(R.string.error_card_expiry_date)));
        // The trailing comma keeps user 5 from matching a card of user 51; no card may exist for
        // this user, and the form stays open.
        assertFalse(TestServer.state().getJSONArray("cards").toString().contains("\"user_id\":" + user + ","));
        assertFalse(form.isFinishing());
    }

    @Test
    public void chooseACardForTheCourierForm() throws Exception {
        final Activity home = home("508880006");
        // This card's token expires in January 2020, so its row must refuse to be chosen.
        post("/api/web/index.php/customer/add-card", "token=tok_Visa_1111_01_2020_b2");
        home.findViewById(R.id.relative_deliver_anything).performClick();
        Phone.wait(500);
        home.findViewById(R.id.tv_check_out).performClick();
        Phone.wait(500);
        home.findViewById(R.id.linear_addnew_payment).performClick();
        Intent started = shadowOf(home).getNextStartedActivity();
        final Activity form = fillCard(Phone.start(started), "4242424242424242", "Sara Ali", "123");
        Stripe.approveNextTokenForTest();
        form.findViewById(R.id.relative_save).performClick();
        TestServer.waitFor(() -> Phone.texts(form).contains(text(R.string.card_add_success)));
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_ok).performClick();
        // Pause, result, resume, in that order, as a screen returning from another activity sees
        // it.
        InstrumentationRegistry.getInstrumentation().callActivityOnPause(home);
        shadowOf(home).receiveResult(started, shadowOf(form).getResultCode(), shadowOf(form).getResultIntent());
        InstrumentationRegistry.getInstrumentation().callActivityOnResume(home);

        final RecyclerView cards = home.findViewById(R.id.mycards_recyclerview);
        TestServer.waitFor(() -> cards.getChildCount() == 2);
        // The first row is the expired card: tapping it shows the expiry toast and leaves the card
        // list up. The second row, the new card, goes back to the courier form with 4242 stored in
        // the session and shown on the form.
        tapRow(cards, 0);
        assertEquals("Your card has expired", ShadowToast.getTextOfLatestToast());
        assertTrue(shown(home) instanceof SelectCreditCard);
        tapRow(cards, 1);
        assertTrue(shown(home) instanceof DeliverAnythingFragmentNew);
        assertEquals("4242", SessionPrefManager.getInstance().getCardAnother().getLast4());
        assertEquals(View.VISIBLE, home.findViewById(R.id.show_card_view).getVisibility());
        assertEquals("4242", ((TextView) home.findViewById(R.id.card_number)).getText().toString());

        // The card list opened again ticks the chosen card.
        home.findViewById(R.id.tv_check_out).performClick();
        Phone.wait(500);
        final RecyclerView again = home.findViewById(R.id.mycards_recyclerview);
        TestServer.waitFor(() -> again.getChildCount() == 2);
        assertFalse(((CheckBox) again.getChildAt(0).findViewById(R.id.custome_box)).isChecked());
        assertTrue(((CheckBox) again.getChildAt(1).findViewById(R.id.custome_box)).isChecked());
    }

    @Test
    public void aScrolledCardListShowsEachCardsOwnLogo() throws Exception {
        final Activity home = home("508880009");
        // Sixteen cards: i 0 to 7 are Visa, 8 to 15 UnionPay, and the last four digits run from
        // "1010" for i 0 to "1025" for i 15.
        for (int i = 0; i < 16; i++) {
            post("/api/web/index.php/customer/add-card", "token=tok_" + (i < 8 ? "Visa" : "UnionPay") + "_10" + (10 + i) + "_12_2031_e" + i);
        }
        home.findViewById(R.id.relative_deliver_anything).performClick();
        Phone.wait(500);
        home.findViewById(R.id.tv_check_out).performClick();
        Phone.wait(500);
        final RecyclerView cards = home.findViewById(R.id.mycards_recyclerview);
        TestServer.waitFor(() -> cards.getChildCount() > 0);
        // Scrolling far down reuses earlier rows, so the last row must show its own UnionPay name
        // and the default icon, not a leftover Visa one.
        cards.scrollBy(0, 10000);
        Phone.wait(500);
        View last = cards.getLayoutManager().findViewByPosition(15);
        assertEquals("UNIONPAY", ((TextView) last.findViewById(R.id.card_name)).getText().toString());
        assertEquals(R.mipmap.ic_card_default, shadowOf(((ImageView) last.findViewById(R.id.card_image)).getDrawable()).getCreatedFromResId());
    }

    @Test
    public void addCreditBindsThePaymentProviderAndSaveShowsUnderDevelopment() throws Exception {
        Activity home = home("508880007");
        // The service's own binder is registered with the shadow, so the fragment's bindService
        // connects to it; the service's start is then checked by class name.
        PWProviderBinder binder = (PWProviderBinder) Robolectric.setupService(PWConnectService.class).onBind(null);
        shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindService(
                new ComponentName(RuntimeEnvironment.getApplication(), PWConnectService.class), binder);
        menu(home, text(R.string.add_credit));
        assertTrue(shown(home) instanceof AddCreditFragment);
        assertEquals(PWConnectService.class.getName(), shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService().getComponent().getClassName());
        home.findViewById(R.id.relative_save).performClick();
        assertTrue(Phone.texts(home).contains("Under development"));
    }

    @Test
    public void walletShowsTheAmountAndTheTransactionsOrTheEmptyText() throws Exception {
        final Activity home = home("508880008");
        // A new user's wallet shows the empty text until a transaction exists.
        menu(home, text(R.string.trans_header));
        TestServer.waitFor(() -> shown(home).getView().findViewById(R.id.text_empty_result).isShown());
        assertTrue(shown(home).getView().findViewById(R.id.text_empty_result).isShown());

        // The card id and order id are read from the replies; the two control calls assign a
        // driver and complete the order, which creates the transaction.
        String card = new JSONObject(post("/api/web/index.php/customer/add-card", "token=tok_Visa_4242_12_2031_c3"))
                .getJSONObject("data").getString("card_id");
        String order = new JSONObject(post("/api/web/index.php/customer/order-deliver-anything", "card_id=" + card
                + "&receiver_name=Ali&receiver_contact_no=500000000&code=%2B966&payment_type=Credit&detail=Box"
                + "&pickup_location=Olaya&pickup_latitude=24.6951&pickup_longitude=46.6857"
                + "&delivery_address=Malaz&delivery_address_lat=24.664&delivery_address_lng=46.729"))
                .getJSONObject("data").getJSONObject("order").getString("id");
        post("/control/order/" + order + "/assign-driver", "");
        post("/control/order/" + order + "/complete", "");

        // Both numbers derive from the order id: order 7 gives "ID-TXN100007" and "Deliver
        // Anything #10007".
        String transaction = "ID-TXN" + (100000 + Integer.parseInt(order));
        menu(home, text(R.string.trans_header));
        TestServer.waitFor(() -> Phone.texts(home).contains(transaction));
        List<String> texts = Phone.texts(home);
        assertTrue(texts.toString(), texts.contains("$ 0.0"));
        assertTrue(texts.toString(), texts.contains(transaction));
        assertTrue(texts.toString(), texts.contains("Deliver Anything #" + (10000 + Integer.parseInt(order)) + " paid by card"));
        assertTrue(texts.toString(), texts.contains("- $ 13.36"));

        // The order's completed push opens its rating over the wallet; back shows the wallet again.
        JSONArray notes = TestServer.state().getJSONArray("notifications");
        // The server's latest notification is converted to a string map and delivered to the
        // messaging service as a push would be.
        JSONObject done = notes.getJSONObject(notes.length() - 1);
        Map<String, String> data = new HashMap<>();
        for (Iterator<String> keys = done.keys(); keys.hasNext(); ) {
            String key = keys.next();
            data.put(key, done.getString(key));
        }
        Robolectric.setupService(MyFirebaseMessagingService.class).onMessageReceived(new RemoteMessage("server", data, null));
        // The push opens the rating screen; back must bring the wallet, with its balance, back.
        TestServer.waitFor(() -> shown(home) instanceof RatingFragment);
        home.onBackPressed();
        Phone.wait(500);
        assertTrue(Phone.texts(home).toString(), Phone.texts(home).contains("$ 0.0"));
    }

    // ------------------------------------------------------------------ helpers

    private static String text(int id) {
        return RuntimeEnvironment.getApplication().getString(id);
    }

    /** The picker as the courier form starts it for its delivery address, with the phone in Al Olaya. */
    private static Intent picker() {
        Context app = RuntimeEnvironment.getApplication();
        // Grants fine location and sets a last-known fix in Al Olaya before the tracker connects,
        // so the picker starts from that point.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        Location here = new Location(LocationManager.GPS_PROVIDER);
        here.setLatitude(24.6935);
        here.setLongitude(46.687);
        here.setTime(System.currentTimeMillis());
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).setLastKnownLocation(LocationManager.GPS_PROVIDER, here);
        LocationTracker.getInstance(app).connectToLocation();
        // The extras match what the courier form sends when it asks for a delivery address.
        return new Intent(app, AddAddressActivity.class).putExtra("addressForWhichField", "deliver").putExtra("fromwhere", "7");
    }

    /** Waits until the address under the pin is shown and no lookup is running. */
    private static void settle(Activity picker, String address) throws Exception {
        EditText pin = picker.findViewById(R.id.tv_selected_location);
        View progress = picker.findViewById(R.id.progress_bar);
        // Waiting for the progress bar too ensures no later lookup can still replace the text.
        TestServer.waitFor(() -> pin.getText().toString().equals(address) && progress.getVisibility() == View.GONE);
        assertEquals(address, pin.getText().toString());
    }

    private static void search(Activity picker, String words, int pick) throws Exception {
        ((EditText) picker.findViewById(R.id.search_here_hint_autocomplete)).setText(words);
        ListView suggestions = picker.findViewById(R.id.list);
        // The list must be visible and have an adapter before an item can be picked.
        TestServer.waitFor(() -> suggestions.getVisibility() == View.VISIBLE && suggestions.getAdapter() != null);
        shadowOf(suggestions).performItemClick(pick);
    }

    /** Taps the toolbar star, then the popup's item (0 add to saved, 1 saved list). */
    private static void star(AddAddressActivity picker, int item) {
        picker.findViewById(R.id.toolBarRight).performClick();
        // item is passed as the menu item id, with no flags.
        picker.popup.getMenu().performIdentifierAction(item, 0);
    }

    /** A signed-in user on the home screen. */
    private static Activity home(String phone) throws Exception {
        TestServer.signIn(phone);
        // Both location permissions are granted before launch, so home starts without asking.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        return Phone.launch();
    }

    private static void menu(Activity home, String title) {
        // Finds the menu item by its title anywhere under the decor view, then waits for the
        // screen to change.
        Phone.menuItem(home.getWindow().getDecorView(), title).performClick();
        Phone.wait(500);
    }

    private static Fragment shown(Activity home) {
        // Whichever fragment is shown in the menu container.
        return ((FragmentActivity) home).getSupportFragmentManager().findFragmentById(R.id.menu_fragment_container);
    }

    /** Types the card and picks this month in the expiry date popup. */
    private static Activity fillCard(Activity form, String number, String owner, String cvv) {
        ((EditText) form.findViewById(R.id.editText_card_no)).setText(number);
        ((EditText) form.findViewById(R.id.editText_card_owner)).setText(owner);
        ((EditText) form.findViewById(R.id.editText_cvv)).setText(cvv);
        // The expiry field opens a popup; child 1 of its first child group is clicked to pick the
        // date.
        form.findViewById(R.id.editText_expiry_date).performClick();
        PopupWindow expiry = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        ((ViewGroup) ((ViewGroup) expiry.getContentView()).getChildAt(0)).getChildAt(1).performClick();
        return form;
    }

    private static void tapRow(RecyclerView list, int position) {
        View row = list.getLayoutManager().findViewByPosition(position);
        // Targets the row's centre: a row at left 0 with width 480 is touched at x 240.
        float x = row.getLeft() + row.getWidth() / 2f;
        float y = row.getTop() + row.getHeight() / 2f;
        long now = SystemClock.uptimeMillis();
        // A down and an up 50 ms apart are sent to the list itself, as a finger would tap, rather
        // than calling performClick on the row.
        list.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0));
        Phone.wait(500);
    }

    /** What another app of the user would send the server: a form POST with the user's access token. */
    private static String post(String path, String form) throws Exception {
        HttpURLConnection connection = (HttpURLConnection) new URL(TestServer.BASE + path).openConnection();
        connection.setRequestMethod("POST");
        connection.setDoOutput(true);
        // The session's access token marks the request as the signed-in user's.
        connection.setRequestProperty("access-token", SessionPrefManager.getInstance().getUserAccessToken());
        connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
        try (OutputStream out = connection.getOutputStream()) {
            out.write(form.getBytes("UTF-8"));
        }
        try (Scanner in = new Scanner(connection.getInputStream(), "UTF-8")) {
            String reply = in.useDelimiter("\\A").next();
            // Every call must report success; the reply is returned whole so callers can read ids
            // from it.
            assertTrue(reply, new JSONObject(reply).getBoolean("success"));
            return reply;
        }
    }
}
