/*
 * Lists the user's saved payment cards and lets them pick one for later use. Every onResume calls
 * getData, which loads the cards through GetCardApi, ticks the card already saved in
 * SessionPrefManager and builds a fresh adapter in setCardList. A tap on a row compares the card's
 * expiry month and year with the current date taken in onCreateView. A card that has not expired
 * becomes the only ticked card, is saved to the session and the screen goes back; otherwise a
 * toast reports it as expired. The add row opens AddCardActivity, and the list is refreshed when
 * this fragment resumes.
 */
package com.beldetec.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.beldetec.AddCardActivity;
import com.beldetec.R;
import com.beldetec.adapter.SelectCardAdapter;
import com.beldetec.bean.MyCards;
import com.beldetec.helper.MyTextView;
import com.beldetec.helper.RecyclerItemClickListener;
import com.beldetec.menu.MenuScreen;
import com.beldetec.persistence.SessionPrefManager;
import com.beldetec.presenter.ApiResponseListener;
import com.beldetec.presenter.webapi.GetCardApi;
import com.beldetec.util.ErrorUtils;
import com.beldetec.util.Validation;

import java.util.ArrayList;
import java.util.Calendar;

public class SelectCreditCard extends BaseFragment implements View.OnClickListener {

    /**
     * Latest list from GetCardApi; the adapter shows it, and tap positions index into it.
     */
    private ArrayList<MyCards> cardList;


    private RecyclerView myCardsRecyclerview;
    private SelectCardAdapter mAdapter;
    /**
     * Kept so the next load can remove it before adding a new one.
     */
    private RecyclerItemClickListener itemClickListener;

    private LinearLayout addNewPaymentMethodLinear ;
    private View view;
    private MenuScreen menuScreenActivity;
    private TextView textEmptyresult;

