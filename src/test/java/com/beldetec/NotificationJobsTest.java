/*
 * Exercises the notification features of MenuScreen under Robolectric: the list, the invoice and
 * new-time answer screens, push routing in the foreground and the background, launcher badges, and
 * the device token sent at sign-in. Orders are made through the app's own API classes via card,
 * orderAnything and boughtOrderWithInvoice, each wrapped by answer, which blocks until the
 * listener fires. TestServer.control then moves the orders along, which creates server
 * notifications. latest reads the newest of them and push feeds its fields to
 * MyFirebaseMessagingService, so every push matches a real server record. The controller field
 * lets tests drive lifecycle steps and new intents on the same MenuScreen.
 */
package com.beldetec;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.beldetec.fragment.MyOrderParentFragment;
import com.beldetec.fragment.RatingFragment;
import com.beldetec.fragment.TrackLocationFragment;
import com.beldetec.menu.MenuScreen;
import com.beldetec.persistence.SessionPrefManager;
import com.beldetec.presenter.ApiResponseListener;
import com.beldetec.presenter.webapi.AddCardApi;
import com.beldetec.presenter.webapi.MannualOrderApi;
import com.beldetec.presenter.webapi.OrderNowApi;
import com.beldetec.bean.MyOrderBean;
import com.beldetec.services.firebase.MyFirebaseInstanceIDService;
import com.beldetec.services.firebase.MyFirebaseMessagingService;
import com.beldetec.util.ResourceUtils;
import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.messaging.RemoteMessage;
import com.special.ResideMenu.ResideMenuItem;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import okhttp3.MultipartBody;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Notifications and pushes: the list, the invoice and new-time answers, push routing with the app
 * shown and in the background, badges and the token refresh. Server notifications come from control
 * calls on orders placed through the app's API classes; a push carries the data of the newest one.
 */
@RunWith(RobolectricTestRunner.class)
public class NotificationJobsTest {
    /**
     * Set by menu(); tests use it to stop, restart and resume the same MenuScreen and to hand it
     * new intents.
     */
    private ActivityController<MenuScreen> controller;

    @After
    public void tearDown() throws Exception {
        Phone.newProcess();
    }

    @Test
    public void theListShowsEachNotificationOrTheEmptyText() throws Exception {
        MenuScreen menu = menu("509120001");
        clickMenu(menu, "Notifications");
        // A new user has no notifications, so the empty text must show; the wait covers the list's
        // asynchronous load.
        TestServer.waitFor(() -> menu.findViewById(R.id.text_empty_result) != null && menu.findViewById(R.id.text_empty_result).isShown());
        assertTrue(menu.findViewById(R.id.text_empty_result).isShown());

        String order = orderAnything();
        // A new-time control on the order creates a server notification for this user.
        TestServer.control(order, "new-time", "{\"time\":\"2030-05-01 18:30:00\"}");
        clickMenu(menu, "My orders");
        Phone.wait(500);
        // The list is reached here through the My orders toolbar corner rather than the menu
        // entry.
        shown(menu).getView().findViewById(R.id.toolBarRight).performClick();
        View row = firstRow(menu);
        // The first row holds the newest notification, so its message equals the latest server
        // record's.
        assertEquals(latest().getString("message"), text(row, R.id.tv_notification_msg));
        assertTrue(text(row, R.id.tv_date).startsWith("20"));
        assertFalse(menu.findViewById(R.id.text_empty_result).isShown());
    }

