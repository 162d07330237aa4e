/*
 * Collects a payment card's number, owner, CVV and expiry, turns it into a Stripe token and sends
 * that token to the app's server. On creation it fetches the Stripe publishable key from the
 * server. Save runs the app's own checks, then Stripe's Card checks, then asks Stripe for a token
 * with that key, and on success passes the token id to the add-card API. The card number field is
 * formatted live into dash-separated groups of four and shows a brand icon once it holds more than
 * 12 digits. The screen ends with result 404 after a card is added and with 401 when the user
 * leaves.
 */
package com.beldetec;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.beldetec.DateWheel.DatePickerPopWin;
import com.beldetec.helper.MyProgressDialog;
import com.beldetec.helper.MyTextView;
import com.beldetec.helper.MyTextWatcher;
import com.beldetec.persistence.SessionPrefManager;
import com.beldetec.presenter.ApiResponseListener;
import com.beldetec.presenter.webapi.AddCardApi;
import com.beldetec.presenter.webapi.PublishKeyApi;
import com.beldetec.util.DialogUtils;
import com.beldetec.util.ErrorUtils;
import com.beldetec.util.ExceptionHandler;
import com.beldetec.util.KeyboardUtils;
import com.beldetec.util.ResourceUtils;
import com.beldetec.util.Validation;
import com.stripe.android.Stripe;
import com.stripe.android.TokenCallback;
import com.stripe.android.model.Card;
import com.stripe.android.model.Token;

