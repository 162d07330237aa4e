/*
 * Activity where the user types an OTP code to verify their mobile number. Submitting calls
 * CheckOTPApi with the user id from SessionPrefManager, the code and device details. On success it
 * goes to UserInformationNew when the stored user status is inactive, to MenuScreen otherwise, and
 * finishes itself either way. Resend calls ResendOTPApi with the user id and the country code
 * passed in the launching intent. The toolbar back button and the system back key both ask for
 * confirmation before returning to SignIn, and the resend row hides while the soft keyboard is
 * shown.
 */
package com.beldetec;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.RelativeLayout;

import com.beldetec.helper.MyLayout;
import com.beldetec.helper.MyTextView;
import com.beldetec.menu.MenuScreen;
import com.beldetec.persistence.SessionPrefManager;
import com.beldetec.presenter.ApiResponseListener;
import com.beldetec.presenter.webapi.CheckOTPApi;
import com.beldetec.presenter.webapi.ResendOTPApi;
import com.beldetec.services.firebase.MyFirebaseInstanceIDService;
import com.beldetec.util.CommonUtils;
import com.beldetec.util.DialogUtils;
import com.beldetec.util.ErrorUtils;
import com.beldetec.util.ExceptionHandler;
import com.beldetec.util.KeyboardUtils;
import com.beldetec.util.ResourceUtils;
import com.beldetec.util.Validation;

import java.util.HashMap;

/**
 * verifies the user's mobile number with an OTP code
 * */
