/*
 * Shows one product category's items as a two-column grid and turns plus and minus taps into
 * quantity changes on the cart owned by the parent ProductDetailListFragment. The category name
 * and item list are read back from the ProductBean in the arguments during onCreate, and the
 * parent comes from getParentFragment, so a page the framework creates again still reaches its
 * host. Adding is capped by each item's unit value, and an item with a blank unit counts as out of
 * stock. Each change updates the item object in place, refreshes its grid cell, writes the same
 * object into the shared cart list and calls setCartItemList so the badge follows. Tapping an item
 * opens a full-screen, read-only detail dialog.
 */
package com.beldetec.fragment;

import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.beldetec.MainApplication;
import com.beldetec.R;
import com.beldetec.adapter.ProductTypeAdapter;
import com.beldetec.bean.ProductBean;
import com.beldetec.bean.ProductTypeBean;
import com.beldetec.helper.GridSpacingItemDecoration;
import com.beldetec.menu.MenuScreen;
import com.beldetec.util.ErrorUtils;
import com.beldetec.util.ExceptionHandler;
import com.beldetec.util.ResourceUtils;
import com.beldetec.util.Validation;

import java.util.ArrayList;

public class ProductTypeListFragment extends BaseFragment {

    private View view;
    MenuScreen menuScreenActivity;
    private RecyclerView recyclerView;
    private ProductTypeAdapter adapter;
    /**
     * Kept so that a second tap while the detail dialog is showing does not open another one.
     */
    Dialog dialog;
    /**
     * Read by the parent's ViewPagerAdapter as this page's tab title.
     */
    public String name;
    private ProductDetailListFragment productDetailListFragment;
    /**
     * The item list from the ProductBean; quantity and total price are changed on these same
     * objects, which are also the objects stored in the cart list.
     */
    private ArrayList<ProductTypeBean> productTypeList;

    public ProductTypeListFragment() {
    }

    /**
     * Keeps the parent so quantity changes can be written into its cart list. The item is kept in
     * the arguments as well, and a re-created page takes its parent from getParentFragment.
     */
    public ProductTypeListFragment(ProductDetailListFragment productDetailListFragment, ProductBean item) {
        this.productDetailListFragment = productDetailListFragment;
        name = item.getName();
        productTypeList = item.getProductTypeList();
        Bundle args = new Bundle();
        args.putSerializable("item", item);
        setArguments(args);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The parent is the fragment whose child fragment manager holds this page; the cast
        // requires that to be a ProductDetailListFragment, and it replaces the value the
        // constructor set.
        productDetailListFragment = (ProductDetailListFragment) getParentFragment();
        // Name and list are taken again from the arguments, so they are set whichever constructor
        // made the page.
        ProductBean item = (ProductBean) getArguments().getSerializable("item");
        name = item.getName();
        productTypeList = item.getProductTypeList();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        view = inflater.inflate(R.layout.fragment_product_type_list, null, false);
        menuScreenActivity = (MenuScreen) getActivity();
        initview();
        return view;
    }

    public void initview() {
        recyclerView = (RecyclerView) view.findViewById(R.id.recycler_item);
        recyclerView.setHasFixedSize(true);
        getProductTypeist();
    }

    /**
     * A null or empty list leaves the grid with no adapter, so the page shows nothing.
     */
    public void getProductTypeist() {
        if (productTypeList != null && !productTypeList.isEmpty()) {
            setAdapter();
        }
    }

