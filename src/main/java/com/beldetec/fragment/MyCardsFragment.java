/*
 * Shows the signed-in user's saved payment cards in a vertical list, fetched from the server with
 * the session access token as soon as the view is created. onCreateView finds the views, sets up
 * the toolbar and click handlers, then calls getData. Its callbacks store the result in cardList
 * and hand off to setCardList, which shows either the list or an empty-result message. Tapping the
 * add row opens AddCardActivity with request code 402, and a matching result reloads the list
 * through getData. A nested drawable class builds rounded top-to-bottom gradients with a
 * percentage transparency setter.
 */
package com.beldetec.fragment;

import android.content.Intent;
import android.graphics.drawable.GradientDrawable;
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

import com.beldetec.AddCardActivity;
import com.beldetec.R;
import com.beldetec.adapter.MyCardsAdapter;
import com.beldetec.bean.MyCards;
import com.beldetec.helper.MyTextView;
import com.beldetec.helper.RecyclerItemClickListener;
import com.beldetec.menu.MenuScreen;
import com.beldetec.persistence.SessionPrefManager;
import com.beldetec.presenter.ApiResponseListener;
import com.beldetec.presenter.webapi.GetCardApi;
import com.beldetec.util.DialogUtils;
import com.beldetec.util.ErrorUtils;
import com.beldetec.util.ExceptionHandler;
import com.beldetec.util.ResourceUtils;

import java.util.ArrayList;

/**
 * Must be hosted by MenuScreen: onCreateView casts the activity to it, and back navigation is
 * handed to it.
 */
public class MyCardsFragment extends BaseFragment implements View.OnClickListener {

    private RecyclerView myCardsRecyclerview;
    private TextView textEmptyResult;
    /**
     * Replaced as a whole by each successful fetch and null until the first one; setCardList
     * treats null the same as an empty list.
     */
    private ArrayList<MyCards> cardList;
    private LinearLayout addNewPaymentMethodLinear;

