/*
 * Shows business categories in a two-column grid, with a "Custom Order" entry placed first
 * whenever the list is built. onCreateView inflates the layout, then initView starts loading and
 * setToolBar wires the toolbar. getCategoryList calls the category API only when categoryList is
 * null or empty, and otherwise reuses the list it already has; a successful response rebuilds the
 * list and calls setAdapter. Tapping the "-1" entry opens BuyAnythingFragment, and any other entry
 * stores its type in AddAddressActivity.searchtype and opens VendorByCategoryFragment for that
 * category.
 */
package com.beldetec.fragment;

import android.content.Context;
import android.os.Bundle;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.beldetec.AddAddressActivity;
import com.beldetec.R;
import com.beldetec.adapter.CategoryAdapter;
import com.beldetec.bean.BusinessCategoryBean;
import com.beldetec.helper.MyTextView;
import com.beldetec.helper.RecyclerItemClickListener;
import com.beldetec.menu.MenuScreen;
import com.beldetec.persistence.SessionPrefManager;
import com.beldetec.presenter.ApiResponseListener;
import com.beldetec.presenter.webapi.BusinessCategoryType;
import com.beldetec.util.Constant;
import com.beldetec.util.ErrorUtils;
import com.beldetec.util.Validation;

import java.util.ArrayList;

public class CategoryListFragment extends BaseFragment implements View.OnClickListener {
    MenuScreen menuScreenActivity;
    /**
     * Kept for as long as this fragment instance lives; once filled, getCategoryList skips the
     * network call and binds it again.
     */
    ArrayList<BusinessCategoryBean> categoryList;
    CategoryAdapter adapter;
    private RecyclerView recyclerView;
    private View view;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        view = inflater.inflate(R.layout.activity_category_list, null, false);
        menuScreenActivity = (MenuScreen) getActivity();
        initView();
        setToolBar();
        return view;
    }


    private void initView() {
        recyclerView = (RecyclerView) view.findViewById(R.id.recycler_view);
        getCategoryList();
    }


    public void getCategoryList() {

        if (categoryList == null || (categoryList != null && categoryList.isEmpty())) {
            // Without a network connection the error is shown and nothing is requested, so the
            // grid stays empty.
            if (!Validation.isNetworkConnected()) {
                ErrorUtils.showNetworkConnectedError(getActivity());
                return;
            } else {
                ErrorUtils.hideNetworkConnectedError();
            }
            showLoader();
            new BusinessCategoryType().callBusinessTypeApi(new ApiResponseListener<ArrayList<BusinessCategoryBean>>() {
                @Override
                public void onSuccess(ArrayList<BusinessCategoryBean> businessCategoryBeen) {
                    hideLoader();
                    // The list is rebuilt rather than appended to, so a repeated success does not
                    // duplicate entries.
                    categoryList = null;
                    categoryList=new ArrayList<>();


                    // Local entry with id "-1", which onItemClick matches to start a manual order;
                    // its icon comes from a local mipmap resource.
                    BusinessCategoryBean anythingBean=new BusinessCategoryBean();
                    anythingBean.setId("-1");
                    anythingBean.setName("Custom Order");
                    anythingBean.setResourceId(R.mipmap.anything);
                    categoryList.add(anythingBean);

                    // Server order is kept but moved down by one, e.g. the server's first category
                    // ends up at grid position 1.
                    for (int i=0;i<businessCategoryBeen.size();i++){
                        categoryList.add(businessCategoryBeen.get(i));
                    }
                    setAdapter();
                }

                @Override
                public void onFailure(String failureMessage) {
                    // On failure categoryList stays null or empty, so the next call to
                    // getCategoryList tries the API again.
                    hideLoader();
                    ErrorUtils.showApiResponseOnError(getActivity(), failureMessage);
                }
            });
        } else {
            setAdapter();
        }
    }


    public void setAdapter() {
        recyclerView.setLayoutManager(getGridLayoutManager());
        adapter = new CategoryAdapter(getActivity(), categoryList);
        recyclerView.setAdapter(adapter);
        // Taps are caught with a touch listener on the RecyclerView, and the position it reports
        // indexes categoryList directly.
        recyclerView.addOnItemTouchListener(new RecyclerItemClickListener(getActivity(), new RecyclerItemClickListener.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                // The "-1" entry clears searchtype and the stored card value before opening the
                // manual order screen.
                if(categoryList.get(position).getId().equalsIgnoreCase("-1")){
                    AddAddressActivity.searchtype= "";
                    SessionPrefManager.getInstance().saveCardAnother(null);
                    menuScreenActivity.changeFragment(new BuyAnythingFragment("Buy Anything"), Constant.State.MANNUAL_ORDER);
                }else {
                    // The "" + concatenation turns a null type into the text "null" rather than
                    // null.
                    AddAddressActivity.searchtype= ""+categoryList.get(position).getType();
                    menuScreenActivity.changeFragment(new com.beldetec.fragment.VendorByCategoryFragment(categoryList.get(position).getId(), categoryList.get(position).getName()), Constant.State.VENDOR_BY_CATEGORY);
                }
            }
        }));
    }


    private void setToolBar() {

        Toolbar toolbar = (Toolbar) view.findViewById(R.id.toolbar_category);

        ImageView imageMenu = (ImageView) toolbar.findViewById(R.id.imageView_menu);
        ImageView backPress = (ImageView) toolbar.findViewById(R.id.toolbarbackpress);
        MyTextView headerText = (MyTextView) toolbar.findViewById(R.id.hedertextview);
        RelativeLayout toolBarLeft = (RelativeLayout) toolbar.findViewById(R.id.toolBarLeft);
        RelativeLayout toolBarRight = (RelativeLayout) toolbar.findViewById(R.id.toolBarRight);

        ImageView imageViewRight = (ImageView) toolbar.findViewById(R.id.imageView_right);
        // The right area shows a star and, through onClick, opens the favourite vendor list.
        imageViewRight.setImageResource(R.mipmap.star);


        headerText.setText("Categories");
        backPress.setVisibility(View.VISIBLE);
        imageMenu.setVisibility(View.GONE);
        toolBarRight.setVisibility(View.VISIBLE);
        toolBarLeft.setOnClickListener(this);
        toolBarRight.setOnClickListener(this);


    }


    @Override
    public void onClick(View view) {

        int id = view.getId();
        if (id == R.id.toolBarLeft) {
            menuScreenActivity.backToFragment();
        } else if (id == R.id.toolBarRight) {
            menuScreenActivity.changeFragment(new FavouriteVendorFragment(""), Constant.State.FAVOURITE_VENDOR);
        }

    }
    private GridLayoutManager getGridLayoutManager() {
        // Two columns per row.
        return new GridLayoutManager(getActivity(), 2);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
    }
}