    public void setAdapter() {
        // Two columns, with 10 as the spacing passed to GridSpacingItemDecoration.
        GridLayoutManager gridLayoutManager = new GridLayoutManager(getActivity(), 2);
        recyclerView.setLayoutManager(gridLayoutManager);
        recyclerView.addItemDecoration(new GridSpacingItemDecoration(10));
        adapter = new ProductTypeAdapter(getActivity(), productTypeList, new ProductTypeAdapter.ProductEvenListener() {

            @Override
            public void onMinusItem(int pos) {
                // A position outside the list is ignored.
                if (pos < productTypeList.size()) {
                    ProductTypeBean item = productTypeList.get(pos);
                    // Quantity never drops below zero.
                    if (item.getQuantity() > 0) {
                        item.setQuantity(item.getQuantity() - 1);
                    }
                    try {
                        // Total price is price times quantity, worked out only while quantity is
                        // above zero: price "12.5" at quantity 2 gives 25.0 and at 1 gives 12.5;
                        // at zero, or with an unparseable price, the earlier total stays.
                        if (item.getQuantity() > 0)
                            item.setTotalPrice(Double.parseDouble(item.getPrice()) * item.getQuantity());
                    } catch (NumberFormatException e) {
                        ExceptionHandler.printStackTrace(e);
                    }
                    productTypeList.set(pos, item);
                    adapter.updateItem(pos, item);
                    ArrayList<ProductTypeBean> list = productDetailListFragment.getCartItemList();
                    // With an empty cart there is nothing to remove, so it returns without calling
                    // setCartItemList and the badge is left as it is.
                    if (list.isEmpty())
                        return;
                    int position = -1;
                    // Cart entries are matched by item id, taking the first match.
                    for (int i = 0; i < list.size(); i++) {
                        if (list.get(i).getId().equals(item.getId())) {
                            position = i;
                            break;
                        }
                    }
                    if (position != -1)
                        list.set(position, item);
                    // An entry whose quantity has reached zero is taken out of the cart: with cart
                    // [A, B] and B at 1, a minus on B removes B and the badge then shows 1.
                    if (position != -1 && item.getQuantity() < 1) {
                        if (position < list.size())
                            list.remove(position);
                    }
                    // Passes the same list instance back so the parent updates its badge.
                    productDetailListFragment.setCartItemList(list);
                }
            }

            @Override
            public void onAddItem(int pos) {
                if (pos < productTypeList.size()) {
                    ProductTypeBean item = productTypeList.get(pos);
                    // The unit is parsed as an integer stock cap: at quantity 3 with unit "3" the
                    // add is refused with error_unit_add, and unit "0" shows the out-of-stock
                    // message. A unit that is not an integer is logged and the add goes ahead with
                    // no cap.
                    if (!Validation.isStringNullOrBlank(item.getUnit())) {
                        try {
                            int unit = Integer.parseInt(item.getUnit());
                            if (item.getQuantity() >= unit) {
                                if (unit == 0) {
                                    ErrorUtils.showValidationError(getActivity(), ResourceUtils.getString(R.string.error_out_ofStock));
                                } else {
                                    ErrorUtils.showValidationError(getActivity(), ResourceUtils.getString(R.string.error_unit_add));
                                }
                                return;
                            }
                        } catch (Exception e) {
                            ExceptionHandler.printStackTrace(e);
                        }
                    } else if (Validation.isStringNullOrBlank(item.getUnit())) {
                        ErrorUtils.showValidationError(getActivity(), ResourceUtils.getString(R.string.error_out_ofStock));
                        return;
                    }

                    // The quantity goes up only after the stock checks above have passed.
                    item.setQuantity(item.getQuantity() + 1);
                    try {
                        if (item.getQuantity() > 0)
                            item.setTotalPrice(Double.parseDouble(item.getPrice()) * item.getQuantity());
                    } catch (NumberFormatException e) {
                        ExceptionHandler.printStackTrace(e);
                    }
                    productTypeList.set(pos, item);
                    adapter.updateItem(pos, item);
                    ArrayList<ProductTypeBean> list = productDetailListFragment.getCartItemList();
                    int position = -1;
                    for (int i = 0; i < list.size(); i++) {
                        if (list.get(i).getId().equals(item.getId())) {
                            position = i;
                            break;
                        }
                    }
                    // An item already in the cart is replaced in place and a new one is appended,
                    // so the cart keeps the order in which items were first added.
                    if (position != -1)
                        list.set(position, item);
                    else
                        list.add(item);
                    if (item.getQuantity() > 0)
                        productDetailListFragment.setCartItemList(list);
                }
            }

            @Override
            public void onItemview(int pos) {

                // Opens the detail dialog for the item at the tapped grid position.
                ProductTypeBean item = productTypeList.get(pos);
                openDialog(item);
            }
        });
        recyclerView.setAdapter(adapter);
    }

