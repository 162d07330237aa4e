/*
 * Shows one vendor's store page. The header details come from the vendor bean stored in the
 * arguments, there is one tab per product category fetched from the product list API, and a badge
 * shows the cart count. The fetched product list is kept in a field, so when the view is made
 * again the list is reused and the API is not called a second time. Each tab is a
 * ProductTypeListFragment that writes quantity changes back through getCartItemList and
 * setCartItemList; these own the single shared cart list and keep the badge in step with it.
 * Leaving with a non-empty cart asks for confirmation first, and the cart icon and submit button
 * open CartFragment only when the cart holds items.
 */
package com.beldetec.fragment;

import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.beldetec.R;
import com.beldetec.bean.ProductBean;
import com.beldetec.bean.ProductTypeBean;
import com.beldetec.bean.VendorByCategoryBean;
import com.beldetec.helper.MyTextView;
import com.beldetec.menu.MenuScreen;
import com.beldetec.persistence.SessionPrefManager;
import com.beldetec.presenter.ApiResponseListener;
import com.beldetec.presenter.webapi.ProductList;
import com.beldetec.util.CommonUtils;
import com.beldetec.util.Constant;
import com.beldetec.util.DialogUtils;
import com.beldetec.util.ErrorUtils;
import com.beldetec.util.Logger;
import com.beldetec.util.ResourceUtils;
import com.beldetec.util.Validation;

import java.util.ArrayList;
import java.util.List;

/**
 * Implements the click interface so one onClick can route the toolbar's left and right areas and
 * the submit button by view id.
 */
public class ProductDetailListFragment extends BaseFragment implements View.OnClickListener {

    private View view;
    private MenuScreen menuScreenActivity;
    private TextView vendorNameTV, vendorDistanceTV, vendorTimeTV, tvCartitemcount, tv_store_timing, textEmptyresult;
    public RatingBar ratingBarStore;
    /**
     * Read from the arguments in onCreate; the header, toolbar and API call all read it, so it
     * must be set before onCreateView runs.
     */
    public VendorByCategoryBean vendorByCategoryBean;
    /**
     * Null until the API succeeds; the fragment instance outlives its view, so the list is still
     * here when initView runs again.
     */
    private ArrayList<ProductBean> productList;
    private LinearLayout relLocation;
    /**
     * The one cart list shared with the child pages: getCartItemList hands out this same instance
     * and the pages change it in place; null means nothing has been added yet.
     */
    ArrayList<ProductTypeBean> cartItemList;

    public ProductDetailListFragment() {
    }

    /**
     * Puts the vendor in the arguments rather than only a field, so onCreate can read it back the
     * same way whichever constructor made the instance.
     */
    public ProductDetailListFragment(VendorByCategoryBean vendorBean) {
        Bundle args = new Bundle();
        args.putSerializable("vendor", vendorBean);
        setArguments(args);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Requires arguments holding a "vendor" entry, as the one-argument constructor sets;
        // without them getArguments() is null and this line throws.
        vendorByCategoryBean = (VendorByCategoryBean) getArguments().getSerializable("vendor");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        super.onCreateView(inflater, container, savedInstanceState);
        view = inflater.inflate(
                R.layout.fragment_product_detail, null, false);
        // Requires the host activity to be a MenuScreen; onClick, onStart, onStop and onBack all
        // call into it.
        menuScreenActivity = (MenuScreen) getActivity();
        // Both calls read the inflated view, so they must come after the inflate above.
        setToolBar();
        initView();
        return view;
    }


