/*
 * Shows the cart items and vendor passed in through the fragment arguments as a vertical list,
 * where the user can raise or lower each item's quantity and go on to checkout. The constructor
 * stores both values in a Bundle, onCreate reads them back, and onCreateView then builds the list,
 * the toolbar and the click listeners in that order. The adapter callbacks change the shared
 * cartItemList in place, recompute each line's total price, and drop a line when its quantity
 * reaches zero, returning to the previous screen once the list is empty. Checkout opens
 * CheckoutFragment only when the vendor reports open and the list has items; when the vendor is
 * closed the list is saved to preferences instead.
 */
package com.beldetec.fragment;

import android.content.Context;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.beldetec.R;
import com.beldetec.adapter.CartItemAdapter;
import com.beldetec.bean.MyCartData;
import com.beldetec.bean.ProductTypeBean;
import com.beldetec.bean.VendorByCategoryBean;
import com.beldetec.helper.GridSpacingItemDecoration;
import com.beldetec.helper.MyTextView;
import com.beldetec.menu.MenuScreen;
import com.beldetec.persistence.SessionPrefManager;
import com.beldetec.util.DialogUtils;
import com.beldetec.util.ErrorUtils;
import com.beldetec.util.ExceptionHandler;
import com.beldetec.util.ResourceUtils;
import com.beldetec.util.Validation;

import java.util.ArrayList;

/**
 * Cart Fragment show all the Product which is selected by user for buy.user can add and delete them from cart
 */
public class CartFragment extends BaseFragment implements View.OnClickListener {
    MenuScreen menuScreenActivity;
    /**
     * Read from the arguments in onCreate, then handed to the adapter and, on checkout, to
     * CheckoutFragment; the quantity callbacks below edit this list directly.
     */
    volatile ArrayList<ProductTypeBean> cartItemList;
    private TextView tvCheckout;
    private RecyclerView cartItemRecyclerview;

    private CartItemAdapter adapter;
    private View view;
    private VendorByCategoryBean vendorByCategoryBean;

    public CartFragment() {
    }

    /**
     * set cart item list and vendor details
     *
     * @param vendorByCategoryBean vendor details in which use has select product.
     * @param cartItemList         Selected item list.
     */
    public CartFragment(VendorByCategoryBean vendorByCategoryBean, ArrayList<ProductTypeBean> cartItemList) {
        // The values go into the arguments Bundle rather than fields so onCreate can read them,
        // and the Android framework keeps arguments when it recreates a fragment; the keys "cart"
        // and "vendor" must match those read in onCreate.
        Bundle args = new Bundle();
        args.putSerializable("cart", cartItemList);
        args.putSerializable("vendor", vendorByCategoryBean);
        setArguments(args);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Requires arguments set by the two-argument constructor; with only the no-argument
        // constructor getArguments() returns null at this point.
        cartItemList = (ArrayList<ProductTypeBean>) getArguments().getSerializable("cart");
        vendorByCategoryBean = (VendorByCategoryBean) getArguments().getSerializable("vendor");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        view = inflater.inflate(R.layout.fragment_cart, container, false);
        // The hosting activity must be a MenuScreen, because onClick and the adapter callbacks
        // navigate through it.
        menuScreenActivity = (MenuScreen) getActivity();
        // initview has to run before setListener, since it is what assigns tvCheckout.
        initview();
        setToolBar();
        setListener();
        return view;
    }

