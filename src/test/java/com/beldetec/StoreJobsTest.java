/*
 * Drives the store screens of MenuScreen through its fragments against TestServer, with the JVM's
 * default time zone moved so the local hour is the one each test needs. The setup helpers chain:
 * categories signs in, adds a card, launches and opens the categories; shops taps one; products
 * opens a shop; checkout and fillCheckout fill a cart and reach the checkout screen. Every read
 * goes through top, which first lets 300 ms pass so fragments committed by the last action are in
 * place. Assertions check the shown texts and the orders and favourites recorded in the server's
 * state, and tearDown puts the zone back and resets static state.
 */
package com.beldetec;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.NumberPicker;
import android.widget.TextView;
import android.widget.TimePicker;

import com.beldetec.fragment.BuyAnythingFragment;
import com.beldetec.fragment.CartFragment;
import com.beldetec.fragment.CategoryListFragment;
import com.beldetec.fragment.CheckoutFragment;
import com.beldetec.fragment.FavouriteVendorFragment;
import com.beldetec.fragment.MannualOrderFragment;
import com.beldetec.fragment.ProductDetailListFragment;
import com.beldetec.fragment.VendorByCategoryFragment;
import com.beldetec.menu.MenuScreen;
import com.beldetec.persistence.SessionPrefManager;
import com.beldetec.presenter.ApiResponseListener;
import com.beldetec.presenter.webapi.AddCardApi;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.time.ZoneOffset;
import java.time.ZonedDateTime;
import java.util.HashMap;
import java.util.List;
import java.util.TimeZone;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The store jobs from Home's Order anything: categories, a category's shops, search, favourites,
 * products, cart, checkout now with promo code, and order later, against the stub server. The
 * phone's clock is set to an hour of the day, since shops and the service open by the hour.
 */
@RunWith(RobolectricTestRunner.class)
public class StoreJobsTest {
    /**
     * The zone before any test moved it; tearDown restores it because TimeZone.setDefault changes
     * it for the whole JVM.
     */
    private static final TimeZone ZONE = TimeZone.getDefault();
    /**
     * Positions in the categories list, whose order the first test checks: Custom Order 0, Laundry
     * 1, Home Products 2, Restaurants 3, Pharmacy 4.
     */
    private static final int PHARMACY = 4, RESTAURANTS = 3;
    /**
     * The menu screen of the current test; restore replaces it with the rebuilt activity.
     */
    private MenuScreen s;
    /**
     * The id TestServer.signIn returned, used to pick this user's orders and favourites out of the
     * server state.
     */
    private String user;

    @After
    public void tearDown() throws Exception {
        TimeZone.setDefault(ZONE);
        Phone.newProcess();
    }

    /** The phone's local time shows this hour: the time zone moves to a whole-hour offset. */
    private static void at(int hour) {
        // The offset is the hour asked for minus the UTC hour, folded into -12..11. For example,
        // at UTC 20 for hour 13, floorMod(13 - 20 + 12, 24) - 12 = -7; at UTC 2 for hour 13,
        // floorMod(23, 24) - 12 = 11.
        int offset = Math.floorMod(hour - ZonedDateTime.now(ZoneOffset.UTC).getHour() + 12, 24) - 12;
        // Etc/GMT zone names have their sign reversed, so an offset of -7 becomes Etc/GMT+7, seven
        // hours behind UTC, where 20:00 UTC reads 13:00.
        TimeZone.setDefault(TimeZone.getTimeZone("Etc/GMT" + (offset > 0 ? "-" : "+") + Math.abs(offset)));
        try {
            java.lang.reflect.Field icu = android.icu.util.TimeZone.class.getDeclaredField("defaultZone");
            icu.setAccessible(true);
            icu.set(null, null); // as on a phone, the calendar then reads the new zone
        } catch (ReflectiveOperationException e) {
            // A missing field fails the test instead of letting it run at the wrong hour.
            throw new AssertionError(e);
        }
    }

