/*
 * Shows an order whose vendor has proposed a new time and lets the user accept or reject that
 * time, then returns the choice to the calling screen. onCreate binds the views, wires the click
 * handlers, fills the views from the launching intent's extras and then builds the toolbar, which
 * reads the fromWhere value that getData stores. Accept and reject both go through
 * orderConfirmCall, which posts the order id and action to the server. On success, or on a
 * 404-style failure, it hands off to redirectTo, which sets result code 3 with the order extras
 * and finishes. The call area opens the dialer with the vendor's number.
 */
package com.beldetec;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.View;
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
import com.beldetec.presenter.webapi.NewTimeOrderConfirmationApi;
import com.beldetec.services.firebase.MyFirebaseMessagingService;
import com.beldetec.util.CircleTransform;
import com.beldetec.util.CommonUtils;
import com.beldetec.util.ErrorUtils;
import com.beldetec.util.ExceptionHandler;
import com.beldetec.util.KeyboardUtils;
import com.beldetec.util.Logger;
import com.beldetec.util.ResourceUtils;
import com.beldetec.util.Validation;

import java.util.HashMap;

/**
 * *****************************************************************************************************
 * Description : This is order confirmation activity
 **********************************************************************************************************
 */


public class NewTimeOrderConfirmationActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Launching intent stored by getData; redirectTo reads its extras again to build the result,
     * so it must be set before either button is used.
     */
    Intent intent;
    TextView tvOrderId, tvOrderType, tvProductQuantity,tvNewTime, tvOrderNumber,textviewName;
    RelativeLayout confirmRelative, declineRelative, callRelativebt;
    /**
     * Order and vendor values copied from the launching intent's string extras; any extra that is
     * absent leaves its field null.
     */
    String vendor_accepted_time, order_id, order_type, order_number, vendor_id, vendor_image, vendor_name, total_price;
    ImageView profileImageview;
    /**
     * Decides whether back and the toolbar's left area can close the screen; it starts empty so
     * the equals checks still work when the extras are missing.
     */
    String fromWhere = "",vendor_number;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_accept_new_time_confirmation);
        // Order matters: getData writes into the views found by initview, and setToolBar reads the
        // fromWhere value set by getData. An exception in any step is printed, and the screen
        // keeps whatever was filled up to that point.
        try {
            initview();
            setListener();
            getData();
            setToolBar();
            KeyboardUtils.hideKeyboardOnview(NewTimeOrderConfirmationActivity.this);
        } catch (Exception ex) {
            ExceptionHandler.printStackTrace(ex);
        }
    }

    /**
     * Copies the order and vendor extras into fields and views, then clears the system
     * notification whose id is the numeric order id.
     */
    public void getData() {
        try{
            intent = getIntent();
            if (intent != null && intent.getExtras() != null) {
                fromWhere = intent.getExtras().getString("fromwhere", "");
                order_id = intent.getStringExtra("order_id");
                order_type = intent.getStringExtra("order_type");
                order_number = intent.getStringExtra("order_number");
                vendor_accepted_time = intent.getStringExtra("vendor_accepted_time");
                try {
                    // Reformats the raw timestamp as a short date, a comma and a space, then a
                    // short time; if either formatter throws, the raw extra is restored so the
                    // view still shows a value.
                    vendor_accepted_time = CommonUtils.getDateShortFormate(vendor_accepted_time) + ", " + CommonUtils.getTimeShortFormate(vendor_accepted_time);
                } catch (Exception e) {
                    ExceptionHandler.printStackTrace(e);
                    vendor_accepted_time = intent.getStringExtra("vendor_accepted_time");
                }
                vendor_id = intent.getStringExtra("vendor_id");
                vendor_image = intent.getStringExtra("vendor_image");
                vendor_number = intent.getStringExtra("vendor_number");
                vendor_name = intent.getStringExtra("vendor_name");
                total_price = intent.getStringExtra("total_price");

                // The order id is shown with a leading hash, so 42 is displayed as #42.
                tvOrderId.setText("#" + order_id);
                tvOrderType.setText(order_type);
                tvOrderNumber.setText(order_number);
                tvNewTime.setText(vendor_accepted_time);
                textviewName.setText(vendor_name);
                showProfilePhoto(vendor_image);
            }
        }catch (Exception ex){
            ExceptionHandler.printStackTrace(ex);
        }
        // Stays -1 when the extra is absent or is not an integer; for example, order_id "A12"
        // fails parseInt and leaves -1. Only an id of 0 skips the clear call.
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
     * Loads the image path or URL into the round avatar with Glide. The user mipmap shows while
     * loading and also when loading fails, and the source data is cached on disk.
     */
    public void showProfilePhoto(String imagepath) {

        Logger.i(ProfileFragmentNew.class.getSimpleName(), " imagepath ===  " + imagepath);
        Glide.with(NewTimeOrderConfirmationActivity.this).load(imagepath).placeholder(R.mipmap.user).error(R.mipmap.user).diskCacheStrategy(DiskCacheStrategy.SOURCE).transform(new CircleTransform(this)).into(profileImageview);
    }

    /**
     * Must run before getData and setListener, which use these views; the quantity row is always
     * hidden on this screen.
     */
    public void initview() {
        profileImageview = (ImageView) findViewById(R.id.profile_imageview);
        callRelativebt = (RelativeLayout) findViewById(R.id.relative_call);
        tvOrderId = (TextView) findViewById(R.id.tv_order_id);
        tvOrderType = (TextView) findViewById(R.id.tv_order_type);
        tvProductQuantity = (TextView) findViewById(R.id.tv_product_quantity);
        tvProductQuantity.setVisibility(View.GONE);
        tvNewTime = (TextView) findViewById(R.id.tv_new_time);
        tvOrderNumber = (TextView) findViewById(R.id.tv_order_number);
        textviewName = (TextView) findViewById(R.id.textview_name);
        confirmRelative = (RelativeLayout) findViewById(R.id.relative_confirm_new);
        declineRelative = (RelativeLayout) findViewById(R.id.relative_decline_new);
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

    public void setListener() {

        // Confirm and decline use their own listeners that call orderConfirmCall directly; only
        // the call area routes through this activity's onClick.
        confirmRelative.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                orderConfirmCall("accept");
            }
        });
        declineRelative.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                orderConfirmCall("reject");
            }
        });
        callRelativebt.setOnClickListener(this);


    }

    /**
     * Shared handler for the toolbar left area and the call area; leaving through the toolbar
     * finishes without setting a result.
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
                openCallingPage(vendor_number);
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
        // The request body carries only the order id and the action word, accept or reject.
        HashMap<String, String> parms = new HashMap<String, String>();
        parms.put("order_id", order_id);
        parms.put("action", action);


        // Authenticated with the stored access token; the loader is hidden in both callbacks
        // before any navigation happens.
        new NewTimeOrderConfirmationApi().callNewtimeConfirmApi(SessionPrefManager.getInstance().getUserAccessToken(), parms, new ApiResponseListener() {
            @Override
            public void onSuccess(Object response) {
                hideLoader();
                redirectTo(action);
            }

            @Override
            public void onFailure(String error) {
                hideLoader();

                // A failure whose message equals the 404 error string, ignoring case, is handled
                // like success and still returns the choice. Any other error is shown and the
                // screen stays open.
                if (error.equalsIgnoreCase(ResourceUtils.getString(R.string.http_404_error))) {
                    redirectTo(action);
                } else {
                    ErrorUtils.showApiResponseOnError(NewTimeOrderConfirmationActivity.this, error);

                }
            }
        });
    }

    /**
     * Marks the notification list for refresh through a static flag, returns result code 3 with
     * the listed extras plus action_status, and finishes.
     */
    public void redirectTo(String action) {
        NotificationFragment.isNeedtoRefresh = true;
        if (intent != null) {
            // A fresh intent is used, so only the extras put below reach the caller.
            Intent notificationIntennt = new Intent();
            notificationIntennt.putExtra("fromwhere", intent.getStringExtra("fromwhere"));
            notificationIntennt.putExtra("notification_type", intent.getStringExtra("notification_type"));
            notificationIntennt.putExtra("message", intent.getStringExtra("message"));
            notificationIntennt.putExtra("flag", intent.getStringExtra("flag"));
            notificationIntennt.putExtra("order_id", intent.getStringExtra("order_id"));
            notificationIntennt.putExtra("order_type", intent.getStringExtra("order_type"));
            notificationIntennt.putExtra("order_number", intent.getStringExtra("order_number"));
            notificationIntennt.putExtra("vendor_accepted_time", intent.getStringExtra("vendor_accepted_time"));
            notificationIntennt.putExtra("vendor_id", intent.getStringExtra("vendor_id"));
            notificationIntennt.putExtra("vendor_image", intent.getStringExtra("vendor_image"));
            notificationIntennt.putExtra("vendor_number", intent.getStringExtra("vendor_number"));
            notificationIntennt.putExtra("vendor_name", intent.getStringExtra("vendor_name"));
            notificationIntennt.putExtra("total_price", intent.getStringExtra("total_price"));
            notificationIntennt.putExtra("total_price", intent.getStringExtra("total_price"));
            // Carries the chosen action, accept or reject, back to the caller.
            notificationIntennt.putExtra("action_status", "" + action);
            setResult(3, notificationIntennt);
        }
        finish();
    }

    /**
     * Opens the dialer with the number prefilled instead of placing the call, prefixed by the
     * default country code string. For example, " 5551234 " becomes tel:, then that code, then
     * 5551234. A null number or a missing dialer throws inside the try and is only printed.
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
