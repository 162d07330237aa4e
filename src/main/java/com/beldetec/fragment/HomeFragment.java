/*
 * Landing screen of MenuScreen, offering the deliver-anything and order-anything services plus
 * track-order and call shortcuts, with a toolbar whose menu button sits on the left for English
 * and on the right otherwise. onResume stores the time zone and access token and fetches the
 * unread notification count once to update the menu badges. getUnreadNotificationCount starts a
 * self-rescheduling runnable on the shared handler that repeats that fetch, and onDestroy removes
 * any queued run.
 */
package com.beldetec.fragment;

import android.content.res.Resources;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyCharacterMap;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.beldetec.AddAddressActivity;
import com.beldetec.MainApplication;
import com.beldetec.R;
import com.beldetec.helper.MyTextView;
import com.beldetec.menu.MenuScreen;
import com.beldetec.persistence.SessionPrefManager;
import com.beldetec.presenter.ApiResponseListener;
import com.beldetec.presenter.webapi.GetUnreadNotificationCountApi;
import com.beldetec.util.CommonUtils;
import com.beldetec.util.Constant;
import com.beldetec.util.ErrorUtils;
import com.beldetec.util.ExceptionHandler;
import com.beldetec.util.ResourceUtils;
import com.beldetec.util.Validation;

public class HomeFragment extends BaseFragment implements View.OnClickListener {