    @Test
    public void anInvoiceIsConfirmedFromTheListWhichReloads() throws Exception {
        MenuScreen menu = menu("509120002");
        // The invoice is the last control step, so its notification is the newest and becomes the
        // first row.
        String order = boughtOrderWithInvoice();
        JSONObject invoice = latest();
        clickMenu(menu, "Notifications");
        // Invoice rows start OrderConfirmationActivity as a plain start, not for a result.
        tap(firstRow(menu));
        Intent next = shadowOf(menu).getNextStartedActivity();
        assertEquals(OrderConfirmationActivity.class.getName(), next.getComponent().getClassName());
        Activity screen = Phone.start(next);
        View root = screen.getWindow().getDecorView();
        assertTrue(Phone.texts(screen).contains("Yousef Al Mutairi"));
        // endsWith because the amounts follow a currency prefix, as the background test spells
        // out.
        assertTrue(text(root, R.id.tv_deliver_charge).endsWith(invoice.getString("delivery_charges")));
        assertTrue(text(root, R.id.tv_total_price).endsWith(invoice.getString("total_amount")));

        screen.findViewById(R.id.relative_confirm).performClick();
        TestServer.waitFor(screen::isFinishing);
        // Confirming shows a progress dialog, which must be dismissed once the server replies and
        // the screen finishes.
        assertTrue(shadowOf(ShadowDialog.getLatestDialog()).hasBeenDismissed());
        assertEquals("Confirmed by customer", order(order).getString("tracking_state"));
        // Result code 3 with action_status "accept" is what the caller receives after a
        // confirmation.
        assertEquals(3, shadowOf(screen).getResultCode());
        assertEquals("accept", shadowOf(screen).getResultIntent().getStringExtra("action_status"));

        // Stopping and restarting through the controller makes the list reload on resume, so the
        // new confirmation notification comes first.
        controller.pause().stop().restart().start().resume();
        TestServer.waitFor(() -> text(firstRow(menu), R.id.tv_notification_msg).endsWith("Confirmed by customer"));
        assertTrue(text(firstRow(menu), R.id.tv_notification_msg).endsWith("Confirmed by customer"));

        // A second answer to the same invoice: the server's refusal shows and the screen stays.
        tap(((RecyclerView) menu.findViewById(R.id.recycler_notification)).getChildAt(1));
        Activity again = Phone.start(shadowOf(menu).getNextStartedActivity());
        // The tap started exactly one activity; nothing else is queued.
        assertNull(shadowOf(menu).getNextStartedActivity());
        again.findViewById(R.id.relative_confirm).performClick();
        // This snackbar helper returns null when no snackbar exists, so the wait is for any
        // message.
        TestServer.waitFor(() -> snackbar(again) != null);
        assertEquals("There is no invoice to confirm for this order", snackbar(again));
        assertFalse(again.isFinishing());
    }

    @Test
    public void aNewTimeIsDeclinedFromTheListAndMenuScreenTakesTheResult() throws Exception {
        MenuScreen menu = menu("509120003");
        String order = orderAnything();
        TestServer.control(order, "new-time", "{\"time\":\"2030-05-01 18:30:00\"}");
        clickMenu(menu, "Notifications");
        tap(firstRow(menu));
        ShadowActivity.IntentForResult started = shadowOf(menu).getNextStartedActivityForResult();
        // New-time rows start their screen for a result with request code 333, unlike invoice
        // rows.
        assertEquals(333, started.requestCode);
        Activity screen = Phone.start(started.intent);
        assertTrue(Phone.texts(screen).contains("Olaya Clean Laundry"));
        assertTrue(Phone.texts(screen).contains("#" + order));

        // Declining a new time cancels the order on the server.
        screen.findViewById(R.id.relative_decline_new).performClick();
        TestServer.waitFor(screen::isFinishing);
        assertEquals("cancelled", order(order).getString("status"));
        assertEquals(3, shadowOf(screen).getResultCode());
        assertEquals("reject", shadowOf(screen).getResultIntent().getStringExtra("action_status"));
        // Handing result code 3 with "reject" back to MenuScreen switches its My orders selection
        // to the complete list.
        shadowOf(menu).receiveResult(started.intent, 3, shadowOf(screen).getResultIntent());
        assertEquals(MyOrderParentFragment.ORDER_TYPE_COMPLETE, menu.myOrderCurentIttem);
    }

