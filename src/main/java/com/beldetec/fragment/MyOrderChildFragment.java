/*
 * Lists the user's orders of one type, taken from a fragment argument, with paging and tap-to-open
 * details. Each onResume calls getOrderList, which fetches page 1 only while myOrderList is empty
 * and otherwise just rebinds the list through setLoadmoreAdapter. When scrolling stops at the last
 * row, loadMoreItems shows a footer and requests page currentPage + 1 until currentPage reaches
 * pageCount, appending results to myOrderList, which the adapter shares. A row tap fetches that
 * order's detail and has MenuScreen open a detail or tracking screen; isLoading and
 * isGettingOrderdetail allow one request of each kind at a time.
 */
package com.beldetec.fragment;

import android.os.Bundle;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.beldetec.R;
import com.beldetec.adapter.MyOrderAdapter;
import com.beldetec.bean.MyOrderBean;
import com.beldetec.helper.RecyclerItemClickListener;
import com.beldetec.menu.MenuScreen;
import com.beldetec.persistence.SessionPrefManager;
import com.beldetec.presenter.ApiResponseListener;
import com.beldetec.presenter.webapi.MyOrderApi;
import com.beldetec.presenter.webapi.OrderDetailApi;
import com.beldetec.util.Constant;
import com.beldetec.util.ErrorUtils;
import com.beldetec.util.ExceptionHandler;
import com.beldetec.util.Validation;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.TimeZone;

public class MyOrderChildFragment extends BaseFragment implements View.OnClickListener {
    private View view;
    MenuScreen menuScreenActivity;
    private RecyclerView myorderRecyclerview;
    /**
     * Grows as pages arrive and is also held by the adapter; null until the first successful
     * fetch.
     */
    public ArrayList<MyOrderBean> myOrderList;
    private TextView textEmptyresult;
    /**
     * Sent to the server as the order type and compared with "completed" when choosing which
     * screen a tapped order opens.
     */
    private String typeOfOrder = "";
    private MyOrderAdapter mAdapter;
    private LinearLayoutManager mLayoutManager;
    /**
     * True while a next-page request or its footer is pending; the scroll listener starts no load
     * while it is set.
     */
    private boolean isLoading;
    /**
     * pageCount and currentPage are taken from the server response; loadMoreItems stops requesting
     * once currentPage reaches pageCount.
     */
    private int pageCount = 0;
    public int currentPage = 0;
    private int perPage = 10;

    public MyOrderChildFragment() {
    }

