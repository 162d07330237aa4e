/*
 * Runs the signed-in part of the app. One container holds HomeFragment at the bottom and each
 * screen pushed over it, named by its Constant.State number, so removeFragmentByname,
 * lastStateRemoved and the back-stack listener all work on the same strings. The ResideMenu side
 * menu drives openFromHome, which clears the stack first. Pushes enter through handlePush, from
 * the launch intent, from onNewIntent, or from a receiver registered only while resumed. The
 * wait-for-driver dialog shares waitOrderId, waitFragment and one delayed Runnable with
 * handlePush, and closeWaitForDriver tears all three down, whichever path ends the wait first.
 */
package com.beldetec.menu;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v7.app.AlertDialog;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.beldetec.BaseActivity;
import com.beldetec.GetStarted;
import com.beldetec.MainApplication;
import com.beldetec.NewTimeOrderConfirmationActivity;
import com.beldetec.OrderConfirmationActivity;
import com.beldetec.R;
import com.beldetec.bean.MyOrderBean;
import com.beldetec.fragment.AddCreditFragment;
import com.beldetec.fragment.BaseFragment;
import com.beldetec.fragment.CalendarSettingFragment;
import com.beldetec.fragment.FavouriteVendorFragment;
import com.beldetec.fragment.HomeFragment;
import com.beldetec.fragment.MyCardsFragment;
import com.beldetec.fragment.MyOrderParentFragment;
import com.beldetec.fragment.NotificationFragment;
import com.beldetec.fragment.ProfileFragmentNew;
import com.beldetec.fragment.RatingFragment;
import com.beldetec.fragment.SettingFragment;
import com.beldetec.fragment.TransactionHistoryFragment;
import com.beldetec.persistence.SessionPrefManager;
import com.beldetec.presenter.ApiResponseListener;
import com.beldetec.presenter.webapi.ChangeLanguageApi;
import com.beldetec.presenter.webapi.CheckNoResponseByDriverApi;
import com.beldetec.presenter.webapi.LogoutApi;
import com.beldetec.presenter.webapi.OrderDetailApi;
import com.beldetec.services.firebase.MyFirebaseMessagingService;
import com.beldetec.util.CommonUtils;
import com.beldetec.util.Constant;
import com.beldetec.util.DialogUtils;
import com.beldetec.util.ErrorUtils;
import com.beldetec.util.ExceptionHandler;
import com.beldetec.util.ResourceUtils;
import com.beldetec.util.Validation;
import com.special.ResideMenu.ResideMenu;
import com.special.ResideMenu.ResideMenuItem;

/**
 * Host of every fragment screen, HomeFragment first. Screens are pushed under their
 * Constant.State number as tag and back-stack name, and removed by that name. It also owns the side
 * menu, the dialer and SMS pages, the wait-for-driver dialog and the push intents.
 */
public class MenuScreen extends BaseActivity {
    /**
     * Menu entries that are actions rather than screens; outside the Constant.State numbers.
     */
    private static final byte MENU_CHANGE_LANGUAGE = (byte) 100;
    /**
     * These values must stay unequal to every Constant.State value, because onMenuItemClick
     * switches over both in one switch.
     */
    private static final byte MENU_LOGOUT = (byte) 101;
    /**
     * Used when the order's waiting time is missing or unreadable.
     */
    private static final long DEFAULT_DRIVER_WAIT_SECONDS = 60;

    /**
     * Static, so other classes can reach the menu. setUpMenu replaces it on every onCreate, so
     * after recreate() it points to the new activity's menu.
     */
    public static ResideMenu resideMenu;
    /**
     * Back-stack name of the last screen removed; My Orders reloads its tabs on "12" and "18".
     */
    public String lastStateRemoved = "-1";
    /**
     * Tab My Orders should show when it comes back ("completed" moves it to history).
     */
    public String myOrderCurentIttem = "-1";

    /**
     * The default state of -1 matches no Constant.State value, so until a screen registers itself,
     * Back never goes to a fragment's onBack.
     */
    private BaseFragment currentFragment;
    private int currentFragmentState = -1;
    /**
     * Kept so the badge methods can retitle these two entries later.
     */
    private ResideMenuItem myOrderItem, notificationItem;