    @Test
    public void pushesWhileTheAppIsShownAreRouted() throws Exception {
        MenuScreen menu = menu("509120004");
        String bought = boughtOrderWithInvoice();
        // With the app shown, the invoice push opens OrderConfirmationActivity at once, carrying
        // fromwhere "notification" and the order id.
        push(latest());
        Intent invoice = shadowOf(menu).getNextStartedActivity();
        assertEquals(OrderConfirmationActivity.class.getName(), invoice.getComponent().getClassName());
        assertEquals("notification", invoice.getStringExtra("fromwhere"));
        assertEquals(bought, invoice.getStringExtra("order_id"));

        String shop = orderAnything();
        TestServer.control(shop, "new-time", "{\"time\":\"2030-05-01 18:30:00\"}");
        push(latest());
        Intent newTime = shadowOf(menu).getNextStartedActivity();
        assertEquals(NewTimeOrderConfirmationActivity.class.getName(), newTime.getComponent().getClassName());
        Activity screen = Phone.start(newTime);
        // Confirming the new time moves the order's tracking state to "Accepted By Vendor".
        screen.findViewById(R.id.relative_confirm_new).performClick();
        TestServer.waitFor(screen::isFinishing);
        assertEquals("Accepted By Vendor", order(shop).getString("tracking_state"));

        // An order update on Home raises the My orders badge and shows its message.
        TestServer.control(orderAnything(), "reject", "{}");
        push(latest());
        assertEquals("My orders (1)", Phone.menuItem(MenuScreen.resideMenu, "My orders").getTitle());
        assertTrue(Phone.texts(menu).contains(latest().getString("message")));

        // On My orders it reloads the lists: the order accepted meanwhile shows.
        clickMenu(menu, "My orders");
        // Opening My orders clears the count from its title.
        assertEquals("My orders", Phone.menuItem(MenuScreen.resideMenu, "My orders").getTitle());
        // The bought order, the new-time order and the rejected order make at least three rows
        // across the tabs.
        TestServer.waitFor(() -> orderRows(menu) >= 3);
        int rows = orderRows(menu);
        // An accept push while My orders is shown reloads the lists, which gain exactly one row
        // for the new order.
        TestServer.control(orderAnything(), "accept", "{}");
        push(latest());
        TestServer.waitFor(() -> orderRows(menu) > rows);
        assertEquals(rows + 1, orderRows(menu));

        // A complete push for the bought order opens the RatingFragment.
        TestServer.control(bought, "complete", "{}");
        push(latest());
        TestServer.waitFor(() -> shown(menu) instanceof RatingFragment);
        assertTrue(shown(menu) instanceof RatingFragment);
    }

    @Test
    public void aTrackingPushGoesToTheOpenTrackingScreen() throws Exception {
        MenuScreen menu = menu("509120008");
        String shop = orderAnything();
        // Accepting and assigning a driver make the order one that opens tracking from My orders.
        TestServer.control(shop, "accept", "{}");
        TestServer.control(shop, "assign-driver", "{\"driver_id\":2}");
        clickMenu(menu, "My orders");
        TestServer.waitFor(() -> orderRows(menu) > 0);
        RecyclerView active = menu.findViewById(R.id.myorder_recyclerview);
        // Tapping the first active order opens TrackLocationFragment, whose on-the-way loader
        // starts hidden.
        tap(active.getChildAt(0));
        TestServer.waitFor(() -> shown(menu) instanceof TrackLocationFragment);
        View loader = shown(menu).getView().findViewById(R.id.loader_ontheway_delivery);
        assertFalse(loader.isShown());

        // A state push for the order being tracked shows the loader on the open tracking screen,
        // without reopening it.
        TestServer.control(shop, "state", "{\"state\":\"On the way to pick up\"}");
        push(latest());
        assertTrue(loader.isShown());
    }