import java.util.Calendar;
import java.util.HashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class AddCardActivity extends Activity implements View.OnClickListener {

    private EditText cardNoET, cardOwnerET, expiryDateET, cvvET;
    private RelativeLayout saveRelativeLayout;
    private ImageView imageView;

    /**
     * Brand patterns are applied with Matcher.matches(), so each must cover the whole dash-free
     * digit string, not just its start; for example VISA needs a leading 4 followed by at least
     * six more digits.
     */
    private String VISA = "^4[0-9]{6,}$";
    private String MASTERCARD = "^(?:5[1-5][0-9]{2}|222[1-9]|22[3-9][0-9]|2[3-6][0-9]{2}|27[01][0-9]|2720)[0-9]{12}$";
    private String MAESTRO = "^(5018|5020|5038|6304|6759|676[1-3])";
    private String AME_EXP = "^3[47][0-9]{5,}$";
    private String DIN_CLB = "^3(?:0[0-5]|[68][0-9])[0-9]{4,}$";
    private String DISCOVER = "^6(?:011|5[0-9]{2})[0-9]{3,}$";
    private String JCB = "^(?:2131|1800|35[0-9]{3})[0-9]{3,}$";
    /**
     * Raw text of the card field, dashes included, as last seen by the second card-number watcher.
     */
    private String formattedCardNumber;
    /**
     * This field, paymentCardType and paymentToken are written only by setTokenText.
     */
    private String paymentCardNumber;
    private String paymentCardType;
    /**
     * Stays null until the server returns the key; Save checks it before calling Stripe and
     * fetches it again while it is still null.
     */
    private String publishableApiKey = null;
    /**
     * Group separator that the card-number watchers insert, and that is removed with replaceAll
     * before validation and brand checks.
     */
    private static final char SEPARATOR = '-';
    private String paymentToken;
    /**
     * Holds the dialog from the latest showProgressDialogAnother call; both hide methods close
     * whatever it references at that moment.
     */
    MyProgressDialog myPDialog;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fragment_add_card);
        // setListener attaches to the fields that initViews looks up, so this order matters;
        // getPublishableKey starts the key fetch that Save depends on.
        initViews();
        setToolBar();
        setListener();
        getPublishableKey();

    }

    public void initViews() {
        cardNoET = (EditText) findViewById(R.id.editText_card_no);
        cardOwnerET = (EditText) findViewById(R.id.editText_card_owner);
        cvvET = (EditText) findViewById(R.id.editText_cvv);
        expiryDateET = (EditText) findViewById(R.id.editText_expiry_date);
        saveRelativeLayout = (RelativeLayout) findViewById(R.id.relative_save);
        imageView = (ImageView) findViewById(R.id.card_type_img);

        // A tap on the expiry field hides the soft keyboard and opens the date wheel, whose pick
        // writes MM/YYYY into the field.
        expiryDateET.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                KeyboardUtils.hideKeyboard(AddCardActivity.this);
                datePicker();
            }
        });
    }

    /**
     * Shows the brand icon for the card number and returns whether any brand matched
     */
    public boolean check(String number) {
        boolean flag = true;
        // Only the VISA test sets flag to false on a miss, and each later test can only set it
        // back to true, so the result is true when any pattern matches.
        if (isValidCard(number, VISA) == true) {
            imageView.setImageResource(R.mipmap.ic_card_visa);
            flag = true;
        } else {
            flag = false;
        }
        // Tests run in a fixed order and each hit replaces the icon, so when two patterns match,
        // the icon of the later one is shown; when none matches, the icon is left as it was.
        if (isValidCard(number, MASTERCARD) == true) {
            imageView.setImageResource(R.mipmap.ic_card_master_card);
            flag = true;
        }
        if (isValidCard(number, MAESTRO) == true) {
            imageView.setImageResource(R.mipmap.ic_card_maestro);
            flag = true;
        }
        if (isValidCard(number, AME_EXP) == true) {
            imageView.setImageResource(R.mipmap.ic_card_american_ex);
            flag = true;
        }
        if (isValidCard(number, DIN_CLB) == true) {
            imageView.setImageResource(R.mipmap.ic_card_diners_club);
            flag = true;
        }
        if (isValidCard(number, DISCOVER) == true) {
            imageView.setImageResource(R.mipmap.ic_card_discover);
            flag = true;
        }
        if (isValidCard(number, JCB) == true) {
            imageView.setImageResource(R.mipmap.ic_card_jcb);
            flag = true;
        }
        return flag;

    }

    public static boolean isValidCard(String number, String regex) {
        // The regex is compiled anew on every call, and matches() needs the whole input to fit;
        // for example 4111111 (a 4 and six digits) fits VISA but 41111 does not.
        Pattern ptrn = Pattern.compile(regex);
        Matcher match = ptrn.matcher(number);
        return (match.matches());
    }

    private void setToolBar() {

        Toolbar mToolbar = (Toolbar) findViewById(R.id.toolbar_add_card);
        ImageView imageView_menu = (ImageView) mToolbar.findViewById(R.id.imageView_menu);
        ImageView back_imageView = (ImageView) mToolbar.findViewById(R.id.toolbarbackpress);
        MyTextView textView = (MyTextView) mToolbar.findViewById(R.id.hedertextview);
        RelativeLayout relativeLayout = (RelativeLayout) mToolbar.findViewById(R.id.toolBarLeft);
        RelativeLayout toolBarRight = (RelativeLayout) mToolbar.findViewById(R.id.toolBarRight);
        textView.setText(getResources().getString(R.string.add_card));
        // Only the left area is routed to onClick, which finishes with result 401; the menu icon
        // and the right-hand area are hidden.
        back_imageView.setVisibility(View.VISIBLE);
        imageView_menu.setVisibility(View.GONE);
        toolBarRight.setVisibility(View.GONE);
        relativeLayout.setOnClickListener(this);


    }

    public void setListener() {
        saveRelativeLayout.setOnClickListener(this);
        // First watcher: inserts a dash before every fifth character to build groups of four, and
        // removes a dash left trailing after a deletion.
        cardNoET.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                Log.e("FASLA_CUSTOMER", "beforeTextChanged");
            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                Log.e("FASLA_CUSTOMER", "onTextChanged");

            }

            @Override
            public void afterTextChanged(Editable editable) {

                // A length of 5, 10 or 15 that ends in a dash means the digit after a separator
                // was just deleted, so the dash goes too; deleting the 5 from 1234-5 leaves 1234-,
                // which becomes 1234.
                if (editable.length() > 0 && (editable.length() % 5) == 0) {
                    final char c = editable.charAt(editable.length() - 1);
                    if (SEPARATOR == c) {
                        editable.delete(editable.length() - 1, editable.length());
                    }
                }
                // A length that is a multiple of 5 and ends in a digit means that digit starts a
                // new group: typing 12345 gives length 5, and a dash inserted before the last
                // digit yields 1234-5. The split-count limit stops once three dashes exist, so
                // 1234-5678-9012-3456 is the longest formatted value. Editing the Editable here
                // fires the watchers again on the new text.
                if (editable.length() > 0 && (editable.length() % 5) == 0) {
                    char c = editable.charAt(editable.length() - 1);
                    if (Character.isDigit(c) && TextUtils.split(editable.toString(), String.valueOf(SEPARATOR)).length <= 3) {
                        editable.insert(editable.length() - 1, String.valueOf(SEPARATOR));
                    }
                }
            }
        });
        // Second watcher: formats a dash-free 16-digit entry in one step and updates the brand
        // icon.
        cardNoET.addTextChangedListener(new TextWatcher() {

            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                Log.e("FASLA_CUSTOMER", "beforeTextChanged");
            }

            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                Log.e("FASLA_CUSTOMER", "onTextChanged");
            }

            public void afterTextChanged(Editable editable) {

                formattedCardNumber = editable.toString();
                if (!formattedCardNumber.contains("-")) {
                    // A 16-character value with no dashes, such as a pasted number, gets dashes at
                    // 4, 9 and 14. Each index counts the dashes already added, so 1234567890123456
                    // becomes 1234-5678-9012-3456.
                    if (formattedCardNumber.length() == 16) {
                        editable.insert(4, String.valueOf(SEPARATOR));
                        editable.insert(9, String.valueOf(SEPARATOR));
                        editable.insert(14, String.valueOf(SEPARATOR));
                    }
                }
                // Taken from the text before those inserts, but once the dashes are removed the
                // digits are the same.
                String number = formattedCardNumber.replaceAll("-", "").trim();
                boolean flag = true;
                // Brand detection waits for more than 12 digits; when no brand matches, both the
                // icon and its visibility are left unchanged.
                if (number.length() > 12) {
                    flag = check(number);
                    if (flag == true) {
                        imageView.setVisibility(View.VISIBLE);
                    }
                }
            }
        });


        cvvET.addTextChangedListener(new MyTextWatcher(cvvET, 4));

    }

    @Override
    public void onClick(View view) {
        // Save starts the card submission; the toolbar's left area leaves with result 401.
        switch (view.getId()) {

            case R.id.relative_save:
                addPaymentThroughCard();
                break;
            case R.id.toolBarLeft:
                finishWithOk();
                break;

        }

    }

    public void addPaymentThroughCard() {

        // Save is disabled first so that a second tap cannot start another submission; each branch
        // below that stops early, fails or reaches a callback turns it back on.
        saveRelativeLayout.setEnabled(false);
        try {
            KeyboardUtils.hideKeyboard(this);
            if (!Validation.isNetworkConnected()) {
                ErrorUtils.showNetworkConnectedError(this);
                saveRelativeLayout.setEnabled(true);
                return;
            } else {
                ErrorUtils.hideNetworkConnectedError();
            }

            // The dashes added by the watchers are stripped so that the validators and Stripe get
            // digits only.
            String cardNumber = cardNoET.getText().toString().replaceAll("-", "").trim();

            String cardOwner = cardOwnerET.getText().toString().trim();
            String cvv = cvvET.getText().toString().trim();
            String expDate = expiryDateET.getText().toString().trim();

            // The app's own checks run first and stop at the first failure, showing one message
            // for it.
            if (!Validation.isValidCardNumber(cardNumber)) {
                ErrorUtils.showValidationError(this, ResourceUtils.getString(R.string.error_card_number));
                saveRelativeLayout.setEnabled(true);
            } else if (Validation.isStringNullOrBlank(cardOwner)) {
                ErrorUtils.showValidationError(this, ResourceUtils.getString(R.string.error_card_owner));
                saveRelativeLayout.setEnabled(true);
            } else if (!Validation.isValidCardCVV(cvv)) {
                ErrorUtils.showValidationError(this, ResourceUtils.getString(R.string.error_card_cvv));
                saveRelativeLayout.setEnabled(true);
            } else if (!Validation.isValidCardExpirydate(expDate)) {
                ErrorUtils.showValidationError(this, ResourceUtils.getString(R.string.error_card_expiry_date));
                saveRelativeLayout.setEnabled(true);
            } else {
                try {
                    // The expiry is expected as MM/YYYY, the form that datePicker writes. Text
                    // without a slash, or with non-numeric parts, throws here and reaches the
                    // catch below, which logs it and re-enables Save.
                    String[] parts = expDate.split("/");
                    String month = parts[0];
                    String year = parts[1];
                    int imonth = Integer.parseInt(month);
                    int iyear = Integer.parseInt(year);
                    //card object
                    Card card = new Card(cardNumber, Integer.valueOf(imonth), Integer.valueOf(iyear), cvv);
                    boolean validation = card.validateNumber();
                    boolean validatedVC = card.validateCVC();
                    boolean validatedMonth = card.validateExpMonth();
                    boolean validatedYear = card.validateExpYear();

                    // Stripe's Card checks run next, again stopping at the first failure, with
                    // fixed English messages.
                    if (!card.validateNumber()) {
                        ErrorUtils.showValidationError(this, "Your card's number is invalid");
                        saveRelativeLayout.setEnabled(true);
                    } else if (!card.validateCVC()) {
                        ErrorUtils.showValidationError(this, "Your cvv number is invalid");
                        saveRelativeLayout.setEnabled(true);
                    } else if (!card.validateExpMonth()) {
                        ErrorUtils.showValidationError(this, "Enter valid month");
                        saveRelativeLayout.setEnabled(true);
                    } else if (!card.validateExpYear()) {
                        ErrorUtils.showValidationError(this, "Enter valid year");
                        saveRelativeLayout.setEnabled(true);
                    } else if (publishableApiKey != null) {
                        showProgressDialogAnother(AddCardActivity.this, ResourceUtils.getString(R.string.loading_msg));
                        Stripe stripe = new Stripe(AddCardActivity.this);
                        stripe.createToken(card, publishableApiKey, new TokenCallback() {
                            @Override
                            public void onSuccess(Token token) {
                                HashMap<String, String> subMap = new HashMap<>();
                                // Only the token id is passed on to callAddCardApi, under the key
                                // token; the card details are not.
                                subMap.put("token", token.getId());
                                saveRelativeLayout.setEnabled(true);
                                callAddCardApi(subMap);


                            }

                            @Override
                            public void onError(Exception e) {
                                // Show localized error message
                                hideProgressDialogAnother(AddCardActivity.this);
                                saveRelativeLayout.setEnabled(true);
                                ErrorUtils.showValidationError(AddCardActivity.this, e.getLocalizedMessage());
                            }
                        });
                    } else {
                        // The publishable key has not arrived (its fetch failed or is still
                        // running): Save is turned back on and the key is fetched again, whose
                        // failure shows its message.
                        saveRelativeLayout.setEnabled(true);
                        getPublishableKey();
                    }


                } catch (Exception e) {
                    // Catches failures from parsing the expiry and from building the Card.
                    ExceptionHandler.printStackTrace(e);
                    saveRelativeLayout.setEnabled(true);

                }
            }
        } catch (Exception e) {
            // Catches anything thrown before the inner try, such as while reading the fields or
            // during validation.
            ExceptionHandler.printStackTrace(e);
            saveRelativeLayout.setEnabled(true);

        }

    }

    public void callAddCardApi(HashMap<String, String> subMap) {

        AddCardApi addCardApi = new AddCardApi();
        // The token map is sent with the signed-in user's access token from the session store.
        addCardApi.callAddCardApi(SessionPrefManager.getInstance().getUserAccessToken(), subMap, new ApiResponseListener<String>() {
            @Override
            public void onSuccess(String response) {
                hideProgressDialogAnother(AddCardActivity.this);

                DialogUtils.showOkDialogBox(AddCardActivity.this, ResourceUtils.getString(R.string.card_add_success), new DialogUtils.AlertMessageListener() {
                    @Override
                    public void onClickOk() {
                        // Result 404 tells the caller that a card was added, where 401 means the
                        // user left without one; Save is re-enabled before the screen finishes.
                        Intent intent = new Intent();
                        setResult(404, intent);
                        saveRelativeLayout.setEnabled(true);
                        finish();

                    }
                });

            }

            @Override
            public void onFailure(String message) {
                hideProgressDialogAnother(AddCardActivity.this);
                saveRelativeLayout.setEnabled(true);
                ErrorUtils.showValidationError(AddCardActivity.this, message);
            }
        });

    }


    public void showProgressDialogAnother(Context context, String message) {
         // A new dialog is made on every call and replaces the field's reference; an exception
         // from show() is swallowed, and that dialog then stays unshown.
         myPDialog=new MyProgressDialog(context,false,message);
        try {
           myPDialog.show();
        }catch(Exception e){

        }
    }

    public void hideProgressDialogAnother(Context context) {
        // Closes whichever dialog myPDialog references at the time, if one has been created.
        if (myPDialog != null)
            myPDialog.close();
    }

    public void hideProgressDialog(Context context) {
        // Behaves the same as hideProgressDialogAnother: it closes the current dialog when one
        // exists.
        if (myPDialog != null) {
            myPDialog.close();
        }
    }

    public void setTokenText(String token) {

        hideProgressDialog(AddCardActivity.this);
        // Stores the token, the card number as displayed with its dashes, and a card type fixed at
        // visa, then shows the added-card message.
        paymentToken = token;
        paymentCardNumber = cardNoET.getText().toString();
        paymentCardType = "visa";

        saveCardInfoToServer();
    }


    public void saveCardInfoToServer() {
        // Only shows a confirmation. On OK the screen finishes without setting a result here,
        // using a slide animation chosen by whether the app language is en.
        DialogUtils.showOkDialogBox(this, "Your card has been added", new DialogUtils.AlertMessageListener() {
            @Override
            public void onClickOk() {
                finish();
                if (MainApplication.getLanguage().equals("en"))
                    overridePendingTransition(R.anim.right_slide_in, R.anim.right_slide_out);
                else
                    overridePendingTransition(R.anim.slide_for_in, R.anim.slide_for_out);
            }

        });
    }


    @Override
    public void onBackPressed() {
        // Back does not call super; it sets result 401 and finishes, the same as finishWithOk.
        Intent intent = new Intent();
        setResult(401, intent);
        finish();
    }

    public void finishWithOk() {
        Intent returnIntent = new Intent();
        setResult(401, returnIntent);
        finish();
    }

    public void getPublishableKey() {

        // The loading dialog covers the fetch and is closed on either outcome.
        showProgressDialogAnother(AddCardActivity.this, ResourceUtils.getString(R.string.loading_msg));
        PublishKeyApi publishKeyApi = new PublishKeyApi();
        publishKeyApi.callPublishKeyApi(new ApiResponseListener<String>() {
            @Override
            public void onSuccess(String response) {
                hideProgressDialog(AddCardActivity.this);
                // The response text is used as the key exactly as received.
                publishableApiKey = response;


            }

            @Override
            public void onFailure(String message) {
                hideProgressDialog(AddCardActivity.this);
                // On failure the key stays null, so a later Save triggers another fetch.
                ErrorUtils.showApiResponseOnError(AddCardActivity.this, message);
            }
        });
    }

    private void datePicker() {

        try {
            DatePickerPopWin pickerPopWin = new DatePickerPopWin.Builder(this, new DatePickerPopWin.OnDatePickedListener() {
                @Override
                public void onDatePickCompleted(int year, int month, int day, String dateDesc) {
                    // The month is padded to two digits, so month 3 of 2027 is written as 03/2027,
                    // the form that addPaymentThroughCard splits on the slash.
                    String monthStr = "" + month;
                    if(monthStr.length()==1) monthStr="0"+monthStr;
                    expiryDateET.setText(monthStr + "/" + year);
                }
            }).textConfirm("CONFIRM") //text of confirm button
                    .textCancel("CANCEL") //text of cancel button
                    .btnTextSize(16) // button text size
                    .viewTextSize(18) // pick view text size
                    .colorCancel(Color.parseColor("#999999")) //color of cancel button
                    .colorConfirm(Color.parseColor("#FDDC70"))//color of confirm button
                    .minYear(Calendar.getInstance().get(Calendar.YEAR)) //min year in loop
                    .maxYear(Calendar.getInstance().get(Calendar.YEAR) + 50) // max year in loop
                    .dateChose(Calendar.getInstance().getTimeInMillis() + "") // date chose when init popwindow
                    .build();
            pickerPopWin.showPopWin(this);
        } catch (Exception e) {
            // Errors while building or showing the picker are logged, and the field keeps its old
            // value.
            ExceptionHandler.printStackTrace(e);
        }


    }

}