    private void initView() {
        relLocation = (LinearLayout) view.findViewById(R.id.rel_location);
        textEmptyresult = (TextView) view.findViewById(R.id.text_empty_result);
        vendorNameTV = (TextView) view.findViewById(R.id.tv_vendor_name);
        tv_store_timing = (TextView) view.findViewById(R.id.tv_store_timing);
        vendorDistanceTV = (TextView) view.findViewById(R.id.tv_vendor_distance);
        vendorTimeTV = (TextView) view.findViewById(R.id.tv_vendor_time);
        tvCartitemcount = (TextView) view.findViewById(R.id.tv_cart_item_count);
        ratingBarStore = (RatingBar) view.findViewById(R.id.ratingBarStore);

        vendorNameTV.setText(vendorByCategoryBean.getBusiness_name());

        String open_time = vendorByCategoryBean.getOpening_time();
        String close_time = vendorByCategoryBean.getClosing_time();
        // Builds the HTML timing line with the times in gray, for example opening "09:00" and a
        // blank closing time give "Opens 09:00 - Closes NA".
        String textOpen = "Opens <font color='#9F9FA1'>" + (Validation.isStringNullOrBlank(vendorByCategoryBean.getOpening_time()) ? "NA" : open_time) + "</font> - Closes <font color='#9F9FA1'>" + (Validation.isStringNullOrBlank(vendorByCategoryBean.getClosing_time()) ? "NA" : close_time) + "</font>";

        tv_store_timing.setText(CommonUtils.fromHtml(textOpen));

        // A blank rating shows zero stars; any other value is parsed as a float, so a non-numeric
        // rating string throws NumberFormatException here.
        if (Validation.isStringNullOrBlank(vendorByCategoryBean.getAverage_rating())) {
            ratingBarStore.setRating(0);
        } else {
            ratingBarStore.setRating(Float.parseFloat(vendorByCategoryBean.getAverage_rating()));
        }
        if (Validation.isStringNullOrBlank(vendorByCategoryBean.getDistance())) {
            vendorDistanceTV.setVisibility(View.GONE);
        } else {
            vendorDistanceTV.setVisibility(View.VISIBLE);
            // For example a distance of "2.5" is shown as "(2.5 km)".
            vendorDistanceTV.setText("(" + vendorByCategoryBean.getDistance() + " km)");
        }
        if (Validation.isStringNullOrBlank(vendorByCategoryBean.getTime())) {
            vendorTimeTV.setVisibility(View.GONE);
        } else {
            vendorTimeTV.setVisibility(View.VISIBLE);
            vendorTimeTV.setText(vendorByCategoryBean.getTime());

        }

        // The location row is shown only when location_hide is exactly "false"; null or any other
        // text hides it with INVISIBLE, so it still takes up its space in the layout.
        if (vendorByCategoryBean.getLocation_hide() != null && vendorByCategoryBean.getLocation_hide().equals("false")) {
            relLocation.setVisibility(View.VISIBLE);
        } else {
            relLocation.setVisibility(View.INVISIBLE);
        }
        ((TextView) view.findViewById(R.id.tv_submit)).setOnClickListener(this);
        // Runs last so every view that setupViewPager touches is already bound.
        getProductDetailList();
    }

    /**
     * Clears the list in place rather than replacing it, so child pages holding the same instance
     * also see it empty; setCartItemList then hides the badge, including when the list was null.
     */
    public void refresh() {
        if (cartItemList != null && !cartItemList.isEmpty()) {
            cartItemList.clear();
        }
        setCartItemList(cartItemList);
    }

    /**
     * A non-empty cached list is shown at once; otherwise the loader is shown and the API is
     * called with the user's access token and this vendor's id.
     */
    public void getProductDetailList() {

        if (productList != null && !productList.isEmpty())
            setupViewPager();
        else {
            showLoader();
            new ProductList().callProductListApi(SessionPrefManager.getInstance().getUserAccessToken(), vendorByCategoryBean.getId(), new ApiResponseListener<ArrayList<ProductBean>>() {
                @Override
                public void onSuccess(ArrayList<ProductBean> list) {
                    hideLoader();
                    productList = list;
                    // Once the screen was left, the kept list is shown when its view is made again.
                    if (isAdded())
                        setupViewPager();
                }

                @Override
                public void onFailure(String errorMessage) {
                    hideLoader();
                    // The literal text "null" is taken as no data rather than an error, so
                    // setupViewPager shows the empty-result text because productList is still null
                    // or empty.
                    if (errorMessage.equals("null")) {
                        setupViewPager();
                    } else {
                        ErrorUtils.showApiResponseOnError(getActivity(), errorMessage);
                    }
                }
            });
        }

    }

