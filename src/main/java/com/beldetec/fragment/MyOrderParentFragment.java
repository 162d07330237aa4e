/*
 * Shows the user's orders as three pages (running, completed, scheduled) in a pager that can't be
 * swiped, with a tab strip to switch pages and a toolbar whose left area goes back and whose right
 * area opens notifications. onCreate reads the starting tab from the arguments, and onCreateView
 * builds the toolbar, the tabs and the pager in that order. The pager adapter records each child
 * fragment when its page becomes primary. Later, onStart and refresh use those records to reload
 * every child from its first page when a flag string on the host MenuScreen matches their value.
 * onStart and onStop register this fragment as the host's current view and then clear it.
 */
package com.beldetec.fragment;

import android.os.Bundle;
import android.os.Handler;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.beldetec.R;
import com.beldetec.helper.MyTextView;
import com.beldetec.helper.NonSwipeableViewPager;
import com.beldetec.menu.MenuScreen;
import com.beldetec.persistence.SessionPrefManager;
import com.beldetec.util.CommonUtils;
import com.beldetec.util.Constant;
import com.beldetec.util.ExceptionHandler;
import com.beldetec.util.Logger;

import java.util.ArrayList;
import java.util.List;

public class MyOrderParentFragment extends BaseFragment implements View.OnClickListener {

    /**
     * Order-type keys given to each child fragment. ORDER_TYPE_COMPLETE is also compared with the
     * host's pending tab in updateview.
     */
    public static final String ORDER_TYPE_RUNNING="running";
    public static final String ORDER_TYPE_COMPLETE="completed";
    public static final String ORDER_TYPE_SCHEDULE="schedule";

    private View view;
    private MenuScreen menuScreenActivity;
    private TabLayout tabLayout;
    private NonSwipeableViewPager viewPager;
    private TextView tv_cart_item_count;
    /**
     * These are set only in PagerAdapter.setPrimaryItem, so a child stays null until its page has
     * once been the primary page. onStart and refresh skip null children, and they skip the whole
     * reload while runningFragment is null.
     */
    MyOrderChildFragment runningFragment;
    MyOrderChildFragment completedFragment;
    MyOrderChildFragment scheduleFragment;
    String timezone;
    String accessToken;
    Handler handler = new Handler();
    Runnable runnable = new Runnable() {
        @Override
        public void run() {
        }
    };
    boolean isRunning;

    public MyOrderParentFragment(){
    }

    /**
     * Stores the starting page index in the arguments so onCreate can read it back. For example, 1
     * opens the history page and 2 opens the schedule page.
     */
    public MyOrderParentFragment(int currentTab){
        Bundle args = new Bundle();
        args.putInt("currentTab", currentTab);
        setArguments(args);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The field initializer of currentItem runs at construction, before onCreate, so the value
        // read here is not overwritten. setupViewPager applies it at its end.
        currentItem=getArguments().getInt("currentTab");
    }
    int currentItem=0;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        view = inflater.inflate(R.layout.fragment_myorder_parent, container, false);
        menuScreenActivity = (MenuScreen) getActivity();
        setToolBar();
        initview();
        setListener();