    private void openDialog(ProductTypeBean item) {
        // Does nothing while a detail dialog is already showing.
        if (dialog != null && dialog.isShowing())
            return;
        try {
            // Builds a title-less dialog that fills the screen over a very_light_gray background.
            dialog = new Dialog(getActivity());
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setContentView(R.layout.activity_product_detail);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(ResourceUtils.getColor(R.color.very_light_gray)));
            dialog.getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT,
                    WindowManager.LayoutParams.MATCH_PARENT);

            RelativeLayout imgBack = (RelativeLayout) dialog.findViewById(R.id.toolBarLeft);
            // The toolbar's left area only closes the dialog.
            imgBack.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dialog.dismiss();
                }
            });
            ImageView imageView = (ImageView) dialog.findViewById(R.id.imageView_product_detail_img);
            EditText textViewName = (EditText) dialog.findViewById(R.id.textView_detail_product_name);
            EditText textViewPrice = (EditText) dialog.findViewById(R.id.textView_detail_product_price);
            EditText textViewUnit = (EditText) dialog.findViewById(R.id.textView_detail_product_unit);
            EditText textViewstatus = (EditText) dialog.findViewById(R.id.textView_detail_product_status);
            textViewstatus.setVisibility(View.GONE);
            EditText textViewdescription = (EditText) dialog.findViewById(R.id.textView_detail_product_desc);

            TextView hedertextview = (TextView) dialog.findViewById(R.id.hedertextview);

            hedertextview.setText(item.getName());

            // Each EditText's key listener is saved in its tag and then cleared, so the fields
            // show text but cannot be edited, and the saved listener could be put back from the
            // tag.
            textViewName.setTag(textViewName.getKeyListener());
            textViewName.setKeyListener(null);
            textViewPrice.setTag(textViewPrice.getKeyListener());
            textViewPrice.setKeyListener(null);
            textViewUnit.setTag(textViewUnit.getKeyListener());
            textViewUnit.setKeyListener(null);
            textViewstatus.setTag(textViewstatus.getKeyListener());
            textViewstatus.setKeyListener(null);
            textViewdescription.setTag(textViewdescription.getKeyListener());
            textViewdescription.setKeyListener(null);


            textViewName.setText(item.getName());
            // The price is shown after the default_currency string and a space.
            textViewPrice.setText(ResourceUtils.getString(R.string.default_currency) + " " + item.getPrice());
            if (!Validation.isStringNullOrBlank(item.getUnit())) {
                textViewUnit.setText(item.getUnit());

            } else {
                // A blank unit shows "0", in line with onAddItem treating a blank unit as out of
                // stock.
                textViewUnit.setText("0");
            }
            textViewdescription.setText(item.getDescription());
            // For the "en" language the cursor of each field goes to the start, and for any other
            // language it goes to the end of the text.
            if (MainApplication.getLanguage().equals("en")) {
                textViewName.setSelection(0);
                textViewPrice.setSelection(0);
                textViewUnit.setSelection(0);
                textViewstatus.setSelection(0);
                textViewdescription.setSelection(0);
            } else {
                textViewName.setSelection(textViewName.length());
                textViewPrice.setSelection(textViewPrice.length());
                textViewUnit.setSelection(textViewUnit.length());
                textViewstatus.setSelection(textViewstatus.length());
                textViewdescription.setSelection(textViewdescription.length());
            }
            // The image load is started before the dialog is shown; any exception while building
            // the dialog is logged and no dialog appears.
            showImage(dialog.getContext(), imageView, item.getImage());
            dialog.show();
        } catch (Exception e) {
            ExceptionHandler.printStackTrace(e);
        }
    }

    /**
     * Glide shows default_product both while loading and if the load fails;
     * DiskCacheStrategy.SOURCE caches the downloaded original data rather than the resized result.
     */
    public void showImage(Context context, ImageView img, String url) {
        Glide.with(context).load(url).placeholder(R.mipmap.default_product).
                error(R.mipmap.default_product).diskCacheStrategy(DiskCacheStrategy.SOURCE).
                into(img);
    }
}
