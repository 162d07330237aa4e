/*
 * Shows a driver's quote for an order, including the item detail, arrival time, distance and a
 * currency-formatted price breakdown, and lets the user accept or reject it. onCreate binds the
 * views, fills them from the launching intent's extras, wires the clicks and then builds the
 * toolbar from the fromWhere value read in getData. Accept and reject both go through
 * orderConfirmCall, which posts the order id, surcharge and action. On success, or on a 404-style
 * failure, it calls redirectTo, which returns result code 3 and finishes. The call area opens the
 * dialer with the driver's number.
 */
package com.beldetec;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.beldetec.fragment.NotificationFragment;
import com.beldetec.fragment.ProfileFragmentNew;
import com.beldetec.helper.MyTextView;
import com.beldetec.persistence.SessionPrefManager;
import com.beldetec.presenter.ApiResponseListener;
import com.beldetec.presenter.webapi.OrderConfirmationApi;
import com.beldetec.services.firebase.MyFirebaseMessagingService;
import com.beldetec.util.CircleTransform;
import com.beldetec.util.ErrorUtils;
import com.beldetec.util.ExceptionHandler;
import com.beldetec.util.KeyboardUtils;
import com.beldetec.util.Logger;
import com.beldetec.util.ResourceUtils;
import com.beldetec.util.Validation;

import java.util.HashMap;