    /**
     * The type goes into the arguments bundle so onCreate can read it back; the activity passed
     * here is replaced by getActivity in onCreateView.
     */
    public MyOrderChildFragment(MenuScreen activity, String type) {
        this.menuScreenActivity = activity;
        Bundle args = new Bundle();
        args.putString("type", type);
        setArguments(args);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Requires arguments holding "type", which the two-argument constructor sets; the
        // framework keeps arguments when it recreates the fragment.
        typeOfOrder = getArguments().getString("type");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_myorder_child, container, false);
        menuScreenActivity = (MenuScreen) getActivity();
        initview();
        setListener();
        return view;
    }


    @Override
    public void onResume() {
        super.onResume();
        // Runs on every resume, including the return from a detail screen; with a non-empty list
        // this only rebuilds the adapter and sends no request.
        getOrderList();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Paging values are saved only after a page has loaded; with currentPage at zero nothing
        // is written, so a restore keeps the defaults.
        if(currentPage != 0){
            outState.putInt("currentPage",currentPage);
            outState.putInt("pageCount",pageCount);
        }
    }

    @Override
    public void onViewStateRestored(Bundle savedInstanceState) {
        super.onViewStateRestored(savedInstanceState);

        if (savedInstanceState != null){
            if (savedInstanceState.containsKey("currentPage")){
                // Only the paging positions are restored, for loadMoreItems to continue from; the
                // rows themselves are not saved.
                currentPage = savedInstanceState.getInt("currentPage");
                if (savedInstanceState != null){
                    if (savedInstanceState.containsKey("pageCount")){
                        pageCount = savedInstanceState.getInt("pageCount");
                    }
                }
            }
        }
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    public void initview() {
        textEmptyresult = (TextView) view.findViewById(R.id.text_empty_result);
        myorderRecyclerview = (RecyclerView) view.findViewById(R.id.myorder_recyclerview);
    }

    public void getOrderList() {
        // With no network the shared error is shown and nothing else happens, so any list already
        // on screen stays.
        if(!Validation.isNetworkConnected()){
            ErrorUtils.showNetworkConnectedError(getActivity());
            return;
        }
        ErrorUtils.hideNetworkConnectedError();
        if (myOrderList == null || myOrderList.isEmpty()) {
            showLoader();
            String timezone = "";
            try {
                timezone = TimeZone.getDefault().getID();
            } catch (Exception e) {
                ExceptionHandler.printStackTrace(e);
            }
            // An empty list is fetched from page "1" whatever page a restored state names, since
            // the rows are not restored with it; the page size is "10".
            new MyOrderApi().callMyOrderApi(SessionPrefManager.getInstance().getUserAccessToken(), timezone, typeOfOrder, "1", "" + perPage, new MyOrderApi.MyOrderApiResponseListener<Object>() {
                @Override
                public void onSuccess(Object... object) {
                    hideLoader();
                    // Callback slots: 0 is the order list, 2 the page count and 3 the current
                    // page, both as strings; a parse failure is only logged and keeps the old
                    // paging values.
                    myOrderList = (ArrayList<MyOrderBean>) object[0];
                    try {
                        pageCount = Integer.parseInt((String)object[2]);
                        currentPage = Integer.parseInt((String)object[3]);
                    } catch (Exception e) {
                        ExceptionHandler.printStackTrace(e);
                    }

                    setLoadmoreAdapter();
                }

                @Override
                public void onFailure(String errorString) {
                    hideLoader();
                    try{
                        // The literal "null" or "No order found" counts as an empty result and
                        // shows the empty text; other errors are reported only while the fragment
                        // is visible.
                        if (errorString.equals("null") || errorString.equalsIgnoreCase("No order found")) {
                            if (mAdapter != null){
                                mAdapter.notifyDataSetChanged();
                            }
                            setLoadmoreAdapter();
                        }else{
                            if (isVisible())
                                ErrorUtils.showApiResponseOnError(getActivity(), errorString);
                        }
                    }catch (Exception e){
                        ExceptionHandler.printStackTrace(e);
                    }
                }

            });

        } else {
            setLoadmoreAdapter();
        }
    }


    public void setLoadmoreAdapter() {
        // With no orders only the empty text is shown; the recycler's visibility is not changed
        // here.
        if (myOrderList == null || myOrderList.isEmpty()) {
            textEmptyresult.setVisibility(View.VISIBLE);
        } else {
            textEmptyresult.setVisibility(View.GONE);
            // mLayoutManager must be the manager set on the recycler, because the scroll listener
            // reads positions from it.
            mLayoutManager = new LinearLayoutManager(getActivity());
            myorderRecyclerview.setItemAnimator(new DefaultItemAnimator());
            myorderRecyclerview.setLayoutManager(mLayoutManager);

             mAdapter = new MyOrderAdapter(getActivity(), myOrderList, typeOfOrder);
            myorderRecyclerview.setAdapter(mAdapter);
            myorderRecyclerview.addOnItemTouchListener(new RecyclerItemClickListener(getContext(), new RecyclerItemClickListener.OnItemClickListener() {
                @Override
                public void onItemClick(View view, int position) {

                    try {
                        // A tap is ignored while a detail request is in flight, so fast repeated
                        // taps open only one screen.
                        if (!isGettingOrderdetail) {
                            if (myOrderList != null) {
                                callOrderDetailApi(myOrderList.get(position));

                            }
                        }
                    } catch (Exception e) {
                        ExceptionHandler.printStackTrace(e);
                    }
                }
            }));
            myorderRecyclerview.addOnScrollListener(myscroll);

        }

    }

    // Loads the next page once the list stops scrolling at its last item
    RecyclerView.OnScrollListener myscroll = new RecyclerView.OnScrollListener() {
        @Override
        public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
            super.onScrollStateChanged(recyclerView, newState);
            if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                if (!isLoading) {
                    // Checked only when scrolling goes idle; with 10 rows, for example, last
                    // visible position 9 is >= 10 - 1 and loading starts.
                    if (mLayoutManager.findLastVisibleItemPosition() >= mLayoutManager.getItemCount() - 1) {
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
    private int page = 0;
    boolean isGettingOrderdetail;

    public void callOrderDetailApi(final MyOrderBean myOrderBean) {
        try {
            if(!Validation.isNetworkConnected()){
                ErrorUtils.showNetworkConnectedError(getActivity());
                return;
            }
            ErrorUtils.hideNetworkConnectedError();
            isGettingOrderdetail = true;
            showLoader();
            HashMap<String, String> params = new HashMap<>();
            String timezone = "";
            try{
                timezone = TimeZone.getDefault().getID();
            }catch (Exception e){
                ExceptionHandler.printStackTrace(e);
            }


            new OrderDetailApi().callOrderDetailApi(SessionPrefManager.getInstance().getUserAccessToken(), timezone, myOrderBean.getId(), new ApiResponseListener<MyOrderBean>() {
                @Override
                public void onSuccess(MyOrderBean myOrderDetail) {
                    try {
                        isGettingOrderdetail = false;
                        hideLoader();

                        // With no driver assigned and a type other than "Order Anything" the
                        // detail screen opens; otherwise completed orders open details and the
                        // rest open location tracking. The status passed on comes from the tapped
                        // list row, not from the detail response.
                        if (Validation.isStringNullOrBlank(myOrderDetail.getDriver_id()) && !myOrderDetail.getOrder_type().equalsIgnoreCase("Order Anything")) {
                            menuScreenActivity.changeFragment(new MyOrderDetailFragment(myOrderDetail, typeOfOrder, myOrderBean.getOrder_status()), Constant.State.MY_ORDER_DETAIL);
                        } else {
                            if (typeOfOrder.equalsIgnoreCase("completed")) {
                                menuScreenActivity.changeFragment(new MyOrderDetailFragment(myOrderDetail, typeOfOrder, myOrderBean.getOrder_status()), Constant.State.MY_ORDER_DETAIL);
                            } else {
                                menuScreenActivity.changeFragment(new TrackLocationFragment(myOrderDetail, typeOfOrder), Constant.State.TRACK_LOCATION);
                            }
                        }

                    } catch (Exception e) {
                        ExceptionHandler.printStackTrace(e);
                    }

                }

                @Override
                public void onFailure(String errorString) {
                    // The flag is cleared on failure as well, so the next tap can retry.
                    isGettingOrderdetail = false;
                    hideLoader();
                    ErrorUtils.showApiResponseOnError(getActivity(), errorString);
                }
            });
        } catch (Exception e) {
            ExceptionHandler.printStackTrace(e);
        }

    }

    public void setListener() {

    }

    @Override
    public void onClick(View v) {
    }

    private void loadMoreItems() {
        // Fewer than 10 rows means the first page was already short, so nothing more is fetched.
        if (mAdapter != null && mAdapter.getItemCount() < 10) {
            return;
        } else {
            isLoading = true;
            if (mAdapter != null) {
                MyOrderBean myOrderBeanFooterView = new MyOrderBean();
                myOrderBeanFooterView.setFooterview(true);
                // The footer is a placeholder bean flagged as a footer and appended so the adapter
                // draws a loading row at the end.
                mAdapter.addLoadmoreFooter(myOrderBeanFooterView);
                myorderRecyclerview.smoothScrollToPosition(mAdapter.getItemCount() - 1);

            }

            String timezone = "";
            try {
                timezone = TimeZone.getDefault().getID();
            } catch (Exception e) {
                ExceptionHandler.printStackTrace(e);
            }
            // After page 3 of 3, for example, currentPage 3 >= pageCount 3, so the footer just
            // shown is removed and no request is sent.
            if(currentPage >= pageCount){
                mAdapter.removeFooter();
                isLoading = false;
            }else{
                new MyOrderApi().callMyOrderApi(SessionPrefManager.getInstance().getUserAccessToken(), timezone, typeOfOrder, "" + (currentPage + 1), "" + perPage, new MyOrderApi.MyOrderApiResponseListener<Object>() {
                    @Override
                    public void onSuccess(Object... object) {
                        final ArrayList<MyOrderBean> newList = (ArrayList<MyOrderBean>) object[0];
                        try {
                            pageCount = Integer.parseInt((String)object[2]);
                            currentPage = Integer.parseInt((String)object[3]);
                        } catch (Exception e) {
                            ExceptionHandler.printStackTrace(e);
                        }
                        // The footer comes off before appending, so the new orders follow the last
                        // real row rather than the placeholder.
                        mAdapter.removeFooter();
                        isLoading = false;
                        for (int i = 0; i < newList.size(); i++) {
                            myOrderList.add(newList.get(i));
                        }
                        // The adapter holds myOrderList itself, so it only needs telling that
                        // rows were added.
                        mAdapter.notifyDataSetChanged();
                        page = myOrderList.size() - 1;
                    }

                    @Override
                    public void onFailure(String errorString) {
                        mAdapter.removeFooter();
                        isLoading = false;
                        // A "null" message is taken as no further data and shows no error.
                        if(!errorString.equals("null")){
                            ErrorUtils.showApiResponseOnError(getActivity(), errorString);
                        }
                    }
                });
            }

        }
    }

}