    @Test
    public void aPushInTheBackgroundNotifiesAndItsTapIsRouted() throws Exception {
        MenuScreen menu = menu("509120005");
        // Marked as background before any push, so the service posts a system notification instead
        // of routing inside the app.
        background();
        String bought = boughtOrderWithInvoice();
        JSONObject billed = latest();
        push(billed);
        // The notification's tap intent targets MenuScreen, not the invoice screen itself.
        Intent tap = tapOf(billed.getString("message"));
        assertEquals(MenuScreen.class.getName(), tap.getComponent().getClassName());

        // The tap starts the app's screen, which opens the invoice with a fromwhere, its items and amounts.
        Activity started = Phone.start(tap);
        // The MenuScreen started by the tap starts the invoice screen, which is run here for real.
        Activity invoice = Phone.start(shadowOf(started).getNextStartedActivity());
        assertEquals(View.GONE, invoice.findViewById(R.id.toolBarLeft).getVisibility());
        String currency = ResourceUtils.getString(R.string.default_currency) + " ";
        View shown = invoice.getWindow().getDecorView();
        // Compared as one list so a failure shows the item text and both amounts, each after the
        // currency string plus a space.
        assertEquals(Arrays.asList("Two loaves of bread", currency + billed.getString("delivery_charges"), currency + billed.getString("total_amount")),
                Arrays.asList(text(shown, R.id.editText_item_order), text(shown, R.id.tv_deliver_charge), text(shown, R.id.tv_total_price)));
        // Declining the invoice cancels the bought order on the server.
        invoice.findViewById(R.id.relative_decline).performClick();
        TestServer.waitFor(invoice::isFinishing);
        assertEquals("cancelled", order(bought).getString("status"));

        // Taps reaching the running screen, each with its own push: a new time opens its answer for its order,
        // a rejection opens My orders, a cancel and a plain message show.
        String shop = orderAnything();
        TestServer.control(shop, "new-time", "{\"time\":\"2030-05-01 18:30:00\"}");
        JSONObject newTime = latest();
        push(newTime);
        TestServer.control(orderAnything(), "reject", "{}");
        JSONObject rejected = latest();
        push(rejected);
        // Pushes in the background start nothing, and the queue is cleared so the checks below see
        // only what the taps start.
        shadowOf(menu).clearNextStartedActivities();
        // newIntent hands the tap to the MenuScreen already running, as a tap on a live app does.
        controller.newIntent(tapOf(newTime.getString("message")));
        Intent answer = shadowOf(menu).getNextStartedActivity();
        // Class and order id are joined into one string so a mismatch shows both.
        assertEquals(NewTimeOrderConfirmationActivity.class.getName() + " " + shop, answer.getComponent().getClassName() + " " + answer.getStringExtra("order_id"));
        controller.newIntent(tapOf(rejected.getString("message")));
        Phone.wait(500);
        assertTrue(shown(menu) instanceof MyOrderParentFragment);
        // A cancel push built by hand, with no server record; its tap shows the message on the
        // running screen.
        push(new JSONObject().put("notification_type", MyFirebaseMessagingService.TYPE_ORDER_CANCEL).put("order_id", shop)
                .put("message", "Your order #" + shop + " was cancelled"));
        controller.newIntent(tapOf("Your order #" + shop + " was cancelled"));
        assertTrue(Phone.texts(menu).contains("Your order #" + shop + " was cancelled"));
        // A push with only a message and no type still shows that message when tapped.
        push(new JSONObject().put("message", "Fresh offers today"));
        controller.newIntent(tapOf("Fresh offers today"));
        assertTrue(Phone.texts(menu).contains("Fresh offers today"));
    }

    @Test
    public void invoiceAndNewTimePushesRaiseTheBadgesAndHomeCountsTheUnread() throws Exception {
        // Registers a receiver with an intent filter for the badge-count broadcast action, so the
        // package manager lists one for it.
        ComponentName launcher = new ComponentName("com.example.launcher", "com.example.launcher.BadgeReceiver");
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addReceiverIfNotPresent(launcher);
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
                .addIntentFilterForReceiver(launcher, new IntentFilter("me.leolin.shortcutbadger.BADGE_COUNT_UPDATE"));
        // Signs in without showing any screen, and the process is marked background before the
        // pushes.
        TestServer.signIn("509120006");
        background();
        boughtOrderWithInvoice();
        push(latest());
        String shop = orderAnything();
        TestServer.control(shop, "new-time", "{\"time\":\"2030-05-01 18:30:00\"}");
        push(latest());
        TestServer.control(orderAnything(), "reject", "{}");
        push(latest());
        // Only the invoice and new-time pushes broadcast badge counts, 1 then 2; the rejection
        // push adds none.
        assertEquals(Arrays.asList(1, 2), shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents().stream()
                .filter(sent -> sent.getAction().equals("me.leolin.shortcutbadger.BADGE_COUNT_UPDATE"))
                .map(sent -> sent.getIntExtra("badge_count", -1)).collect(Collectors.toList()));

        // Null skips the sign-in, since this user is already signed in, and MenuScreen then shows.
        MenuScreen menu = menu(null);
        // The count is fetched asynchronously, so the wait is for any bracketed number in the
        // title.
        TestServer.waitFor(() -> Phone.menuItem(MenuScreen.resideMenu, "Notifications").getTitle().endsWith(")"));
        // Unread: driver accepted, invoice, new time, vendor rejected.
        assertEquals("Notifications (4)", Phone.menuItem(MenuScreen.resideMenu, "Notifications").getTitle());
    }

