/*
 * Lists the user's notifications in a RecyclerView, and opens a confirmation screen when an item
 * of one of two types is tapped. onCreateView inflates the layout and starts loading, then sets up
 * the toolbar. getNotificationList rebinds a held list or fetches one through NotificationApi with
 * the session token and the device timezone. setAdapter then binds the result or shows the
 * empty-state text. The static isNeedtoRefresh flag, cleared by the constructor, makes onStart
 * fetch again when it is set.
 */
package com.beldetec.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.beldetec.NewTimeOrderConfirmationActivity;
import com.beldetec.OrderConfirmationActivity;
import com.beldetec.R;
import com.beldetec.adapter.NotificationAdapter;
import com.beldetec.bean.NotificationBean;
import com.beldetec.helper.MyTextView;
import com.beldetec.helper.RecyclerItemClickListener;
import com.beldetec.menu.MenuScreen;
import com.beldetec.persistence.SessionPrefManager;
import com.beldetec.presenter.ApiResponseListener;
import com.beldetec.presenter.webapi.NotificationApi;
import com.beldetec.util.ErrorUtils;
import com.beldetec.util.ExceptionHandler;
import com.beldetec.util.ResourceUtils;
import com.beldetec.util.Validation;

import java.util.ArrayList;
import java.util.TimeZone;

public class NotificationFragment extends BaseFragment implements View.OnClickListener {
    private View view;
    private MenuScreen menuScreenActivity;
    private ArrayList<NotificationBean> notificationList;
    private RecyclerView recyclerNotification;
    private LinearLayoutManager layoutManager;
    private NotificationAdapter adapter;
    /**
     * Static, so it is shared by every instance. A new instance clears it, and onStart clears it
     * after starting a fetch.
     */
    public  static boolean isNeedtoRefresh;
    private TextView textEmptyResult;
    private RecyclerItemClickListener itemClickListener;

    public NotificationFragment() {
        isNeedtoRefresh = false;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        view = inflater.inflate(R.layout.fragment_notification, null, false);
         menuScreenActivity = (MenuScreen) getActivity();
        initView();
        setToolBar();

        return view;
    }

    public void initView() {

        textEmptyResult= (TextView) view.findViewById(R.id.text_empty_result);
        recyclerNotification = (RecyclerView) view.findViewById(R.id.recycler_notification);
        layoutManager = new LinearLayoutManager(getActivity());
        recyclerNotification.setLayoutManager(layoutManager);
        getNotificationList();

    }

    private void setToolBar() {
        ImageView imageViewMenu = (ImageView) view.findViewById(R.id.imageView_menu);
        imageViewMenu.setVisibility(View.GONE);
        ImageView imgLeftFirst = (ImageView) view.findViewById(R.id.toolbarbackpress);
        imgLeftFirst.setVisibility(View.VISIBLE);
        MyTextView header_textview = (MyTextView) view.findViewById(R.id.hedertextview);
        header_textview.setText(ResourceUtils.getString(R.string.notificaton_menu));

        ImageView imageView_right = (ImageView) view.findViewById(R.id.imageView_right);
        imageView_right.setImageResource(R.mipmap.notification);
        imageView_right.setVisibility(View.GONE);
        imgLeftFirst.setOnClickListener(this);

    }

    @Override
    public void onClick(View view) {
        int viewId = view.getId();
        if (viewId == R.id.toolbarbackpress) {
            menuScreenActivity.backToFragment();
        }
    }

    //    get notification List
    public void getNotificationList() {

        // A non-empty list already held, for example one kept when the view is re-created, is
        // rebound without a network call. A null or empty list triggers a fetch.
        if (notificationList != null && !notificationList.isEmpty()) {
            setAdapter();
        } else {
            getList();
        }
    }

    //    get List
    public void getList() {
        // Without a connection, the method shows the network error and returns before showLoader.
        // No loader is left waiting for a callback that never comes.
        if (!Validation.isNetworkConnected()) {
            ErrorUtils.showNetworkConnectedError(getActivity());
            return;
        }
        ErrorUtils.hideNetworkConnectedError();
        showLoader();
        // If reading the default zone id throws, the request is sent with an empty timezone.
        String timezone = "";
        try {
             timezone = TimeZone.getDefault().getID();
        } catch (Exception e) {
            ExceptionHandler.printStackTrace(e);
        }
        String accessToken = SessionPrefManager.getInstance().getUserAccessToken();

        new NotificationApi().callNotificationListApi(accessToken, timezone, new ApiResponseListener<ArrayList<NotificationBean>>() {
            @Override
            public void onSuccess(ArrayList<NotificationBean> notificationListResult) {
                hideLoader();
                notificationList = notificationListResult;
                setAdapter();
            }

            @Override
            public void onFailure(String message) {
                hideLoader();
                // The messages "null" and "No record found" are treated as an empty result: any
                // held items are cleared and setAdapter shows the empty text. Any other message is
                // shown as an error, and the current list stays on screen.
                if (!message.equals("null") && !message.equals("No record found")){
                    ErrorUtils.showApiResponseOnError(getActivity(),message);
                }else{
                    // Clearing keeps the same list object rather than replacing it; the
                    // adapter showing it is told.
                    if (notificationList != null && !notificationList.isEmpty()) {
                        notificationList.clear();
                        adapter.notifyDataSetChanged();
                    }
                    setAdapter();
                }
            }
        });
    }

