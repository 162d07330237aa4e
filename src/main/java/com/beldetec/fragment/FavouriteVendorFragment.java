/*
 * Lists the user's favourite vendors and lets them open or unfavourite each one.
 * getVendorByCategoryList fetches the first batch with the device location and time zone, keeps it
 * in vendorByCategoryListOriginal and binds it through setLoadmoreAdapter. A scroll listener then
 * calls loadMoreItems to append further batches by offset once the last row is visible. Taps reach
 * ItemEventListener, which either opens the vendor's product list through the hosting MenuScreen
 * or calls callFavouriteUnfavouriteApi to drop the row. The isLoading flag is shared by paging and
 * unfavouriting, so taps and new pages are ignored while either request is pending.
 */
package com.beldetec.fragment;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.beldetec.R;
import com.beldetec.adapter.FavouriteVendorAdapter;
import com.beldetec.bean.VendorByCategoryBean;
import com.beldetec.helper.MyTextView;
import com.beldetec.menu.MenuScreen;
import com.beldetec.persistence.SessionPrefManager;
import com.beldetec.presenter.ApiResponseListener;
import com.beldetec.presenter.webapi.FavouriteUnfavouriteApi;
import com.beldetec.presenter.webapi.FavouriteVendorApi;
import com.beldetec.util.Constant;
import com.beldetec.util.ErrorUtils;
import com.beldetec.util.ExceptionHandler;
import com.beldetec.util.ResourceUtils;
import com.beldetec.util.Validation;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.TimeZone;

public class FavouriteVendorFragment extends BaseFragment implements View.OnClickListener {
    private View view;

    /**
     * Start index passed to addRange for the next appended batch; it is updated after each
     * successful page to the list size minus one.
     */
    private int page = 0;
    private RecyclerView recyclerView;
    private TextView textEmptyresult;

    /**
     * Pages only when scrolling comes to rest, no request is pending and the last row is visible;
     * with 15 rows, a last visible position of 14 meets 14 >= 15 - 1 and triggers loadMoreItems.
     */
    RecyclerView.OnScrollListener myscroll = new RecyclerView.OnScrollListener() {
        @Override
        public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
            super.onScrolled(recyclerView, dx, dy);

        }

