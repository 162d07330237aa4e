/*
 * Robolectric tests that drive the order screens a signed-in user reaches from Home, with orders
 * created straight through the server's API rather than through the app's forms. Each test signs a
 * distinct phone number in, adds a card and launches the menu screen, then creates orders with
 * `post` and moves them through vendor and driver steps with `TestServer.control` before tapping
 * through the UI. Helpers find the current screen as whatever fragment fills
 * `menu_fragment_container`, so every action is followed by a wait before that fragment is read.
 * Pushes are simulated by handing the server's latest notification for an order to the messaging
 * service. `tearDown` calls `Phone.newProcess` after every test.
 */
package com.beldetec;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.RatingBar;
import android.widget.TextView;

import com.beldetec.fragment.HomeFragment;
import com.beldetec.fragment.MyOrderChildFragment;
import com.beldetec.fragment.MyOrderParentFragment;
import com.beldetec.fragment.RatingFragment;
import com.beldetec.fragment.TrackLocationFragment;
import com.beldetec.menu.MenuScreen;
import com.beldetec.persistence.SessionPrefManager;
import com.beldetec.services.firebase.MyFirebaseMessagingService;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.firebase.messaging.RemoteMessage;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowDialog;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Scanner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * My orders, order detail, cancel, reorder, live tracking, call/message and rating, from Home as a
 * signed-in user reaches them; orders are placed through the server's API and moved by its
 * control calls (vendor and driver).
 */
@RunWith(RobolectricTestRunner.class)
public class OrderJobsTest {
    /**
     * Card id returned by `add-card` in `home`. `courier` and `shopOrder` embed it in every order,
     * so they only work after `home` has run in the same test.
     */
    private String card;

    /**
     * Runs after every test, whether it passed or failed.
     */
    @After
    public void tearDown() throws Exception {
        Phone.newProcess();
    }

    /**
     * The order of steps matters here. Signing in comes first because `post` reads the access
     * token from `SessionPrefManager`. Location permissions are granted before launch, so the
     * launched screen finds them already held. Each test passes its own number, so orders from one
     * test never appear in another's lists.
     */
    private MenuScreen home(String phone) throws Exception {
        TestServer.signIn(phone);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        card = post("/api/web/index.php/customer/add-card", "{\"token\":\"tok_VISA_4242_12_2030_" + phone + "\"}")
                .getJSONObject("data").getString("card_id");
        return (MenuScreen) Phone.launch();
    }

    /** POST with the signed-in user's token; returns the reply. */
    private static JSONObject post(String path, String json) throws Exception {
        // Builds the URL from `TestServer.BASE` plus the API path. The access token is read at
        // call time, so it belongs to whoever signed in last.
        HttpURLConnection c = (HttpURLConnection) new URL(TestServer.BASE + path).openConnection();
        c.setRequestMethod("POST");
        c.setDoOutput(true);
        c.setRequestProperty("Content-Type", "application/json");
        c.setRequestProperty("access-token", SessionPrefManager.getInstance().getUserAccessToken());
        c.getOutputStream().write(json.getBytes("UTF-8"));
        // For codes of 400 and above, `HttpURLConnection.getInputStream` throws, so the error
        // stream is read instead. A failing reply is still parsed and returned as JSON.
        try (InputStream in = c.getResponseCode() < 400 ? c.getInputStream() : c.getErrorStream();
             Scanner s = new Scanner(in, "UTF-8")) {
            // The `\A` delimiter makes `next()` return the whole body as one token. An empty body
            // throws `NoSuchElementException` instead of returning an empty object.
            return new JSONObject(s.useDelimiter("\\A").next());
        }
    }