    /**
     * The dialog, fragment and order id are set together in waitForDriverDialog and cleared
     * together in closeWaitForDriver. A non-null waitOrderId means a wait is in progress.
     */
    private AlertDialog waitDialog;
    private BaseFragment waitFragment;
    private String waitOrderId;
    /**
     * Created while the activity is constructed on the main thread, so the Runnable, the dialog
     * dismissal and the fragment's exitview all run there.
     */
    private Handler waitHandler = new Handler();
    /**
     * One shared instance, so removeCallbacks in closeWaitForDriver and onDestroy can cancel the
     * pending check.
     */
    private Runnable waitRunnable = new Runnable() {
        @Override
        public void run() {
            checkNoResponseByDriver();
        }
    };

    /**
     * Pushes that arrive while the app is in the foreground.
     */
    private BroadcastReceiver pushReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // tapped is false here: the user is already looking at the app, so order updates
            // refresh in place rather than navigate.
            handlePush(intent, false);
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // setUpMenu must run after setContentView, because ResideMenu attaches itself to the
        // activity's view tree.
        setContentView(R.layout.activity_menu_screen);
        setUpMenu();
        // The listener runs after every push and pop, which is why backToFragment and
        // removeFragmentByname record lastStateRemoved before their asynchronous pops.
        getSupportFragmentManager().addOnBackStackChangedListener(new FragmentManager.OnBackStackChangedListener() {
            @Override
            public void onBackStackChanged() {
                // MyOrderParentFragment.refresh reloads only when "18" was the screen removed.
                Fragment shown = getSupportFragmentManager().findFragmentById(R.id.menu_fragment_container);
                if (shown instanceof MyOrderParentFragment) {
                    ((MyOrderParentFragment) shown).refresh();
                }
            }
        });
        // On re-creation, the FragmentManager restores the saved screens itself. Adding Home again
        // would stack a second copy, and re-handling the launch intent would repeat the push's
        // action.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .add(R.id.menu_fragment_container, new HomeFragment(), String.valueOf(Constant.State.HOME))
                    .commit();
            // The launch intent of a tapped notification carries the same extras as a broadcast
            // push; a normal launch has no "flag" extra and is ignored.
            handlePush(getIntent(), true);
        }
    }

    /**
     * A tapped push notification reaches the running screen here (FLAG_ACTIVITY_CLEAR_TOP).
     */
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Replaces the launch intent, so later getIntent calls see this push rather than the first
        // one.
        setIntent(intent);
        handlePush(intent, true);
    }

    @Override
    protected void onResume() {
        super.onResume();
        MainApplication.isAppRunning = true;
        // Registered in onResume and unregistered in onPause, so the pair stays balanced and only
        // a resumed screen receives foreground pushes. Pushes while paused arrive later as tapped
        // intents.
        registerReceiver(pushReceiver, new IntentFilter(MyFirebaseMessagingService.ACTION));
    }

    @Override
    protected void onPause() {
        super.onPause();
        MainApplication.isAppRunning = false;
        unregisterReceiver(pushReceiver);
    }

    @Override
    protected void onDestroy() {
        // Cancelling first stops a pending driver check from calling the API and exitview on a
        // destroyed activity. Dismissing the dialog avoids leaking its window.
        waitHandler.removeCallbacks(waitRunnable);
        if (waitDialog != null && waitDialog.isShowing()) {
            waitDialog.dismiss();
        }
        super.onDestroy();
    }

    /**
     * The menu opens from the left for "en" and from the right otherwise, as HomeFragment asks.
     */
    private void setUpMenu() {
        resideMenu = new ResideMenu(this);
        resideMenu.attachToActivity(this);
        // Every item is added on the same side that the menu opens from.
        int direction = MainApplication.getLanguage().equals("en") ? ResideMenu.DIRECTION_LEFT : ResideMenu.DIRECTION_RIGHT;
        addMenuItem(R.mipmap.ic_launcher, "Home", Constant.State.HOME, direction);
        addMenuItem(R.mipmap.user, "Profile", Constant.State.PROFILE, direction);
        myOrderItem = addMenuItem(R.mipmap.cart, ResourceUtils.getString(R.string.my_order), Constant.State.MY_ORDER, direction);
        notificationItem = addMenuItem(R.mipmap.notification, ResourceUtils.getString(R.string.notificaton_menu), Constant.State.NOTIFICATION, direction);
        addMenuItem(R.mipmap.ic_fav, ResourceUtils.getString(R.string.favourites), Constant.State.FAVOURITE_VENDOR, direction);
        addMenuItem(R.mipmap.ic_card_default, ResourceUtils.getString(R.string.my_cards), Constant.State.MY_CARDS, direction);
        addMenuItem(R.mipmap.open, ResourceUtils.getString(R.string.trans_header), Constant.State.TRANSACTION_HISTORY, direction);
        addMenuItem(R.mipmap.visa3, ResourceUtils.getString(R.string.add_credit), Constant.State.ADD_CREDIT, direction);
        addMenuItem(R.mipmap.support, ResourceUtils.getString(R.string.setting), Constant.State.SETTING, direction);
        addMenuItem(R.mipmap.calender_white_icon, "Calendar setting", Constant.State.CALENDAR_SETTING, direction);
        addMenuItem(R.mipmap.anything, "Change language", MENU_CHANGE_LANGUAGE, direction);
        addMenuItem(R.mipmap.close, "Logout", MENU_LOGOUT, direction);
        // This must follow the addMenuItem calls because it retitles myOrderItem; it restores the
        // count kept in preferences, for example after recreate().
        updateMyOrderBadges(SessionPrefManager.getInstance().getMyOrderBadgesCount());
    }

    private ResideMenuItem addMenuItem(int icon, String title, final byte state, int direction) {
        ResideMenuItem item = new ResideMenuItem(this, icon, title);
        item.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The menu closes before the navigation, so the chosen screen appears as the menu
                // slides away.
                resideMenu.closeMenu();
                onMenuItemClick(state);
            }
        });
        resideMenu.addMenuItem(item, direction);
        return item;
    }

    private void onMenuItemClick(byte state) {
        switch (state) {
            case Constant.State.HOME:
                // A null fragment makes openFromHome only clear the stack, which leaves the Home
                // added in onCreate showing.
                openFromHome(null, state);
                break;
            case Constant.State.PROFILE:
                openFromHome(new ProfileFragmentNew(), state);
                break;
            case Constant.State.MY_ORDER:
                openFromHome(new MyOrderParentFragment(0), state);
                break;
            case Constant.State.NOTIFICATION:
                openFromHome(new NotificationFragment(), state);
                break;
            case Constant.State.FAVOURITE_VENDOR:
                openFromHome(new FavouriteVendorFragment(""), state);
                break;
            case Constant.State.MY_CARDS:
                openFromHome(new MyCardsFragment(), state);
                break;
            case Constant.State.TRANSACTION_HISTORY:
                openFromHome(new TransactionHistoryFragment(), state);
                break;
            case Constant.State.ADD_CREDIT:
                openFromHome(new AddCreditFragment(null), state);
                break;
            case Constant.State.SETTING:
                openFromHome(new SettingFragment(), state);
                break;
            case Constant.State.CALENDAR_SETTING:
                openFromHome(new CalendarSettingFragment(), state);
                break;
            case MENU_CHANGE_LANGUAGE:
                changeLanguage();
                break;
            case MENU_LOGOUT:
                logout();
                break;
            default:
                break;
        }
    }

    /**
     * Goes back to Home, then pushes the fragment (none for Home itself).
     */
    private void openFromHome(BaseFragment fragment, byte state) {
        // popBackStack is asynchronous, but the pop is queued before the commit in changeFragment,
        // so the new screen always lands directly on Home.
        getSupportFragmentManager().popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
        if (fragment != null) {
            changeFragment(fragment, state);
        }
    }

    /**
     * Replaces the shown screen and keeps it on the back stack under String.valueOf(state).
     */
    public void changeFragment(BaseFragment fragment, byte state) {
        // For example, state 11 gives "11", used as both the fragment tag and the back-stack name.
        String tag = String.valueOf(state);
        boolean english = MainApplication.getLanguage().equals("en");
        // The four animations are enter, exit, pop-enter and pop-exit. English uses slide_for for
        // pushes and right_slide for pops, and other languages swap the pair so screens slide from
        // the other side.
        getSupportFragmentManager().beginTransaction()
                .setCustomAnimations(english ? R.anim.slide_for_in : R.anim.right_slide_in,
                        english ? R.anim.slide_for_out : R.anim.right_slide_out,
                        english ? R.anim.right_slide_in : R.anim.slide_for_in,
                        english ? R.anim.right_slide_out : R.anim.slide_for_out)
                .replace(R.id.menu_fragment_container, fragment, tag)
                .addToBackStack(tag)
                .commit();
    }

    /**
     * Drops any earlier entry of the same state, then pushes the fragment.
     */
    public void changeFragmentRemove(BaseFragment fragment, byte state) {
        // Popping is inclusive, so everything above the earlier entry goes too. For example, a
        // stack of "12","18" with "12" pushed again ends as just the new "12".
        removeFragmentByname(String.valueOf(state));
        changeFragment(fragment, state);
    }

    /**
     * Pops the top screen and records its name in lastStateRemoved.
     */
    public void backToFragment() {
        FragmentManager fragmentManager = getSupportFragmentManager();
        int count = fragmentManager.getBackStackEntryCount();
        if (count > 0) {
            // The name is recorded before the asynchronous pop, so the back-stack listener, which
            // runs after the pop, already sees it.
            lastStateRemoved = fragmentManager.getBackStackEntryAt(count - 1).getName();
            fragmentManager.popBackStack();
        }
    }

    /**
     * Pops back to before the entry of that name, the entry included, and records the name. A name
     * that is not on the back stack changes nothing.
     */
    public void removeFragmentByname(String name) {
        FragmentManager fragmentManager = getSupportFragmentManager();
        // The scan runs from the bottom of the stack and stops at the first match; that one
        // popBackStack call removes it and all entries above it.
        for (int i = 0; i < fragmentManager.getBackStackEntryCount(); i++) {
            if (name.equals(fragmentManager.getBackStackEntryAt(i).getName())) {
                lastStateRemoved = name;
                fragmentManager.popBackStack(name, FragmentManager.POP_BACK_STACK_INCLUSIVE);
                return;
            }
        }
    }

    /**
     * The screen registered here gets hardware Back through its onBack(); null clears it.
     */
    public void setCurrentFragmentView(BaseFragment fragment, int state) {
        // The state is stored alongside the fragment because onBackPressed delegates only for
        // certain states, whatever fragment is registered.
        currentFragment = fragment;
        currentFragmentState = state;
    }

    /**
     * Only the product list (14) and order detail (12) override onBack; other screens, including
     * My Orders (11) and tracking (18), leave through backToFragment like their toolbar back.
     */
    @Override
    public void onBackPressed() {
        // The order of the checks matters: an open menu takes Back first, then a delegating
        // screen, then the stack; finally, with only Home left, super ends the activity.
        if (resideMenu.isOpened()) {
            resideMenu.closeMenu();
        } else if (currentFragment != null
                && (currentFragmentState == Constant.State.PRODUCT_DETAIL || currentFragmentState == Constant.State.MY_ORDER_DETAIL)) {
            currentFragment.onBack();
        } else if (getSupportFragmentManager().getBackStackEntryCount() > 0) {
            backToFragment();
        } else {
            super.onBackPressed();
        }
    }

    public void setMyOrderCurrentItem(String item) {
        myOrderCurentIttem = item;
    }

    /**
     * Opens the dialer with the default country code before the trimmed number.
     */
    public void openCallingPage(String number) {
        // Any exception, such as a null number or no app that handles the intent, is only logged
        // and nothing opens.
        try {
            Intent intent = new Intent(Intent.ACTION_DIAL);
            // trim() removes spaces around the number before it is joined to the country code.
            intent.setData(Uri.parse("tel:" + ResourceUtils.getString(R.string.default_country_code) + number.trim()));
            startActivity(intent);
        } catch (Exception ex) {
            ExceptionHandler.printStackTrace(ex);
        }
    }

    /**
     * Opens the SMS composer for the number, with the same country code as openCallingPage.
     */
    public void openMessagePage(String number) {
        try {
            Intent intent = new Intent(Intent.ACTION_SENDTO);
            intent.setData(Uri.parse("smsto:" + ResourceUtils.getString(R.string.default_country_code) + number.trim()));
            startActivity(intent);
        } catch (Exception ex) {
            ExceptionHandler.printStackTrace(ex);
        }
    }

    /**
     * Shows the unread count on the menu's Notifications item.
     */
    public void updateNotificationBadges(String count) {
        // The count comes as text and goes through badgeTitle, so an empty or "0" count removes
        // the badge.
        notificationItem.setTitle(badgeTitle(ResourceUtils.getString(R.string.notificaton_menu), count));
    }

    /**
     * Keeps the count and shows it on the menu's My orders item.
     */
    public void updateMyOrderBadges(int count) {
        // Persisting the count first lets setUpMenu restore the badge whenever the menu is
        // rebuilt.
        SessionPrefManager.getInstance().updateMyOrderBadges(count);
        myOrderItem.setTitle(badgeTitle(ResourceUtils.getString(R.string.my_order), String.valueOf(count)));
    }

    private String badgeTitle(String title, String count) {
        // Counts are trimmed before the checks. For example, "3 " gives "My orders (3)", while
        // null, blank or "0" leave the plain title.
        if (count == null || count.trim().length() == 0 || count.trim().equals("0")) {
            return title;
        }
        return title + " (" + count.trim() + ")";
    }

    /**
     * Shown after "order now": waits the order's waiting time, then asks the server about the
     * driver's answer (CheckNoResponseByDriverApi), closes and ends the order form through
     * fragment.exitview(). A driver_accepted push for the order closes it earlier.
     */
    public void waitForDriverDialog(BaseFragment fragment, String orderId, String waitingTime) {
        // This is 24 dp in pixels, used around the layout and above the message.
        int padding = (int) (24 * getResources().getDisplayMetrics().density);
        LinearLayout layout = new LinearLayout(this);
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.setGravity(Gravity.CENTER_HORIZONTAL);
        layout.setPadding(padding, padding, padding, padding);
        layout.addView(new ProgressBar(this));
        TextView message = new TextView(this);
        message.setGravity(Gravity.CENTER);
        message.setPadding(0, padding, 0, 0);
        message.setText("Waiting for a driver to accept your order...");
        layout.addView(message);

        waitFragment = fragment;
        waitOrderId = orderId;
        // Not cancelable, so Back cannot close the dialog; only closeWaitForDriver does.
        waitDialog = new AlertDialog.Builder(this).setView(layout).setCancelable(false).create();
        waitDialog.show();
        // For example, a waiting time of "1:30" parses to 90 seconds, so the check runs after
        // 90000 ms.
        waitHandler.postDelayed(waitRunnable, parseWaitingTime(waitingTime) * 1000L);
    }

    /**
     * The waiting time is a number of seconds, or "mm:ss" / "hh:mm:ss".
     */
    private long parseWaitingTime(String waitingTime) {
        try {
            long seconds = 0;
            // Each part multiplies the running total by 60. For example, "01:02:03" goes 1, then
            // 62, then 3723 seconds, and "45.6" rounds to 46. A null or unreadable text such as
            // "abc" throws, and the default of 60 seconds is used.
            for (String part : waitingTime.trim().split(":")) {
                seconds = seconds * 60 + Math.round(Double.parseDouble(part.trim()));
            }
            return seconds;
        } catch (Exception e) {
            return DEFAULT_DRIVER_WAIT_SECONDS;
        }
    }

    private void checkNoResponseByDriver() {
        // Success and failure both end the wait; a failure also shows the server's error.
        new CheckNoResponseByDriverApi().checkdriverresponse(waitOrderId, new ApiResponseListener<String>() {
            @Override
            public void onSuccess(String response) {
                closeWaitForDriver();
            }

            @Override
            public void onFailure(String error) {
                closeWaitForDriver();
                ErrorUtils.showApiResponseOnError(MenuScreen.this, error);
            }
        });
    }

    private void closeWaitForDriver() {
        // Safe to call more than once, because the fields are nulled and checked. A later timer or
        // push for the same order then finds nothing to close.
        waitHandler.removeCallbacks(waitRunnable);
        if (waitDialog != null && waitDialog.isShowing()) {
            waitDialog.dismiss();
        }
        waitDialog = null;
        waitOrderId = null;
        if (waitFragment != null) {
            // exitview runs at most once per wait, because the field is cleared right after.
            waitFragment.exitview();
            waitFragment = null;
        }
    }

    /**
     * Tells the server the new language (en and ar alternate), applies it and rebuilds the screen
     * from Home so that texts and the menu side follow it.
     */
    private void changeLanguage() {
        if (!Validation.isNetworkConnected()) {
            ErrorUtils.showNetworkConnectedError(this);
            return;
        }
        // Only "en" switches to "ar"; any other current language switches to "en".
        final String language = MainApplication.getLanguage().equals("en") ? "ar" : "en";
        showLoader();
        new ChangeLanguageApi().callChangeLanguage(SessionPrefManager.getInstance().getUserAccessToken(), language, new ApiResponseListener<String>() {
            @Override
            public void onSuccess(String response) {
                hideLoader();
                MainApplication.getInstance().changeLang(language);
                // The stack is emptied before recreate(), so the restored activity keeps only Home
                // and Home is not added twice.
                getSupportFragmentManager().popBackStackImmediate(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
                // recreate() runs onCreate again with saved state, so texts, menu side and slide
                // directions are rebuilt in the new language without repeating the launch push.
                recreate();
            }

            @Override
            public void onFailure(String error) {
                hideLoader();
                ErrorUtils.showApiResponseOnError(MenuScreen.this, error);
            }
        });
    }

    /**
     * Signs out on the server, clears the session and the notifications, then opens GetStarted.
     */
    private void logout() {
        if (!Validation.isNetworkConnected()) {
            ErrorUtils.showNetworkConnectedError(this);
            return;
        }
        showLoader();
        new LogoutApi().callLogoutApi(SessionPrefManager.getInstance().getUserAccessToken(), new ApiResponseListener<String>() {
            @Override
            public void onSuccess(String message) {
                hideLoader();
                // The session is cleared before GetStarted starts, and finish() removes this
                // screen so Back cannot return to it.
                SessionPrefManager.getInstance().clearUserInfo();
                MyFirebaseMessagingService.clearNotificationAll(MenuScreen.this);
                Validation.showToast(MenuScreen.this, message);
                startActivity(new Intent(MenuScreen.this, GetStarted.class));
                // The exit slide mirrors the language, like the screen transitions in
                // changeFragment.
                if (MainApplication.getLanguage().equals("en")) {
                    overridePendingTransition(R.anim.right_slide_in, R.anim.right_slide_out);
                } else {
                    overridePendingTransition(R.anim.slide_for_in, R.anim.slide_for_out);
                }
                finish();
            }

            @Override
            public void onFailure(String error) {
                hideLoader();
                ErrorUtils.showApiResponseOnError(MenuScreen.this, error);
            }
        });
    }

    /**
     * The answer to a new delivery time (NewTimeOrderConfirmationActivity, request 333, result 3 with
     * action_status) changed the order: My orders reloads, and a declined order is under history.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any other request, result or a null data intent is passed to super only.
        if (requestCode == 333 && resultCode == 3 && data != null) {
            if ("reject".equals(data.getStringExtra("action_status"))) {
                // A declined order has left the active list, so My orders is told to show its
                // history tab.
                setMyOrderCurrentItem(MyOrderParentFragment.ORDER_TYPE_COMPLETE);
            }
            refreshMyOrders();
        }
    }

    /**
     * Reloads the tabs of My orders when it is the screen shown, as after leaving tracking ("18");
     * returns false when another screen is shown.
     */
    private boolean refreshMyOrders() {
        Fragment shown = getSupportFragmentManager().findFragmentById(R.id.menu_fragment_container);
        if (!(shown instanceof MyOrderParentFragment)) {
            return false;
        }
        // refresh reloads only after "18" is removed, so this value makes it reload even though no
        // screen was popped.
        lastStateRemoved = "18";
        ((MyOrderParentFragment) shown).refresh();
        return true;
    }

    /**
     * Opens the rating of the order, with its details from the server, over the screen shown; its
     * exitview then also removes the tracking (18) and detail (12) screens under it.
     */
    private void openRating(String orderId) {
        // The user's time zone is sent with the request, and the rating screen opens only once the
        // details arrive.
        new OrderDetailApi().callOrderDetailApi(SessionPrefManager.getInstance().getUserAccessToken(), CommonUtils.gettimezone(), orderId, new ApiResponseListener<MyOrderBean>() {
            @Override
            public void onSuccess(MyOrderBean order) {
                // Pushed under RATING over whatever screen is shown, so it sits above any tracking
                // or detail screens.
                changeFragment(new RatingFragment(order), Constant.State.RATING);
            }

            @Override
            public void onFailure(String error) {
                ErrorUtils.showApiResponseOnError(MenuScreen.this, error);
            }
        });
    }

    /**
     * Routes a push by its "flag" extra. The confirmation screens and the rating open in both
     * cases, and type_default shows its message. The other order updates open My Orders when the
     * notification was tapped; while the app is shown they reload My orders (or raise its badge
     * when another screen is shown) and show their message.
     */
    private void handlePush(final Intent intent, boolean tapped) {
        // A null intent or one without "flag", such as a normal launch, does nothing.
        String flag = intent == null ? null : intent.getStringExtra("flag");
        if (flag == null) {
            return;
        }
        String orderId = intent.getStringExtra("order_id");
        // The wait closes only for the order being waited on. The push then goes on to the
        // branches below, like any other order update.
        if (flag.equals(MyFirebaseMessagingService.TYPE_DRIVER_ACCEPTED) && waitOrderId != null && waitOrderId.equals(orderId)) {
            closeWaitForDriver();
        }
        if (flag.equals(MyFirebaseMessagingService.TYPE_ACCEPTED_NEW_TIME)) {
            // putExtras copies every extra of the push; "fromwhere" tells the confirmation screen
            // it came from a notification.
            startActivity(new Intent(this, NewTimeOrderConfirmationActivity.class).putExtras(intent).putExtra("fromwhere", "notification"));
        } else if (flag.equals(MyFirebaseMessagingService.TYPE_INVOICE_CONFIRMATION)) {
            startActivity(new Intent(this, OrderConfirmationActivity.class).putExtras(intent).putExtra("fromwhere", "notification"));
        } else if (flag.equals(MyFirebaseMessagingService.TYPE_TRACKING_STATE_CHANGED)) {
            // Only the "Completed" tracking state arrives with this flag: rate the order.
            openRating(orderId);
        } else if (flag.equals(MyFirebaseMessagingService.TYPE_DEFAULT)) {
            DialogUtils.showOkDialogBox(this, intent.getStringExtra("message"));
        } else if (tapped) {
            // A tapped update clears the stack and opens My orders fresh, on its first tab.
            openFromHome(new MyOrderParentFragment(0), Constant.State.MY_ORDER);
        } else {
            if (!refreshMyOrders()) {
                // The badge goes up by one only when My orders is not shown; the new count is also
                // saved to preferences.
                updateMyOrderBadges(SessionPrefManager.getInstance().getMyOrderBadgesCount() + 1);
            }
            DialogUtils.showOkDialogBox(this, intent.getStringExtra("message"));
        }
    }
}