    /**
     * Shows the tabs when there are products, otherwise the empty-result text. The badge counts
     * distinct cart entries, not summed quantities: two products with quantities 3 and 1 show "2".
     */
    private void setupViewPager() {
        if (productList != null && !productList.isEmpty()) {
            textEmptyresult.setVisibility(View.GONE);

            if (cartItemList != null && !cartItemList.isEmpty()) {
                for (int i = 0; i < cartItemList.size(); i++) {
                    int quantity = cartItemList.get(i).getQuantity();
                }
                tvCartitemcount.setText("" + cartItemList.size());
                if (cartItemList.size() == 0) {
                    tvCartitemcount.setVisibility(View.GONE);
                } else {
                    tvCartitemcount.setVisibility(View.VISIBLE);
                }
            } else {
                tvCartitemcount.setVisibility(View.GONE);
            }
            ViewPager viewPager = (ViewPager) view.findViewById(R.id.viewpager);
            setupViewPager(viewPager);
            TabLayout tabLayout = (TabLayout) view.findViewById(R.id.sliding_tabs);
            tabLayout.setupWithViewPager(viewPager);
        } else {
            textEmptyresult.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Pages are prebuilt and held in order; each tab title is the page's name field, set from its
     * ProductBean.
     */
    class ViewPagerAdapter extends FragmentPagerAdapter {
        private final List<ProductTypeListFragment> mFragmentList = new ArrayList<>();

        public ViewPagerAdapter(FragmentManager manager) {
            super(manager);
        }

        @Override
        public Fragment getItem(int position) {
            // FragmentPagerAdapter asks for an item only when the fragment manager has no fragment
            // for that position yet; otherwise it reuses the one it already holds.
            return mFragmentList.get(position);
        }

        @Override
        public int getCount() {
            return mFragmentList.size();
        }

        public void addFrag(ProductTypeListFragment fragment) {
            mFragmentList.add(fragment);
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return mFragmentList.get(position).name;
        }
    }


    /**
     * Builds one page per ProductBean in list order, so tab i shows productList.get(i). Using the
     * child fragment manager makes the pages children of this fragment, which is how
     * ProductTypeListFragment finds it through getParentFragment.
     */
    private void setupViewPager(ViewPager viewPager) {
        ViewPagerAdapter adapter = new ViewPagerAdapter(getChildFragmentManager());
        for (int i = 0; i < productList.size(); i++) {
            ProductTypeListFragment productTypeListFragment = new ProductTypeListFragment(ProductDetailListFragment.this, productList.get(i));
            adapter.addFrag(productTypeListFragment);
        }
        // Each call installs a fresh adapter, replacing any earlier one.
        viewPager.setAdapter(adapter);
    }

    /**
     * Shows the back arrow, hides the menu icon and puts the cart icon in the right area; both
     * side areas send their clicks to onClick.
     */
    private void setToolBar() {
        Toolbar toolbar = (Toolbar) view.findViewById(R.id.toolbar_restaurant);
        ImageView imgMenu = (ImageView) toolbar.findViewById(R.id.imageView_menu);
        ImageView back = (ImageView) toolbar.findViewById(R.id.toolbarbackpress);
        MyTextView toolbarTitle = (MyTextView) toolbar.findViewById(R.id.hedertextview);
        RelativeLayout relLeft = (RelativeLayout) toolbar.findViewById(R.id.toolBarLeft);
        RelativeLayout relRight = (RelativeLayout) toolbar.findViewById(R.id.toolBarRight);
        ImageView imgRight = (ImageView) toolbar.findViewById(R.id.imageView_right);

        imgRight.setImageResource(R.mipmap.cart);

        toolbarTitle.setText(vendorByCategoryBean.getBusiness_name());
        back.setVisibility(View.VISIBLE);
        imgMenu.setVisibility(View.GONE);
        relRight.setVisibility(View.VISIBLE);

        relLeft.setOnClickListener(this);
        relRight.setOnClickListener(this);
    }


    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            // Same rule as onBack: a non-empty cart needs a "yes" before the fragment is left, and
            // "no" keeps the user on this page.
            case R.id.toolBarLeft:
                if (cartItemList != null && !cartItemList.isEmpty()) {
                    DialogUtils.showConfirmationCustomButtonDialog(getActivity(), "" + ResourceUtils.getString(R.string.exit_store_cart_confirm_message), ResourceUtils.getString(R.string.yes), ResourceUtils.getString(R.string.no_caps_text), new DialogUtils.ConfirmationDialogListener() {
                        @Override
                        public void onConfirmed() {
                            menuScreenActivity.backToFragment();
                        }

                        @Override
                        public void onCanceled() {

                        }
                    }, false);
                } else {
                    menuScreenActivity.backToFragment();
                }
                break;

            case R.id.toolBarRight:
                if (cartItemList != null && !cartItemList.isEmpty()) {
                    // Hands CartFragment the same cart list instance, not a copy.
                    menuScreenActivity.changeFragment(new CartFragment(vendorByCategoryBean, getCartItemList()), Constant.State.CART);
                } else {
                    ErrorUtils.showValidationError(getActivity(), ResourceUtils.getString(R.string.error_add_item_to_cart_at_submit));
                }
                break;
            case R.id.tv_submit:
                if (cartItemList != null && !cartItemList.isEmpty()) {
                    menuScreenActivity.changeFragment(new CartFragment(vendorByCategoryBean, getCartItemList()), Constant.State.CART);
                } else {
                    ErrorUtils.showValidationError(getActivity(), ResourceUtils.getString(R.string.error_add_item_to_cart_at_submit));
                }
                break;

        }
    }