    /** A signed-in user with a saved card, at the categories of Home's Order anything. */
    private void categories(String phone, int hour) throws Exception {
        at(hour);
        user = TestServer.signIn(phone);
        HashMap<String, String> card = new HashMap<>();
        // The token ends with the phone number, so each test's card differs from the others.
        card.put("token", "tok_VISA_4242_12_2031_" + phone);
        // The listener sets the flag on success and on failure alike, so waitFor returns whether
        // or not the server took the card.
        final boolean[] done = new boolean[1];
        new AddCardApi().callAddCardApi(SessionPrefManager.getInstance().getUserAccessToken(), card, new ApiResponseListener() {
            public void onSuccess(Object o) {
                done[0] = true;
            }

            public void onFailure(String message) {
                done[0] = true;
            }
        });
        TestServer.waitFor(() -> done[0]);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        s = (MenuScreen) Phone.launch();
        // Order anything on Home opens the categories, and the wait lasts until their list has an
        // adapter.
        s.findViewById(R.id.relative_order_anything).performClick();
        TestServer.waitFor(() -> list(R.id.recycler_view).getAdapter() != null);
    }

    private void shops(String phone, int hour, int category) throws Exception {
        categories(phone, hour);
        tap(list(R.id.recycler_view), category);
        // The shops list has its own id, so waiting on its adapter also means the shops fragment
        // is on top.
        TestServer.waitFor(() -> list(R.id.recycler_restaurant).getAdapter() != null);
    }

    private void products(String phone, int hour, String shop) throws Exception {
        // The shops are always those of the Pharmacy category; the named shop's card is clicked,
        // and the wait ends once the view pager holds a product grid.
        shops(phone, hour, PHARMACY);
        row(R.id.recycler_restaurant, shop).findViewById(R.id.cardview_item).performClick();
        TestServer.waitFor(() -> view(R.id.viewpager).findViewById(R.id.recycler_item) != null);
    }

    /** From Shifa Pharmacy's products: the cart holds that many of Paracetamol, then checkout with address and card. */
    private void checkout(String phone, int hour, int paracetamol) throws Exception {
        products(phone, hour, "Shifa Pharmacy");
        // Submitting while the cart is still empty must first show the add-an-item error.
        click(R.id.tv_submit);
        assertTrue(shown(R.string.error_add_item_to_cart_at_submit));
        fillCheckout(paracetamol);
    }

    private void fillCheckout(int paracetamol) throws Exception {
        // Each tap is a + on the first product of the first tab, so paracetamol is the unit count
        // of that one line.
        for (int i = 0; i < paracetamol; i++) item(0, 0).performClick();
        click(R.id.tv_submit);
        click(R.id.tv_check_out);
        // Ordering before an address is set must show the address error.
        click(R.id.tv_order_now);
        assertTrue(shown(R.string.error_deliver_address));
        // The location icon starts an activity, and its result is delivered at once with a picked
        // address instead of running that activity.
        click(R.id.imgview_location);
        shadowOf(s).receiveResult(shadowOf(s).getNextStartedActivity(), Activity.RESULT_OK, new Intent().putExtra("type", "1")
                .putExtra("address", "King Fahd Road, Riyadh").putExtra("lattitude", "24.7136").putExtra("longitude", "46.6753")
                .putExtra("addressForWhichField", "").putExtra("fromwhere", ""));
        // The delivery charge appears once the address is set; with two items at $ 9.00 the total
        // is 18.00 + 8.79 = 26.79, as the order-now test asserts.
        TestServer.waitFor(() -> texts().contains("$ 8.79"));
        click(R.id.tv_check_out);
        // Checking out again opens the saved cards, shown by their last four digits; the first
        // card is picked, and the app must be back on checkout.
        TestServer.waitFor(() -> texts().contains("4242"));
        tap(list(R.id.mycards_recyclerview), 0);
        Phone.wait(500);
        assertTrue(top() instanceof CheckoutFragment);
    }

    /** This user's orders on the server, newest last. */
    private List<JSONObject> orders() throws Exception {
        // Orders stay in the server's order, so index 0 is this user's first order.
        org.json.JSONArray all = TestServer.state().getJSONArray("orders");
        List<JSONObject> mine = new java.util.ArrayList<>();
        for (int i = 0; i < all.length(); i++) {
            // user_id is compared as a string, so it must match signIn's id exactly.
            if (user.equals(all.getJSONObject(i).getString("user_id"))) mine.add(all.getJSONObject(i));
        }
        return mine;
    }