    @Test
    public void aRefreshedTokenIsSentAsDeviceIdBySignInAndUpdate() throws Exception {
        // Runs MyFirebaseInstanceIDService once before any user exists; the token
        // FirebaseInstanceId then reports is what sign-in must send as device_id.
        Robolectric.buildService(MyFirebaseInstanceIDService.class).create().startCommand(0, 1);
        String token = FirebaseInstanceId.getInstance().getToken();
        TestServer.start();
        String userId = TestServer.signUp("509120007");
        Activity verify = Phone.start(new Intent(RuntimeEnvironment.getApplication(), MobileVerification.class));
        ((TextView) verify.findViewById(R.id.txt_pin_entry)).setText(TestServer.codeOf(userId));
        verify.findViewById(R.id.relative_bottom).performClick();
        // peekNextStartedActivity leaves the started intent queued, so it can still be taken below
        // to open the next screen.
        TestServer.waitFor(() -> shadowOf(verify).peekNextStartedActivity() != null);
        assertEquals(token, user(userId).getString("device_id"));

        // A new token, then the user's details go through UserUpdateApi with it.
        RuntimeEnvironment.getApplication().getSharedPreferences("firebase_instance_id", Context.MODE_PRIVATE).edit().clear().commit();
        Robolectric.buildService(MyFirebaseInstanceIDService.class).create().startCommand(0, 2);
        String refreshed = FirebaseInstanceId.getInstance().getToken();
        Activity info = Phone.start(shadowOf(verify).getNextStartedActivity());
        ((TextView) info.findViewById(R.id.editText_first_name)).setText("Sara");
        ((TextView) info.findViewById(R.id.editText_last_name)).setText("Ali");
        ((TextView) info.findViewById(R.id.editText_email)).setText("sara@example.com");
        info.findViewById(R.id.relative_submit).performClick();
        // optString avoids a throw while the server has no device_id yet.
        TestServer.waitFor(() -> refreshed.equals(user(userId).optString("device_id")));
        assertEquals(refreshed, user(userId).getString("device_id"));
    }

    /** Signs the phone in (unless null) and shows MenuScreen, as a signed-in user reaches it. */
    private MenuScreen menu(String phone) throws Exception {
        // Null skips the sign-in for a user already signed in.
        if (phone != null) {
            TestServer.signIn(phone);
        }
        // setup runs MenuScreen through create, start and resume, and the controller is kept for
        // later lifecycle steps and new intents.
        controller = Robolectric.buildActivity(MenuScreen.class).setup();
        Phone.wait(500);
        return controller.get();
    }

    private static void clickMenu(MenuScreen menu, String title) {
        // Clicks the entry directly through its title, without opening the side menu first.
        Phone.menuItem(MenuScreen.resideMenu, title).performClick();
        Phone.wait(500);
    }

    private static Fragment shown(MenuScreen menu) {
        // No wait here, so callers that expect a new fragment wait for it themselves.
        return menu.getSupportFragmentManager().findFragmentById(R.id.menu_fragment_container);
    }

    /** The rows of the three My orders tabs together. */
    private static int orderRows(MenuScreen menu) {
        int rows = 0;
        // The shown fragment must be My orders with its tab views created, since each tab's
        // getView() is dereferenced; a tab whose list has no adapter yet counts zero rows.
        for (Fragment tab : shown(menu).getChildFragmentManager().getFragments()) {
            RecyclerView list = tab.getView().findViewById(R.id.myorder_recyclerview);
            rows += list.getAdapter() == null ? 0 : list.getAdapter().getItemCount();
        }
        return rows;
    }

