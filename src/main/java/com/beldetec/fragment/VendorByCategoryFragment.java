/*
 * Shows the vendors of one category in a RecyclerView. They are fetched from the server with the
 * category id, device coordinates and time zone, and the first result is cached in
 * vendorByCategoryListOriginal. Typing in the search view filters that cache locally by name
 * prefix, while submitting a query asks the server; both swap in a fresh adapter without the
 * scroll listener, and hiding search brings back the cached list with paging. When scrolling stops
 * on the last row, another batch is requested with an offset and appended through the adapter.
 * Favourite taps toggle a vendor at once and revert if the server call fails, and isLoading blocks
 * taps and paging while a page or favourite request runs.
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

import com.beldetec.R;
import com.beldetec.adapter.VendorByCategoryAdapterNew;
import com.beldetec.bean.VendorByCategoryBean;
import com.beldetec.helper.MySearchView;
import com.beldetec.helper.MyTextView;
import com.beldetec.menu.MenuScreen;
import com.beldetec.persistence.SessionPrefManager;
import com.beldetec.presenter.ApiResponseListener;
import com.beldetec.presenter.webapi.FavouriteUnfavouriteApi;
import com.beldetec.presenter.webapi.SearchVendorApi;
import com.beldetec.presenter.webapi.VendorByCategory;
import com.beldetec.util.Constant;
import com.beldetec.util.ErrorUtils;
import com.beldetec.util.ExceptionHandler;
import com.beldetec.util.ResourceUtils;
import com.beldetec.util.Validation;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.TimeZone;

public class VendorByCategoryFragment extends BaseFragment implements View.OnClickListener
{
    private View view;
    private RecyclerView recyclerView;
    MenuScreen menuScreenActivity;
    private RelativeLayout toolBarRight;
    private String categoryId, categoryName;
    /**
     * Cached category result; once it has rows, getVendorByCategoryList reuses it instead of
     * calling the server, which is how closing search restores the list without a new request.
     */
    private ArrayList<VendorByCategoryBean> vendorByCategoryListOriginal;
    /**
     * Result of the latest local filter or server search; a one-element list holding only a footer
     * bean with a message means nothing matched.
     */
    private ArrayList<VendorByCategoryBean> vendorByCategorySearchedList;
    private VendorByCategoryAdapterNew vendorByCategoryAdapter;
    /**
     * The list the current adapter was built on, so positions from row callbacks index into it;
     * setAdapter, setLoadmoreAdapter and a page append each reassign it.
     */
    ArrayList<VendorByCategoryBean> currentTempVendorList;
    /**
     * True while a page or favourite request is in flight; the scroll listener and both row
     * handlers do nothing then.
     */
    private boolean isLoading;
    /**
     * Start index handed to the adapter's addRange on the next append; it starts at 0 and
     * afterwards tracks the cached list's last index.
     */
    private int page = 0;
    /**
     * Read by the scroll listener to find the last visible row; only setLoadmoreAdapter assigns
     * it, so it describes the list only while the paging adapter is showing.
     */
    private LinearLayoutManager layoutManager;

    public VendorByCategoryFragment()
    {
    }

    /**
     * Keeps the category in the argument bundle rather than in fields, so onCreate reads it back
     * the same way whether the fragment is new or recreated by the framework with the empty
     * constructor.
     */
    public VendorByCategoryFragment(String categoryId, String categoryName)
    {
        Bundle args = new Bundle();
        args.putString("categoryId", categoryId);
        args.putString("categoryName", categoryName);
        setArguments(args);
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // Needs the arguments set by the two-argument constructor; categoryId then goes into every
        // vendor request and categoryName becomes the toolbar title.
        categoryId = getArguments().getString("categoryId");
        categoryName = getArguments().getString("categoryName");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        super.onCreateView(inflater, container, savedInstanceState);
        view = inflater.inflate(R.layout.fragment_vendor_by_category_list, null, false);
        menuScreenActivity = (MenuScreen) getActivity();
        // Order matters: setToolBar assigns toolBarRight, which setupSearchView passes to the
        // search view as its open button, and initView finds recyclerView before the first vendor
        // request builds an adapter on it.
        setToolBar();
        initView();
        setupSearchView();
        return view;
    }

    public void initView()
    {
        RelativeLayout collectCustomOrderLayout = (RelativeLayout) view.findViewById(R.id.relative_custom_order);
        collectCustomOrderLayout.setOnClickListener(this);

        recyclerView = (RecyclerView) view.findViewById(R.id.recycler_restaurant);
        // Reuses the cached list or fetches it, and either way ends in setLoadmoreAdapter with
        // paging enabled.
        getVendorByCategoryList();
    }

    private void setToolBar()
    {
        Toolbar mToolbar = (Toolbar) view.findViewById(R.id.toolbar_restaurant);
        ImageView MenuOpenImg = (ImageView) mToolbar.findViewById(R.id.imageView_menu);
        ImageView toolbarbackpress = (ImageView)mToolbar.findViewById(R.id.toolbarbackpress);
        MyTextView headerTextView = (MyTextView) mToolbar.findViewById(R.id.hedertextview);
        final RelativeLayout toolBarLeft=(RelativeLayout)mToolbar.findViewById(R.id.toolBarLeft);
        toolBarRight=(RelativeLayout)mToolbar.findViewById(R.id.toolBarRight);
        ImageView rightImage = (ImageView)mToolbar.findViewById(R.id.imageView_right);
        rightImage.setImageResource(R.mipmap.search_black);

        headerTextView.setText(categoryName);
        toolbarbackpress.setVisibility(View.VISIBLE);
        MenuOpenImg.setVisibility(View.GONE);
        // The right area is the search trigger; onClick does nothing for it, so opening search is
        // handled by the search view that receives this layout in setupSearchView.
        toolBarRight.setVisibility(View.VISIBLE);

        toolBarLeft.setOnClickListener(this);
        toolBarRight.setOnClickListener(this);
    }

    //------------------------------------------------ Search From Api--------------------------------------------------------------------
    public void setupSearchView()
    {
        MySearchView searchView = (MySearchView)view.findViewById(R.id.tv_my_searchview);
        searchView.setPlaceholderText(ResourceUtils.getString(R.string.search_text));
        searchView.setOpenMenuButton(toolBarRight);
        searchView.setSearchviewListener(new MySearchView.SearchViewListener()
        {
            @Override
            public void onShow()
            {
            }

            @Override
            public void onHide()
            {
                // Closing search drops the search results and shows the cached category list
                // again, with paging.
                showDefaultList();
            }

            @Override
            public void onTextFound(CharSequence text,boolean isNullQuery)
            {
                // Text changes are ignored until the category load has returned at least one
                // vendor, because the local filter works only on that cache.
                if(vendorByCategoryListOriginal!=null && !vendorByCategoryListOriginal.isEmpty())
                {
                    // A true flag filters the cache locally with the typed text; otherwise the
                    // full cached list is shown through setAdapter, which leaves paging off.
                    if(isNullQuery)
                    {
                        showSearchList(text.toString());
                    }
                    else
                    {
                        //show all and hide searchlist
                        if(vendorByCategoryListOriginal!=null)
                            setAdapter(vendorByCategoryListOriginal,"");
                    }
                }
            }

            @Override
            public boolean onTextSubmit(String query,boolean isNullQuery)
            {
                // Submitting follows the same rule as typing, except that a true flag sends the
                // query to the server instead of filtering locally.
                if(vendorByCategoryListOriginal!=null && !vendorByCategoryListOriginal.isEmpty())
                {
                    if(isNullQuery)
                    {
                        getSearchListFromServer(query.toString());
                    }else{
                        //show all and hide searchlist
                        if(vendorByCategoryListOriginal!=null)
                            setAdapter(vendorByCategoryListOriginal,"");
                    }
                }
                return false;
            }
        });
    }

    /**
     * Server search within this category, sent with the device location; the result replaces the
     * current adapter through setAdapter, so no pages load while search results are shown.
     */
    public void getSearchListFromServer(final String searchtext)
    {
        HashMap<String,String> hashMap=new HashMap<>();
        hashMap.put("search", searchtext);
        hashMap.put("latitude", SessionPrefManager.getInstance().getUserDeviceLattitude());
        hashMap.put("longitude", SessionPrefManager.getInstance().getUserDeviceLongitude());
        hashMap.put("businesstype_id", categoryId);

        showLoader();
        SearchVendorApi searchVendorApi = new SearchVendorApi();
        searchVendorApi.callSearchVendorApi(SessionPrefManager.getInstance().getUserAccessToken(), hashMap, new ApiResponseListener<ArrayList<VendorByCategoryBean>>() {
            @Override
            public void onSuccess(ArrayList<VendorByCategoryBean> vendorList)
            {
                hideLoader();
                vendorByCategorySearchedList = null;
                vendorByCategorySearchedList = new ArrayList<VendorByCategoryBean>();
                // Copies the returned vendors into a fresh list, so the footer bean below is added
                // to this fragment's list only.
                for(int i = 0; i<vendorList.size(); i++)
                {
                    vendorByCategorySearchedList.add(vendorList.get(i));
                }
                if(vendorByCategorySearchedList!=null)
                {
                    // An empty result becomes one footer bean carrying the no-result text plus the
                    // query, e.g. a search for "ca" with no hits shows that text followed by "
                    // ca".
                    if (vendorByCategorySearchedList.isEmpty()) {
                        VendorByCategoryBean bean=new VendorByCategoryBean();
                        bean.setFooterview(true);
                        bean.setEmptyResultMessage(ResourceUtils.getString(R.string.no_result_found_for)+" "+searchtext);
                        vendorByCategorySearchedList.add(bean); //footerview
                    }
                    setAdapter(vendorByCategorySearchedList,searchtext);
                }
            }

            @Override
            public void onFailure(String error)
            {
                hideLoader();
                ErrorUtils.showApiResponseOnError(getActivity(), error);
            }
        });
    }


    public void showDefaultList()
    {
        // Emptying the search list updates the adapter built on it before getVendorByCategoryList
        // puts the cached list back or fetches it again if the cache is empty.
        if(vendorByCategorySearchedList!=null && !vendorByCategorySearchedList.isEmpty())
        {
            vendorByCategorySearchedList.clear();
            vendorByCategoryAdapter.notifyDataSetChanged();
        }
        //show original list
        getVendorByCategoryList();
    }

    public void showSearchList(String queryString)
    {
       // Only filters locally; the server is asked only when a query is submitted.
       getSearchedList(queryString);
    }

    //-------------------------------------------------- Search locally-------------------------------------------------------------------
    public void getSearchedList(final String queryString)
    {
        try
        {
            // Nothing to filter until the category list has loaded.
            if(vendorByCategoryListOriginal==null)
                return;

            vendorByCategorySearchedList=null;
            vendorByCategorySearchedList=new ArrayList<VendorByCategoryBean>();

            for(int i=0;i<vendorByCategoryListOriginal.size();i++)
            {
                try
                {
                    VendorByCategoryBean model=vendorByCategoryListOriginal.get(i);
                    // Case-insensitive prefix match on the business name, e.g. "ca" matches "Cafe
                    // Blue" but not "Blue Cafe"; vendors without a name are skipped.
                    if(model.getBusiness_name()!=null && model.getBusiness_name().toLowerCase().startsWith(queryString.toLowerCase()))
                        vendorByCategorySearchedList.add(model);
                }
                catch (Exception e)
                {
                    // A row that throws is logged and skipped, so one bad vendor does not end the
                    // whole filter.
                    ExceptionHandler.printStackTrace(e);
                }
            }

            if(vendorByCategorySearchedList!=null)
            {
                if(vendorByCategorySearchedList.isEmpty())
                {
                    VendorByCategoryBean bean=new VendorByCategoryBean();
                    bean.setFooterview(true);
                    bean.setEmptyResultMessage(ResourceUtils.getString(R.string.no_result_found_for)+" "+queryString);
                    vendorByCategorySearchedList.add(bean); //footerview
                }
                // An empty match gets the same footer bean as an empty server search.
                setAdapter(vendorByCategorySearchedList,queryString);
            }
        }
        catch (Exception e)
        {
            ExceptionHandler.printStackTrace(e);
        }
    }

    public void getVendorByCategoryList()
    {
        // Uses the cache when it has rows; a null or empty cache starts a new request.
        if (vendorByCategoryListOriginal!=null && !vendorByCategoryListOriginal.isEmpty())
            setLoadmoreAdapter(vendorByCategoryListOriginal);
        else
        {
            String timezone = "";
            try
            {
                // The default zone id, such as "Europe/Paris", is sent along; if it cannot be
                // read, an empty string is sent.
                timezone = TimeZone.getDefault().getID();
            }
            catch (Exception e)
            {
                ExceptionHandler.printStackTrace(e);
            }

            HashMap<String,String> hashMap=new HashMap<>();
            hashMap.put("cat_id", categoryId);
            hashMap.put("latitude", SessionPrefManager.getInstance().getUserDeviceLattitude());
            hashMap.put("timezone", timezone);
            hashMap.put("longitude", SessionPrefManager.getInstance().getUserDeviceLongitude());

            showLoader();
            VendorByCategory byCategory = new VendorByCategory();
            byCategory.callGetVendorByCatApi(SessionPrefManager.getInstance().getUserAccessToken(), hashMap, new ApiResponseListener<ArrayList<VendorByCategoryBean>>()
            {
                @Override
                public void onSuccess(ArrayList<VendorByCategoryBean> list)
                {
                    hideLoader();
                    // The returned list becomes the cache and is shown with paging on.
                    vendorByCategoryListOriginal = list;
                    setLoadmoreAdapter(vendorByCategoryListOriginal);
                }

                @Override
                public void onFailure(String error) {
                    hideLoader();
                    // An error whose text is the literal "null" is not shown to the user.
                    if (!error.equals("null"))
                        ErrorUtils.showApiResponseOnError(getActivity(), error);
                }
            });
        }
    }

    private void loadMoreItems()
    {
        // No paging while ten rows or fewer are shown, e.g. a category returning 8 vendors never
        // asks for more; with no adapter the check is skipped.
        if(vendorByCategoryAdapter!=null && vendorByCategoryAdapter.getItemCount()<=10)
            return;
        // Set before the request so later idle scroll events and row taps are ignored until a
        // callback clears it.
        isLoading=true;

        if(vendorByCategoryAdapter!=null)
        {
            //Add a temporary loader...
            VendorByCategoryBean bean=new VendorByCategoryBean();
            bean.setFooterview(true);
            // A footer bean in the adapter shows progress, and scrolling to it keeps it in view;
            // both callbacks remove it again.
            vendorByCategoryAdapter.addLoadmoreFooter(bean);
            recyclerView.smoothScrollToPosition(vendorByCategoryAdapter.getItemCount()-1);
        }

        String timezone = "";
        try
        {
            timezone = TimeZone.getDefault().getID();
        }
        catch (Exception e)
        {
            ExceptionHandler.printStackTrace(e);
        }

        HashMap<String,String> hashMap=new HashMap<>();
        hashMap.put("cat_id", categoryId);
        hashMap.put("latitude", SessionPrefManager.getInstance().getUserDeviceLattitude());
        hashMap.put("longitude", SessionPrefManager.getInstance().getUserDeviceLongitude());
        hashMap.put("timezone", timezone);
        // The next vendors follow those shown; the list also holds the progress footer.
        hashMap.put("offset", "" + (vendorByCategoryListOriginal.size() - 1));

        VendorByCategory byCategory = new VendorByCategory();
        byCategory.callGetVendorByCatApi(SessionPrefManager.getInstance().getUserAccessToken(), hashMap, new ApiResponseListener<ArrayList<VendorByCategoryBean>>()
        {
            @Override
            public void onSuccess(ArrayList<VendorByCategoryBean> vendorList)
            {
                // The progress footer goes first so it does not end up between the old and the new
                // rows.
                vendorByCategoryAdapter.removeFooter();
                isLoading=false;

                // Row taps after an append index the cached list again rather than an earlier
                // search list.
                currentTempVendorList=vendorByCategoryListOriginal;
                // The adapter notifies the appended rows itself. page then becomes the cached
                // list's last index, for example 24 with 25 cached vendors.
                vendorByCategoryAdapter.addRange(vendorList,page,vendorByCategoryListOriginal.size()-1);
                page=vendorByCategoryListOriginal.size()-1;
            }

            @Override
            public void onFailure(String error)
            {
                // On failure only the footer and flag are reset; page and the cache size stay the
                // same, so the next idle scroll at the end asks for the same offset again.
                vendorByCategoryAdapter.removeFooter();
                isLoading=false;
                if (!error.equals("null"))
                    ErrorUtils.showApiResponseOnError(getActivity(), error);
            }
        });
    }

    /**
     * Shows search results or the full cached list without paging: the scroll listener is removed
     * and a layout manager local to this method is used, leaving the layoutManager field as it
     * was.
     */
    public void setAdapter(ArrayList<VendorByCategoryBean> list, String searchKey)
    {
        try {
            recyclerView.removeOnScrollListener(myscroll);
        } catch (Exception e) {
            ExceptionHandler.printStackTrace(e);
        }
        LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity());
        recyclerView.setLayoutManager(layoutManager);
        // A new adapter on every call, with a new ItemEventListener that passes row taps back to
        // this fragment.
        vendorByCategoryAdapter = new VendorByCategoryAdapterNew(getActivity(), list, new ItemEventListener());
        vendorByCategoryAdapter.setActivity(getActivity());
        recyclerView.setAdapter(vendorByCategoryAdapter);
        currentTempVendorList = list;
    }

    /**
     * Loads more vendors only when scrolling comes to rest with the last row visible, e.g. 25 rows
     * with last visible index 24 gives 24 >= 24 and calls loadMoreItems.
     */
    RecyclerView.OnScrollListener myscroll = new RecyclerView.OnScrollListener()
    {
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

        @Override
        public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
            super.onScrolled(recyclerView, dx, dy);
        }
    };

    public void setLoadmoreAdapter(ArrayList<VendorByCategoryBean> list)
    {
        // The field is assigned here because the scroll listener reads it.
        layoutManager = new LinearLayoutManager(getActivity());
        recyclerView.setLayoutManager(layoutManager);
        vendorByCategoryAdapter = new VendorByCategoryAdapterNew(getActivity(), list, new ItemEventListener());
        vendorByCategoryAdapter.setActivity(getActivity());
        recyclerView.setAdapter(vendorByCategoryAdapter);
        currentTempVendorList = list;
        // Paging is turned on only here; setAdapter removes the listener when search results
        // replace the list.
        recyclerView.addOnScrollListener(myscroll);
    }

    /**
     * Receives row taps from the adapter; positions index currentTempVendorList, and neither
     * handler acts while isLoading is set.
     */
    public class ItemEventListener implements VendorByCategoryAdapterNew.ItemEvenListener
    {
        @Override
        public void onFavouriteUnFavourite(int position)
        {
            if (currentTempVendorList != null)
            {
                if( !isLoading)
                {
                    // The toggle is applied to the row before the server call, so the favourite
                    // state and count change on screen at once, and the request sends the new
                    // state.
                    VendorByCategoryBean vendor = getVendorForFavoriteUnfavorite(position);
                    vendorByCategoryAdapter.updateItem(position,vendor);
                    callFavouriteUnfavouriteApi(position, vendor.getId(), vendor.getIsFavorite());
                }
            }
        }

        @Override
        public void onFullviewClecked(int position)
        {
            if (currentTempVendorList != null)
            {
                if( !isLoading)
                {
                    // Rows with a blank id do not open a detail screen.
                    if (!Validation.isStringNullOrBlank(currentTempVendorList.get(position).getId()))
                    {
                        VendorByCategoryBean vendorByCategory = currentTempVendorList.get(position);
                        vendorByCategory.setCategoryName(categoryName);
                        // The category name is stored on the vendor before it is handed to the
                        // detail fragment.
                        menuScreenActivity.changeFragment(new ProductDetailListFragment(vendorByCategory), Constant.State.PRODUCT_DETAIL);
                    }
                }
            }
        }
    }

    public void callFavouriteUnfavouriteApi(final int position, String vendorId, String isFavourite)
    {
        // Blocks further toggles and paging until the call returns.
        isLoading = true;
        HashMap<String, String> hashMap = new HashMap<>();
        hashMap.put("vendor_id", vendorId);
        // Carries the state after the toggle, "true" or "false".
        hashMap.put("is_favourite", isFavourite);

        FavouriteUnfavouriteApi favouriteUnfavouriteApi = new FavouriteUnfavouriteApi();
        favouriteUnfavouriteApi.callFavouriteUnfavoriteApi(SessionPrefManager.getInstance().getUserAccessToken(), hashMap, new ApiResponseListener<String>() {
            @Override
            public void onSuccess(String response)
            {
                isLoading = false;
            }

            @Override
            public void onFailure(String error)
            {
                hideLoader();
                isLoading = false;

                //revert changes
                VendorByCategoryBean vendor = getVendorForFavoriteUnfavorite(position);
                // Toggling the same row again undoes the change, e.g. a count raised from 4 to 5
                // drops back to 4 and the flag returns to "false".
                vendorByCategoryAdapter.updateItem(position, vendor);
                ErrorUtils.showApiResponseOnError(getActivity(), error);
            }
        });
    }

    /**
     * Flips isFavorite between "true" and "false" on the bean in place and moves fav_count by one,
     * never lowering it below 0, e.g. "true" with count 3 becomes "false" with 2; the count string
     * must parse as an integer or parseInt throws.
     */
    public VendorByCategoryBean getVendorForFavoriteUnfavorite(int position)
    {
        VendorByCategoryBean vendor = currentTempVendorList.get(position);
        if (vendor.getIsFavorite().equalsIgnoreCase("true"))
        {
            int favCount = Integer.parseInt(vendor.getFav_count());
            if (favCount > 0)
                favCount = favCount-1;
            vendor.setIsFavorite("false");
            vendor.setFav_count(""+favCount);
        }
        else
        {
            int favCount = Integer.parseInt(vendor.getFav_count());
            favCount = favCount+1;
            vendor.setIsFavorite("true");
            vendor.setFav_count(""+favCount);
        }
        currentTempVendorList.set(position, vendor);
        return vendor;
    }

    public ArrayList<VendorByCategoryBean> prepareData() {
        ArrayList<VendorByCategoryBean> list = new ArrayList<>();

        for (int i=0; i<5; i++)
        {
            VendorByCategoryBean vendorByCategoryBean = null;
            list.add(vendorByCategoryBean);
        }
        return list;
    }

    @Override
    public void onClick(View view)
    {
        // The left toolbar area goes back, the right one has no action here, and the custom order
        // tile passes null to saveCardAnother before opening the manual order screen.
        switch (view.getId()) {
            case R.id.toolBarLeft:
                menuScreenActivity.backToFragment();
                break;

            case R.id.toolBarRight:

                break;

            case R.id.relative_custom_order:
                SessionPrefManager.getInstance().saveCardAnother(null);
                menuScreenActivity.changeFragment(new MannualOrderFragment("Manual Order"), Constant.State.MANNUAL_ORDER);
                break;
        }
    }
}
