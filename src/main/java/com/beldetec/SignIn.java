/*
 * Runs the phone-number sign-in screen. It wires up the views, asks for the location permission,
 * and keeps prompting for a location provider while the screen is visible. The country code shown
 * in tv_country_cod is held in countryCod; the picker dialog overwrites it, and the same value
 * goes into the sign-up request and on to MobileVerification. Submit checks the network and the
 * number, calls SignUpApi, and on success opens MobileVerification and finishes. A provider-change
 * receiver, registered in onResume and removed in onPause, reruns checkgps alongside the checks
 * made from onStart and the permission callbacks.
 */
package com.beldetec;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Bundle;
import android.text.Spannable;
import android.text.method.LinkMovementMethod;
import android.text.style.ForegroundColorSpan;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.beldetec.helper.LocaleHelper;
import com.beldetec.helper.MyTextWatcher;
import com.beldetec.presenter.ApiResponseListener;
import com.beldetec.presenter.webapi.SignUpApi;
import com.beldetec.services.location.LocationTracker;
import com.beldetec.util.CommonUtils;
import com.beldetec.util.Constant;
import com.beldetec.util.ErrorUtils;
import com.beldetec.util.ExceptionHandler;
import com.beldetec.util.KeyboardUtils;
import com.beldetec.util.ResourceUtils;
import com.beldetec.util.Validation;

import java.util.HashMap;