        return view;
    }

    public void initview() {

        tabLayout = (TabLayout) view.findViewById(R.id.tabs);
        tabLayout.addTab(tabLayout.newTab().setText(getActivity().getResources().getString(R.string.active)));
        tabLayout.addTab(tabLayout.newTab().setText(getActivity().getResources().getString(R.string.history)));
        tabLayout.addTab(tabLayout.newTab().setText(getActivity().getResources().getString(R.string.shedule)));

        viewPager = (NonSwipeableViewPager) view.findViewById(R.id.myorder_viewpager);
        // Set No swipe Tab
        viewPager.setPagingEnabled(false);
        // With three pages, a limit of 2 keeps every page within reach of the current one. All
        // three children therefore stay alive, and the references captured in setPrimaryItem stay
        // usable while another tab is shown.
        viewPager.setOffscreenPageLimit(2);
        getUnreadNotificationCount();
        setupViewPager();


    }

    /**
     * Each child gets the host activity and its order type. The child fragment manager nests the
     * pages inside this fragment. Because swiping is off, the tab-selected listener is what moves
     * the pager, and the page-change listener keeps the tab indicator in step.
     */
    private void setupViewPager() {
        List<Fragment> orderFragmentList = new ArrayList<Fragment>();

        orderFragmentList.add(new MyOrderChildFragment(menuScreenActivity, ORDER_TYPE_RUNNING));
        orderFragmentList.add(new MyOrderChildFragment(menuScreenActivity, ORDER_TYPE_COMPLETE));
        orderFragmentList.add(new MyOrderChildFragment(menuScreenActivity, ORDER_TYPE_SCHEDULE));

        PagerAdapter mPagerAdapter = new PagerAdapter(getChildFragmentManager(), orderFragmentList);
        viewPager.setAdapter(mPagerAdapter);
        viewPager.addOnPageChangeListener(new TabLayout.TabLayoutOnPageChangeListener(tabLayout));
        // setupWithViewPager removes the three tabs added in initview and rebuilds them from the
        // adapter, so the visible titles come from getPageTitle.
        tabLayout.setupWithViewPager(viewPager);
        tabLayout.setOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                viewPager.setCurrentItem(tab.getPosition());
            }
            @Override
            public void onTabUnselected(TabLayout.Tab tab) {
                Log.e("FASLA_CUSTOMER", "onTabUnselected");
            }
            @Override
            public void onTabReselected(TabLayout.Tab tab) {
                Log.e("FASLA_CUSTOMER", "onTabReselected");
            }
        });

        // The host's order badge is reset to 0 each time the pages are built.
        menuScreenActivity.updateMyOrderBadges(0);

        // The starting tab is applied only after the adapter is attached. For example, currentTab
        // 2 opens the scheduled list.
        viewPager.setCurrentItem(currentItem);
    }
    /**
     * Consumes the host's pending tab request once. Only ORDER_TYPE_COMPLETE moves the pager, to
     * page 1. Any value other than "-1" is then reset to "-1", so the next call does nothing.
     */
    public void updateview(){
        if(!menuScreenActivity.myOrderCurentIttem.equals("-1")) {
            if (menuScreenActivity.myOrderCurentIttem.equals(ORDER_TYPE_COMPLETE))
                viewPager.setCurrentItem(1);
            menuScreenActivity.myOrderCurentIttem="-1";
        }
    }

    // Set Toolbar
    private void setToolBar() {
        Toolbar toolbarMyOrder = (Toolbar) view.findViewById(R.id.toolbar_my_order);
        ImageView imageViewMenu = (ImageView) toolbarMyOrder.findViewById(R.id.imageView_menu);
        ImageView toolbarBackPress = (ImageView) toolbarMyOrder.findViewById(R.id.toolbarbackpress);
        MyTextView header_textview = (MyTextView) toolbarMyOrder.findViewById(R.id.hedertextview);
        RelativeLayout toobarLeft = (RelativeLayout) toolbarMyOrder.findViewById(R.id.toolBarLeft);
        RelativeLayout toolBarRight = (RelativeLayout) toolbarMyOrder.findViewById(R.id.toolBarRight);
        ImageView ivRight = (ImageView) toolbarMyOrder.findViewById(R.id.imageView_right);
        ivRight.setImageResource(R.mipmap.notification);
        tv_cart_item_count = (TextView) toolbarMyOrder.findViewById(R.id.tv_cart_item_count);
        tv_cart_item_count.setVisibility(View.GONE);
        header_textview.setText(getActivity().getResources().getString(R.string.my_order));
        toolbarBackPress.setVisibility(View.VISIBLE);
        imageViewMenu.setVisibility(View.GONE);
        toolBarRight.setVisibility(View.VISIBLE);
        toobarLeft.setOnClickListener(this);
        toolBarRight.setOnClickListener(this);
    }

    /**
     * Stores the timezone and the access token in fields, then posts runnable to the handler.
     * onDestroyView removes any post still pending.
     */
    public void getUnreadNotificationCount() {

        timezone = CommonUtils.gettimezone();
        accessToken = SessionPrefManager.getInstance().getUserAccessToken();
        handler.post(runnable);

    }

    public void setListener() {
    }

    /**
     * The two ids here are the toolbar areas that setToolBar gives this listener.
     */
    @Override
    public void onClick(View view) {
        int viewId = view.getId();
        if (viewId == R.id.toolBarLeft) {
            menuScreenActivity.backToFragment();
        } else if (viewId == R.id.toolBarRight) {
            menuScreenActivity.changeFragment(new NotificationFragment(),Constant.State.NOTIFICATION);
        }
    }

    /**
     * getItem returns entries of the given list, so the pager gets the same three instances that
     * setupViewPager created. getPageTitle indexes the my_order_tab_array resource by position, so
     * that array needs at least as many entries as the list.
     */
    public class PagerAdapter extends FragmentStatePagerAdapter {
        private String tabTitles[];
        List<Fragment> fragmentList;

        public PagerAdapter(FragmentManager fm, List<Fragment> fragments) {
            super(fm);
            fragmentList = fragments;
            tabTitles = getActivity().getResources().getStringArray(R.array.my_order_tab_array);
        }

        @Override
        public Fragment getItem(int position) {
            return fragmentList.get(position);
        }

        @Override
        public void setPrimaryItem (ViewGroup container, int position, Object object) {
            super.setPrimaryItem(container, position, object);
            if (position == 0 && object instanceof MyOrderChildFragment) {
                runningFragment = (MyOrderChildFragment) object;
            }
            else if (position == 1 && object instanceof MyOrderChildFragment) {
                completedFragment = (MyOrderChildFragment) object;
            }
            else if (position == 2 && object instanceof MyOrderChildFragment) {
                scheduleFragment = (MyOrderChildFragment) object;
            }
        }

        @Override
        public int getCount() {
            return fragmentList.size();
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return tabTitles[position];
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        // Paired with onStart, so the host's current-fragment slot holds this fragment only
        // between start and stop.
        menuScreenActivity.setCurrentFragmentView(null, Constant.State.NONE);
    }

    @Override
    public void onStart() {
        super.onStart();
        menuScreenActivity.setCurrentFragmentView(this, Constant.State.MY_ORDER);
        if (viewPager != null) {
            Logger.i(MyOrderParentFragment.class.getSimpleName()," item === "+viewPager.getCurrentItem());
            // The reload happens only when runningFragment is known and the host flag equals "12".
            // The flag is reset to "-1" first, so one start reloads once. Each child's list is
            // emptied and currentPage set to 0 before getOrderList, so each fetch starts from the
            // first page. updateview then applies any pending tab.
            if( runningFragment !=null && menuScreenActivity.lastStateRemoved.equalsIgnoreCase("12")) {
                menuScreenActivity.lastStateRemoved = "-1";
                if ((runningFragment.myOrderList != null && !runningFragment.myOrderList.isEmpty())) {
                    runningFragment.myOrderList.clear();
                }

                runningFragment.currentPage = 0;
                runningFragment.getOrderList();

                if(completedFragment != null) {
                    if ((completedFragment.myOrderList != null && !completedFragment.myOrderList.isEmpty())) {
                        completedFragment.myOrderList.clear();
                    }
                    completedFragment.currentPage = 0;
                    completedFragment.getOrderList();
                }
                if(scheduleFragment != null) {
                    if ((scheduleFragment.myOrderList != null && !scheduleFragment.myOrderList.isEmpty())) {
                        scheduleFragment.myOrderList.clear();
                    }
                    scheduleFragment.currentPage = 0;
                    scheduleFragment.getOrderList();
                }
                    updateview();
            }
        }
    }
    /**
     * This repeats the onStart reload but is keyed on "18". It also sets each non-empty list to
     * null after clearing it. Any exception thrown during the reload is caught and passed to
     * ExceptionHandler.
     */
    public void refresh(){
        try {
            if (viewPager != null
                    && runningFragment != null
                    && menuScreenActivity.lastStateRemoved.equalsIgnoreCase("18")) {
                menuScreenActivity.lastStateRemoved = "-1";


                if ((runningFragment.myOrderList != null && !runningFragment.myOrderList.isEmpty())) {
                    runningFragment.myOrderList.clear();
                    runningFragment.myOrderList = null;
                }

                runningFragment.currentPage = 0;
                runningFragment.getOrderList();

                if (completedFragment != null) {
                    if ((completedFragment.myOrderList != null && !completedFragment.myOrderList.isEmpty())) {
                        completedFragment.myOrderList.clear();
                        completedFragment.myOrderList = null;
                    }
                    completedFragment.currentPage = 0;
                    completedFragment.getOrderList();
                }
                if (scheduleFragment != null) {
                    if ((scheduleFragment.myOrderList != null && !scheduleFragment.myOrderList.isEmpty())) {
                        scheduleFragment.myOrderList.clear();
                        scheduleFragment.myOrderList = null;
                    }
                    scheduleFragment.currentPage = 0;
                    scheduleFragment.getOrderList();
                }
            }
        }catch (Exception e)
        {
            ExceptionHandler.printStackTrace(e);
        }
    }

    @Override public void onDestroyView()
    {
        super.onDestroyView();
        // Stops the runnable posted in getUnreadNotificationCount once the view is gone.
        if(handler != null)
            handler.removeCallbacks(runnable);
    }
}