    /**
     * month and year hold the tapped card's expiry; currentyear and currentmonth hold today's
     * date, with a 1-based month.
     */
    int month;
    int year;
    int currentyear;
    int currentmonth;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_mycards, container, false);
        menuScreenActivity = (MenuScreen) getActivity();
        initView();
        setToolBar();
        setListener();
        // onCreateView runs before onResume, so the current date is set before any list loads or
        // any tap happens.
        Calendar c = Calendar.getInstance();
        currentyear = c.get(Calendar.YEAR);
        currentmonth = c.get(Calendar.MONTH);
        // Calendar.MONTH counts from 0, so March gives 2 and becomes 3, matching the 1-based
        // expiry month on a card.
        currentmonth = currentmonth+1;

        return view;
    }



    public void initView() {
        myCardsRecyclerview = (RecyclerView) view.findViewById(R.id.mycards_recyclerview);
        RecyclerView.LayoutManager layoutManager = new LinearLayoutManager(getActivity());
        myCardsRecyclerview.setItemAnimator(new DefaultItemAnimator());
        myCardsRecyclerview.setLayoutManager(layoutManager);
        addNewPaymentMethodLinear = view.findViewById(R.id.linear_addnew_payment);
        textEmptyresult = view.findViewById(R.id.text_empty_result);

    }


    /**
     * set toolbar .
     */
    private void  setToolBar(){
        Toolbar toolbar = view.findViewById(R.id.toolbar_my_cards);
        ImageView menuImage = toolbar.findViewById(R.id.imageView_menu);
        ImageView backImage = toolbar.findViewById(R.id.toolbarbackpress);
        MyTextView headerText = toolbar.findViewById(R.id.hedertextview);
        RelativeLayout toolBarLeft = toolbar.findViewById(R.id.toolBarLeft);
        RelativeLayout toolBarRight = toolbar.findViewById(R.id.toolBarRight);
        headerText.setText(getActivity().getResources().getString(R.string.select_cards));
        backImage.setVisibility(View.VISIBLE);
        menuImage.setVisibility(View.GONE);
        toolBarRight.setVisibility(View.GONE);

        toolBarLeft.setOnClickListener(this);
    }

    public void setListener() {
        addNewPaymentMethodLinear.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.toolBarLeft:

                menuScreenActivity.backToFragment();
                break;

            case R.id.linear_addnew_payment:
                Intent intent = new Intent(getActivity() , AddCardActivity.class);
                // The result is not inspected; the reload in onResume picks up a card added there.
                startActivityForResult(intent ,402);
                break;
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reloads on each resume, including the return from AddCardActivity.
        getData();
    }

    public void getData() {
        showLoader();
        new GetCardApi().callGetCardApi(SessionPrefManager.getInstance().getUserAccessToken(), new ApiResponseListener<ArrayList<MyCards>>() {
            @Override
            public void onSuccess(ArrayList<MyCards> mycardlist) {
                hideLoader();
                cardList = mycardlist;
                // A null or empty response hides the list and shows the empty-result text instead.
                if (cardList == null || cardList.isEmpty()) {
                    textEmptyresult.setVisibility(View.VISIBLE);
                    myCardsRecyclerview.setVisibility(View.GONE);

                } else {
                    textEmptyresult.setVisibility(View.GONE);
                    myCardsRecyclerview.setVisibility(View.VISIBLE);
                    // Ticks the row whose id equals the saved card's id, ignoring case; with no
                    // saved card, the flags stay as the API returned them.
                    MyCards card = SessionPrefManager.getInstance().getCard();
                    if (card != null) {
                        for (int i = 0 ; i < cardList.size() ; i++){
                            cardList.get(i).setCheckstatus(cardList.get(i).getId().equalsIgnoreCase(card.getId()));
                        }
                    }
                    setCardList();
                }

            }

            @Override
            public void onFailure(String errorMessage) {
                hideLoader();
                ErrorUtils.showApiResponseOnError(getActivity(), errorMessage);
            }
        });

    }

    public void setCardList() {
        // A new adapter is built on each load from the current cardList.
        mAdapter = new SelectCardAdapter(getActivity(), cardList);
        myCardsRecyclerview.setAdapter(mAdapter);
        // Each reload (every resume) replaces the listener, so one tap is handled once.
        if (itemClickListener != null) {
            myCardsRecyclerview.removeOnItemTouchListener(itemClickListener);
        }
        myCardsRecyclerview.addOnItemTouchListener(itemClickListener = new RecyclerItemClickListener(getContext(), new RecyclerItemClickListener.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                MyCards mycards = cardList.get(position);

                String emonth = mycards.getExp_month();
                String eyear = mycards.getExp_year();


                if (!Validation.isStringNullOrBlank(emonth)){
                     // Integer.valueOf throws NumberFormatException if the stored text is not a
                     // number.
                     month = Integer.valueOf(emonth);
                }
                if (!Validation.isStringNullOrBlank(eyear)){
                     year = Integer.valueOf(eyear);
                }


                // Only a card that has not expired can be selected.
                if (currentyear<=year){
                    if (currentyear == year){
                        if (currentmonth<=month){
                            // Clearing every other tick before setting this one keeps exactly one
                            // card ticked.
                            for (int i = 0; i < cardList.size(); i++)
                                if (cardList.get(i).isCheckstatus() == true) {
                                    cardList.get(i).setCheckstatus(false);
                                }
                                mycards.setCheckstatus(true);

                                // The same card goes to both save methods; getData reads getCard()
                                // on the next load to restore the tick.
                                SessionPrefManager.getInstance().saveCard(mycards);
                                SessionPrefManager.getInstance().saveCardAnother(mycards);
                                mAdapter.notifyDataSetChanged();
                            // Choosing a valid card closes this screen right away.
                            menuScreenActivity.backToFragment();
                        }else {
                            Toast.makeText(getActivity() , "Your card has expired" , Toast.LENGTH_SHORT).show();
                        }
                    }else {
                        // A later expiry year needs no month check.
                        for (int i = 0; i < cardList.size(); i++)
                            if (cardList.get(i).isCheckstatus() == true) {
                                cardList.get(i).setCheckstatus(false);
                            }
                        mycards.setCheckstatus(true);

                        SessionPrefManager.getInstance().saveCard(mycards);
                        SessionPrefManager.getInstance().saveCardAnother(mycards);
                        mAdapter.notifyDataSetChanged();
                        menuScreenActivity.backToFragment();
                    }
                }else {
                    // An expiry year before the current one is always rejected.
                    Toast.makeText(getActivity() , "Your card has expired" , Toast.LENGTH_SHORT).show();
                }
            }
        }));
        mAdapter.notifyDataSetChanged();
    }


}