        @Override
        public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
            super.onScrollStateChanged(recyclerView, newState);
            if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                if (!isLoading) {
                    if (layoutManager.findLastVisibleItemPosition() >= layoutManager.getItemCount() - 1) {
                        loadMoreItems();
                    }
                }
            }
        }
    };


    /**
     * First batch returned by the server; when the view is rebuilt and this is non-empty,
     * getVendorByCategoryList rebinds it without another request.
     */
    private ArrayList<VendorByCategoryBean> vendorByCategoryListOriginal;
    /**
     * List that tap positions index into; it is set to the same list the adapter was built on, so
     * removing a row here matches what is shown.
     */
    ArrayList<VendorByCategoryBean> currentTempVendorList;
    private FavouriteVendorAdapter vendorByCategoryAdapter;

    /**
     * True while a page or unfavourite request is in flight; it blocks both further paging and
     * item taps.
     */
    private boolean isLoading;
    private LinearLayoutManager layoutManager;
    MenuScreen menuScreenActivity;
    private String categoryName;


    public FavouriteVendorFragment() {
    }

    /**
     * Stores the category name in the arguments bundle so onCreate reads it back, including after
     * the fragment is recreated.
     */
    public FavouriteVendorFragment(String categoryName) {
        Bundle args = new Bundle();
        args.putString("categoryName", categoryName);
        setArguments(args);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        categoryName = getArguments().getString("categoryName");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        view = inflater.inflate(R.layout.fragment_favourite_vendor_list, null, false);
        // The host must be a MenuScreen, because navigation (changeFragment, backToFragment) goes
        // through it.
        menuScreenActivity = (MenuScreen) getActivity();
        setToolBar();
        initView();
        return view;
    }

    public void initView() {
        textEmptyresult = (TextView) view.findViewById(R.id.text_empty_result);
        recyclerView = (RecyclerView) view.findViewById(R.id.recycler_restaurant);
        getVendorByCategoryList();
    }

    /**
     * Shows the back arrow and hides the menu icon and right area; the left area's click is routed
     * to onClick, which navigates back.
     */
    private void setToolBar() {
        Toolbar toolBar = (Toolbar) view.findViewById(R.id.toolbar_favourite_venodr);
        final ImageView imageViewMenu = (ImageView) toolBar.findViewById(R.id.imageView_menu);
        final ImageView imageViewBackPress = (ImageView) toolBar.findViewById(R.id.toolbarbackpress);
        MyTextView headerTextView = (MyTextView) toolBar.findViewById(R.id.hedertextview);

        RelativeLayout toolBarLeft = (RelativeLayout) toolBar.findViewById(R.id.toolBarLeft);
        RelativeLayout toolBarRight = (RelativeLayout) toolBar.findViewById(R.id.toolBarRight);

        ImageView imageViewRight = (ImageView) toolBar.findViewById(R.id.imageView_right);

        imageViewRight.setImageResource(R.mipmap.search_white);

        headerTextView.setText(ResourceUtils.getString(R.string.favourites));
        imageViewBackPress.setVisibility(View.VISIBLE);
        imageViewMenu.setVisibility(View.GONE);
        toolBarRight.setVisibility(View.GONE);

        toolBarLeft.setOnClickListener(this);
    }


    /**
     * Rebinds the cached list when there is one; otherwise a missing network shows the connection
     * error and stops before any loader or request.
     */
    public void getVendorByCategoryList() {
        if (vendorByCategoryListOriginal != null && !vendorByCategoryListOriginal.isEmpty()) {
            setLoadmoreAdapter(vendorByCategoryListOriginal);
        } else {
            if (!Validation.isNetworkConnected()) {
                ErrorUtils.showNetworkConnectedError(getActivity());
                return;
            }
            ErrorUtils.hideNetworkConnectedError();
            String timezone = "";
            try {
                // If the time zone lookup throws, the request still goes out with an empty
                // timezone value.
                timezone = TimeZone.getDefault().getID();
            } catch (Exception e) {
                ExceptionHandler.printStackTrace(e);
            }

            HashMap<String, String> hashMap = new HashMap<String, String>();
            hashMap.put("latitude", SessionPrefManager.getInstance().getUserDeviceLattitude());
            hashMap.put("longitude", SessionPrefManager.getInstance().getUserDeviceLongitude());
            hashMap.put("timezone", timezone);
            showLoader();
            new FavouriteVendorApi().callFavouriteVendorByCatApi(SessionPrefManager.getInstance().getUserAccessToken(), hashMap, new ApiResponseListener<ArrayList<VendorByCategoryBean>>() {
                @Override
                public void onSuccess(ArrayList<VendorByCategoryBean> vendorByCategoryBeans) {
                    hideLoader();
                    vendorByCategoryListOriginal = vendorByCategoryBeans;
                    setLoadmoreAdapter(vendorByCategoryListOriginal);
                }

                @Override
                public void onFailure(String msg) {
                    hideLoader();
                    // Server messages other than "No Vendors found" or the literal "null" are
                    // shown as errors; for those two, the still-empty cached list is bound, which
                    // makes the empty-result text visible.
                    if (!msg.equals("null") && (msg != null && !msg.equals("No Vendors found"))) {
                        ErrorUtils.showApiResponseOnError(getActivity(), msg);
                    }else{
                        setLoadmoreAdapter(vendorByCategoryListOriginal);
                    }

                }
            });

        }
    }

    private void loadMoreItems() {
        // With 10 or fewer rows there is nothing more to page, so no footer or request is made;
        // for example, 8 rows returns here while 12 rows goes on.
        if (vendorByCategoryAdapter != null && vendorByCategoryAdapter.getItemCount() <= 10) {
            return;
        }
        isLoading = true;
        if (vendorByCategoryAdapter != null) {
            VendorByCategoryBean vendorByCategoryBean = new VendorByCategoryBean();
            vendorByCategoryBean.setFooterview(true);
            // A bean flagged as footer is appended so the adapter shows a progress row, and the
            // list scrolls to it.
            vendorByCategoryAdapter.addLoadmoreFooter(vendorByCategoryBean);
            recyclerView.smoothScrollToPosition(vendorByCategoryAdapter.getItemCount() - 1);
        }
        HashMap<String, String> hashMap = new HashMap<String, String>();
        hashMap.put("latitude", SessionPrefManager.getInstance().getUserDeviceLattitude());
        hashMap.put("longitude", SessionPrefManager.getInstance().getUserDeviceLongitude());
        // The next favourites follow those shown; the list also holds the progress footer.
        hashMap.put("offset", "" + (vendorByCategoryListOriginal.size() - 1));

        // Unlike the first load, this page request sends no timezone, only location and offset.
        new FavouriteVendorApi().callFavouriteVendorByCatApi(SessionPrefManager.getInstance().getUserAccessToken(), hashMap, new ApiResponseListener<ArrayList<VendorByCategoryBean>>() {
            @Override
            public void onSuccess(ArrayList<VendorByCategoryBean> beans) {
                // The footer is removed before the new rows are added so it is not left in the
                // middle of the list.
                vendorByCategoryAdapter.removeFooter();
                isLoading = false;
                // Repoints tap lookups at the main list so positions cover the newly appended
                // rows.
                currentTempVendorList = vendorByCategoryListOriginal;
                vendorByCategoryAdapter.addRange(beans, page, vendorByCategoryListOriginal.size() - 1);
                page = vendorByCategoryListOriginal.size() - 1;
            }

            @Override
            public void onFailure(String msg) {
                vendorByCategoryAdapter.removeFooter();
                isLoading = false;
                // On failure the footer and loading flag are cleared as well, so the user can
                // scroll again to retry.
                if (!msg.equals("null")) {
                    ErrorUtils.showApiResponseOnError(getActivity(), msg);
                }
            }
        });

    }

    /**
     * A null or empty list only shows the empty-result text and leaves the RecyclerView as it was.
     */
    public void setLoadmoreAdapter(ArrayList<VendorByCategoryBean> beans) {
        if (beans == null || beans.isEmpty()) {
            textEmptyresult.setVisibility(View.VISIBLE);
            return;
        } else {
            textEmptyresult.setVisibility(View.GONE);
            // Each call builds a fresh layout manager and adapter; the scroll listener reads this
            // layoutManager field, so it is registered only after the field is set.
            layoutManager = new LinearLayoutManager(getActivity());
            recyclerView.setLayoutManager(layoutManager);
            vendorByCategoryAdapter = new FavouriteVendorAdapter(getActivity(), beans,new ItemEventListener());
            recyclerView.setAdapter(vendorByCategoryAdapter);
            currentTempVendorList = beans;
            recyclerView.addOnScrollListener(myscroll);
        }

    }

    /**
     * Receives adapter row events; both handlers do nothing while isLoading is set or before any
     * list is bound.
     */
    public class ItemEventListener implements FavouriteVendorAdapter.ItemEvenListener {
        @Override
        public void onFavouriteUnFavourite(int position) {
            if (currentTempVendorList != null) {
                if (!isLoading) {
                    VendorByCategoryBean vendorByCategoryBean = currentTempVendorList.get(position);
                    // Sends "false" as is_favourite, so a tap on the heart removes the vendor from
                    // favourites.
                    callFavouriteUnfavouriteApi(position,vendorByCategoryBean.getId(), "false");
                }
            }
        }

        @Override
        public void onFullviewClecked(int position) {
            if (currentTempVendorList != null) {
                if (!isLoading) {
                    // Rows without a vendor id, such as the load-more footer, are ignored.
                    if (!Validation.isStringNullOrBlank(currentTempVendorList.get(position).getId())) {
                        VendorByCategoryBean vendorByCategoryBean = currentTempVendorList.get(position);
                        // With no category passed in, the favourites title is used so the detail
                        // screen still has a heading.
                        if (Validation.isStringNullOrBlank(categoryName)) {
                            categoryName = ResourceUtils.getString(R.string.favourites);
                        }
                        vendorByCategoryBean.setCategoryName(categoryName);
                        menuScreenActivity.changeFragment(new ProductDetailListFragment(vendorByCategoryBean), Constant.State.PRODUCT_DETAIL);
                    }
                }
            }

        }
    }

 /**
  * Sets isLoading so other taps and paging wait; position is captured at call time and removed
  * from currentTempVendorList on success.
  */
 public void callFavouriteUnfavouriteApi(final int position,String vendorId, String fav) {
     isLoading = true;
        HashMap<String, String> hashMap = new HashMap<String, String>();
        hashMap.put("vendor_id", vendorId);
        hashMap.put("is_favourite", fav);
        new FavouriteUnfavouriteApi().callFavouriteUnfavoriteApi(SessionPrefManager.getInstance().getUserAccessToken(), hashMap, new ApiResponseListener<String>() {
            @Override
            public void onSuccess(String response) {
                isLoading = false;
                if(currentTempVendorList!=null && !currentTempVendorList.isEmpty()){
                    currentTempVendorList.remove(position);
                    vendorByCategoryAdapter.updateList(currentTempVendorList);

                }
                // Once the last favourite has been removed, the screen closes itself through
                // backToFragment.
                if(currentTempVendorList==null || (currentTempVendorList != null && currentTempVendorList.isEmpty())){
                    menuScreenActivity.backToFragment();
                }
            }

            @Override
            public void onFailure(String msg) {
                hideLoader();
                isLoading = false;
                ErrorUtils.showApiResponseOnError(getActivity(), msg);

            }
        });

    }

    @Override
    public void onClick(View v) {
        // Only the toolbar's left area is registered here, and it returns to the previous screen.
        switch (v.getId()) {
            case R.id.toolBarLeft:
                menuScreenActivity.backToFragment();
                break;
        }

    }
}