    // ================= Instances and variables =================
    private View view;
    /**
     * Set from getActivity in onCreateView, so it is null before the view exists.
     */
    MenuScreen menuScreenActivity;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_mycards, container, false);
        menuScreenActivity = (MenuScreen) getActivity();
        // Order matters: initview and setToolBar fill the view fields that setListener and,
        // through getData, setCardList dereference.
        initview();
        setToolBar();
        setListener();
        getData();
        return view;
    }

    public void initview() {
        textEmptyResult = (TextView) view.findViewById(R.id.text_empty_result);
        myCardsRecyclerview = (RecyclerView) view.findViewById(R.id.mycards_recyclerview);

        LinearLayoutManager mLayoutManager = new LinearLayoutManager(getActivity());
        myCardsRecyclerview.setItemAnimator(new DefaultItemAnimator());
        // Only the layout is set here; the adapter is attached once data arrives in setCardList.
        myCardsRecyclerview.setLayoutManager(mLayoutManager);

        addNewPaymentMethodLinear = (LinearLayout) view.findViewById(R.id.linear_addnew_payment);

    }

    private void setToolBar() {
        // ================== Setting toolbar title =================
        Toolbar toolbar = (Toolbar) view.findViewById(R.id.toolbar_my_cards);
        ImageView imageMenu = (ImageView) toolbar.findViewById(R.id.imageView_menu);
        ImageView imageBack = (ImageView) toolbar.findViewById(R.id.toolbarbackpress);
        MyTextView headerText = (MyTextView) toolbar.findViewById(R.id.hedertextview);
        RelativeLayout toolBarLeft = (RelativeLayout) toolbar.findViewById(R.id.toolBarLeft);
        RelativeLayout toolBarRight = (RelativeLayout) toolbar.findViewById(R.id.toolBarRight);
        headerText.setText(getActivity().getResources().getString(R.string.my_cards));
        imageBack.setVisibility(View.VISIBLE);
        imageMenu.setVisibility(View.GONE);
        toolBarRight.setVisibility(View.GONE);
        // The whole left block takes the click, not just the back arrow image, and onClick routes
        // it by its id.
        toolBarLeft.setOnClickListener(this);
        // ================== ends ========================================
    }

    public void setListener() {
        addNewPaymentMethodLinear.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.toolBarLeft:
                menuScreenActivity.backToFragment();
                break;
            case R.id.linear_addnew_payment:
                Intent intentAdd = new Intent(getActivity(), AddCardActivity.class);
                // onActivityResult reloads only when this request code comes back with result code
                // 404; any other result, a cancel included, leaves the list as it is.
                startActivityForResult(intentAdd, 402);

                break;
        }
    }

    // Reloads the card list when AddCardActivity reports that a card was added
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (resultCode == 404 && requestCode == 402) {
            getData();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    // ___________________ Api implementation to get the card list from server ___________________________
    public void getData() {
        showLoader();
        // Both callbacks hide the loader shown just before this call, so it is dismissed whatever
        // the outcome.
        new GetCardApi().callGetCardApi(SessionPrefManager.getInstance().getUserAccessToken(), new ApiResponseListener<ArrayList<MyCards>>() {

            @Override
            public void onSuccess(ArrayList<MyCards> myCardsArrayList) {
                hideLoader();
                cardList = myCardsArrayList;
                setCardList();
            }

            @Override
            public void onFailure(String errorString) {
                hideLoader();
                // A "No card available" failure shows no dialog but the empty text, because an
                // empty card list is not treated as an error.
                if (!errorString.equalsIgnoreCase("No card available")) {
                    // A 401 message goes to the shared API error handling; any other message
                    // appears in a plain OK dialog and the list views stay as they were.
                    if (errorString.equalsIgnoreCase(ResourceUtils.getString(R.string.http_401_error))) {
                        ErrorUtils.showApiResponseOnError(getActivity(), errorString);
                    } else {
                        DialogUtils.showOkDialogBox(getActivity(), errorString);
                    }
                } else {
                    // cardList keeps its previous value here, so if an earlier fetch filled it,
                    // those cards are shown again instead of the empty text.
                    setCardList();
                }
            }
        });
    }

    public void setCardList() {
        if (cardList == null || cardList.isEmpty()) {
            textEmptyResult.setVisibility(View.VISIBLE);
            myCardsRecyclerview.setVisibility(View.GONE);
        } else {
            textEmptyResult.setVisibility(View.GONE);
            myCardsRecyclerview.setVisibility(View.VISIBLE);

            // A new adapter over cardList is built on each call, so rows are not compared with the
            // previous list.
            MyCardsAdapter mAdapter = new MyCardsAdapter(getActivity(), cardList);
            myCardsRecyclerview.setAdapter(mAdapter);
            myCardsRecyclerview.addOnItemTouchListener(new RecyclerItemClickListener(getActivity(), new RecyclerItemClickListener.OnItemClickListener() {
                @Override
                public void onItemClick(View view, int position) {
                }

            }));
            mAdapter.notifyDataSetChanged();
        }

    }

    public class DrawableGradient extends GradientDrawable {
        DrawableGradient(int[] colors, int cornerRadius) {
            // Colors are laid out from top to bottom in array order.
            super(Orientation.TOP_BOTTOM, colors);
            try {
                this.setShape(RECTANGLE);
                this.setGradientType(LINEAR_GRADIENT);
                this.setCornerRadius(cornerRadius); // set corner radius here
            } catch (Exception e) {
                ExceptionHandler.printStackTrace(e);
            }
        }

        // Modifies alpha: transparency is a percentage
        public DrawableGradient SetTransparency(int transparency) {
            // Integer math maps percent to alpha: 25 gives 255 - 6375/100 = 255 - 63 = 192; 0
            // gives fully opaque 255 and 100 gives 0.
            int alpha = (255 - ((255 * transparency) / 100));
            this.setAlpha(alpha);
            return this;
        }
    }

}