    private static View firstRow(MenuScreen menu) throws Exception {
        // Waits until the list exists and has laid out at least one row; child 0 is the topmost
        // shown row.
        TestServer.waitFor(() -> menu.findViewById(R.id.recycler_notification) != null
                && ((RecyclerView) menu.findViewById(R.id.recycler_notification)).getChildCount() > 0);
        return ((RecyclerView) menu.findViewById(R.id.recycler_notification)).getChildAt(0);
    }

    /** A finger's tap on a row of its RecyclerView. */
    private static void tap(View row) {
        RecyclerView list = (RecyclerView) row.getParent();
        // Coordinates are in the RecyclerView's space; a row at left 0, width 480, top 120 and
        // height 96 gets its tap at (240, 168).
        float x = row.getLeft() + row.getWidth() / 2f, y = row.getTop() + row.getHeight() / 2f;
        long now = SystemClock.uptimeMillis();
        // A down then an up 50 ms later at the same point reaches touch handling attached to the
        // RecyclerView, which performClick on the row would skip.
        list.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0));
        Phone.wait(100);
    }

    private static String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }

    private static String snackbar(Activity activity) {
        TextView view = activity.findViewById(android.support.design.R.id.snackbar_text);
        // Gives null when no snackbar is shown, which callers wait on.
        return view == null ? null : view.getText().toString();
    }

    /** Makes the app's process a background one, as after the user left it. */
    private static void background() {
        // The ActivityManager then reports only this one process, at cached importance, so the app
        // is not seen as in the foreground.
        ActivityManager.RunningAppProcessInfo process = new ActivityManager.RunningAppProcessInfo();
        process.processName = RuntimeEnvironment.getApplication().getPackageName();
        process.importance = ActivityManager.RunningAppProcessInfo.IMPORTANCE_CACHED;
        shadowOf((ActivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.ACTIVITY_SERVICE))
                .setProcesses(Collections.singletonList(process));
    }

    /** The tap of the shown notification whose text is the message. */
    private static Intent tapOf(String message) {
        for (Notification shown : shadowOf((NotificationManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications()) {
            // Matches on the notification's body text; String.valueOf turns a missing text into
            // "null", which matches no message.
            if (message.equals(String.valueOf(shown.extras.getCharSequence(Notification.EXTRA_TEXT)))) {
                // Returns the intent stored inside the notification's content PendingIntent.
                return shadowOf(shown.contentIntent).getSavedIntent();
            }
        }
        throw new AssertionError("no notification " + message);
    }

    /** Delivers a push whose data are the record's fields, as strings. */
    private static void push(JSONObject record) throws Exception {
        Map<String, String> data = new HashMap<>();
        for (Iterator<String> keys = record.keys(); keys.hasNext(); ) {
            String key = keys.next();
            // Null fields are skipped and the rest become strings, since push data are string
            // pairs; an order_id of 17 arrives as "17".
            if (!record.isNull(key)) {
                data.put(key, String.valueOf(record.get(key)));
            }
        }
        // The message field is passed separately as well as inside the data map.
        Robolectric.buildService(MyFirebaseMessagingService.class).create().get()
                .onMessageReceived(new RemoteMessage("sender", data, data.get("message")));
        // Gives the service's posted work time to run before the caller asserts.
        Phone.wait(300);
    }

    /** The newest server notification of the signed-in user. */
    private static JSONObject latest() throws Exception {
        JSONArray all = TestServer.state().getJSONArray("notifications");
        String userId = SessionPrefManager.getInstance().getUserId();
        // Scans from the end so the newest record for the signed-in user is returned; user ids are
        // compared as strings.
        for (int i = all.length() - 1; i >= 0; i--) {
            if (String.valueOf(all.getJSONObject(i).get("user_id")).equals(userId)) {
                return all.getJSONObject(i);
            }
        }
        throw new AssertionError("no notification");
    }

    private static JSONObject find(String list, String key, String value) throws Exception {
        JSONArray all = TestServer.state().getJSONArray(list);
        // Returns the first record whose field, as a string, equals the value, and throws when
        // none matches.
        for (int i = 0; i < all.length(); i++) {
            if (String.valueOf(all.getJSONObject(i).get(key)).equals(value)) {
                return all.getJSONObject(i);
            }
        }
        throw new AssertionError("no " + key + " " + value + " in " + list);
    }

    private static JSONObject order(String id) throws Exception {
        return find("orders", "id", id);
    }

    private static JSONObject user(String id) throws Exception {
        return find("users", "id", id);
    }

    @SuppressWarnings("unchecked")
    private static <T> T answer(java.util.function.Consumer<ApiResponseListener<T>> call) throws Exception {
        // Arrays let the anonymous listener store its result and completion flag where the waiting
        // code can read them.
        final Object[] result = new Object[2];
        final boolean[] done = new boolean[1];
        call.accept(new ApiResponseListener<T>() {
            @Override
            public void onSuccess(T object) {
                result[0] = object;
                done[0] = true;
            }

            @Override
            public void onFailure(String errorMessage) {
                result[1] = errorMessage;
                done[0] = true;
            }
        });
        TestServer.waitFor(() -> done[0]);
        // Any failure message fails the test here, before the cast.
        assertNull(result[1]);
        return (T) result[0];
    }

    /** Saves a card through AddCardApi and returns its id. */
    private static String card() throws Exception {
        HashMap<String, String> map = new HashMap<>();
        // System.nanoTime() makes each call send a different token.
        map.put("token", "tok_VISA_4242_12_2030_" + System.nanoTime());
        String token = SessionPrefManager.getInstance().getUserAccessToken();
        answer(listener -> new AddCardApi().callAddCardApi(token, map, listener));
        // Reads the card id from the server state, taking the first card stored for the user.
        return find("cards", "user_id", SessionPrefManager.getInstance().getUserId()).getString("card_id");
    }

    /** A shop order (Order Anything) through OrderNowApi; returns its id. */
    private static String orderAnything() throws Exception {
        HashMap<String, Object> item = new HashMap<>();
        // All values go as strings, as the API's map carries them.
        item.put("product_id", "101");
        item.put("quantity", "2");
        HashMap<String, Object> param = new HashMap<>();
        param.put("vendor_id", "1");
        param.put("items", Collections.singletonList(item));
        param.put("card_id", card());
        param.put("payment_type", "Credit");
        param.put("delivery_address", "King Fahd Road, Riyadh");
        param.put("delivery_address_lat", "24.7136");
        param.put("delivery_address_lng", "46.6753");
        String token = SessionPrefManager.getInstance().getUserAccessToken();
        // Blocks until OrderNowApi answers; the returned bean's id is the new order's id.
        MyOrderBean bean = answer(listener -> new OrderNowApi().callOrderNowApi(token, param, listener));
        return bean.getId();
    }

    /** A Buy Anything order through MannualOrderApi, a driver, and the driver's invoice; returns its id. */
    private static String boughtOrderWithInvoice() throws Exception {
        Map<String, MultipartBody.Part> map = new HashMap<>();
        String[][] fields = {{"detail", "Two loaves of bread"}, {"order_type", "Buy Anything"}, {"card_id", card()},
                {"payment_type", "Credit"}, {"estimated_price", "30"}, {"purchase_require", "yes"},
                {"pickup_address", "Olaya Street, Riyadh"}, {"pickup_latitude", "24.6951"}, {"pickup_longitude", "46.6857"},
                {"delivery_address", "King Fahd Road, Riyadh"}, {"delivery_address_lat", "24.7136"}, {"delivery_address_lng", "46.6753"}};
        for (String[] field : fields) {
            // Each field becomes a multipart form part keyed by its own name.
            map.put(field[0], MultipartBody.Part.createFormData(field[0], field[1]));
        }
        String token = SessionPrefManager.getInstance().getUserAccessToken();
        MyOrderBean bean = answer(listener -> new MannualOrderApi().callMannualOrderApi(token, map, listener));
        // Assigning driver 1 and then sending the invoice, in that order, leaves the invoice
        // notification as the user's newest.
        TestServer.control(bean.getId(), "assign-driver", "{\"driver_id\":1}");
        TestServer.control(bean.getId(), "invoice", "{\"item_price\":\"38.50\"}");
        return bean.getId();
    }
}