    private View view;
    private MenuScreen menuScreenActivity;
    private ViewGroup container;
    private ImageView imageViewMenuleft, imageViewMenuright;
    /**
     * Filled in onResume and getUnreadNotificationCount; the polling runnable reads them on every
     * request.
     */
    String timezone,accessToken;
    boolean isRunning;
    /**
     * Created when the fragment is constructed, so it posts to that thread's looper; the polling
     * runnable is scheduled on it.
     */
    Handler handler = new Handler();
    @Override
    public void onResume() {
        super.onResume();
        timezone=  CommonUtils.gettimezone();
        accessToken=SessionPrefManager.getInstance().getUserAccessToken();
        // One-off badge refresh on every resume; failures are ignored and exceptions from the
        // badge update are only logged.
        new GetUnreadNotificationCountApi().callApi(accessToken, timezone, new ApiResponseListener<String>() {
            @Override
            public void onSuccess(final String response) {
                if (response != null) {
                    try {
                        menuScreenActivity.updateNotificationBadges(response);
                    } catch (Exception e) {
                        ExceptionHandler.printStackTrace(e);
                    }
                }
            }
            @Override
            public void onFailure(String msg) {
            }
        });
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_home, container, false);
        this.container = container;
        menuScreenActivity = (MenuScreen)getActivity();
        initView();
        setToolBar();
        return view;
    }

    // Height of the on-screen navigation bar, or 0 when the device has hardware keys.
    private int getNavHeight() {
        // Returns 0 below API 19, when the system has no navigation_bar_height dimension, when a
        // permanent menu key or hardware back key exists, or when any lookup throws.
        if (Build.VERSION.SDK_INT < 19)
            return 0;
        try {
            Resources resources = getResources();

            int id = resources.getIdentifier("navigation_bar_height", "dimen",
                    "android");
            if (id > 0) {
                boolean hasMenuKey = ViewConfiguration.get(getActivity())
                        .hasPermanentMenuKey();
                boolean hasBackKey = KeyCharacterMap
                        .deviceHasKey(KeyEvent.KEYCODE_BACK);
                if (!hasMenuKey && !hasBackKey) {
                    return resources.getDimensionPixelSize(id);
                }
            }
        } catch (Exception e) {

        }

        return 0;

    }


    private void setToolBar() {
        imageViewMenuleft = (ImageView) view.findViewById(R.id.imageView_menu_left);
        imageViewMenuright=(ImageView) view.findViewById(R.id.imageView_menu_right);
        MyTextView headerTextView=(MyTextView)view.findViewById(R.id.textView_center_text);
        RelativeLayout toolBarLeft = (RelativeLayout) view.findViewById(R.id.toolBarLeft);
        RelativeLayout toolBarRight=(RelativeLayout)view.findViewById(R.id.toolBarRight);


        // The header text is fixed in code rather than loaded from string resources.
        headerTextView.setText("Select Service");
        // "en" shows the left toolbar area with the click listener, every other language shows
        // the right one, so the menu opens from that side.
        if (MainApplication.getLanguage().equals("en")) {
            imageViewMenuleft.setVisibility(View.VISIBLE);
            imageViewMenuright.setVisibility(View.VISIBLE);
            toolBarLeft.setVisibility(View.VISIBLE);
            toolBarRight.setVisibility(View.GONE);
            toolBarLeft.setOnClickListener(this);

        } else {
            imageViewMenuleft.setVisibility(View.VISIBLE);
            imageViewMenuright.setVisibility(View.VISIBLE);
            toolBarLeft.setVisibility(View.GONE);
            toolBarRight.setVisibility(View.VISIBLE);
            toolBarRight.setOnClickListener(this);
        }
    }

    private void initView() {
        RelativeLayout relativeDeliverAnything = (RelativeLayout) view.findViewById(R.id.relative_deliver_anything);
        RelativeLayout relativeOrderAnything = (RelativeLayout) view.findViewById(R.id.relative_order_anything);
        View circle_left = (View) view.findViewById(R.id.circle_left);
        View circle_right = (View) view.findViewById(R.id.circle_right);

        // One Drawable instance is tinted gray and set on both circles, so the two backgrounds
        // share its state.
        Drawable unwrappedDrawable = ResourceUtils.getDrawable(R.drawable.circleview_bg);
        unwrappedDrawable.setColorFilter(ResourceUtils.getColor(R.color.gray_shadow_color), PorterDuff.Mode.SRC_ATOP);
        circle_left.setBackgroundDrawable(unwrappedDrawable);
        circle_right.setBackgroundDrawable(unwrappedDrawable);
        TextView tracktxt=(TextView)view.findViewById(R.id.trackmyorder_textview);
        TextView calltxt=(TextView)view.findViewById(R.id.call_textview);
        tracktxt.setOnClickListener(this);
        calltxt.setOnClickListener(this);
        
        relativeDeliverAnything.setOnClickListener(this);
        relativeOrderAnything.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.toolBarRight:
                // The right toolbar area opens the side menu with argument 1 and the left one with
                // 0, matching the side chosen in setToolBar.
                MenuScreen.resideMenu.openMenu(1);
                break;
            case R.id.toolBarLeft:
                MenuScreen.resideMenu.openMenu(0);
                break;
            case R.id.relative_deliver_anything:
                // Clears the saved card before opening the deliver-anything flow with no preset
                // data.
                SessionPrefManager.getInstance().saveCardAnother(null);
                menuScreenActivity.changeFragment(new DeliverAnythingFragmentNew(null), Constant.State.DELIVER_ANYTHING);
                break;
            case R.id.relative_order_anything:
                // Ordering needs the category list from the server, so it opens only with a
                // network connection and otherwise shows the connection error.
                if (Validation.isNetworkConnected()) {
                    ErrorUtils.hideNetworkConnectedError();
                    menuScreenActivity.changeFragment(new CategoryListFragment(), Constant.State.CATEGORY_LIST);
                } else {
                    ErrorUtils.showNetworkConnectedError(getActivity());
                }
                break;
            case R.id.trackmyorder_textview:
                menuScreenActivity.changeFragment(new MyOrderParentFragment(0), Constant.State.MY_ORDER);
                break;
            case R.id.call_textview:

                menuScreenActivity.openCallingPage(SessionPrefManager.getInstance().getAdminNumber());
                break;
        }

    }

    @Override
    public void onStart() {
        super.onStart();
        // Resets the shared static search type on AddAddressActivity each time this screen starts.
        AddAddressActivity.searchtype = "";
    }

    // Polls the unread notification count every 5 seconds.
    Runnable runnable = new Runnable() {
        @Override
        public void run() {
            // The next run is posted only after a reply arrives, so requests are spaced 5 seconds
            // after each response, not on a fixed clock.
            new GetUnreadNotificationCountApi().callApi(accessToken, timezone, new ApiResponseListener<String>() {
                @Override
                public void onSuccess(final String response) {
                    try {
                        // Callbacks may arrive off the main thread, so the badge update is posted
                        // to the UI thread; if this throws, the exception is logged and the loop
                        // ends because the repost below is skipped.
                        getActivity().runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                if (response != null)
                                    menuScreenActivity.updateNotificationBadges(response);
                            }
                        });
                        handler.postDelayed(runnable, 5000);
                    } catch (Exception e) {
                        ExceptionHandler.printStackTrace(e);
                    }
                }

                @Override
                public void onFailure(String msg) {
                    handler.postDelayed(runnable, 5000);
                }
            });
        }
    };
    /**
     * Refreshes the token and time zone, then runs the first poll immediately rather than after 5
     * seconds.
     */
    public void getUnreadNotificationCount() {
        timezone=  CommonUtils.gettimezone();
        accessToken=SessionPrefManager.getInstance().getUserAccessToken();
       handler.post(runnable);
    }
    @Override
    public void onDestroy() {
        super.onDestroy();
        if(handler!=null){
            // Removes a queued run so no new poll starts from the handler queue once the fragment
            // is destroyed.
            handler.removeCallbacks(runnable);
        }
    }
}