public class MobileVerification extends BaseActivity implements View.OnClickListener {
    /**
     * Country code from the countryCod extra, sent as code on resend; if the extra is absent,
     * getStringExtra returns null and that null is what gets sent.
     */
    private String countryCod="";
    /**
     * UI widget
     * */
    private EditText pinEntryET;
    /**
     * Kept as a field because the soft-keyboard listener in initview toggles its visibility.
     */
    private RelativeLayout resendRelative;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // ADJUST_RESIZE makes the window shrink around the keyboard instead of panning, and
        // STATE_VISIBLE asks for the keyboard when the screen opens.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE | WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
        setContentView(R.layout.activity_mobile_verification);
        try {
            countryCod = getIntent().getStringExtra("countryCod");
        }catch (Exception e){
            ExceptionHandler.printStackTrace(e);
        }
        initview();
        setToolBar();
        KeyboardUtils.hideKeyboardOnview(this);
    }
    /**
     * init the UI widget
     * */

    public  void initview() {
        pinEntryET = (EditText) findViewById(R.id.txt_pin_entry);
        resendRelative=(RelativeLayout)findViewById(R.id.relative_resend_now);
        RelativeLayout checkRelative=(RelativeLayout)findViewById(R.id.relative_bottom);
        resendRelative.setOnClickListener(this);
        checkRelative.setOnClickListener(this);
        // Touching the scroll content hides the keyboard; returning false leaves the touch
        // unconsumed, so scrolling and clicks still work.
        findViewById(R.id.relative_inside_scroll).setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                KeyboardUtils.hideKeyboardOnview(MobileVerification.this);
                return false;
            }
        });
        MyLayout resizeLayout = (MyLayout) findViewById(R.id.activity_mobile_verification);
        resizeLayout.setOnSoftKeyboardListener(new MyLayout.OnSoftKeyboardListener() {
            @Override
            public void onShown() {
                resendRelative.setVisibility(View.GONE);
            }

            @Override
            public void onHidden() {
                resendRelative.setVisibility(View.VISIBLE);
            }
        });
    }
    /**
     * Shows the login code held in SessionPrefManager in a dialog and copies it into the pin field
     * when OK is tapped, so the user need not type it.
     */
    public void showDialog() {
        DialogUtils.showOkDialogBox(this, "Please Enter this "+SessionPrefManager.getInstance().getUserLoginCode()+" verification Code", new DialogUtils.AlertMessageListener() {
            @Override
            public void onClickOk() {
                pinEntryET.setText(SessionPrefManager.getInstance().getUserLoginCode());
            }
        });
    }

    /**
     * set the tool bar and define the title
     * */
    private void setToolBar() {
        final Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar_mobile_verification);
        MyTextView tv_top_heder_text = (MyTextView) toolbar.findViewById(R.id.hedertextview);
        RelativeLayout toolBarLeft = (RelativeLayout) toolbar.findViewById(R.id.toolBarLeft);
        RelativeLayout toolBarRight = (RelativeLayout) toolbar.findViewById(R.id.toolBarRight);
        // Only the left toolbar button is used; its click goes through onClick to openSigninPage.
        toolBarRight.setVisibility(View.GONE);
        tv_top_heder_text.setText(getResources().getString(R.string.varification_header));
        toolBarLeft.setOnClickListener(this);

    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.toolBarLeft) {
            openSigninPage();

        } else if (id == R.id.relative_resend_now) {
            callResendOTPApi();
        } else if (id == R.id.relative_bottom) {
            callCheckOtpApi();
        }
    }
    /**
     * verifies the entered OTP code
     * */
    public void callCheckOtpApi() {
        // The keyboard closes before any check, so it closes even when the request is refused.
        KeyboardUtils.hideKeyboard(this);
        // No request is made offline; the network error stays up until a later attempt finds a
        // connection and hides it.
        if (!Validation.isNetworkConnected()) {
            ErrorUtils.showNetworkConnectedError(this);
            return;
        } else {
            ErrorUtils.hideNetworkConnectedError();
            String editTextValue = pinEntryET.getText().toString();
            // An invalid code stops here with a validation message, before any loader or request.
            if (!Validation.isValidVerificationCode(editTextValue)) {
                ErrorUtils.showValidationError(this, ResourceUtils.getString(R.string.error_verification_code));
            } else {
                HashMap<String, String> map = new HashMap<>();
                map.put("id", SessionPrefManager.getInstance().getUserId());
                map.put("user_role", CommonUtils.getUserRole());
                map.put("login_code", editTextValue);
                map.put("device_id", MyFirebaseInstanceIDService.getCustomToken());
                map.put("device_type", CommonUtils.getDeviceType());
                map.put("certification_type", CommonUtils.getCertificationtype()+"");
                // Both callbacks hide the loader, so every outcome of the request closes it.
                showLoader();
                new CheckOTPApi().callCheckOTPApi(map, new ApiResponseListener<String>() {
                    @Override
                    public void onSuccess(String response) {
                        hideLoader();
                        Log.e("output---", response);
                        // Routing ignores the response body and reads the status from
                        // SessionPrefManager; only the exact value inactive leads to
                        // UserInformationNew.
                        if (SessionPrefManager.getInstance().getUserStatus().equals("inactive")) {
                            redirectUserInfo();
                        } else {
                            redirectToMenuScreen();
                        }
                    }
                    @Override
                    public void onFailure(String response) {
                        hideLoader();
                        // A blank failure message is replaced with the generic invalid-code text,
                        // so an error is still shown.
                        if(Validation.isStringNullOrBlank(response)){
                            ErrorUtils.showApiResponseOnError(MobileVerification.this, ResourceUtils.getString(R.string.error_valid_opt_code));
                        }
                        else
                            ErrorUtils.showApiResponseOnError(MobileVerification.this, response);
                    }
                });
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    /**
     * call res sendApi if user hit on it
     * */
    public void callResendOTPApi() {
        KeyboardUtils.hideKeyboard(this);
        if (!Validation.isNetworkConnected()) {
            ErrorUtils.showNetworkConnectedError(this);
            return;
        } else {
            ErrorUtils.hideNetworkConnectedError();
            HashMap<String, String> map = new HashMap<>();
            // The same user id is keyed user_id here, while the check request sends it as id.
            map.put("user_id", SessionPrefManager.getInstance().getUserId());

            map.put("code", countryCod);
            showLoader();
            new ResendOTPApi().callResendOTPApi(map, new ApiResponseListener<String>() {
                @Override
                public void onSuccess(String response) {
                    hideLoader();
                    // Server text is shown as it arrives for both outcomes.
                    ErrorUtils.showApiResponseOnSuccess(MobileVerification.this, response);
                }

                @Override
                public void onFailure(String response) {
                    hideLoader();
                    ErrorUtils.showApiResponseOnError(MobileVerification.this, response);
                }
            });


        }
    }


    /**
     * Forward navigation uses slide_for when the language is en and the mirrored right_slide
     * animations otherwise; finish() removes this screen from the back stack.
     */
    public void redirectUserInfo() {
        startActivity(new Intent(this, UserInformationNew.class));
        if(MainApplication.getLanguage().equals("en")){

            overridePendingTransition(R.anim.slide_for_in, R.anim.slide_for_out);
        }else {
            overridePendingTransition(R.anim.right_slide_in, R.anim.right_slide_out);

        }
        finish();
    }
    public void redirectToMenuScreen() {
        startActivity(new Intent(this, MenuScreen.class));
        if(MainApplication.getLanguage().equals("en")){

            overridePendingTransition(R.anim.slide_for_in, R.anim.slide_for_out);
        }else {
            overridePendingTransition(R.anim.right_slide_in, R.anim.right_slide_out);

        }
        finish();
    }
    /**
     * to open or redirect to signIn page as current page is not signIn or signUP
     * */
    public void onBackPressed() {

        // super.onBackPressed is not called, so back never closes the screen directly; it only
        // opens the confirmation dialog.
        openSigninPage();
    }

    public void openSigninPage() {
         // Leaving happens only after confirmation; cancelling just logs and keeps the user on
         // this screen.
         DialogUtils.showConfirmationDialog(this, ResourceUtils.getString(R.string.back_from_current_page_confirm_message), new DialogUtils.ConfirmationDialogListener() {
                    public void onConfirmed() {
                        final Intent intent = new Intent(MobileVerification.this, SignIn.class);
                        startActivity(intent);
                        finish();
                        // Going back reverses the forward animations: en uses right_slide here and
                        // every other language uses slide_for.
                        if (MainApplication.getLanguage().equals("en")) {


                            MobileVerification.this.overridePendingTransition(R.anim.right_slide_in, R.anim.right_slide_out);
                        } else {
                            MobileVerification.this.overridePendingTransition(R.anim.slide_for_in, R.anim.slide_for_out);
                        }
                    }

                    public void onCanceled() {
                        Log.e("APP_CUSTOMER", "onCanceled");
                    }
                });

    }

}
