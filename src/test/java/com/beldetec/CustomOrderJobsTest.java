/*
 * Robolectric tests that drive the app's custom order forms from Home, the way a user would, and
 * check what the test server records as the order. Each test starts with home(), which signs in a
 * phone number, adds a card, sets a location fix and launches MenuScreen. The helpers then fill a
 * form through click, type, pickAddress, photoWithoutCrop and chooseCard, in that order, before an
 * order button is tapped. confirmation() waits for the map dialog, and lastOrder() reads the
 * result from TestServer.state(). setUp and tearDown share the saved default time zone, and every
 * test relies on the zone setUp chose.
 */
package com.beldetec;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.SystemClock;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.NumberPicker;
import android.widget.TimePicker;

import com.beldetec.fragment.BuyAnythingFragment;
import com.beldetec.fragment.DeliverAnythingFragmentNew;
import com.beldetec.fragment.HomeFragment;
import com.beldetec.menu.MenuScreen;
import com.beldetec.persistence.SessionPrefManager;
import com.beldetec.presenter.ApiResponseListener;
import com.beldetec.presenter.webapi.AddCardApi;
import com.beldetec.util.ResourceUtils;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.lang.reflect.Field;
import java.util.HashMap;
import java.util.List;
import java.util.TimeZone;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The custom order jobs from Home: courier anything now and later, buy anything, the manual order, the wait for a
 * driver after an order now, and the form checks (the manual order's shop search among them).
 */
@RunWith(RobolectricTestRunner.class)
public class CustomOrderJobsTest {
    /**
     * The pickup and delivery addresses handed back to the forms; each pickAddress call pairs them
     * with their own coordinates.
     */
    private static final String OLAYA = "Olaya Street, Al Olaya, Riyadh", WURUD = "Prince Sultan Road, Al Wurud, Riyadh";
    /**
     * The default zone from before setUp, kept so tearDown can put it back.
     */
    private TimeZone zone;

    /** A zone where it is now about noon, inside the service hours the server checks. */
    @Before
    public void setUp() {
        // The default zone is saved before it is replaced, because the replacement would otherwise
        // leak into later tests.
        zone = TimeZone.getDefault();
        // The offset is chosen so that local time is noon. At 09 UTC it is +3, giving "GMT+03:00";
        // at 23 UTC it is -11, giving "GMT-11:00". %+03d always writes a sign and two digits.
        int offset = 12 - java.time.ZonedDateTime.now(java.time.ZoneOffset.UTC).getHour();
        TimeZone.setDefault(TimeZone.getTimeZone(String.format("GMT%+03d:00", offset)));
    }

    /**
     * Runs even when a test fails, so the zone is always restored and Phone.newProcess is always
     * called before the next test.
     */
    @After
    public void tearDown() throws Exception {
        TimeZone.setDefault(zone);
        Phone.newProcess();
    }

    /** A signed-in user with a card on the server, at Home. */
    private static MenuScreen home(String phone) throws Exception {
        // The card is added through the app's own AddCardApi with the new session's access token,
        // so signIn must come first.
        TestServer.signIn(phone);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        // The listener writes into a one-element array because a lambda or inner class can only
        // capture effectively final locals.
        final String[] answer = new String[1];
        HashMap<String, String> card = new HashMap<>();
        card.put("token", "tok_VISA_4242_12_2099_" + phone);
        new AddCardApi().callAddCardApi(SessionPrefManager.getInstance().getUserAccessToken(), card, new ApiResponseListener<Object>() {
            public void onSuccess(Object o) { answer[0] = "ok"; }
            public void onFailure(String error) { answer[0] = error; }
        });
        // Blocks until either callback has run. The assertion that follows then shows the server's
        // error text when the card is refused.
        TestServer.waitFor(() -> answer[0] != null);
        assertEquals("ok", answer[0]);
        // The fix is set, and the location permissions granted, before initLocation, so that
        // tracking starts with this position already available.
        moveTo(24.6951, 46.6857);
        MainApplication.getInstance().initLocation();
        // The cast fails with ClassCastException if launching does not land on MenuScreen.
        return (MenuScreen) Phone.launch();
    }

    /** The phone's position fix, which the app keeps as the device position once it tracks it. */
    private static void moveTo(double lat, double lng) {
        // setTime uses the current wall clock, so the simulated fix always carries a fresh time
        // stamp.
        android.location.Location here = new android.location.Location(android.location.LocationManager.GPS_PROVIDER);
        here.setLatitude(lat);
        here.setLongitude(lng);
        here.setTime(System.currentTimeMillis());
        shadowOf((android.location.LocationManager) RuntimeEnvironment.getApplication()
                .getSystemService(android.content.Context.LOCATION_SERVICE)).simulateLocation(here);
    }

    /**
     * Whatever fragment fills the menu container at the moment of the call. Each helper looks it
     * up again because taps replace it.
     */
    private static Fragment shown(MenuScreen menu) {
        return menu.getSupportFragmentManager().findFragmentById(R.id.menu_fragment_container);
    }

    private static void click(MenuScreen menu, int id) {
        // The lookup searches only the shown fragment's view, so an id present only in a dialog or
        // another fragment gives a NullPointerException here.
        shown(menu).getView().findViewById(id).performClick();
        Phone.wait(500);
    }

    private static void type(MenuScreen menu, int id, String text) {
        ((EditText) shown(menu).getView().findViewById(id)).setText(text);
    }

    /** Taps the row at that position, as RecyclerItemClickListener reads a tap. */
    private static void tapRow(RecyclerView list, int position) {
        // getChildAt counts the laid-out children, not adapter positions. The index is only right
        // while the list has not scrolled.
        View row = list.getChildAt(position);
        // The tap lands at the centre of the row, in the list's own coordinates, which is where
        // dispatchTouchEvent expects it.
        float x = row.getLeft() + row.getWidth() / 2f, y = row.getTop() + row.getHeight() / 2f;
        long t = SystemClock.uptimeMillis();
        // The DOWN and UP events share one point and are 50 ms apart, so the touch reads as a tap
        // rather than a scroll or a long press.
        list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0));
        Phone.wait(1000);
    }

    private static RecyclerView loadedList(MenuScreen menu, int id) throws Exception {
        // The lookup is repeated on every poll because the fragment, and so the list, can change
        // while the server answers.
        TestServer.waitFor(() -> ((RecyclerView) shown(menu).getView().findViewById(id)).getChildCount() > 0);
        return shown(menu).getView().findViewById(id);
    }

    /** The field opened AddAddressActivity (122); answers it with the extras that screen returns. */
    private static void pickAddress(MenuScreen menu, int field, String address, double lat, double lng) {
        click(menu, field);
        // Taking the next started activity also consumes it. The assertion proves that this field,
        // and no other, asked for an address.
        Intent asked = shadowOf(menu).getNextStartedActivityForResult().intent;
        assertEquals(AddAddressActivity.class.getName(), asked.getComponent().getClassName());
        // addressForWhichField and fromwhere are echoed from the request, so the form can route
        // the answer to the field that asked. The coordinates go back as strings.
        shadowOf(menu).receiveResult(asked, Activity.RESULT_OK, new Intent()
                .putExtra("addressForWhichField", asked.getStringExtra("addressForWhichField"))
                .putExtra("fromwhere", asked.getStringExtra("fromwhere")).putExtra("type", "1").putExtra("typefff", "1")
                .putExtra("lattitude", String.valueOf(lat)).putExtra("longitude", String.valueOf(lng)).putExtra("address", address));
        Phone.wait(500);
    }

    /** The form's photo: Take photo, the camera writes its picture, then Skip leaves it uncropped. */
    private static void photoWithoutCrop(MenuScreen menu) throws Exception {
        // Mounted storage and the media permission are set up before the tap, so the photo dialog
        // can offer the camera.
        org.robolectric.shadows.ShadowEnvironment.setExternalStorageState(android.os.Environment.MEDIA_MOUNTED);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(com.beldetec.util.Constant.MEDIA_PERMISSION);
        click(menu, R.id.image_item);
        org.robolectric.shadows.ShadowDialog.getLatestDialog().findViewById(R.id.tv_take_photo).performClick();
        Intent camera = shadowOf(menu).getNextStartedActivityForResult().intent;
        // A 40×30 JPEG is written to the URI the camera intent named in EXTRA_OUTPUT. Because the
        // picture goes there, the result data can be null.
        try (java.io.OutputStream out = menu.getContentResolver().openOutputStream(camera.getParcelableExtra(android.provider.MediaStore.EXTRA_OUTPUT))) {
            android.graphics.Bitmap.createBitmap(40, 30, android.graphics.Bitmap.Config.ARGB_8888).compress(android.graphics.Bitmap.CompressFormat.JPEG, 90, out);
        }
        shadowOf(menu).receiveResult(camera, Activity.RESULT_OK, null);
        // The latest dialog is now the crop prompt that followed the camera result, not the photo
        // chooser.
        org.robolectric.shadows.ShadowDialog.getLatestDialog().findViewById(R.id.tv_cancel).performClick();
        Phone.wait(300);
    }

    /** tv_check_out → SelectCreditCard; tapping the card brings the form back with it. */
    private static void chooseCard(MenuScreen menu) throws Exception {
        // Checkout starts the card list. Tapping row 0 picks the first card, which is the one
        // home() added.
        click(menu, R.id.tv_check_out);
        tapRow(loadedList(menu, R.id.mycards_recyclerview), 0);
    }

    /** Runs until the form's confirmation dialog shows; returns it. */
    private static DialogFragment confirmation(Fragment form) throws Exception {
        // The dialog is found by its tag in the form's child fragment manager, so the form passed
        // in must be the one that showed it.
        TestServer.waitFor(() -> form.getChildFragmentManager().findFragmentByTag("map_fragment_2") != null);
        return (DialogFragment) form.getChildFragmentManager().findFragmentByTag("map_fragment_2");
    }

    /** Turns the date wheels to the last day they offer, sets 10:30 AM and confirms both. */
    /** Picks 2 January of next year, 10:30; returns that date as the order keeps it. */
    private static String pickLaterDate() {
        // The wheels are returned in layout order and the third one is taken as the year. If it
        // shows Y, the method sets Y+1, sets the other two wheels to 1 and 2, and returns
        // "02-01-(Y+1)".
        AlertDialog date = ShadowAlertDialog.getLatestAlertDialog();
        List<View> wheels = views(date.getWindow().getDecorView(), NumberPicker.class);
        NumberPicker year = (NumberPicker) wheels.get(2);
        int next = year.getValue() + 1;
        year.setValue(next);
        ((NumberPicker) wheels.get(1)).setValue(1);
        ((NumberPicker) wheels.get(0)).setValue(2);
        // The time dialog only opens after the date is confirmed, which is why it is read only
        // after this click and a short wait.
        date.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Phone.wait(300);
        AlertDialog time = ShadowAlertDialog.getLatestAlertDialog();
        TimePicker picker = (TimePicker) views(time.getWindow().getDecorView(), TimePicker.class).get(0);
        picker.setHour(10);
        picker.setMinute(30);
        time.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Phone.wait(300);
        // The returned string is compared with the order's later_date by assertLaterOrder.
        return "02-01-" + next;
    }

    /**
     * Walks the tree depth first and returns matches in child order. It does not look inside a
     * view that already matches.
     */
    private static List<View> views(View view, Class<?> type) {
        List<View> found = new java.util.ArrayList<>();
        if (type.isInstance(view)) {
            found.add(view);
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                found.addAll(views(((ViewGroup) view).getChildAt(i), type));
            }
        }
        return found;
    }

    private static JSONObject lastOrder() throws Exception {
        // Returns the last entry of the server's orders array, or null while there are none. Waits
        // use that null to tell when an order has arrived.
        org.json.JSONArray orders = TestServer.state().getJSONArray("orders");
        return orders.length() == 0 ? null : orders.getJSONObject(orders.length() - 1);
    }

    /** Lets the main looper run while answers from the server arrive, for that many real milliseconds. */
    private static void settle(long millis) throws Exception {
        // The deadline is taken from the wall clock, not from the looper's clock, so the wait
        // always lasts real time.
        long end = System.currentTimeMillis() + millis;
        TestServer.waitFor(() -> System.currentTimeMillis() > end);
    }

    private static String snackbar(Activity activity) {
        // The short wait lets a snackbar posted by the last action appear. The result is null when
        // none is showing.
        Phone.wait(300);
        View text = activity.findViewById(android.support.design.R.id.snackbar_text);
        return text == null ? null : ((android.widget.TextView) text).getText().toString();
    }

    private static MenuScreen courierForm(String phone) throws Exception {
        MenuScreen menu = home(phone);
        // The form is filled field by field in the order the user would fill it, and the card is
        // chosen last.
        click(menu, R.id.relative_deliver_anything);
        assertTrue(shown(menu) instanceof DeliverAnythingFragmentNew);
        type(menu, R.id.edittext_enter_need, "A box of books");
        pickAddress(menu, R.id.linear_pick_location, OLAYA, 24.6951, 46.6857);
        pickAddress(menu, R.id.linear_deliver_location, WURUD, 24.7240, 46.6601);
        type(menu, R.id.editText_receiver_name, "Sara");
        type(menu, R.id.editText_receiver_contact, "501234567");
        chooseCard(menu);
        return menu;
    }

    @Test
    public void courierAnythingNow() throws Exception {
        MenuScreen menu = courierForm("504440001");
        // The photo is added after the card is chosen, so the form this test submits carries an
        // image.
        photoWithoutCrop(menu);
        Fragment form = shown(menu);
        // The form is captured before the tap because confirmation() needs the fragment that owns
        // the dialog.
        click(menu, R.id.tv_deliver_now);

        DialogFragment confirm = confirmation(form);
        List<String> shownTexts = Phone.texts(menu);
        // The failure message prints every text on screen, so a different price shows up in the
        // test report.
        assertTrue(shownTexts.toString(), shownTexts.contains(ResourceUtils.getString(R.string.default_currency) + " 11.19"));
        // GoogleMap is read by reflection from SupportMapFragment's private field "map". Renaming
        // that field in the library would break this line.
        Field mapField = SupportMapFragment.class.getDeclaredField("map");
        mapField.setAccessible(true);
        GoogleMap map = (GoogleMap) mapField.get(((DeliverAnythingFragmentNew.DialogMapFragment) confirm).getFragment());
        // Markers and route are only checked after a polyline appears, because the route is added
        // later than the dialog.
        TestServer.waitFor(() -> !map.getPolylines().isEmpty());
        // Two markers stand for the pickup and delivery points, and one polyline is the route
        // between them.
        assertEquals(2, map.getMarkers().size());
        assertEquals(1, map.getPolylines().size());

        confirm.getDialog().findViewById(R.id.tv_accept).performClick();
        TestServer.waitFor(() -> lastOrder() != null && Phone.texts(menu).contains("Waiting for a driver to accept your order..."));
        JSONObject order = lastOrder();
        assertEquals("Deliver Anything", order.getString("order_type"));
        assertEquals("501234567", order.getString("receiver_contact_no"));
        // An order placed now carries an empty later_date, unlike the later flows.
        assertEquals("", order.getString("later_date"));
        assertTrue(order.getString("image").startsWith("/uploads/order-"));
        assertTrue(Phone.texts(menu).contains("Waiting for a driver to accept your order..."));

        // A driver accepts and no push reaches the phone: after the wait the dialog closes with no error.
        TestServer.control(order.getString("id"), "assign-driver", "{}");
        // Waits the order's full 60 s. The driver was assigned on the server only, so the dialog
        // closes on its own check, with no snackbar.
        Phone.wait(60000);
        TestServer.waitFor(() -> !Phone.texts(menu).contains("Waiting for a driver to accept your order..."));
        assertNull(snackbar(menu));
        // The server marks the order running once the driver is assigned.
        assertEquals("running", lastOrder().getString("status"));
    }

    @Test
    public void aRestoredCourierBuyOrManualFormClosesItsConfirmation() throws Exception {
        MenuScreen menu = courierForm("504440008");
        click(menu, R.id.tv_deliver_now);
        confirmation(shown(menu));

        // Restoring with the confirmation open must bring back the form without the dialog while
        // keeping the typed text.
        MenuScreen again = Phone.restore(menu);
        Phone.wait(500);
        Fragment form = shown(again);
        assertTrue(form instanceof DeliverAnythingFragmentNew);
        assertNull(form.getChildFragmentManager().findFragmentByTag("map_fragment_2"));
        assertTrue(Phone.texts(again).contains("A box of books"));

        // The pop returns to Home, where buyForm starts again from the category grid on the
        // restored activity.
        again.getSupportFragmentManager().popBackStackImmediate();
        Phone.wait(500);
        click(buyForm(again), R.id.order_now_textview);
        confirmation(shown(again));
        MenuScreen buy = Phone.restore(again);
        Phone.wait(500);
        form = shown(buy);
        assertTrue(form instanceof BuyAnythingFragment);
        assertNull(form.getChildFragmentManager().findFragmentByTag("map_fragment_2"));
        assertTrue(Phone.texts(buy).contains("Custom Order"));

        buy.getSupportFragmentManager().popBackStackImmediate();
        // Row 4 of the categories opens a shop list, the same path that manualForm takes.
        tapRow(loadedList(buy, R.id.recycler_view), 4);
        TestServer.waitFor(() -> shown(buy) instanceof com.beldetec.fragment.VendorByCategoryFragment);
        Phone.wait(1000);
        click(buy, R.id.relative_custom_order);
        // Only the manual form's own content is checked after this restore, because no
        // confirmation was opened here.
        MenuScreen manual = Phone.restore(buy);
        Phone.wait(500);
        assertTrue(shown(manual) instanceof com.beldetec.fragment.MannualOrderFragment);
        assertTrue(Phone.texts(manual).contains(ResourceUtils.getString(R.string.custom_order)));
    }

    @Test
    public void courierAnythingLater() throws Exception {
        // The phone's clock reads 31 December, noon: the order goes for 2 January of the next year.
        SystemClock.setCurrentTimeMillis(new java.util.GregorianCalendar(java.util.Calendar.getInstance().get(java.util.Calendar.YEAR),
                java.util.Calendar.DECEMBER, 31, 12, 0).getTimeInMillis());
        MenuScreen menu = courierForm("504440002");
        Fragment form = shown(menu);
        click(menu, R.id.tv_deliver_later);
        String day = pickLaterDate();
        confirmation(form).getDialog().findViewById(R.id.tv_accept).performClick();
        TestServer.waitFor(() -> lastOrder() != null);
        // The extra wait lets the success dialog draw before its texts are read.
        Phone.wait(500);

        assertLaterOrder(menu, "Deliver Anything", R.string.deliver_later_success, day);
    }

    /** The order went out for later: its success message, then OK closes the form back to where it opened from. */
    private static void assertLaterOrder(MenuScreen menu, String type, int message, String day) throws Exception {
        // The success text appears only after the server answers, so it is waited for before the
        // order is read.
        TestServer.waitFor(() -> Phone.texts(menu).contains(ResourceUtils.getString(message)));
        Phone.wait(500);
        JSONObject order = lastOrder();
        assertEquals(type, order.getString("order_type"));
        assertEquals(day, order.getString("later_date"));
        // The time matches the 10:30 set in pickLaterDate, with seconds added.
        assertEquals("10:30:00", order.getString("later_time"));
        assertTrue(Phone.texts(menu).contains(ResourceUtils.getString(message)));
        // OK is pressed on the latest dialog, which is the success message. Callers then check
        // where the form went back to.
        org.robolectric.shadows.ShadowDialog.getLatestDialog().findViewById(R.id.tv_ok).performClick();
        Phone.wait(500);
    }

    /** Home → Order anything → the category grid, whose first tile is Custom Order. */
    private static RecyclerView categories(MenuScreen menu) throws Exception {
        // The grid loads from the server, so the list is waited for before any row is tapped.
        click(menu, R.id.relative_order_anything);
        return loadedList(menu, R.id.recycler_view);
    }

    private static void addItem(MenuScreen menu, String item) {
        // Items are typed and added one at a time. buyAnythingLater expects them to be joined with
        // a comma in this order.
        type(menu, R.id.editText_item, item);
        click(menu, R.id.add_product);
    }

    private static MenuScreen buyForm(MenuScreen menu) throws Exception {
        tapRow(categories(menu), 0);
        assertTrue(shown(menu) instanceof BuyAnythingFragment);
        addItem(menu, "Milk");
        addItem(menu, "Bread");
        // rb_yes and yes are tapped around the price, so the form carries an estimated price of
        // 40.
        click(menu, R.id.rb_yes);
        type(menu, R.id.editText_estimated_price, "40");
        click(menu, R.id.yes);
        pickAddress(menu, R.id.linear_pick_location, OLAYA, 24.6951, 46.6857);
        pickAddress(menu, R.id.linear_deliver_location, WURUD, 24.7240, 46.6601);
        chooseCard(menu);
        return menu;
    }

    @Test
    public void buyAnythingLater() throws Exception {
        MenuScreen menu = buyForm(home("504440003"));
        photoWithoutCrop(menu);
        Fragment form = shown(menu);
        click(menu, R.id.order_later_textview);
        String day = pickLaterDate();
        DialogFragment confirm = confirmation(form);
        confirm.getDialog().findViewById(R.id.tv_accept).performClick();
        assertLaterOrder(menu, "Buy Anything", R.string.buy_anithing_order_success_later, day);
        JSONObject order = lastOrder();
        assertEquals("Milk,Bread", order.getString("detail"));
        // The amount typed into editText_estimated_price reaches the server as purchase_amount.
        assertEquals(40, order.getDouble("purchase_amount"), 0);
        assertEquals(10, order.getDouble("shopping_fees"), 0);
        assertTrue(order.getString("image").startsWith("/uploads/order-"));
        // After OK the form has gone back to the category list. The failure message names the
        // fragment shown instead.
        assertTrue(shown(menu).getClass().getSimpleName(), shown(menu) instanceof com.beldetec.fragment.CategoryListFragment);
    }

    /** After an order now the dialog waits the order's time (60 s), asks the server, ends the form and tells why. */
    @Test
    public void waitForADriver() throws Exception {
        MenuScreen menu = buyForm(home("504440004"));
        Fragment form = shown(menu);
        click(menu, R.id.order_now_textview);
        confirmation(form).getDialog().findViewById(R.id.tv_accept).performClick();
        // The waiting text shows only after the server accepted the order, so lastOrder() below is
        // this order.
        TestServer.waitFor(() -> Phone.texts(menu).contains("Waiting for a driver to accept your order..."));
        JSONObject order = lastOrder();
        assertEquals("", order.getString("later_date"));

        // At 59 s the dialog must still be open. The next second crosses the 60 s limit that
        // closes it.
        Phone.wait(59000);
        assertTrue(Phone.texts(menu).contains("Waiting for a driver to accept your order..."));
        Phone.wait(1000);
        TestServer.waitFor(() -> !Phone.texts(menu).contains("Waiting for a driver to accept your order..."));
        // The message carries the order's reference_id, which the server gave when the order was
        // placed.
        assertEquals("No driver responded, so your order #" + order.getString("reference_id") + " was cancelled.", snackbar(menu));
        assertEquals("cancelled", lastOrder().getString("status"));
        // Cancelling ends the form and shows the category list again.
        assertTrue(shown(menu) instanceof com.beldetec.fragment.CategoryListFragment);
    }

    /** The category's shops → relative_custom_order: the manual order form with its shop search. */
    private static MenuScreen manualForm(String phone) throws Exception {
        MenuScreen menu = home(phone);
        // Row 4 of the categories opens a shop list, which loads before its custom order entry is
        // tapped.
        tapRow(categories(menu), 4);
        TestServer.waitFor(() -> shown(menu) instanceof com.beldetec.fragment.VendorByCategoryFragment);
        Phone.wait(1000);
        click(menu, R.id.relative_custom_order);
        assertTrue(shown(menu) instanceof com.beldetec.fragment.MannualOrderFragment);
        // Tapping pickup on the manual form opens the shop search dialog, which callers take as
        // the latest dialog.
        click(menu, R.id.linear_pick_location);
        return menu;
    }

    /** In the search dialog: searches the text with the search button and picks the first place found. */
    private static android.app.Dialog searchShop(String text) throws Exception {
        android.app.Dialog search = org.robolectric.shadows.ShadowDialog.getLatestDialog();
        ((EditText) search.findViewById(R.id.enter_text)).setText(text);
        search.findViewById(R.id.search).performClick();
        android.widget.ListView found = search.findViewById(R.id.list);
        // Waits until the list holds at least one place, so item 0 exists before it is clicked.
        TestServer.waitFor(() -> found.getAdapter() != null && found.getAdapter().getCount() > 0);
        shadowOf(found).performItemClick(0);
        // The real-time wait lets the answer for the chosen place arrive before Done is pressed.
        settle(2000);
        return search;
    }

    /** The shop typed into the search dialog is found among the category's places, checked on Done, then ordered now. */
    @Test
    public void manualOrder() throws Exception {
        MenuScreen menu = manualForm("504440007");
        android.app.Dialog search = org.robolectric.shadows.ShadowDialog.getLatestDialog();
        ((EditText) search.findViewById(R.id.enter_text)).setText("Shifa");
        android.widget.ListView found = search.findViewById(R.id.list);
        TestServer.waitFor(() -> found.getAdapter() != null);
        assertEquals(1, found.getAdapter().getCount());
        shadowOf(found).performItemClick(0);
        settle(2000);
        search.findViewById(R.id.relative_done).performClick();
        // The dialog closes only once the place is accepted, so later steps act on the form again.
        TestServer.waitFor(() -> !search.isShowing());
        addItem(menu, "Cough syrup");
        pickAddress(menu, R.id.linear_deliver_location, WURUD, 24.7240, 46.6601);
        chooseCard(menu);
        photoWithoutCrop(menu);
        click(menu, R.id.order_now_textview);
        TestServer.waitFor(() -> lastOrder() != null && Phone.texts(menu).contains("Waiting for a driver to accept your order..."));
        JSONObject order = lastOrder();
        assertEquals("Manual Order", order.getString("order_type"));
        assertTrue(order.getString("image").startsWith("/uploads/order-"));
        assertEquals("Cough syrup", order.getString("detail"));
        assertEquals("Olaya Street, Al Olaya, Riyadh", order.getJSONObject("pickup").getString("address"));
        // The pickup latitude differs from the device fix set in home(), so the pickup coordinates
        // come from the chosen place.
        assertEquals(24.6935, order.getJSONObject("pickup").getDouble("lat"), 0);
        assertTrue(Phone.texts(menu).contains("Waiting for a driver to accept your order..."));
    }

    @Test
    public void formChecks() throws Exception {
        MenuScreen menu = manualForm("504440006");
        android.app.Dialog search = org.robolectric.shadows.ShadowDialog.getLatestDialog();
        // Done with no place chosen must leave a snackbar asking for the pickup address.
        search.findViewById(R.id.relative_done).performClick();
        assertEquals(ResourceUtils.getString(R.string.enter_pickup_address), snackbar(menu));
        // The device moves to a new fix before the search, and settle gives the app time to
        // receive it.
        moveTo(24.1556, 47.312);
        settle(500);
        searchShop("Al Kharj Central Market").findViewById(R.id.relative_done).performClick();
        TestServer.waitFor(() -> ResourceUtils.getString(R.string.no_service_area_of_pick_message).equals(snackbar(menu)));
        assertEquals(ResourceUtils.getString(R.string.no_service_area_of_pick_message), snackbar(menu));
        // A refused pickup keeps the search dialog open, so backLinear is pressed to close it.
        assertTrue(search.isShowing());
        search.findViewById(R.id.backLinear).performClick();
        // The two pops return from the manual form, through the shop list, to the category grid.
        menu.getSupportFragmentManager().popBackStackImmediate();
        menu.getSupportFragmentManager().popBackStackImmediate();
        Phone.wait(500);

        // Row 0 is Custom Order. add_product with an empty item field and order now with no items
        // must each be refused.
        tapRow(loadedList(menu, R.id.recycler_view), 0);
        click(menu, R.id.add_product);
        assertEquals(ResourceUtils.getString(R.string.enter_Product), snackbar(menu));
        click(menu, R.id.order_now_textview);
        assertEquals(ResourceUtils.getString(R.string.error_item_here), snackbar(menu));
        menu.getSupportFragmentManager().popBackStackImmediate();
        menu.getSupportFragmentManager().popBackStackImmediate();
        Phone.wait(500);

        // With only the need typed, the courier form must refuse for lack of a pickup address.
        click(menu, R.id.relative_deliver_anything);
        type(menu, R.id.edittext_enter_need, "A box of books");
        click(menu, R.id.tv_deliver_now);
        assertEquals(ResourceUtils.getString(R.string.error_pick_address), snackbar(menu));
        // None of these checks may reach the server, so the orders array must still be empty.
        assertEquals(0, TestServer.state().getJSONArray("orders").length());
    }
}