public class OrderConfirmationActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Read-only field showing the order detail text; initview disables it.
     */
    EditText itemOrderET;
    /**
     * Launching intent stored by getData; redirectTo copies it to build the result.
     */
    Intent intent;
    TextView orderNumberTV, expectedArrivalTimeTV, distanceTV, deliverChargeTV, itemPriceTV, totalPriceTV, nameTV, noteTextTV, tv_shopping_fees, tv_surcharge;
    /**
     * Values copied from the launching intent's string extras; any extra that is absent leaves its
     * field null. item_price is read, but the item price row shows driver_entered_amount instead.
     */
    String order_id, order_number, detail, driver_id, driver_name, driver_number, driver_image, expected_arrival_time, distance, delivery_charges, item_price, total_price, driver_entered_amount;
    ImageView profileImageview;
    RelativeLayout confirmRelative, declineRelative, callRelativebt;
    String fromWhere = "";

    /**
     * Fee values filled in getData; the surcharge is also sent to the server along with the
     * decision.
     */
    private String shopping_fee;
    private String surcharge;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // No try wraps these steps, so any exception propagates out of onCreate. getData needs the
        // views from initview, and setToolBar needs the fromWhere value from getData.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fragment_order_confirmation);
        initview();
        getData();
        setListener();
        setToolBar();
        KeyboardUtils.hideKeyboardOnview(OrderConfirmationActivity.this);
    }

    /**
     * Copies the driver and price extras into fields and views, hides empty amounts, then clears
     * the system notification whose id is the numeric order id.
     */
    public void getData() {
        intent = getIntent();
        if (intent != null && intent.getExtras() != null) {
            fromWhere = intent.getExtras().getString("fromwhere", "");
            order_id = intent.getStringExtra("order_id");
            order_number = intent.getStringExtra("order_number");
            detail = intent.getStringExtra("detail");
            driver_id = intent.getStringExtra("driver_id");
            driver_name = intent.getStringExtra("driver_name");
            driver_number = intent.getStringExtra("driver_number");
            driver_image = intent.getStringExtra("driver_image");
            expected_arrival_time = intent.getStringExtra("expected_arrival_time");
            distance = intent.getStringExtra("distance");
            delivery_charges = intent.getStringExtra("delivery_charges");
            item_price = intent.getStringExtra("item_price");
            total_price = intent.getStringExtra("total_price");
            // shopping_fee is first read from the singular key and then replaced by the
            // shopping_fees value when that key is present, so the plural key wins when both are
            // sent.
            shopping_fee = intent.getStringExtra("shopping_fee");
            surcharge = intent.getStringExtra("surcharge");

            // Shopping Fees
            if (intent.hasExtra("shopping_fees")) {
                Log.e("OkHttp", " Came shopping fees ");
                shopping_fee = intent.getStringExtra("shopping_fees");
            } else {
                Log.e("OkHttp", " not Came sur charge");
            }

            //  Sur Charges
            if (intent.hasExtra("surcharge")) {
                Log.e("OkHttp", " Came surcharge ");
                surcharge = intent.getStringExtra("surcharge");
            } else {
                Log.e("OkHttp", "not Came sur charge");
            }

            driver_entered_amount = intent.getStringExtra("driver_entered_amount");
            itemOrderET.setText(detail);
            expectedArrivalTimeTV.setText(expected_arrival_time);
            distanceTV.setText(distance);

            // Each amount row is hidden with INVISIBLE, which keeps its layout space, when
            // Validation reports the value null or blank. Otherwise the row shows the default
            // currency string, a space and the raw value, so 12.50 follows the currency text.
            if (Validation.isStringNullOrBlank(delivery_charges)) {
                deliverChargeTV.setVisibility(View.INVISIBLE);
            } else {
                deliverChargeTV.setText(ResourceUtils.getString(R.string.default_currency) + " " + delivery_charges);
            }

            // The item price row shows the driver-entered amount, not the item_price extra.
            if (Validation.isStringNullOrBlank(driver_entered_amount)) {
                itemPriceTV.setVisibility(View.INVISIBLE);
            } else {
                itemPriceTV.setText(ResourceUtils.getString(R.string.default_currency) + " " + driver_entered_amount);
            }

            if (Validation.isStringNullOrBlank(total_price)) {
                totalPriceTV.setVisibility(View.INVISIBLE);
            } else {
                totalPriceTV.setText(ResourceUtils.getString(R.string.default_currency) + " " + total_price);
            }
            if (Validation.isStringNullOrBlank(shopping_fee)) {
                tv_shopping_fees.setVisibility(View.INVISIBLE);
            } else {
                tv_shopping_fees.setText(ResourceUtils.getString(R.string.default_currency) + " " + shopping_fee);
            }

            if (Validation.isStringNullOrBlank(surcharge)) {
                tv_surcharge.setVisibility(View.INVISIBLE);
            } else {
                tv_surcharge.setText(ResourceUtils.getString(R.string.default_currency) + " " + surcharge);
            }

            nameTV.setText(driver_name);
            orderNumberTV.setText(order_number);
            showProfilePhoto(driver_image);
        }
        // Stays -1 when the order id is missing or not an integer; every id except 0 is passed to
        // the clear call.
        int notificationId = -1;
        if (intent.hasExtra("order_id")) {
            try {
                notificationId = Integer.parseInt(order_id);
            } catch (Exception ex) {
                ExceptionHandler.printStackTrace(ex);
            }
        }
        if (!(notificationId == 0)) {

            MyFirebaseMessagingService.clearNotification(this, notificationId);

        }
    }

    /**
     * Loads the driver image into the round avatar with Glide, using the user mipmap both while
     * loading and on error and caching the source data on disk.
     */
    public void showProfilePhoto(String imagepath) {

        Logger.i(ProfileFragmentNew.class.getSimpleName(), " imagepath ===  " + imagepath);
        Glide.with(OrderConfirmationActivity.this).load(imagepath).placeholder(R.mipmap.user).error(R.mipmap.user).diskCacheStrategy(DiskCacheStrategy.SOURCE).transform(new CircleTransform(this)).into(profileImageview);
    }

    /**
     * Binds every view used by getData, setListener and onClick, so it runs first; the detail
     * field is disabled so its text cannot be edited.
     */
    public void initview() {
        itemOrderET = (EditText) findViewById(R.id.editText_item_order);
        itemOrderET.setEnabled(false);
        profileImageview = (ImageView) findViewById(R.id.profile_imageview);
        callRelativebt = (RelativeLayout) findViewById(R.id.relative_call);
        expectedArrivalTimeTV = (TextView) findViewById(R.id.tv_expected_arrival_time);
        distanceTV = (TextView) findViewById(R.id.tv_distance);
        deliverChargeTV = (TextView) findViewById(R.id.tv_deliver_charge);
        itemPriceTV = (TextView) findViewById(R.id.tv_item_price);
        totalPriceTV = (TextView) findViewById(R.id.tv_total_price);

        tv_shopping_fees = (TextView) findViewById(R.id.tv_shopping_fees);
        tv_surcharge = (TextView) findViewById(R.id.tv_surcharge);


        nameTV = (TextView) findViewById(R.id.textview_name);
        orderNumberTV = (TextView) findViewById(R.id.tv_order_number);
        noteTextTV = (TextView) findViewById(R.id.tv_note_text);
        confirmRelative = (RelativeLayout) findViewById(R.id.relative_confirm);
        declineRelative = (RelativeLayout) findViewById(R.id.relative_decline);
    }

    /**
     * Runs after getData because the left area is shown and clickable only when fromWhere is list;
     * otherwise it is hidden.
     */
    private void setToolBar() {
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar_order_confirmation);
        ImageView headerImage = (ImageView) toolbar.findViewById(R.id.imageView_menu);
        ImageView backImageview = (ImageView) toolbar.findViewById(R.id.toolbarbackpress);
        MyTextView headerText = (MyTextView) toolbar.findViewById(R.id.hedertextview);
        RelativeLayout toolbarLeftlayout = (RelativeLayout) toolbar.findViewById(R.id.toolBarLeft);
        RelativeLayout toolbarrightlayout = (RelativeLayout) toolbar.findViewById(R.id.toolBarRight);
        ImageView rightImage = (ImageView) toolbar.findViewById(R.id.imageView_right);
        rightImage.setImageResource(R.mipmap.notification);
        headerText.setText(getResources().getString(R.string.order_confirmation));
        backImageview.setVisibility(View.VISIBLE);
        headerImage.setVisibility(View.GONE);
        toolbarrightlayout.setVisibility(View.GONE);

        if (fromWhere.equals("list")) {
            toolbarLeftlayout.setVisibility(View.VISIBLE);
            toolbarLeftlayout.setOnClickListener(this);
        } else {
            toolbarLeftlayout.setVisibility(View.GONE);


        }

    }

    /**
     * All three buttons route through onClick, whose cases match these view ids.
     */
    public void setListener() {
        confirmRelative.setOnClickListener(this);
        declineRelative.setOnClickListener(this);
        callRelativebt.setOnClickListener(this);


    }

    /**
     * Dispatches by view id: the toolbar finishes without a result, confirm and decline send the
     * decision, and the call area dials the driver.
     */
    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.toolBarLeft:
                finish();
                break;

            case R.id.relative_confirm:
                orderConfirmCall("accept");
                break;

            case R.id.relative_decline:
                orderConfirmCall("reject");
                break;
            case R.id.relative_call:
                openCallingPage(driver_number);
                break;

        }
    }

    /**
     * Sends the accept or reject decision for this order. With no network it shows the connection
     * error and returns before the loader appears, so nothing is sent.
     */
    public void orderConfirmCall(final String action) {
        KeyboardUtils.hideKeyboard(this);

        if (Validation.isNetworkConnected()) {
            ErrorUtils.hideNetworkConnectedError();
        } else {
            ErrorUtils.showNetworkConnectedError(this);
            return;
        }

        showLoader();
        // The body carries the order id, surcharge and action; the surcharge may be null when its
        // extra was absent, and HashMap accepts null values.
        HashMap<String, String> parms = new HashMap<String, String>();
        parms.put("order_id", order_id);
        parms.put("surcharge", surcharge);
        parms.put("action", action);


        // Authenticated with the stored access token; both callbacks hide the loader first.
        new OrderConfirmationApi().callOrderConfirmApi(SessionPrefManager.getInstance().getUserAccessToken(), parms, new ApiResponseListener() {
            @Override
            public void onSuccess(Object response) {
                hideLoader();
                redirectTo(action);
            }

            @Override
            public void onFailure(String error) {
                hideLoader();

                // A failure whose message equals the 404 error string, ignoring case, still
                // returns the choice like a success. Any other error is shown and the screen stays
                // open.
                if (error.equalsIgnoreCase(ResourceUtils.getString(R.string.http_404_error))) {
                    redirectTo(action);
                } else {
                    ErrorUtils.showApiResponseOnError(OrderConfirmationActivity.this, error);

                }
            }
        });
    }

    /**
     * Marks the notification list for refresh through a static flag, returns result code 3 with
     * the order extras plus action_status, and finishes.
     */
    public void redirectTo(String action) {
        NotificationFragment.isNeedtoRefresh = true;
        if (intent != null) {
            // The copy constructor carries over the launching intent's action, data and all
            // extras, including the fee keys that are not put again below. The puts then rewrite
            // the listed keys with the same values.
            Intent notificationIntennt = new Intent(intent);
            notificationIntennt.putExtra("fromwhere", intent.getStringExtra("fromwhere"));
            notificationIntennt.putExtra("order_id", intent.getStringExtra("order_id"));
            notificationIntennt.putExtra("order_number", intent.getStringExtra("order_number"));
            notificationIntennt.putExtra("detail", intent.getStringExtra("detail"));
            notificationIntennt.putExtra("driver_id", intent.getStringExtra("driver_id"));
            notificationIntennt.putExtra("driver_name", intent.getStringExtra("driver_name"));
            notificationIntennt.putExtra("driver_number", intent.getStringExtra("driver_number"));
            notificationIntennt.putExtra("driver_image", intent.getStringExtra("driver_image"));
            notificationIntennt.putExtra("expected_arrival_time", intent.getStringExtra("expected_arrival_time"));
            notificationIntennt.putExtra("distance", intent.getStringExtra("distance"));
            notificationIntennt.putExtra("delivery_charges", intent.getStringExtra("delivery_charges"));
            notificationIntennt.putExtra("item_price", intent.getStringExtra("item_price"));
            notificationIntennt.putExtra("total_price", intent.getStringExtra("total_price"));
            notificationIntennt.putExtra("driver_entered_amount", intent.getStringExtra("driver_entered_amount"));
            // Carries the chosen action, accept or reject, back to the caller.
            notificationIntennt.putExtra("action_status", "" + action);
            setResult(3, notificationIntennt);
        }
        finish();
    }

    /**
     * Opens the dialer prefilled with the default country code string followed by the trimmed
     * driver number, without placing the call. A null number or a missing dialer throws inside the
     * try and is only printed.
     */
    public void openCallingPage(String number) {
        try {
            Intent intent = new Intent(Intent.ACTION_DIAL);
            intent.setData(Uri.parse("tel:" + ResourceUtils.getString(R.string.default_country_code) + number.trim()));
            startActivity(intent);
        } catch (Exception ex) {
            ExceptionHandler.printStackTrace(ex);
        }
    }

    /**
     * Back works only when the screen was opened from the list; from any other entry point the
     * press is ignored.
     */
    @Override
    public void onBackPressed() {
        if (fromWhere.equals("list")) {
            super.onBackPressed();
        }
    }
}