    /** Order later for today at 15:30, as the wheels start; returns the wheels' day, month and year. */
    private int[] orderLaterToday() {
        click(R.id.tv_order_later);
        AlertDialog date = ShadowAlertDialog.getLatestAlertDialog();
        // The first child of the date dialog's custom view holds three NumberPickers, read as day,
        // month and year.
        ViewGroup wheels = (ViewGroup) ((ViewGroup) date.findViewById(android.R.id.custom)).getChildAt(0);
        int[] day = new int[3];
        // The wheels are read and not turned, so the date sent is the one they open on.
        for (int i = 0; i < 3; i++) day[i] = ((NumberPicker) wheels.getChildAt(i)).getValue();
        date.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // The time dialog is the latest one only after the date is confirmed and the looper has
        // run.
        Phone.wait(300);
        AlertDialog time = ShadowAlertDialog.getLatestAlertDialog();
        TimePicker clock = (TimePicker) ((ViewGroup) time.findViewById(android.R.id.custom)).getChildAt(0);
        // 15:30 reaches the server as later_time "15:30:00", as the night test asserts.
        clock.setHour(15);
        clock.setMinute(30);
        time.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        return day;
    }

    private Fragment top() {
        // The 300 ms lets fragment transactions from the last action commit; view, list, click and
        // item all go through here, so every lookup waits.
        Phone.wait(300);
        return s.getSupportFragmentManager().findFragmentById(R.id.menu_fragment_container);
    }

    private View view(int id) {
        return top().getView().findViewById(id);
    }

    private RecyclerView list(int id) {
        return (RecyclerView) view(id);
    }

    private void click(int id) {
        view(id).performClick();
        Phone.wait(300);
    }

    private List<String> texts() {
        // Waits 100 ms for pending posts, then takes every shown text of the activity and of its
        // latest dialog.
        Phone.wait(100);
        return Phone.texts(s);
    }

    private boolean shown(int text) {
        // The whole text of the string resource must match, so a message with more text around it
        // does not count.
        return texts().contains(s.getString(text));
    }

    /** The shown row of the list that holds this text. */
    private View row(int list, String text) {
        RecyclerView rows = list(list);
        // Only rows the RecyclerView has laid out are its children, so a row scrolled out of view
        // is not found; rows without tv_name are skipped.
        for (int i = 0; i < rows.getChildCount(); i++) {
            if (rows.getChildAt(i).findViewById(R.id.tv_name) != null
                    && text.equals(((TextView) rows.getChildAt(i).findViewById(R.id.tv_name)).getText().toString())) {
                return rows.getChildAt(i);
            }
        }
        // The failure lists every shown text, to show what was there instead.
        throw new AssertionError(text + " not in " + Phone.texts(s));
    }

    /** The + of a product on a tab of the shop (0 for its first tab). */
    private View item(int tab, int position) {
        ViewPager pager = (ViewPager) view(R.id.viewpager);
        // Switching to the tab and waiting lays its page out before the grid is read.
        pager.setCurrentItem(tab);
        Phone.wait(300);
        RecyclerView grid = ((FragmentPagerAdapter) pager.getAdapter()).getItem(tab).getView().findViewById(R.id.recycler_item);
        // findViewByPosition returns null for a product that is not laid out, and the lookup then
        // fails with a NullPointerException.
        return grid.getLayoutManager().findViewByPosition(position).findViewById(R.id.tv_plus);
    }

