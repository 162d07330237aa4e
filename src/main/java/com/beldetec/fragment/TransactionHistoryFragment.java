/*
 * Shows the user's transaction history in a list and their wallet balance on a card, both loaded
 * from a web API. onCreateView inflates the layout, binds the views through initview and sets up
 * the toolbar. initview starts getTransactionList, which calls the API only when no list is held
 * yet and otherwise redraws the data already stored. The API callback saves the list and the
 * amount in fields, then setWalletAmount and setAdapter draw them. Tapping the toolbar's left area
 * asks the host MenuScreen to go back.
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
import com.beldetec.adapter.TransactionHistoryAdapter;
import com.beldetec.bean.TransactionBean;
import com.beldetec.helper.MyTextView;
import com.beldetec.menu.MenuScreen;
import com.beldetec.persistence.SessionPrefManager;
import com.beldetec.presenter.webapi.TransactionHistoryApi;
import com.beldetec.util.ErrorUtils;
import com.beldetec.util.ExceptionHandler;
import com.beldetec.util.ResourceUtils;
import com.beldetec.util.Validation;

import java.util.ArrayList;
import java.util.TimeZone;

public class TransactionHistoryFragment extends BaseFragment implements View.OnClickListener{

    private View view ;
    private TransactionHistoryAdapter transHistoryAdapter ;
    /**
     * Stays set for as long as this fragment instance lives, so a later onCreateView can reuse it
     * instead of calling the API again.
     */
    private ArrayList<TransactionBean> transactionHistoryList ;
    private RecyclerView transHistoryRecyclerView ;
    private TextView tvWalletAmount;
    private TextView textEmptyResult;
    private RelativeLayout relativeBgcard;
    /**
     * Starts empty, so setWalletAmount keeps the card hidden until the API supplies a value.
     */
    private String wallertAmount = "";

    MenuScreen menuScreenActivity ;




    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        view=inflater.inflate(R.layout.fragment_transaction_history, null, false);
         // The cast requires the host activity to be a MenuScreen; any other host throws
         // ClassCastException here.
         menuScreenActivity = (MenuScreen)getActivity();

        // view must be assigned first, because both initview and setToolBar look up their widgets
        // through it.
        initview();
        setToolBar();
        return view ;
    }

    public void initview(){
        relativeBgcard = (RelativeLayout)view.findViewById(R.id.relative_bg_card);
        // Hidden from the start and shown only when setWalletAmount finds a non-blank amount.
        relativeBgcard.setVisibility(View.GONE);

        textEmptyResult = (TextView)view.findViewById(R.id.text_empty_result);
        tvWalletAmount = (TextView)view.findViewById(R.id.tv_wallet_amount) ;
        transHistoryRecyclerView = (RecyclerView)view.findViewById(R.id.recycler_trasaction);
        final LinearLayoutManager manager = new LinearLayoutManager(getActivity());
        transHistoryRecyclerView.setLayoutManager(manager);
        // Runs after every widget has been found, because the API callbacks write into those
        // widgets.
        getTransactionList();

    }

    public void setListener(){

    }

    private void setToolBar(){
        Toolbar toolbar = (Toolbar)view.findViewById(R.id.toolbar_transaction);
        ImageView imageViewMenu = (ImageView) toolbar.findViewById(R.id.imageView_menu);
        ImageView imageViewBack = (ImageView) toolbar.findViewById(R.id.toolbarbackpress);
        MyTextView headerTextView = (MyTextView) toolbar.findViewById(R.id.hedertextview);
        RelativeLayout toolBarLeft = (RelativeLayout) toolbar.findViewById(R.id.toolBarLeft);
        RelativeLayout toolBarRight = (RelativeLayout) toolbar.findViewById(R.id.toolBarRight);
        ImageView imageViewRight = (ImageView) toolbar.findViewById(R.id.imageView_right);
        // setting image of notification
        imageViewRight.setImageResource(R.mipmap.notification);
        headerTextView.setText(getActivity().getResources().getString(R.string.trans_header));

        imageViewBack.setVisibility(View.VISIBLE);
        imageViewMenu.setVisibility(View.GONE);
        toolBarRight.setVisibility(View.GONE);
        // This is the only view given this listener, so onClick only ever sees the toolBarLeft id.
        toolBarLeft.setOnClickListener(this);

    }

    @Override
    public void onClick(View view) {

        int viewId = view.getId() ;

        switch (viewId){

            case R.id.toolBarLeft : {
                menuScreenActivity.backToFragment();
                break;
            }

        }
    }

    public void getTransactionList(){

        // An empty list counts the same as no list, so an empty API result leads to a new request
        // the next time the view is built.
        if (transactionHistoryList == null || transactionHistoryList.isEmpty())
            getTransactionApi();
        else {
            setWalletAmount();
            setAdapter();
        }

    }

    public void setWalletAmount() {
        if(Validation.isStringNullOrBlank(wallertAmount)){
            tvWalletAmount.setVisibility(View.GONE);
            relativeBgcard.setVisibility(View.GONE);
        }else{
            tvWalletAmount.setVisibility(View.VISIBLE);
            relativeBgcard.setVisibility(View.VISIBLE);
        }

        // All three branches give the same text, the currency string and the absolute value:
        // "-25.5" and "25.5" both show 25.5 after the currency. Values are formatted by Double's
        // toString, so 10000000 shows as 1.0E7.
        try {
            double amount = Double.parseDouble(wallertAmount);
            if(amount<0){
                tvWalletAmount.setText(ResourceUtils.getString(R.string.default_currency)+" "+Math.abs(amount));
            }else if (amount>0) {
                tvWalletAmount.setText(ResourceUtils.getString(R.string.default_currency)+" "+Math.abs(amount));
            }else{
                tvWalletAmount.setText(ResourceUtils.getString(R.string.default_currency)+" "+Math.abs(amount));
            }
        }catch (NumberFormatException e){
            ExceptionHandler.printStackTrace(e);
            // Text that does not parse, including a blank amount, is shown exactly as received;
            // for a blank amount the text view is already hidden.
            tvWalletAmount.setText(ResourceUtils.getString(R.string.default_currency)+" "+wallertAmount);

        }


    }

    public void setAdapter(){

        if (transactionHistoryList!=null && !transactionHistoryList.isEmpty()) {
            textEmptyResult.setVisibility(View.GONE);
            // A new adapter is built on every call instead of refreshing the old one.
            transHistoryAdapter = new TransactionHistoryAdapter(getActivity(), transactionHistoryList);
            transHistoryRecyclerView.setAdapter(transHistoryAdapter);
            transHistoryAdapter.notifyDataSetChanged();
        }else {
            // A null or empty list leaves the previous adapter, if any, attached and only shows
            // the empty-result message.
            textEmptyResult.setVisibility(View.VISIBLE);
        }
    }

    /** Api call For getting transaction history*/
    public void getTransactionApi(){

        // With no network an error is shown and the method returns before the loader appears, so
        // nothing is left to hide.
        if (!Validation.isNetworkConnected()){

            ErrorUtils.showNetworkConnectedError(getActivity());
            return;
        }

        ErrorUtils.hideNetworkConnectedError();

        showLoader();




        // If the time zone lookup throws, the empty string is sent instead.
        String timeZone = "";

        try {
            timeZone = TimeZone.getDefault().getID();
        } catch (Exception ex) {
            ExceptionHandler.printStackTrace(ex);
        }


        TransactionHistoryApi transactionHistoryApi = new TransactionHistoryApi();

        transactionHistoryApi.callApi(SessionPrefManager.getInstance().getUserAccessToken(), timeZone, new TransactionHistoryApi.MyOrderApiResponseListener() {
            @Override
            public void onSuccess(Object[] response) {

                hideLoader();

                // The listener returns an array with the list at index 0 and the wallet amount
                // string at index 1. The list cast is unchecked.
                transactionHistoryList = (ArrayList<TransactionBean>) response[0] ;
                wallertAmount = (String) response[1];

                setWalletAmount();
                setAdapter();

            }

            @Override
            public void onFailure(String error) {

                hideLoader();

                // The text "null", "No order found" and an empty message are treated as "no data".
                // The current fields are drawn, which shows the empty message and hides the card
                // on a first load. Any other message goes to the error display.
                if (error.equals("null") || error.equalsIgnoreCase("No order found")|| error.equalsIgnoreCase(""))
                {
                    setWalletAmount();
                    setAdapter();
                }else {
                    ErrorUtils.showApiResponseOnError(getActivity(), error);
                }
            }
        });
    }
}