    /**
     * initialization of view
     */
    public void initview() {
        tvCheckout = (TextView) view.findViewById(R.id.tv_check_out);
        cartItemRecyclerview = (RecyclerView) view.findViewById(R.id.recyclerview_cart_item);
        LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity());
        cartItemRecyclerview.setLayoutManager(layoutManager);
        setAdapter();
    }

    /**
     * set toolbar and initialize the view
     */
    private void setToolBar() {

        Toolbar toolbar = (Toolbar) view.findViewById(R.id.toolbar_cart);

        ImageView imageMenu = (ImageView) toolbar.findViewById(R.id.imageView_menu);
        ImageView backPress = (ImageView) toolbar.findViewById(R.id.toolbarbackpress);
        MyTextView headerText = (MyTextView) toolbar.findViewById(R.id.hedertextview);
        RelativeLayout toolBarLeft = (RelativeLayout) toolbar.findViewById(R.id.toolBarLeft);
        RelativeLayout toolBarRight = (RelativeLayout) toolbar.findViewById(R.id.toolBarRight);
        headerText.setText("" + getActivity().getResources().getString(R.string.cart));
        backPress.setVisibility(View.VISIBLE);
        imageMenu.setVisibility(View.GONE);
        toolBarRight.setVisibility(View.GONE);
        // Only the left area gets a click listener; the right area is hidden and both clicks end
        // up in onClick.
        toolBarLeft.setOnClickListener(this);


    }

    /**
     * attach click listener on checkOut button
     */
    public void setListener() {
        tvCheckout.setOnClickListener(this);

    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        // This fragment is the listener for both the toolbar's left area and the checkout button,
        // so the view id picks the action.
        if (id == R.id.toolBarLeft) {
            menuScreenActivity.backToFragment();


        } else if (id == R.id.tv_check_out) {
            /**
             * check vendor open close status
             */
            if (vendorByCategoryBean.getIs_open().equalsIgnoreCase("true")) {
                // Reached only when getIs_open() equals "true" in any letter case; a null or empty
                // cart shows a validation error and stays on this screen.
                if (cartItemList == null || (cartItemList != null && cartItemList.isEmpty())) {
                    ErrorUtils.showValidationError(getActivity(), "" + ResourceUtils.getString(R.string.error_add_item_to_cart));
                } else {
                    // Clears the stored card value and sets "statuscheck" to false each time the
                    // user moves on to checkout.
                    SessionPrefManager.getInstance().saveCardAnother(null);
                    SessionPrefManager.getInstance().save("statuscheck",false);
                    /**
                     * go to checkOut screen according to selected product and vendor details
                     */
                    menuScreenActivity.changeFragment(new CheckoutFragment(vendorByCategoryBean, cartItemList), (byte) 4);
                }
            } else {


                /**
                 * show dialogBox according to vendor status
                 */
                DialogUtils.showOkDialogBox(getActivity(), ResourceUtils.getString(R.string.erro_vendor_open_close_time));
                /**
                 * save CartItem
                 */
                MyCartData myCartData = new MyCartData();
                // With the vendor closed, the current items are written to preferences through
                // saveCartItem while the user stays on this screen.
                myCartData.setProductTypeList(cartItemList);
                SessionPrefManager.getInstance().saveCartItem(myCartData);
            }
        }

    }

    /**
     * set Adapter to recyclerView
     */
    public void setAdapter() {

        LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity());
        cartItemRecyclerview.setLayoutManager(layoutManager);
        cartItemRecyclerview.addItemDecoration(new GridSpacingItemDecoration(10));
        // The adapter shares this fragment's list, and each callback gets the row index, which is
        // used as an index into cartItemList.
        adapter = new CartItemAdapter(getActivity(), cartItemList, new CartItemAdapter.CartItemEventListener() {
            @Override
            public void onMinusItem(int index) {
                // Ignores an index past the end of the list, and any call while the adapter
                // reports no items.
                if (index < cartItemList.size() && adapter.getItemCount() > 0) {
                    ProductTypeBean bean = cartItemList.get(index);
                    // Quantity never drops below zero; for example, 1 becomes 0 here and the line
                    // is then removed below.
                    if (bean.getQuantity() > 0) {
                        bean.setQuantity(bean.getQuantity() - 1);
                    }
                    try {
                        // Line total is unit price times new quantity, e.g. price "2.50" with
                        // quantity 3 gives 7.5; if the price does not parse, the old total stays
                        // while the quantity has already changed.
                        bean.setTotalPrice(Double.parseDouble(bean.getPrice()) * bean.getQuantity());
                    } catch (NumberFormatException e) {
                        ExceptionHandler.printStackTrace(e);
                    }

                    if (bean.getQuantity() > 0) {
                        cartItemList.set(index, bean);

                        // A line that is still present refreshes only its own row, whereas a
                        // removal below passes the whole list through updateList.
                        adapter.updateItem(index, bean);
                    } else if (bean.getQuantity() == 0) {
                        if (!cartItemList.isEmpty()) {
                            if(index<cartItemList.size()) {
                                // remove(int) removes by position, which shifts every later row up
                                // by one.
                                cartItemList.remove(index);
                                adapter.updateList(cartItemList);
                            }
                        }

                    }

                    // Once the last line is gone the screen closes, so the cart is never left
                    // showing an empty list.
                    if (cartItemList == null || (cartItemList != null && cartItemList.isEmpty())) {
                        menuScreenActivity.backToFragment();
                    }

                }
            }

            @Override
            public void onAddItem(int index) {
                // Same bounds and non-empty guard as onMinusItem.
                if (index < cartItemList.size() && adapter.getItemCount() > 0) {
                    ProductTypeBean bean = cartItemList.get(index);
                    if (!Validation.isStringNullOrBlank(bean.getUnit())) {
                        try {
                            // unit holds the most that may be added: with unit "5" and quantity 5
                            // the add is refused; with unit "0" the out-of-stock message shows
                            // instead; a unit that is not an integer is logged and the add goes
                            // ahead with no limit.
                            int maxUnit = Integer.parseInt(bean.getUnit());
                            if (bean.getQuantity() >= maxUnit) {
                                if (maxUnit == 0) {
                                    ErrorUtils.showValidationError(getActivity(), ResourceUtils.getString(R.string.error_out_ofStock));

                                } else {
                                    ErrorUtils.showValidationError(getActivity(), ResourceUtils.getString(R.string.error_unit_add));
                                }


                                return;
                            }
                        } catch (Exception e) {
                            ExceptionHandler.printStackTrace(e);
                        }
                    } else if (Validation.isStringNullOrBlank(bean.getUnit())) {
                        // A null or blank unit blocks the add entirely.
                        ErrorUtils.showValidationError(getActivity(), ResourceUtils.getString(R.string.error_unit_add));
                        return;
                    }

                    // Increment, then recompute the total the same way onMinusItem does.
                    bean.setQuantity(bean.getQuantity() + 1);
                    try {
                        bean.setTotalPrice(Double.parseDouble(bean.getPrice()) * bean.getQuantity());
                    } catch (NumberFormatException e) {
                        ExceptionHandler.printStackTrace(e);
                    }
                    cartItemList.set(index, bean);

                    adapter.updateItem(index, bean);
                }
            }

            @Override
            public void onItemview(int position) {
                // Row taps are only logged.
                Log.e("FASLA_CUSTOMER", "onItemview");
            }
        });

        cartItemRecyclerview.setAdapter(adapter);


    }


    /**
     * Loads the url into the ImageView with Glide, showing default_product while loading and on
     * error, and caching the source image on disk.
     */
    public void showImage(Context context, ImageView imageView, String url) {
        Glide.with(context).load(url)
                .placeholder(R.mipmap.default_product)
                .error(R.mipmap.default_product).diskCacheStrategy(DiskCacheStrategy.SOURCE)
                .into(imageView);
    }

}