    /** A finger tap on a row, for the lists that listen to touches. */
    private static void tap(RecyclerView list, int position) {
        Phone.wait(200);
        View row = list.getLayoutManager().findViewByPosition(position);
        // The row's centre in the list's coordinates: left plus half the width, top plus half the
        // height.
        float x = row.getLeft() + row.getWidth() / 2f, y = row.getTop() + row.getHeight() / 2f;
        long t = SystemClock.uptimeMillis();
        // A down and an up at the same point 50 ms apart, with no movement in between, is taken as
        // a tap.
        list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0));
        Phone.wait(300);
    }

    private void ok() {
        // Closes the latest dialog through its OK text view, then gives the result 500 ms to run.
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_ok).performClick();
        Phone.wait(500);
    }

    @Test
    public void theCategoriesOpenTheirShopsAndCustomOrderTheBuyAnythingForm() throws Exception {
        categories("509100001", 13);
        // Index 0 is the screen title, and the five categories follow in list order, which the
        // position constants rely on.
        assertEquals("Categories", texts().get(0));
        assertEquals(java.util.Arrays.asList("Custom Order", "Laundry", "Home Products", "Restaurants", "Pharmacy"), texts().subList(1, 6));

        tap(list(R.id.recycler_view), 0);
        // Position 0, Custom Order, opens the free-form order fragment instead of a shop list.
        assertTrue(top() instanceof BuyAnythingFragment);

        // backToFragment returns to the categories, which must load again before the next tap.
        s.backToFragment();
        TestServer.waitFor(() -> list(R.id.recycler_view).getAdapter() != null);
        tap(list(R.id.recycler_view), PHARMACY);
        assertTrue(top() instanceof VendorByCategoryFragment);
        assertEquals("Pharmacy", texts().get(0));
    }

    @Test
    public void aCategoryListsItsShopsWithTheirMarksAndOpensProductsOrTheManualOrder() throws Exception {
        // At 12 the two restaurants differ: one shows neither the closed overlay nor the free
        // mark, and the other shows both.
        shops("509100002", 12, RESTAURANTS);
        View tamr = row(R.id.recycler_restaurant, "Tamr Kitchen"), najd = row(R.id.recycler_restaurant, "Najd Grill House");
        assertEquals(View.GONE, tamr.findViewById(R.id.rl_close_bg).getVisibility());
        assertEquals(View.GONE, tamr.findViewById(R.id.image_is_free).getVisibility());
        assertEquals(View.VISIBLE, najd.findViewById(R.id.rl_close_bg).getVisibility());
        assertEquals(View.VISIBLE, najd.findViewById(R.id.image_is_free).getVisibility());

        // Custom order from a category's shop list opens the manual order fragment.
        click(R.id.relative_custom_order);
        assertTrue(top() instanceof MannualOrderFragment);
        s.backToFragment();
        TestServer.waitFor(() -> list(R.id.recycler_restaurant).getAdapter() != null);
        row(R.id.recycler_restaurant, "Tamr Kitchen").findViewById(R.id.cardview_item).performClick();
        // A product of the chosen shop on screen means its product list has loaded.
        TestServer.waitFor(() -> texts().contains("Chicken kabsa"));
        assertTrue(top() instanceof ProductDetailListFragment);
    }

    @Test
    public void typingFiltersTheShopsAndSubmittingAsksTheServer() throws Exception {
        shops("509100003", 13, PHARMACY);
        click(R.id.toolBarRight);
        EditText search = (EditText) ((ViewGroup) view(R.id.tv_my_searchview)).getChildAt(0);

        // Typing filters the list already shown, with no wait for the server: "we" keeps one
        // pharmacy and drops the other.
        search.setText("we");
        assertTrue(texts().contains("Wellcare Pharmacy"));
        assertFalse(texts().contains("Shifa Pharmacy"));

        search.setText("vitamin");
        // The search action sends the query to the server, and only the shop it returns stays
        // listed.
        search.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        TestServer.waitFor(() -> texts().contains("Shifa Pharmacy"));
        assertFalse(texts().contains("Wellcare Pharmacy"));

        search.setText("zzzz");
        search.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        // An empty result shows the no-result text followed by a space and the query.
        TestServer.waitFor(() -> texts().contains(s.getString(R.string.no_result_found_for) + " zzzz"));
        assertTrue(texts().contains(s.getString(R.string.no_result_found_for) + " zzzz"));
    }

    @Test
    public void theHeartFavouritesAShopAndTheFavouritesListRemovesIt() throws Exception {
        shops("509100004", 13, PHARMACY);
        row(R.id.recycler_restaurant, "Shifa Pharmacy").findViewById(R.id.fav_unfavour_linear).performClick();
        // The favourites array holds this user's id unquoted and followed by a comma, and the wait
        // also needs the row's count to read 1.
        TestServer.waitFor(() -> TestServer.state().getJSONArray("favourites").toString().contains("\"user_id\":" + user + ",")
                && "1".equals(((TextView) row(R.id.recycler_restaurant, "Shifa Pharmacy").findViewById(R.id.tv_fav_count)).getText().toString()));
        assertEquals("1", ((TextView) row(R.id.recycler_restaurant, "Shifa Pharmacy").findViewById(R.id.tv_fav_count)).getText().toString());

        // Back to the categories, where the toolbar's right button opens the favourite shops.
        click(R.id.toolBarLeft);
        click(R.id.toolBarRight);
        TestServer.waitFor(() -> texts().contains("Shifa Pharmacy"));
        assertTrue(top() instanceof FavouriteVendorFragment);

        row(R.id.recycler_restaurant, "Shifa Pharmacy").findViewById(R.id.fav_unfavour_linear).performClick();
        // Removing the only favourite empties the favourites, and the app goes back to the
        // categories.
        TestServer.waitFor(() -> !TestServer.state().getJSONArray("favourites").toString().contains("\"user_id\":" + user + ",")
                && top() instanceof CategoryListFragment);
        assertTrue(top() instanceof CategoryListFragment);
    }

    @Test
    public void favouritingBothShopsAndTakingBothBackLeavesNoCountShown() throws Exception {
        shops("509100010", 13, PHARMACY);
        String[] taps = {"Shifa Pharmacy", "Wellcare Pharmacy", "Shifa Pharmacy", "Wellcare Pharmacy"};
        // The number of this user's favourites expected after each tap: add, add, remove, remove.
        int[] mine = {1, 2, 1, 0};
        for (int i = 0; i < taps.length; i++) {
            final int count = mine[i];
            row(R.id.recycler_restaurant, taps[i]).findViewById(R.id.fav_unfavour_linear).performClick();
            // Splitting on the user's marker gives one piece more than it appears, so two
            // favourites give three pieces and length - 1 = 2.
            TestServer.waitFor(() -> TestServer.state().getJSONArray("favourites").toString().split("\"user_id\":" + user + ",").length - 1 == count);
            Phone.wait(500);
        }
        // With no favourites left, neither row shows a count.
        assertFalse(row(R.id.recycler_restaurant, "Shifa Pharmacy").findViewById(R.id.tv_fav_count).isShown());
        assertFalse(row(R.id.recycler_restaurant, "Wellcare Pharmacy").findViewById(R.id.tv_fav_count).isShown());
    }

    @Test
    public void aShopShowsItsHeaderATabPerCategoryAndAProductsDetail() throws Exception {
        products("509100005", 13, "Shifa Pharmacy");
        List<String> shown = texts();
        assertTrue(shown.containsAll(java.util.Arrays.asList("Shifa Pharmacy", "Medicines", "Baby Care", "Paracetamol 500 mg", "$ 9.00")));
        // The header shows the shop's name, a tab title per product category, the first product
        // with its price, and the opening hours.
        assertTrue(shown.contains("Opens 12:00 AM - Closes 11:59 PM"));

        RecyclerView grid = view(R.id.viewpager).findViewById(R.id.recycler_item);
        // Tapping a product's name opens its detail with the stock and the pack size.
        grid.getLayoutManager().findViewByPosition(0).findViewById(R.id.tv_item_name).performClick();
        Phone.wait(300);
        assertTrue(texts().containsAll(java.util.Arrays.asList("Available units", "20", "24 tablets")));
    }

    @Test
    public void theCartCountsItsLinesAndRefusesWhatIsNotInStock() throws Exception {
        // At hour 3 this shop is open, since its hours run from 12:00 AM to 11:59 PM.
        products("509100006", 3, "Shifa Pharmacy");
        click(R.id.tv_submit);
        assertTrue(shown(R.string.error_add_item_to_cart_at_submit));

        // One unit of the first product, then three taps on the second, the third of which shows
        // the unit limit error.
        item(0, 0).performClick();
        item(0, 1).performClick();
        item(0, 1).performClick();
        item(0, 1).performClick();
        assertTrue(shown(R.string.error_unit_add));
        // The first product of the second tab is out of stock and is refused.
        item(1, 0).performClick();
        assertTrue(shown(R.string.error_out_ofStock));
        // The badge counts lines, not units, so two products give 2.
        assertEquals("2", ((TextView) view(R.id.tv_cart_item_count)).getText().toString());

        click(R.id.toolBarRight);
        assertTrue(top() instanceof CartFragment);
        RecyclerView cart = list(R.id.recyclerview_cart_item);
        // In the cart, + on the second line is refused at the limit again; two minus taps then
        // take that line out, leaving one.
        cart.getLayoutManager().findViewByPosition(1).findViewById(R.id.tv_plus).performClick();
        assertTrue(shown(R.string.error_unit_add));
        cart.getLayoutManager().findViewByPosition(1).findViewById(R.id.tv_minue).performClick();
        Phone.wait(300);
        cart.getLayoutManager().findViewByPosition(1).findViewById(R.id.tv_minue).performClick();
        Phone.wait(300);
        assertEquals(1, cart.getAdapter().getItemCount());

        click(R.id.toolBarLeft);
        // The second back leaves a shop while the cart holds items, which asks for confirmation
        // before going back to the shop list.
        click(R.id.toolBarLeft);
        assertTrue(shown(R.string.exit_store_cart_confirm_message));
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_ok).performClick();
        TestServer.waitFor(() -> texts().contains("Wellcare Pharmacy"));
        row(R.id.recycler_restaurant, "Wellcare Pharmacy").findViewById(R.id.cardview_item).performClick();
        TestServer.waitFor(() -> texts().contains("Sunscreen SPF 50"));
        item(0, 0).performClick();
        click(R.id.tv_submit);
        click(R.id.tv_check_out);
        // At hour 3, checking out from the second shop shows the opening-hours error.
        assertTrue(shown(R.string.erro_vendor_open_close_time));
    }

    @Test
    public void aRestoredCartCheckoutShopCategoryAndFavouritesShowTheirItems() throws Exception {
        products("509100011", 13, "Shifa Pharmacy");
        item(0, 0).performClick();
        click(R.id.tv_submit);
        // The activity is rebuilt from its saved state, and the cart fragment and its line must
        // come back.
        s = Phone.restore(s);
        assertTrue(top() instanceof CartFragment);
        assertTrue(texts().contains("Paracetamol 500 mg"));

        click(R.id.tv_check_out);
        s = Phone.restore(s);
        assertTrue(top() instanceof CheckoutFragment);
        // After the rebuild the checkout shows the single item's price, and the assertion message
        // lists the texts on failure.
        assertTrue(texts().toString(), texts().contains("$ 9.0"));
        click(R.id.toolBarLeft);
        assertTrue(top() instanceof CartFragment);

        click(R.id.toolBarLeft);
        TestServer.waitFor(() -> texts().contains("Paracetamol 500 mg"));
        RecyclerView grid = view(R.id.viewpager).findViewById(R.id.recycler_item);
        grid.getLayoutManager().findViewByPosition(0).findViewById(R.id.tv_plus).performClick();
        // The badge reads 1 with a single product line in the cart.
        assertEquals("1", ((TextView) view(R.id.tv_cart_item_count)).getText().toString());
        click(R.id.toolBarLeft);
        // Leaving the shop with a cart asks for confirmation, which OK accepts.
        ok();
        TestServer.waitFor(() -> texts().contains("Wellcare Pharmacy"));
        assertEquals("Pharmacy", texts().get(0));

        click(R.id.toolBarLeft);
        click(R.id.toolBarRight);
        // The favourites screen also survives the rebuild.
        s = Phone.restore(s);
        assertTrue(top() instanceof FavouriteVendorFragment);
    }

    @Test
    public void checkingOutNowPlacesTheOrderWithAddressChargeAndCard() throws Exception {
        checkout("509100007", 13, 2);
        // The checkout shows the address, the card brand and last digits, and the total 2 x 9.00 +
        // 8.79 = 26.79.
        assertTrue(texts().containsAll(java.util.Arrays.asList("King Fahd Road, Riyadh", "VISA", "4242", "$ 26.79")));

        click(R.id.tv_order_now);
        TestServer.waitFor(() -> shown(R.string.order_submit_success));
        JSONObject order = orders().get(0);
        assertEquals("King Fahd Road, Riyadh", order.getJSONObject("delivery").getString("address"));
        assertEquals(2, order.getJSONArray("items").getJSONObject(0).getInt("quantity"));
        assertEquals(26.79, order.getDouble("total"), 0.001);
        // An order placed now has an empty later_date.
        assertEquals("", order.getString("later_date"));
        ok();
        // Closing the success dialog returns to the shop's products.
        assertTrue(top() instanceof ProductDetailListFragment);
    }

    @Test
    public void aPromoCodeRecomputesTheTotalAndAnUnknownOneShowsTheServersMessage() throws Exception {
        checkout("509100008", 13, 3);
        EditText code = (EditText) view(R.id.editText_promo_code);
        // Applying with an empty code sets the field's error instead of calling the server.
        click(R.id.textView_apply);
        assertEquals(s.getString(R.string.error_promo_code), code.getError().toString());

        code.setText("NOPE");
        click(R.id.textView_apply);
        // An unknown code shows the message the server returned.
        TestServer.waitFor(() -> texts().contains("Invalid promo code"));
        assertTrue(texts().contains("Invalid promo code"));

        code.setText("WELCOME10");
        click(R.id.textView_apply);
        TestServer.waitFor(() -> shown(R.string.promocode_apply_success_msg));
        // Three items at $ 9.00 plus 8.79 come to 35.79; WELCOME10 takes 2.70, a tenth of the
        // 27.00 of items, giving 33.09, and the order records that discount.
        assertTrue(texts().contains("$ 33.09"));
        ok();
        click(R.id.tv_order_now);
        TestServer.waitFor(() -> shown(R.string.order_submit_success));
        assertEquals(2.7, orders().get(0).getDouble("discount"), 0.001);
    }

    @Test
    public void atNightOrderNowIsRefusedAndOrderLaterGoesOutWithThePickedDateAndTime() throws Exception {
        // At hour 3 the cart is filled as before, but ordering now is refused with the service
        // hours, and no order reaches the server.
        checkout("509100009", 3, 1);
        click(R.id.tv_order_now);
        TestServer.waitFor(() -> texts().toString().contains("you can place order between 08:00 AM and 11:00 PM"));
        assertEquals(0, orders().size());
        ShadowDialog.getLatestDialog().dismiss();

        // Sets SystemClock's wall time from System.currentTimeMillis before the date wheels open.
        SystemClock.setCurrentTimeMillis(System.currentTimeMillis());
        int[] day = orderLaterToday();
        assertEquals(java.util.Calendar.getInstance().get(java.util.Calendar.YEAR), day[2]);
        TestServer.waitFor(() -> shown(R.string.order_later_submit_success));
        JSONObject order = orders().get(0);
        // later_date is the day and month padded to two digits and the year, joined by hyphens,
        // taken from the wheels as they opened.
        assertEquals(String.format("%02d-%02d-%d", day[0], day[1], day[2]), order.getString("later_date"));
        assertEquals("15:30:00", order.getString("later_time"));

        ok();
        // With the calendar setting changed, a second order later must still send the same day and
        // time.
        SessionPrefManager.getInstance().setCalendarSetting("hirji");
        // fillCheckout repeats the cart, address and card steps from the shop's products, where
        // the success dialog left the app.
        fillCheckout(1);
        orderLaterToday();
        // Waits for the second order, then checks that it carries the same later_date and
        // later_time as the first.
        TestServer.waitFor(() -> orders().size() == 2);
        assertEquals(order.getString("later_date"), orders().get(1).getString("later_date"));
        assertEquals("15:30:00", orders().get(1).getString("later_time"));
    }
}