    /** A courier order as the courier form sends it; extra is more JSON fields. Returns its id. */
    private String courier(String extra) throws Exception {
        // `extra` is spliced in right after `card_id`, so it must start with a comma, as in
        // `",\"later_date\":...`. An empty string adds nothing. The id comes from `data.order.id`,
        // unlike `shopOrder`, which reads `data.id`.
        return post("/api/web/index.php/customer/order-deliver-anything", "{\"detail\":\"House keys\","
                + "\"pickup_location\":\"Olaya Street, Riyadh\",\"pickup_latitude\":\"24.6951\",\"pickup_longitude\":\"46.6857\","
                + "\"delivery_address\":\"Prince Sultan Road, Riyadh\",\"delivery_address_lat\":\"24.7240\",\"delivery_address_lng\":\"46.6601\","
                + "\"receiver_name\":\"Sara\",\"receiver_contact_no\":\"501234567\",\"code\":\"+966\",\"payment_type\":\"Credit\","
                + "\"card_id\":\"" + card + "\"" + extra + "}").getJSONObject("data").getJSONObject("order").getString("id");
    }

    /**
     * The 500 ms wait lets the pop complete before callers read `shown`.
     */
    private static void back(MenuScreen menu) {
        menu.onBackPressed();
        Phone.wait(500);
    }

    /**
     * Returns the fragment now in the menu container, which may be null if none is attached.
     */
    private static Fragment shown(MenuScreen menu) {
        return menu.getSupportFragmentManager().findFragmentById(R.id.menu_fragment_container);
    }

    /**
     * Assumes the menu is on a screen that has the `trackmyorder` view. The cast throws
     * `ClassCastException` if the click leaves another screen in the container.
     */
    private static MyOrderParentFragment myOrders(MenuScreen menu) throws Exception {
        menu.findViewById(R.id.trackmyorder_textview).performClick();
        Phone.wait(500);
        return (MyOrderParentFragment) shown(menu);
    }

    /**
     * Tab index follows the tests: 0 holds active orders, 1 holds history (rejected, cancelled and
     * completed orders) and 2 holds later-dated ones. The child is picked by its position in the
     * child fragment list, so this relies on the pager adding the tabs in order. The wait ends
     * once the list has loaded or the empty text is visible.
     */
    private static MyOrderChildFragment tab(MyOrderParentFragment orders, int index) throws Exception {
        ViewPager pager = orders.getView().findViewById(R.id.myorder_viewpager);
        pager.setCurrentItem(index);
        Phone.wait(100);
        final MyOrderChildFragment child = (MyOrderChildFragment) orders.getChildFragmentManager().getFragments().get(index);
        TestServer.waitFor(() -> child.myOrderList != null || child.getView().findViewById(R.id.text_empty_result).getVisibility() == View.VISIBLE);
        return child;
    }