    /**
     * Takes the list the child pages pass back, which is the instance from getCartItemList, and
     * sets the badge to its size. It writes to tvCartitemcount, so initView must have run first.
     */
    public void setCartItemList(ArrayList<ProductTypeBean> list) {
        cartItemList = list;
        if (cartItemList != null && !cartItemList.isEmpty()) {
            // Runs only in the non-empty branch, so get(0) always has an element.
            Logger.i(ProductDetailListFragment.class.getSimpleName(), list.size() + "  " + list.get(0).getQuantity());

            for (int i = 0; i < cartItemList.size(); i++) {
                int quantity = cartItemList.get(i).getQuantity();
            }
            tvCartitemcount.setText("" + cartItemList.size());
            if (cartItemList.size() == 0) {
                tvCartitemcount.setVisibility(View.GONE);
            } else {
                tvCartitemcount.setVisibility(View.VISIBLE);
            }
        } else {
            tvCartitemcount.setVisibility(View.GONE);
        }
    }

    /**
     * Creates the list on first use, so child pages always get a non-null list they can add to;
     * every later caller gets this same instance.
     */
    public ArrayList<ProductTypeBean> getCartItemList() {
        if (cartItemList == null) {
            cartItemList = new ArrayList<>();
        }
        return cartItemList;
    }

    @Override
    public void onStart() {
        super.onStart();
        // The activity's record points at this fragment only between onStart and onStop; onStop
        // resets it to null with state NONE.
        menuScreenActivity.setCurrentFragmentView(this, Constant.State.PRODUCT_DETAIL);
    }

    @Override
    public void onStop() {
        super.onStop();
        menuScreenActivity.setCurrentFragmentView(null, Constant.State.NONE);
    }

    /**
     * Same confirmation as the toolbar's left area: with items in the cart the fragment is left
     * only after the user confirms.
     */
    @Override
    public void onBack() {
        super.onBack();
        if (cartItemList != null && !cartItemList.isEmpty()) {
            DialogUtils.showConfirmationCustomButtonDialog(getActivity(), "" + ResourceUtils.getString(R.string.exit_store_cart_confirm_message), ResourceUtils.getString(R.string.yes), ResourceUtils.getString(R.string.no_caps_text), new DialogUtils.ConfirmationDialogListener() {
                @Override
                public void onConfirmed() {
                    menuScreenActivity.backToFragment();
                }

                @Override
                public void onCanceled() {
                    Log.e("FASLA_CUSTOMER", "onCanceled");
                }
            }, false);
        } else {
            menuScreenActivity.backToFragment();
        }

    }

}