    /**
     * Each call builds a new adapter over notificationList. The tap handler reads notificationList
     * at the moment of the tap, using the tapped position, so the list and the adapter must stay
     * in step.
     */
    public void setAdapter() {
        if (notificationList != null && !notificationList.isEmpty()) {
                textEmptyResult.setVisibility(View.GONE);
                adapter = new NotificationAdapter(getActivity(), notificationList);
                // A reload replaces the earlier listener, so a tap opens one screen.
                recyclerNotification.removeOnItemTouchListener(itemClickListener);
                recyclerNotification.addOnItemTouchListener(itemClickListener = new RecyclerItemClickListener(getContext(), new RecyclerItemClickListener.OnItemClickListener() {
                    @Override
                    public void onItemClick(View view, int position) {
                        NotificationBean bean;
                        bean = notificationList.get(position);
                        // Only two notification types react to a tap; any other type does nothing.
                        // An invoice confirmation sends the order, driver and price fields to
                        // OrderConfirmationActivity.
                        if (bean.getNotification_type().equalsIgnoreCase("invoice_confirm")){
                            Intent intent=new Intent(getActivity(), OrderConfirmationActivity.class);
                            intent.putExtra("fromwhere","list");
                            intent.putExtra("order_id",bean.getOrder_id());
                            intent.putExtra("order_number",bean.getReference_no());
                            intent.putExtra("detail",bean.getDetail());

                            intent.putExtra("driver_id",bean.getDriver_id());
                            intent.putExtra("driver_name",bean.getDriver_name());
                            intent.putExtra("driver_number",bean.getDriver_number());
                            intent.putExtra("driver_image",bean.getDriver_image());
                            intent.putExtra("expected_arrival_time",bean.getExpected_arrival_time());
                            intent.putExtra("distance",bean.getDistance());
                            intent.putExtra("delivery_charges",bean.getDelivery_charges());
                            intent.putExtra("item_price",bean.getItem_price());
                            intent.putExtra("total_price",bean.getTotal_amount());
                            intent.putExtra("shopping_fee",bean.getShopping_fee());
                            intent.putExtra("surcharge",bean.getSurcharge());
                            intent.putExtra("driver_entered_amount",bean.getDriver_entered_amount());

                            getActivity().startActivity(intent);


                        }else if (bean.getNotification_type().equalsIgnoreCase("vendor_accepted_order_new_time")){
                            try {
                                Intent intent=new Intent(getActivity(), NewTimeOrderConfirmationActivity.class);
                                intent.putExtra("fromwhere","list");
                                intent.putExtra("order_id",bean.getOrder_id());
                                intent.putExtra("order_number",bean.getReference_no());
                                intent.putExtra("detail",bean.getDetail());

                                intent.putExtra("vendor_id",bean.getVendor_id());
                                intent.putExtra("vendor_name",bean.getVendor_name());
                                intent.putExtra("vendor_number",bean.getVendor_number());
                                intent.putExtra("vendor_image",bean.getVendor_image());
                                intent.putExtra("vendor_accepted_time",bean.getVendor_accepted_time());
                                intent.putExtra("order_type",bean.getOrder_type());

                                intent.putExtra("total_price",bean.getTotal_amount());

                                // Started through the activity with request code 333, so the
                                // result is delivered to the host activity, not to this fragment.
                                getActivity().startActivityForResult(intent,333);
                            }catch (Exception e)
                            {
                                ExceptionHandler.printStackTrace(e);
                            }
                        }
                    }
                }));
                recyclerNotification.setAdapter(adapter);
        } else {
            // A null or empty list shows the empty text. The earlier adapter stays attached, and
            // after the clear in onFailure it shows no rows.
            textEmptyResult.setVisibility(View.VISIBLE);
        }
    }


    @Override
    public void onStart() {
        super.onStart();
        // The fetch is requested only when the flag is set. The flag is cleared right after the
        // call, while the response arrives later through the callback.
        if (isNeedtoRefresh)
        {
            getList();
            isNeedtoRefresh=false;
        }
    }
}