public class SignIn extends BaseActivity implements View.OnClickListener {
    private TextView textViewTermsCondition, textViewRetailer, textViewDriver, tv_country_cod;
    private EditText phoneET;
    private RelativeLayout relativeSubmit;
    /**
     * This initial value is replaced in iniView by the text already in tv_country_cod, and later
     * by whichever entry the dialog selects.
     */
    private String countryCod = "+61";
    private LinearLayout linearCountryCod;
    /**
     * Kept so selectCountryDialog can refuse to open a second dialog while one is showing, and so
     * the header close button can dismiss it.
     */
    private AlertDialog myDialog;
    private final String driverPackageName = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sign_in);
        iniView();
        setListener();
        // The outcome arrives through one of the three invokedWhen callbacks below, which decide
        // whether tracking starts, only the GPS check runs, or the screen closes.
        checkRequiredPermission(Constant.LOCATION_PERMISSION);


    }

    /**
     * Unlike invokedWhenPermissionGranted, this path does not call connectToLocation; it only runs
     * the provider check.
     */
    @Override
    protected void invokedWhenNoOrAllreadyPermissionGranted() {
        super.invokedWhenNoOrAllreadyPermissionGranted();
        checkgps();
    }

    @Override
    protected void invokedWhenDeniedWithResult(int[] grantResults) {
        super.invokedWhenDeniedWithResult(grantResults);
        // Refusing the location permission closes the sign-in screen.
        finish();
    }

    @Override
    protected void invokedWhenPermissionGranted() {
        super.invokedWhenPermissionGranted();
        // A fresh grant starts location tracking before checking that a provider is enabled.
        LocationTracker.getInstance(this).connectToLocation();
        checkgps();
    }

    private void iniView() {
        textViewTermsCondition = (TextView) findViewById(R.id.textView_terms_condition);
        relativeSubmit = (RelativeLayout) findViewById(R.id.relative_submit);

        textViewRetailer = (TextView) findViewById(R.id.textView_retailer);
        phoneET = (EditText) findViewById(R.id.editText_mobile);
        textViewDriver = (TextView) findViewById(R.id.textView_driver);
        tv_country_cod=(TextView) findViewById(R.id.tv_country_cod);
        // The key listener is stashed in the tag and then removed, so the code cannot be typed and
        // changes only through the country dialog.
        tv_country_cod.setTag(tv_country_cod.getKeyListener());
        tv_country_cod.setKeyListener(null);
        countryCod = tv_country_cod.getText().toString();
        linearCountryCod = (LinearLayout) findViewById(R.id.linear_country_cod);
        setTermsCondition();
    }

    public void setTermsCondition() {
        if (LocaleHelper.getLanguage(SignIn.this).equalsIgnoreCase("en")) {
            String termsText = ResourceUtils.getString(R.string.terms_condition);
            int termsStartIndex = textViewTermsCondition.getText().toString().indexOf(termsText);
            int termsStopIndex = termsStartIndex + termsText.length();
            textViewTermsCondition.setMovementMethod(LinkMovementMethod.getInstance());
            // Setting the text again as SPANNABLE makes getText return a Spannable, which the cast
            // on the next lines relies on.
            textViewTermsCondition.setText(textViewTermsCondition.getText(), TextView.BufferType.SPANNABLE);
            Spannable mySpannable = (Spannable) textViewTermsCondition.getText();
            ForegroundColorSpan myFCS = new ForegroundColorSpan(ResourceUtils.getColor(R.color.light_green));
            mySpannable.setSpan(myFCS, termsStartIndex, termsStopIndex, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
    }


    private void setListener() {
        relativeSubmit.setOnClickListener(this);
        textViewDriver.setOnClickListener(this);
        textViewRetailer.setOnClickListener(this);
        textViewTermsCondition.setOnClickListener(this);
        phoneET.addTextChangedListener(new MyTextWatcher(phoneET, 15));
        // Both the row and the code text open the picker on touch. Returning false leaves the
        // event unconsumed, and one touch delivers several events, so selectCountryDialog guards
        // against opening a second dialog.
        linearCountryCod.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                selectCountryDialog();
                return false;
            }
        });
       tv_country_cod.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                selectCountryDialog();
                return false;
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.textView_terms_condition:

                Intent intent = new Intent(SignIn.this, TermsAndConditions.class);
                intent.putExtra("LOAD_HTML_FOR", "TermsCondition");
                startActivity(intent);
                // The transition pair depends on the language: English uses the slide_for pair,
                // and every other language uses the mirrored right_slide pair.
                if (MainApplication.getLanguage().equals("en")) {

                    overridePendingTransition(R.anim.slide_for_in, R.anim.slide_for_out);
                } else {
                    overridePendingTransition(R.anim.right_slide_in, R.anim.right_slide_out);
                }

                break;
            case R.id.relative_submit:

                callSignupApi();
                break;
            case R.id.textView_driver:

                // Both store links try the market: scheme first and fall back to the web store
                // address when no activity can handle it.
                try {
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=")));
                } catch (android.content.ActivityNotFoundException anfe) {
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=")));
                }
                break;
            case R.id.textView_retailer:
                try {
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + "")));
                } catch (android.content.ActivityNotFoundException anfe) {
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=")));
                }
                break;
        }
    }

    /**
     * method is used for showing dialog for country cod selection
     */
    public void selectCountryDialog() {
        // Several touch events reach this method per tap, so this check keeps the dialogs from
        // stacking.
        if (myDialog != null && myDialog.isShowing())
            return;

        try {
            // Each array entry is used verbatim as the code; tapping one copies it into countryCod
            // and into the visible field.
            final CharSequence[] options = getResources().getStringArray(R.array.country_code_array);
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            View view = getLayoutInflater().inflate(R.layout.header_dialog, null);
            ((TextView) view.findViewById(R.id.tv_header_title)).setText(ResourceUtils.getString(R.string.select_country));
            builder.setCustomTitle(view);
            builder.setItems(options, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                    countryCod = "" + String.valueOf(options[which]);
                    tv_country_cod.setText("" + countryCod);
                }
            });
            // show() returns the dialog, which is stored for the reopen guard and the close
            // button. Because it cannot be cancelled, the user leaves it only by picking an item
            // or tapping close_rl in the custom header.
            myDialog = builder.show();
            myDialog.setCancelable(false);
            myDialog.setCanceledOnTouchOutside(false);
            RelativeLayout close_rl = (RelativeLayout) view.findViewById(R.id.close_rl);
            close_rl.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        myDialog.dismiss();
                    }
                });

        } catch (Exception e) {
            ExceptionHandler.printStackTrace(e);
        }
    }
    /**
     * Checks the network first and the number format second; only when both pass is the request
     * sent. The loader shown before the call is hidden in whichever callback runs. The params
     * carry phone_number, user_role from CommonUtils, and code from countryCod.
     */
    public void callSignupApi() {
        KeyboardUtils.hideKeyboard(SignIn.this);
        if (!Validation.isNetworkConnected()) {
            ErrorUtils.showNetworkConnectedError(SignIn.this);

        } else {
            ErrorUtils.hideNetworkConnectedError();
            final String phoneNumber = phoneET.getText().toString();
            if (!Validation.isValid10digitMobileNumber(phoneNumber)){
                ErrorUtils.showValidationError(SignIn.this,ResourceUtils.getString(R.string.error_mobile));
            }else{
                HashMap<String,String> param = new HashMap<String,String>();
                param.put("phone_number",phoneNumber);
                param.put("user_role", CommonUtils.getUserRole());
                param.put("code", countryCod);
                showLoader();
                SignUpApi api = new SignUpApi();
                api.callSignupApi(param,new ApiResponseListener<String>() {
                    @Override
                    public void onSuccess(String result) {
                        hideLoader();
                        // Success leaves this screen; a failure keeps the user here with the API's
                        // message shown.
                        redirectToMobileVerification();
                    }

                    @Override
                    public void onFailure(String result) {
                        hideLoader();
                        ErrorUtils.showApiResponseOnError(SignIn.this,result);
                    }
                });
            }
            }

    }

    /**
     * Tracks registration, so onResume never registers the receiver twice and onPause never
     * unregisters one that is not registered, which would throw.
     */
    boolean mIsReceiverRegistered = false;

    @Override
    public void onResume() {
        super.onResume();
        if (!mIsReceiverRegistered) {

            registerReceiver(gpsReceiver, new IntentFilter(LocationManager.PROVIDERS_CHANGED_ACTION));

            mIsReceiverRegistered = true;
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        if (mIsReceiverRegistered) {

            unregisterReceiver(gpsReceiver);

            mIsReceiverRegistered = false;
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Rechecks the providers each time the screen becomes visible again, such as when
        // returning from another screen.
        checkgps();
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Hides the app-wide GPS prompt so it does not stay over the next screen.
        MainApplication.getInstance().hideGpsEnablDialog();
    }

    /**
     * Reacts only to provider-change broadcasts and reuses checkgps, so turning GPS or network
     * location on or off while the screen is open updates the prompt.
     */
    private BroadcastReceiver gpsReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().matches(LocationManager.PROVIDERS_CHANGED_ACTION)) {

                checkgps();
            }
        }
    };


    /**
     * Shows the app-wide prompt only when both the network and GPS providers are off, and hides it
     * if either one is on. Any error from the location service is logged and the prompt is left as
     * it was.
     */
    public void checkgps() {
        try {
            LocationManager locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);

            boolean isnetwokenable = locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
            boolean isgpstrue = locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);

            if (!isnetwokenable && !isgpstrue) {
                MainApplication.getInstance().displayPromptForEnablingGPSSecond(this);
            } else
                MainApplication.getInstance().hideGpsEnablDialog();
        } catch (Exception e) {
            ExceptionHandler.printStackTrace(e);
        }
    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Passes countryCod on so the verification screen has the same code sent in the sign-up
     * request, then finishes so Back does not return here.
     */
    public void redirectToMobileVerification() {
        Intent mobileVerify = new Intent(SignIn.this, MobileVerification.class);

        mobileVerify.putExtra("countryCod", countryCod);


        startActivity(mobileVerify);
        if (MainApplication.getLanguage().equals("en")) {
            overridePendingTransition(R.anim.slide_for_in, R.anim.slide_for_out);
        } else {
            overridePendingTransition(R.anim.right_slide_in, R.anim.right_slide_out);
        }
        finish();
    }

    /**
     * Opens UserInformationNew with the language-based transition and closes this screen.
     */
    public void redirectUserInfo() {

        Intent intent = new Intent(SignIn.this, UserInformationNew.class);
        startActivity(intent);
        if (MainApplication.getLanguage().equals("en")) {
            overridePendingTransition(R.anim.slide_for_in, R.anim.slide_for_out);
        } else {
            overridePendingTransition(R.anim.right_slide_in, R.anim.right_slide_out);
        }
        finish();
    }

    @Override
    public void onBackPressed() {
        openGetStartedPage();
    }

    public void openGetStartedPage(){
        Intent getStarted = new Intent(SignIn.this, GetStarted.class);
        startActivity(getStarted);
        finish();
        if (MainApplication.getLanguage().equals("en")) {

            overridePendingTransition(R.anim.right_slide_in, R.anim.right_slide_out);
        } else {
            overridePendingTransition(R.anim.slide_for_in, R.anim.slide_for_out);
        }
    }
}