    /** Taps a row of the list as a finger would. */
    private static void tapRow(MyOrderChildFragment list, int row) {
        RecyclerView recycler = list.getView().findViewById(R.id.myorder_recyclerview);
        // `getChildAt` counts only rows currently laid out, so `row` must be on screen.
        View child = recycler.getChildAt(row);
        // Touching 5 px inside the row's top-left corner makes sure the event lands on that row
        // and not a neighbour.
        float x = child.getLeft() + 5, y = child.getTop() + 5;
        long now = SystemClock.uptimeMillis();
        // DOWN and UP at the same point, 50 ms apart, count as a tap rather than a drag.
        recycler.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        recycler.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0));
    }

    /** Drags the list up far and holds still before lifting, so it does not fling. */
    private static void swipeUp(View list) {
        // Ten moves of 500 px each, 20 ms apart, reach y = -5000 at t+200. The pointer then stays
        // at -5000 until t+600 and lifts at t+700. The final 500 ms show no movement, so the
        // release velocity is near zero and the list stops where it was dragged.
        long t = SystemClock.uptimeMillis();
        float x = list.getWidth() / 2f;
        list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, 0, 0));
        for (int i = 1; i <= 10; i++) {
            list.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 20, MotionEvent.ACTION_MOVE, x, -500 * i, 0));
        }
        list.dispatchTouchEvent(MotionEvent.obtain(t, t + 600, MotionEvent.ACTION_MOVE, x, -5000, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(t, t + 700, MotionEvent.ACTION_UP, x, -5000, 0));
    }

    /** Taps a row and waits for the screen it opens. */
    private static Fragment open(MenuScreen menu, MyOrderChildFragment list, int row) throws Exception {
        // Keeps the current fragment instance, so the wait ends only when the tap has replaced it.
        // The extra 500 ms lets the new screen finish its setup before it is returned.
        Fragment before = shown(menu);
        tapRow(list, row);
        TestServer.waitFor(() -> shown(menu) != before);
        Phone.wait(500);
        return shown(menu);
    }

    /** A shop order of two shirts from the first laundry. Returns its id. */
    private String shopOrder() throws Exception {
        // Orders two of product 101 from vendor 1 on the saved card. The detail test expects this
        // order's item price to show as "$ 12.00".
        return post("/api/web/index.php/customer/order-now", "{\"vendor_id\":\"1\",\"items\":[{\"product_id\":\"101\",\"quantity\":\"2\"}],"
                + "\"delivery_address\":\"Prince Sultan Road, Riyadh\",\"delivery_address_lat\":\"24.7240\",\"delivery_address_lng\":\"46.6601\","
                + "\"payment_type\":\"Credit\",\"card_id\":\"" + card + "\"}").getJSONObject("data").getString("id");
    }

    private static GoogleMap map(MenuScreen menu) {
        // A one-element array lets the lambda store the map, since a lambda cannot assign to a
        // local. The value is read right after `getMapAsync`, so this returns null unless the
        // callback ran synchronously.
        GoogleMap[] map = new GoogleMap[1];
        ((SupportMapFragment) shown(menu).getChildFragmentManager().findFragmentById(R.id.fragmentMap1)).getMapAsync(m -> map[0] = m);
        return map[0];
    }

    private static String snackbar(Activity activity) {
        // Waits 500 ms so the snackbar is on screen. If no snackbar is shown, the cast target is
        // null and `getText` throws.
        Phone.wait(500);
        return ((TextView) activity.findViewById(R.id.snackbar_text)).getText().toString();
    }

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    private static Intent started(View button) {
        button.performClick();
        // Returns the next activity intent that Robolectric recorded as started, or null if the
        // click started none.
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    @Test
    public void myOrdersShowEachTabWithPagingAndTheEmptyText() throws Exception {
        MenuScreen menu = home("509990001");
        MyOrderParentFragment orders = myOrders(menu);
        // A new user has no orders, so the active tab shows the empty text.
        assertEquals(View.VISIBLE, tab(orders, 0).getView().findViewById(R.id.text_empty_result).getVisibility());
        // The latest dialog must already be dismissed, so a dialog left open by the list load
        // would fail the test.
        assertTrue(shadowOf(ShadowDialog.getLatestDialog()).hasBeenDismissed());
        back(menu);
        // Eleven plain courier orders plus one later-dated and one rejected make 13 orders. Only
        // the eleven belong in the active tab.
        for (int i = 0; i < 11; i++) {
            courier("");
        }
        String later = courier(",\"later_date\":\"2030-01-02\",\"later_time\":\"10:00 AM\"");
        String rejected = courier("");
        TestServer.control(rejected, "reject", "{}");

        orders = myOrders(menu);
        MyOrderChildFragment active = tab(orders, 0);
        // The first page holds 10 of the 11 active orders. The last one only arrives after
        // scrolling.
        assertEquals(10, active.myOrderList.size());
        // Frames then move the clock only as Phone.wait does, so the list's animations end.
        ShadowChoreographer.setPaused(true);
        // Dragging to the end of the list triggers the next page load.
        swipeUp(active.getView().findViewById(R.id.myorder_recyclerview));
        TestServer.waitFor(() -> active.myOrderList.size() == 11);
        // The extra second, followed by a check that the count is still 11, catches a second page
        // being appended twice.
        Phone.wait(1000);
        assertEquals(11, active.myOrderList.size());
        // The rejected order appears in history, and the later-dated one in tab 2.
        assertEquals(rejected, tab(orders, 1).myOrderList.get(0).getId());
        assertEquals(later, tab(orders, 2).myOrderList.get(0).getId());
    }

    @Test
    public void aRowOpensTheDetailWithTheAmountsOfItsKindAndTheItems() throws Exception {
        MenuScreen menu = home("509990002");
        // The courier order stays active, while the shop order is completed and moves to history.
        // This gives one order of each kind in different tabs.
        String id = courier("");
        String shop = shopOrder();
        TestServer.control(shop, "accept", "{}");
        TestServer.control(shop, "assign-driver", "{}");
        TestServer.control(shop, "complete", "{}");
        MyOrderParentFragment orders = myOrders(menu);

        View detail = open(menu, tab(orders, 0), 0).getView();
        // Server orders are looked up at index `id - 1`, which assumes ids run from 1 in creation
        // order.
        JSONObject order = TestServer.state().getJSONArray("orders").getJSONObject(Integer.parseInt(id) - 1);
        // The delivery charge is shown as "$ " plus two decimals, so a stored 5 would read "$
        // 5.00".
        assertEquals("$ " + String.format("%.2f", order.getDouble("delivery_charges")), text(detail, R.id.tv_delivery));
        // Courier orders have no purchase amount, so that row is hidden.
        assertEquals(View.GONE, detail.findViewById(R.id.linear_purchase_amount).getVisibility());
        assertEquals("House keys", text(detail, R.id.editText_order_item));
        back(menu);

        detail = open(menu, tab(orders, 1), 0).getView();
        assertEquals("$ 12.00", text(detail, R.id.tv_item_price));
        // Tapping the items row opens the shop order's item list, which must name the product.
        detail.findViewById(R.id.relative_items_order_anything).performClick();
        Phone.wait(500);
        assertTrue(Phone.texts(menu).contains("Shirt wash and iron"));
    }

    @Test
    public void cancelNeedsAReasonThenMovesTheOrderToHistory() throws Exception {
        MenuScreen menu = home("509990003");
        String id = courier("");
        MyOrderParentFragment orders = myOrders(menu);
        open(menu, tab(orders, 0), 0);
        // Submitting with no reason must show the error snackbar and send nothing.
        menu.findViewById(R.id.tv_cancel_order).performClick();
        Dialog form = ShadowDialog.getLatestDialog();
        form.findViewById(R.id.relative_cancel_order).performClick();
        assertEquals(menu.getString(R.string.error_enter_cancel_reason), snackbar(menu));

        // The reason picker is an alert list, and item 1 is the reason expected in the server
        // record below.
        form.findViewById(R.id.framelayout_reason).performClick();
        TestServer.waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
        ((EditText) form.findViewById(R.id.editText_note)).setText("Too slow today");
        // With the server failing, the confirmed submit must show the HTTP 500 message while the
        // form stays open for a retry.
        TestServer.outage();
        form.findViewById(R.id.relative_cancel_order).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_ok).performClick();
        TestServer.waitFor(() -> Phone.texts(menu).contains(menu.getString(R.string.http_500_error)));
        assertEquals(menu.getString(R.string.http_500_error), snackbar(menu));
        // The retry goes through the same form and confirm dialog. The success dialog's OK closes
        // the flow.
        form.findViewById(R.id.relative_cancel_order).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_ok).performClick();
        TestServer.waitFor(() -> Phone.texts(menu).contains(menu.getString(R.string.cancel_order_submit_success)));
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_ok).performClick();
        Phone.wait(500);

        JSONObject order = TestServer.state().getJSONArray("orders").getJSONObject(Integer.parseInt(id) - 1);
        // The server stores the chosen reason's text and the typed note as separate fields.
        assertEquals("Delivery time is too long / Too slow today", order.getString("cancel_reason") + " / " + order.getString("cancel_note"));
        orders = (MyOrderParentFragment) shown(menu);
        // After cancelling, the app returns to My orders with history selected, and the cancelled
        // order is first there.
        assertEquals(1, ((ViewPager) orders.getView().findViewById(R.id.myorder_viewpager)).getCurrentItem());
        assertEquals(id, tab(orders, 1).myOrderList.get(0).getId());
    }

    @Test
    public void reorderOpensTheCourierFormFilledFromTheOrder() throws Exception {
        MenuScreen menu = home("509990004");
        String id = courier("");
        // Assigning a driver and completing moves the courier order into history, where reorder is
        // offered.
        TestServer.control(id, "assign-driver", "{}");
        TestServer.control(id, "complete", "{}");
        open(menu, tab(myOrders(menu), 1), 0);
        menu.findViewById(R.id.relative_reorder).performClick();
        Phone.wait(1000);

        View form = shown(menu).getView();
        assertEquals("Olaya Street, Riyadh", text(form, R.id.editText_pickup_adress));
        assertEquals("Prince Sultan Road, Riyadh", text(form, R.id.editText_delivery_adress));
        // The filled form is compared as one string so a single assertion covers name, code and
        // number.
        assertEquals("Sara +61 501234567", text(form, R.id.editText_receiver_name) + " " + text(form, R.id.tv_country_cod)
                + " " + text(form, R.id.editText_receiver_contact));
    }

    @Test
    public void trackingFollowsTheDriverTheStateAndLeavesWhenCompleted() throws Exception {
        MenuScreen menu = home("509990005");
        String id = courier("");
        // A driver plus one state step makes the order open in the tracking screen rather than the
        // detail screen.
        TestServer.control(id, "assign-driver", "{}");
        TestServer.control(id, "state", "{}");
        MyOrderParentFragment orders = myOrders(menu);
        TrackLocationFragment track = (TrackLocationFragment) open(menu, tab(orders, 0), 0);
        GoogleMap map = map(menu);
        // The route is drawn as one polyline, and the socket must be connected before driver
        // positions can arrive.
        TestServer.waitFor(() -> map.getPolylines().size() == 1 && track.isSocketConnected);
        // At least two markers are expected, so the check holds whether or not a driver marker is
        // drawn yet.
        assertTrue(map.getMarkers().size() >= 2);

        // The driver's app keeps sending its position: the first may come before the socket joined.
        for (int i = 0; i < 10 && !driverAt(map, 24.705); i++) {
            // Up to 10 sends, each followed by up to 50 rounds of 20 ms, about one second, before
            // sending again.
            TestServer.control(id, "driver-location", "{\"latitude\":24.705,\"longitude\":46.68}");
            for (int wait = 0; wait < 50 && !driverAt(map, 24.705); wait++) {
                // The position comes over the socket, so real time is allowed to pass alongside
                // `Phone.wait`.
                Thread.sleep(20);
                Phone.wait(20);
            }
        }
        assertTrue(driverAt(map, 24.705));

        // A further state step and its push must turn the on-the-way label to the primary colour.
        TestServer.control(id, "state", "{}");
        push(id);
        Phone.wait(100);
        assertEquals(menu.getResources().getColor(R.color.colorPrimary),
                ((TextView) menu.findViewById(R.id.text_ontheway_delivery)).getCurrentTextColor());

        // No push is sent for completion here. The screen must notice it by itself within the
        // waits and return to the same My orders instance.
        TestServer.control(id, "complete", "{}");
        Phone.wait(5000);
        TestServer.waitFor(() -> shown(menu) == orders);
        assertTrue(shown(menu) == orders);
    }

    @Test
    public void trackingBackFromTheDetailKeepsItsOneMapAndOnceLeftAsksNoMore() throws Exception {
        MenuScreen menu = home("509990008");
        String id = courier("");
        TestServer.control(id, "assign-driver", "{}");
        TestServer.control(id, "state", "{}");
        MyOrderParentFragment orders = myOrders(menu);
        open(menu, tab(orders, 0), 0);
        // Opens the order detail from tracking, then goes back to tracking. The map must still
        // draw its route and the title must still read as tracking.
        menu.findViewById(R.id.textview_order_deetail).performClick();
        Phone.wait(500);
        back(menu);
        TestServer.waitFor(() -> map(menu).getPolylines().size() > 0);
        assertTrue(map(menu).getPolylines().size() > 0);
        assertTrue(Phone.texts(menu).contains(menu.getString(R.string.track_location)));

        // Left while its next question is out: the order completing afterwards leaves My orders shown.
        Phone.wait(5000);
        // Leaving tracking and then completing the order must not pull the app anywhere. After
        // about 20 seconds of waits, My orders is still shown and no map fragment remains
        // attached.
        back(menu);
        TestServer.control(id, "complete", "{}");
        for (int i = 0; i < 20; i++) {
            Thread.sleep(50);
            Phone.wait(1000);
        }
        assertTrue(shown(menu) == orders);
        assertTrue(menu.getSupportFragmentManager().getFragments().stream().noneMatch(f -> f instanceof SupportMapFragment));
    }

    @Test
    public void restoredTrackingAndDetailShowTheOrderAndGoBackToMyOrders() throws Exception {
        MenuScreen menu = home("509990010");
        String id = courier("");
        TestServer.control(id, "assign-driver", "{}");
        open(menu, tab(myOrders(menu), 0), 0);

        // Recreates the activity while tracking is shown. The restored screen must rebuild the
        // tracking view and its route from saved state.
        MenuScreen again = Phone.restore(menu);
        Phone.wait(500);
        assertTrue(shown(again) instanceof TrackLocationFragment);
        GoogleMap map = map(again);
        TestServer.waitFor(() -> map.getPolylines().size() == 1);

        again.findViewById(R.id.textview_order_deetail).performClick();
        Phone.wait(500);
        // Restoring a second time on the detail screen checks the back chain too: detail goes back
        // to tracking, and tracking goes back to My orders.
        again = Phone.restore(again);
        Phone.wait(500);
        assertEquals("House keys", text(shown(again).getView(), R.id.editText_order_item));
        back(again);
        assertTrue(shown(again) instanceof TrackLocationFragment);
        back(again);
        assertTrue(shown(again) instanceof MyOrderParentFragment);
    }

    private static boolean driverAt(GoogleMap map, double latitude) {
        // Compares latitudes exactly, which works because the test sends and expects the same
        // literal.
        return map.getMarkers().stream().anyMatch(marker -> marker.getPosition().latitude == latitude);
    }

    @Test
    public void callAndMessageOpenTheDialerAndSmsForTheShopTheDriverAndSupport() throws Exception {
        MenuScreen menu = home("509990006");
        String id = shopOrder();
        TestServer.control(id, "accept", "{}");
        open(menu, tab(myOrders(menu), 0), 0);
        // After accept with no driver assigned, the call button and the toolbar button each dial
        // their own number.
        assertEquals("tel:+61501110001", started(menu.findViewById(R.id.relative_call_driver)).getDataString());
        assertEquals("tel:+61290001234", started(menu.findViewById(R.id.toolBarRight)).getDataString());

        // Once driver 2 is assigned and the order moves on two states, the push must switch call
        // and message to that driver's number.
        TestServer.control(id, "assign-driver", "{\"driver_id\":2}");
        TestServer.control(id, "state", "{}");
        TestServer.control(id, "state", "{}");
        push(id);
        Phone.wait(100);
        assertEquals("tel:+61502220002", started(menu.findViewById(R.id.relative_call_driver)).getDataString());
        Intent sms = started(menu.findViewById(R.id.relative_msg_driver));
        // The message button must use `ACTION_SENDTO` with an `smsto:` URI, so the check compares
        // action and data together.
        assertEquals(Intent.ACTION_SENDTO + " smsto:+61502220002", sms.getAction() + " " + sms.getDataString());
    }

    /** A shop order that driver 3 completes; its push opens the rating. Returns its id. */
    private String ratingShown(MenuScreen menu) throws Exception {
        // The order is completed before the push, so that notification is the one that opens the
        // rating screen.
        String id = shopOrder();
        TestServer.control(id, "accept", "{}");
        TestServer.control(id, "assign-driver", "{\"driver_id\":3}");
        TestServer.control(id, "complete", "{}");
        push(id);
        TestServer.waitFor(() -> shown(menu) instanceof RatingFragment);
        return id;
    }

    @Test
    public void theCompletedPushOpensTheRatingWhichNeedsTheDriverAndSendsIt() throws Exception {
        MenuScreen menu = home("509990007");
        String id = ratingShown(menu);
        View rating = shown(menu).getView();
        // Checks the rating fragment's tag together with the names of the driver and the shop.
        assertEquals("16 Majed Al Shehri Olaya Clean Laundry", shown(menu).getTag() + " " + text(rating, R.id.tv_driver_name)
                + " " + text(rating, R.id.tv_retailer_name));

        ((RatingBar) rating.findViewById(R.id.service_rating)).setRating(4);
        ((RatingBar) rating.findViewById(R.id.retailer_rating)).setRating(3);
        // With no driver rating set, submitting must show the driver-rating error and stay on the
        // screen.
        rating.findViewById(R.id.relative_rating_submit).performClick();
        assertEquals(menu.getString(R.string.error_driver_rating), snackbar(menu));
        ((RatingBar) rating.findViewById(R.id.driver_rating)).setRating(5);
        rating.findViewById(R.id.relative_rating_submit).performClick();
        // A successful submit returns to Home. The newest server rating must carry this order with
        // driver 5 and service 4. The retailer's 3 is not compared.
        TestServer.waitFor(() -> shown(menu) instanceof HomeFragment);
        JSONArray ratings = TestServer.state().getJSONArray("ratings");
        JSONObject given = ratings.getJSONObject(ratings.length() - 1);
        assertEquals(id + " 5 4", given.getString("order_id") + " " + given.getInt("driver_rating") + " " + given.getInt("service_rating"));
    }

    @Test
    public void aRestoredRatingShowsTheOrdersDriverAndShop() throws Exception {
        MenuScreen menu = home("509990009");
        ratingShown(menu);

        // The restored rating screen must still show the same driver and shop names.
        MenuScreen again = Phone.restore(menu);
        Phone.wait(500);
        View rating = shown(again).getView();
        assertEquals("Majed Al Shehri Olaya Clean Laundry", text(rating, R.id.tv_driver_name) + " " + text(rating, R.id.tv_retailer_name));
    }

    /** Delivers the server's latest notification for the order as its push arrives. */
    private static void push(String orderId) throws Exception {
        // Scans every notification and keeps only the last one for this order, because `clear()`
        // drops fields from earlier matches. If none match, an empty data map is delivered. Every
        // value is read as a string, so the map holds text only.
        JSONArray all = TestServer.state().getJSONArray("notifications");
        Map<String, String> data = new HashMap<>();
        for (int i = 0; i < all.length(); i++) {
            JSONObject one = all.getJSONObject(i);
            if (one.getString("order_id").equals(orderId)) {
                data.clear();
                for (Iterator<String> keys = one.keys(); keys.hasNext(); ) {
                    String key = keys.next();
                    data.put(key, one.getString(key));
                }
            }
        }
        // Creates the messaging service through Robolectric and calls `onMessageReceived`
        // directly, as a real incoming push would.
        Robolectric.setupService(MyFirebaseMessagingService.class).onMessageReceived(new RemoteMessage("server", data, null));
    }
}
