/*
 * Runs the checkout screen for one vendor's cart. It shows the item count and total, a delivery
 * charge label and the chosen card, and it collects a delivery address, notes and a promo code
 * before placing an immediate or scheduled order. The cart and vendor arrive through the fragment
 * arguments. Picking an address returns through onActivityResult, which updates the address and
 * asks the delivery-charge API for a charge. The promo API sets a discount, and the running total
 * comes from the item-total, charge and discount fields. Before the card-selection screen opens,
 * the form is written to SessionPrefManager. It is read back and cleared once when the view is
 * rebuilt. Placing an order first checks opening hours and then posts the order.
 */
package com.beldetec.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.beldetec.AddAddressActivity;
import com.beldetec.MainApplication;
import com.beldetec.R;
import com.beldetec.bean.MyCards;
import com.beldetec.bean.MyOrderBean;
import com.beldetec.bean.ProductTypeBean;
import com.beldetec.bean.VendorByCategoryBean;
import com.beldetec.helper.MyCalendarView;
import com.beldetec.helper.MyTextView;
import com.beldetec.menu.MenuScreen;
import com.beldetec.persistence.SessionPrefManager;
import com.beldetec.presenter.ApiResponseListener;
import com.beldetec.presenter.webapi.CheckTimeApi;
import com.beldetec.presenter.webapi.GetDeliveryChargesApi;
import com.beldetec.presenter.webapi.OrderNowApi;
import com.beldetec.presenter.webapi.PromocodeApi;
import com.beldetec.util.CommonUtils;
import com.beldetec.util.Constant;
import com.beldetec.util.DialogUtils;
import com.beldetec.util.ErrorUtils;
import com.beldetec.util.ExceptionHandler;
import com.beldetec.util.KeyboardUtils;
import com.beldetec.util.ResourceUtils;
import com.beldetec.util.Validation;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.TimeZone;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Implements View.OnClickListener so that a single onClick can route taps by view id: the toolbar
 * back area, the two order buttons, the four address widgets and the promo apply button.
 */
public class CheckoutFragment extends BaseFragment implements View.OnClickListener {

    private View view;
    private TextView textViewOrderLater, tvOrderNow, selectCreditCard;
    private EditText instructionsEditText, editTextDeliveryAddress;
    private LinearLayout showCardView;
    private ImageView cardImage, deliverLocationIV;
    private TextView cardName, cardNumber, productsTV, totalTV, deliveryChargesTV;
    private MenuScreen menuScreenActivity;
    private VendorByCategoryBean vendorByCategoryBean;
    private ArrayList<ProductTypeBean> cartItemList;
    private RelativeLayout selectDeliveryAddressLayout;
    private LinearLayout linearDeliverLocation;

    /**
     * Set to "deliver" by onGetLocation. onStart checks it, writes the address into the field
     * once, and resets it to "".
     */
    private String addressForWhichField = "";
    /**
     * The order request sends this value as delivery_address, not the text in the address field.
     * Validation, though, checks the field text.
     */
    private String selectedDeliverAddress; // for printing it on edittext

    /**
     * Filled from the address picker result or from the saved checkout form. They are sent as
     * delivery_address_lat and delivery_address_lng, and the first pair is also passed to the
     * delivery-charge API.
     */
    private String latitudeForDeliveryAddress, longitudeForDeliveryAddress;
    /**
     * Sum of getTotalPrice over every cart line, recomputed from zero in setCheckOutView. It is
     * the amount sent to the promo API and the "amount" field of the order.
     */
    private double itemTotalFromCart = 0.0;
    /**
     * Parsed delivery charge from the API. It stays 0.0 until a non-zero charge arrives and is set
     * back to 0.0 when the API answers "0".
     */
    private double deliveryChargesFromAPI = 0.0;
    /**
     * Promo discount, taken as the absolute difference between the item total sent to the promo
     * API and the price that API returns. It is set back to 0.0 when the promo call fails.
     */
    private double discountedAmountFromAPI = 0.0;
    private TextView textView_apply;
    private EditText editText_promo_code;
    /**
     * Request code for every AddAddressActivity launch. onActivityResult acts only on results that
     * carry this code together with RESULT_OK.
     */
    public static final int REQUEST_CODE_ANYTHING = 122;
    /**
     * Kept as text. saveTheStoredDataLocally parses it with Double.parseDouble, so it must hold a
     * number when card selection is opened.
     */
    private String finalPriceString = ""; // final price: item total plus delivery charge, less any promo discount
    /**
     * Set to true only by a successful promo response. It is cleared on promo failure and just
     * before an order is sent. callOrderNowApi refuses to proceed when the promo field has text
     * and this flag is false.
     */
    boolean isPromoCodeApplied = false;
    String fromwhere = "";

    // SavePreferenceLocally
    public static final String STATUS_CHECK = "statuscheck";
    /**
     * Preference key for the last delivery charge string. Both constructors run before any charge
     * is known, and the two-argument one clears this key to "" so a new checkout does not show an
     * older charge.
     */
    public static final String DELIVERY_CHARGE = "charge";
    /**
     * Preference key set to "true" when the form is saved before card selection.
     * getTheStoredDataLocally consumes it and sets it back to "false", so the restore happens
     * once.
     */
    public static final String DELIVERY_CHECK = "dcheck";
    /**
     * Preference key for the total saved with the form. While DELIVERY_CHECK is "true",
     * setCheckOutView shows this value instead of the recomputed total.
     */
    public static final String TOTAL_PRICE = "totalprice";


    /**
     * The platform needs a public no-argument constructor to recreate fragments. In that case the
     * arguments come back from saved state.
     */
    public CheckoutFragment() {
    }

    /**
     * Stores the vendor and cart as Serializable arguments, so onCreate can read them again after
     * recreation.
     */
    public CheckoutFragment(VendorByCategoryBean vendorByCategoryBean, ArrayList<ProductTypeBean> cartItemList) {
        SessionPrefManager.getInstance().save(DELIVERY_CHARGE,"");
        Bundle args = new Bundle();
        args.putSerializable("vendor", vendorByCategoryBean);
        args.putSerializable("cart", cartItemList);
        setArguments(args);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Both casts depend on the keys "vendor" and "cart" that the two-argument constructor
        // writes.
        vendorByCategoryBean = (VendorByCategoryBean) getArguments().getSerializable("vendor");
        cartItemList = (ArrayList<ProductTypeBean>) getArguments().getSerializable("cart");
    }

    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the platform adds the returned view to the container
        // itself.
        view = inflater.inflate(R.layout.fragment_checkout, container, false);
        menuScreenActivity = (MenuScreen) getActivity();
        // initViews must run first, because every later step reads the view fields it assigns.
        initViews();
        setToolBar();
        setListener();
        // setCheckOutView runs before getTheStoredDataLocally so that it still sees DELIVERY_CHECK
        // and TOTAL_PRICE. The restore step clears those keys.
        setCheckOutView();
        getTheStoredDataLocally();
        return view;
    }

    /**
     * Recomputes the item total from the cart, shows the product count and total, and chooses the
     * delivery label. It can then replace the total with the one saved before card selection.
     */
    public void setCheckOutView() {
        // Amounts are aligned right when the language is "en" and left for any other language.
        if (MainApplication.getLanguage().equalsIgnoreCase("en")) {
            productsTV.setGravity(Gravity.RIGHT);
            deliveryChargesTV.setGravity(Gravity.RIGHT);
            totalTV.setGravity(Gravity.RIGHT);
        } else {
            productsTV.setGravity(Gravity.LEFT);
            deliveryChargesTV.setGravity(Gravity.LEFT);
            totalTV.setGravity(Gravity.LEFT);
        }

        // Both values are reset so that calling this again does not add the cart a second time.
        itemTotalFromCart = 0.0;
        finalPriceString = "";
        for (int i = 0; i < cartItemList.size(); i++) {
            itemTotalFromCart += cartItemList.get(i).getTotalPrice();
            cartItemList.get(i).getQuantity();
        }
        // The two doubles are added before the string is appended, because Java evaluates + from
        // left to right. Example: lines of 10.0 and 15.5 with no charge yet give itemTotalFromCart
        // 25.5 and finalPriceString "25.5".
        finalPriceString = itemTotalFromCart + deliveryChargesFromAPI + "";
        totalTV.setText(ResourceUtils.getString(R.string.default_currency) + " " + finalPriceString);
        // Shows the number of cart lines, not the sum of their quantities.
        productsTV.setText(cartItemList.size() + "");
        // There are three cases. A free-delivery vendor shows the free label. If STATUS_CHECK is
        // false, the paid label is shown. Otherwise the saved charge is shown with the currency,
        // or the paid label if the saved charge is empty.
        if (vendorByCategoryBean.getIs_free_delivery().equalsIgnoreCase("true")) {
            deliveryChargesTV.setText(ResourceUtils.getString(R.string.text_free));
        } else if(!SessionPrefManager.getInstance().get(STATUS_CHECK, false)){
            deliveryChargesTV.setText(ResourceUtils.getString(R.string.text_paid));
        }else {
            if(SessionPrefManager.getInstance().get(DELIVERY_CHARGE, "").equals("")){
                deliveryChargesTV.setText(ResourceUtils.getString(R.string.text_paid));
            }else
                deliveryChargesTV.setText(ResourceUtils.getString(R.string.default_currency) + " " + SessionPrefManager.getInstance().get(DELIVERY_CHARGE, ""));
        }
        // On a return from card selection, the saved total is shown in place of the computed one.
        // That saved total already includes any charge and discount applied before leaving.
        if (SessionPrefManager.getInstance().get(DELIVERY_CHECK, "").equalsIgnoreCase("true")) {
            finalPriceString = SessionPrefManager.getInstance().get(TOTAL_PRICE, "");
            totalTV.setText(ResourceUtils.getString(R.string.default_currency) + " " + finalPriceString);
        }
    }

    /**
     * Looks up every view used later and attaches the card-selection click handler. The other
     * click handlers are attached in setListener.
     */
    public void initViews() {
        linearDeliverLocation = (LinearLayout) view.findViewById(R.id.linear_deliver_location);
        selectCreditCard = (MyTextView) view.findViewById(R.id.tv_check_out);
        selectDeliveryAddressLayout = (RelativeLayout) view.findViewById(R.id.raltive_deliver);
        instructionsEditText = (EditText) view.findViewById(R.id.editText_any_detail);
        editTextDeliveryAddress = (EditText) view.findViewById(R.id.editText_delivery_adress);
        // The field is not focusable but is clickable. A tap then reaches onClick and opens the
        // address picker instead of the keyboard.
        editTextDeliveryAddress.setFocusable(false);
        editTextDeliveryAddress.setClickable(true);
        showCardView = (LinearLayout) view.findViewById(R.id.show_card_view);
        showCardView = (LinearLayout) view.findViewById(R.id.show_card_view);
        productsTV = (TextView) view.findViewById(R.id.tv_products);
        deliveryChargesTV = (TextView) view.findViewById(R.id.tv_delivery_charges);
        totalTV = (TextView) view.findViewById(R.id.tv_total);
        tvOrderNow = (TextView) view.findViewById(R.id.tv_order_now);
        textViewOrderLater = (TextView) view.findViewById(R.id.tv_order_later);
        deliverLocationIV = (ImageView) view.findViewById(R.id.imgview_location);
        editText_promo_code = (EditText) view.findViewById(R.id.editText_promo_code);
        textView_apply = (TextView) view.findViewById(R.id.textView_apply);
        // Opening card selection saves the form first. It also sets STATUS_CHECK to true, so that
        // on return setCheckOutView shows the saved delivery charge rather than the paid label.
        selectCreditCard.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(Validation.isNetworkConnected()) {
                    ErrorUtils.hideNetworkConnectedError();
                    saveTheStoredDataLocally();
                    SessionPrefManager.getInstance().save(STATUS_CHECK, true);
                    menuScreenActivity.changeFragment(new SelectCreditCard(), Constant.State.SELECT_CARD);
                }
                else{
                    ErrorUtils.showNetworkConnectedError(getActivity());
                }
            }
        });
    }

    /**
     * Writes the address, coordinates, notes and total under preference keys that
     * getTheStoredDataLocally reads back. DELIVERY_CHECK is set to "true" to mark the form as
     * waiting for restore.
     */
    public void saveTheStoredDataLocally(){
        SessionPrefManager.getInstance().save(DELIVERY_CHECK,"true");
        SessionPrefManager.getInstance().save("ddeliverAddress", editTextDeliveryAddress.getText().toString());
        SessionPrefManager.getInstance().save("dlattitudeDeliver", latitudeForDeliveryAddress);
        SessionPrefManager.getInstance().save("dlongitudeDeliver", longitudeForDeliveryAddress);
        SessionPrefManager.getInstance().save("dneedNotes", instructionsEditText.getText().toString());
        // The round trip through Double normalizes the text. For example, "25" is stored as
        // "25.0". Text that is not numeric throws NumberFormatException here.
        SessionPrefManager.getInstance().save(TOTAL_PRICE, String.valueOf(Double.parseDouble(finalPriceString)));
    }

    /**
     * Restores the saved form into the fields once, then clears every key it read. A later
     * checkout therefore starts empty unless the form is saved again.
     */
    public void getTheStoredDataLocally(){
        if (SessionPrefManager.getInstance().get(DELIVERY_CHECK, "").equalsIgnoreCase("true")) {
            selectedDeliverAddress = SessionPrefManager.getInstance().get("ddeliverAddress","");
            latitudeForDeliveryAddress = SessionPrefManager.getInstance().get("dlattitudeDeliver","");
            longitudeForDeliveryAddress = SessionPrefManager.getInstance().get("dlongitudeDeliver","");
            instructionsEditText.setText(SessionPrefManager.getInstance().get("dneedNotes", ""));
            editTextDeliveryAddress.setText(selectedDeliverAddress);
            // Clearing happens after the values are copied, so this block runs only on the first
            // view creation after a save.
            SessionPrefManager.getInstance().save(DELIVERY_CHECK,"false");
            SessionPrefManager.getInstance().save("ddeliverAddress","");
            SessionPrefManager.getInstance().save("dneedNotes","");
            SessionPrefManager.getInstance().save("dlattitudeDeliver","");
            SessionPrefManager.getInstance().save("dlongitudeDeliver","");
            SessionPrefManager.getInstance().save(TOTAL_PRICE,"");
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Shows the card stored by the card-selection screen. The card views are looked up only
        // when a card exists.
        MyCards myCards = SessionPrefManager.getInstance().getCardAnother();
        if (myCards != null) {
            showCardView.setVisibility(View.VISIBLE);
            cardImage = (ImageView) view.findViewById(R.id.card_image);
            cardName = (TextView) view.findViewById(R.id.card_name);
            cardNumber = (TextView) view.findViewById(R.id.card_number);
            cardName.setText(myCards.getBrand());
            cardNumber.setText(myCards.getLast4());
            // An empty brand leaves the image as it is. Brands are compared ignoring case, and any
            // other non-empty brand gets the default card image.
            if (myCards.getBrand().length() != 0) {
                if (myCards.getBrand().equalsIgnoreCase("VISA")) {
                    cardImage.setImageResource(R.mipmap.ic_card_visa);
                } else if (myCards.getBrand().equalsIgnoreCase("MASTERCARD")) {
                    cardImage.setImageResource(R.mipmap.ic_card_master_card);
                } else if (myCards.getBrand().equalsIgnoreCase("MAESTRO")) {
                    cardImage.setImageResource(R.mipmap.ic_card_maestro);
                } else if (myCards.getBrand().equalsIgnoreCase("AMEEXP")) {
                    cardImage.setImageResource(R.mipmap.ic_card_american_ex);
                } else if (myCards.getBrand().equalsIgnoreCase("DINCLB")) {
                    cardImage.setImageResource(R.mipmap.ic_card_diners_club);
                } else if (myCards.getBrand().equalsIgnoreCase("DISCOVER")) {
                    cardImage.setImageResource(R.mipmap.ic_card_discover);
                } else if (myCards.getBrand().equalsIgnoreCase("JCB")) {
                    cardImage.setImageResource(R.mipmap.ic_card_jcb);
                } else {
                    cardImage.setImageResource(R.mipmap.ic_card_default);
                }
            }
        } else {
            showCardView.setVisibility(View.GONE);
        }
    }

    /**
     * Sends the vendor id and the delivery coordinates to the charge API. The loader stays up
     * until either callback runs. On success, the callback updates the charge label, the saved
     * charge and the total.
     */
    public void getDeliveryChargesForOrder(String lat, String longitude) {
        showLoader();
        HashMap<String, String> param = new HashMap<>();
        param.put("vendor_id", vendorByCategoryBean.getId());
        param.put("delivery_address_lat", lat);
        param.put("delivery_address_long", longitude);
        GetDeliveryChargesApi deliveryChargesApi = new GetDeliveryChargesApi();
        deliveryChargesApi.getDeliveryCharges(param, new ApiResponseListener<String>() {
            @Override
            public void onSuccess(String result) {
                hideLoader();
                // RESULT WILL BE A STRING, IF IT EQUALS TO 0 MEANS ON DISTANCE DELIVERY CHARGES ARE FREE TOO
                if (result != null && result.equals("0")) {
                    deliveryChargesTV.setText(ResourceUtils.getString(R.string.text_free));
                    // A free address drops the charge of an earlier one from the total and the
                    // saved charge.
                    deliveryChargesFromAPI = 0.0;
                    SessionPrefManager.getInstance().save(DELIVERY_CHARGE, result);
                    // The discount is subtracted only when it is smaller than the item total.
                    // Example: items 25.5 with discount 5.0 give "20.5". With a discount of 30.0
                    // the total stays "25.5".
                    finalPriceString = (itemTotalFromCart > discountedAmountFromAPI ? itemTotalFromCart - discountedAmountFromAPI : itemTotalFromCart) + "";
                    totalTV.setText(ResourceUtils.getString(R.string.default_currency) + " " + finalPriceString);
                }
                // IF IT ISN'T 0 MEANS ON DISTANCE CHARGES ARE APPLICABLE
                else {
                    // The raw API text is shown and saved as the charge, even before it is parsed.
                    deliveryChargesTV.setText(ResourceUtils.getString(R.string.default_currency) + " " + result);
                    SessionPrefManager.getInstance().save(DELIVERY_CHARGE,result);
                    double total = 0.0;
                    try {
                        deliveryChargesFromAPI = Double.parseDouble(result);
                        // Example: result "4", item total 25.5 and discount 5.0 give 29.5, then
                        // 24.5 after the discount check below.
                        total = (itemTotalFromCart + deliveryChargesFromAPI);
                        // IF DISCOUNTED AMOUNT IS SET SO IT WILL SUBSTRACT DISCOUNT FROM TOTAL AMOUNT
                        if (discountedAmountFromAPI > 0 && ((total - discountedAmountFromAPI) > 0)) {
                            total = total - discountedAmountFromAPI;
                        }
                    } catch (Exception e) {
                        ExceptionHandler.printStackTrace(e);
                    }
                    finalPriceString = total + "";
                    totalTV.setText(ResourceUtils.getString(R.string.default_currency) + " " + finalPriceString);
                }
            }

            @Override
            public void onFailure(String error) {
                hideLoader();
            }
        });
    }

    /**
     * Sets the title and shows the back image while hiding the menu image and the right area. A
     * tap on the left area reaches onClick as toolBarLeft, which goes back one fragment.
     */
    private void setToolBar() {
        Toolbar cartToolBar = (Toolbar) view.findViewById(R.id.toolbar_cart);
        ImageView imageViewMenu = (ImageView) cartToolBar.findViewById(R.id.imageView_menu);
        ImageView imageViewBack = (ImageView) cartToolBar.findViewById(R.id.toolbarbackpress);
        MyTextView txtTitle = (MyTextView) cartToolBar.findViewById(R.id.hedertextview);
        RelativeLayout relativeCartToolBarLeft = (RelativeLayout) cartToolBar.findViewById(R.id.toolBarLeft);
        RelativeLayout relativeCartToolBarRight = (RelativeLayout) cartToolBar.findViewById(R.id.toolBarRight);
        txtTitle.setText(getActivity().getResources().getString(R.string.checkout));
        imageViewBack.setVisibility(View.VISIBLE);
        imageViewMenu.setVisibility(View.GONE);
        relativeCartToolBarRight.setVisibility(View.GONE);
        relativeCartToolBarLeft.setOnClickListener(this);
        relativeCartToolBarRight.setOnClickListener(this);
    }

    public void setListener() {
        tvOrderNow.setOnClickListener(this);
        textViewOrderLater.setOnClickListener(this);
        deliverLocationIV.setOnClickListener(this);
        editTextDeliveryAddress.setOnClickListener(this);
        selectDeliveryAddressLayout.setOnClickListener(this);
        linearDeliverLocation.setOnClickListener(this);
        textView_apply.setOnClickListener(this);
    }

    /**
     * Routes each tap by view id. The address cases all launch the same picker, so any of them
     * leads to onActivityResult.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.toolBarLeft:
                menuScreenActivity.backToFragment();
                break;

            case R.id.tv_order_now:
                // Passes an empty hour and date with openCalendar true. The opening-hours check
                // then runs with the current time before the order is posted.
                callOrderNowApi(ResourceUtils.getString(R.string.order_submit_success),"","", true);
                break;

            case R.id.tv_order_later:
                openCalendar();
                break;

            case R.id.imgview_location:
                // The four address widgets all start AddAddressActivity with the same empty extras
                // and the same request code. The result is handled the same way whichever one was
                // tapped.
                Intent intent = new Intent(getActivity(), AddAddressActivity.class);
                intent.putExtra("addressForWhichField", "");
                intent.putExtra("fromwhere", "");
                startActivityForResult(intent, REQUEST_CODE_ANYTHING);
                break;
            case R.id.editText_delivery_adress:
                Intent addressFieldIntent = new Intent(getActivity(), AddAddressActivity.class);
                addressFieldIntent.putExtra("addressForWhichField", "");
                addressFieldIntent.putExtra("fromwhere", "");
                startActivityForResult(addressFieldIntent, REQUEST_CODE_ANYTHING);
                break;

            case R.id.raltive_deliver:
                Intent deliverRowIntent = new Intent(getActivity(), AddAddressActivity.class);
                deliverRowIntent.putExtra("addressForWhichField", "");
                deliverRowIntent.putExtra("fromwhere", "");
                startActivityForResult(deliverRowIntent, REQUEST_CODE_ANYTHING);
                break;

            case R.id.linear_deliver_location:
                Intent deliverLocationIntent = new Intent(getActivity(), AddAddressActivity.class);
                deliverLocationIntent.putExtra("addressForWhichField", "");
                deliverLocationIntent.putExtra("fromwhere", "");
                startActivityForResult(deliverLocationIntent, REQUEST_CODE_ANYTHING);
                break;
            // A blank code shows an error on the field. Otherwise only the item total, without the
            // delivery charge, is sent as the amount to discount.
            case R.id.textView_apply:
                String promoCode = editText_promo_code.getText().toString();
                if (Validation.isStringNullOrBlank(promoCode)) {
                    editText_promo_code.setError(ResourceUtils.getString(R.string.error_promo_code));
                } else {
                    applyPromoCodeAPI(promoCode, itemTotalFromCart + "");
                }
        }
    }

    /**
     * The promo API replies with the discounted price as a string. The discount is the gap between
     * that price and the amount sent, and the total is then rebuilt from the item total, the
     * charge and this discount.
     */
    public void applyPromoCodeAPI(final String promoCode, final String totalAmountOfItems) {
        try {
            HashMap<String, String> param = new HashMap<>();
            param.put("promocode", promoCode);
            param.put("amount", totalAmountOfItems);
            showLoader();
            PromocodeApi promocodeApi = new PromocodeApi();
            promocodeApi.callPromocodeApi(param, new ApiResponseListener<String>() {
                @Override
                public void onSuccess(String resultString) {
                    hideProgressDialog(getActivity());
                    // A blank reply or one that is zero or below shows a dialog and leaves the
                    // flag, the discount and the total unchanged.
                    if (Validation.isStringNullOrBlank(resultString) || Double.parseDouble(resultString) <= 0) {
                        DialogUtils.showOkDialogBox(getActivity(), ResourceUtils.getString(R.string.invalid_amount_try_another_promocode));
                    } else {
                        editText_promo_code.setText(promoCode);
                        isPromoCodeApplied = true;
                        double result = 0.0;
                        try {
                            result = Double.parseDouble(resultString);
                            finalPriceString = result + "";
                        } catch (Exception e) {
                            ExceptionHandler.printStackTrace(e);
                        }

                        try {
                            // Example: amount "25.5" and a reply of "20.5" give a discount of 5.0.
                            // Math.abs keeps the discount positive if the reply is above the
                            // amount.
                            discountedAmountFromAPI = Double.parseDouble(totalAmountOfItems) - Double.parseDouble(finalPriceString);
                            discountedAmountFromAPI = Math.abs(discountedAmountFromAPI);
                        } catch (NumberFormatException e) {
                            ExceptionHandler.printStackTrace(e);
                        }

                        // Example: items 25.5, charge 4.0 and discount 5.0 give 24.5. The value is
                        // rebuilt from the fields rather than taken from the reply, so it includes
                        // the delivery charge.
                        result = itemTotalFromCart + deliveryChargesFromAPI - discountedAmountFromAPI;
                        finalPriceString = result + "";
                        totalTV.setText(ResourceUtils.getString(R.string.default_currency) + " " + Double.parseDouble(finalPriceString));


                        DialogUtils.showOkDialogBox(getActivity(), ResourceUtils.getString(R.string.promocode_apply_success_msg));
                    }

                }

                @Override
                public void onFailure(String message) {
                    isPromoCodeApplied = false;
                    hideProgressDialog(getActivity());
                    editText_promo_code.setText(promoCode);
                    discountedAmountFromAPI = 0.0;
                    double result = itemTotalFromCart + deliveryChargesFromAPI;
                    finalPriceString = result + "";
                    totalTV.setText(ResourceUtils.getString(R.string.default_currency) + " " + finalPriceString);
                    ErrorUtils.showApiResponseOnError(getActivity(), message);
                }
            });
        } catch (Exception e) {
            ExceptionHandler.printStackTrace(e);
        }
    }

    /**
     * Used by the order-later button. It checks the network and requires an address, then opens a
     * date-time picker. The picked moment is passed to callOrderNowApi as a 24-hour time and a
     * date.
     */
    public void openCalendar() {
        KeyboardUtils.hideKeyboard(getActivity());
        if (!Validation.isNetworkConnected()) {
            ErrorUtils.showNetworkConnectedError(getActivity());
            return;
        } else {
            ErrorUtils.hideNetworkConnectedError();
        }
        if (Validation.isStringNullOrBlank(editTextDeliveryAddress.getText().toString())) {
            ErrorUtils.showValidationError(getActivity(), ResourceUtils.getString(R.string.error_deliver_address));
        } else if (Validation.isStringNullOrBlank("COD")) {
            ErrorUtils.showValidationError(getActivity(), ResourceUtils.getString(R.string.error_select_payment_type));
        } else {
            // A calendar setting of "georgian" opens a Gregorian picker in English. Any other
            // value opens a Hijri picker in Arabic.
            if (SessionPrefManager.getInstance().getCalendarSetting().equals("georgian")) {
                // Initialize a callback for date set
                MyCalendarView.OnDateSetListener onDateSetListener = new MyCalendarView.OnDateSetListener() {
                    @Override
                    public void onDateSet(int year, int monthOfYear, int dayOfMonth, int hour, int minute, int second, String AM_PM) {
                        String selectedDateString = CommonUtils.getFormattedDateString(year, monthOfYear, dayOfMonth, hour, minute, second, AM_PM);
                        String order_time = CommonUtils.get24hourTimeFormat(selectedDateString);
                        String order_date = CommonUtils.getOrderDateFormat(selectedDateString);
                        // Only this Gregorian branch turns slashes in the date into dashes. The
                        // Hijri branch passes the date exactly as getOrderDateFormat returns it.
                        order_date = order_date.replaceAll("/", "-");
                        callOrderNowApi(ResourceUtils.getString(R.string.order_later_submit_success), order_time,order_date, true);
                    }
                };
                new MyCalendarView.Builder(getActivity())
                        .setOnDateSetListener(onDateSetListener)
                        .setMinMaxHijriYear(1430, 1450)
                        .setMinMaxGregorianYear(2013, 2020)
                        .setMode(MyCalendarView.Mode.Gregorian)
                        .setUILanguage(MyCalendarView.Language.English)
                        .setEnableScrolling(false)
                        .show();
            } else {
                // Initialize a callback for date set
                MyCalendarView.OnDateSetListener onDateSetListener = new MyCalendarView.OnDateSetListener() {
                    @Override
                    public void onDateSet(int year, int monthOfYear, int dayOfMonth, int hour, int minute, int second, String AM_PM) {
                        String selectedDateString = CommonUtils.getFormattedDateString(year, monthOfYear, dayOfMonth, hour, minute, second, AM_PM);
                        String order_time = CommonUtils.get24hourTimeFormat(selectedDateString);
                        String order_date = CommonUtils.getOrderDateFormat(selectedDateString);
                        // As in the Gregorian branch, openCalendar is true, so the opening-hours
                        // check runs before the scheduled order is posted.
                        callOrderNowApi(ResourceUtils.getString(R.string.order_later_submit_success), order_time,order_date, true);
                    }
                };
                new MyCalendarView.Builder(getActivity())
                        .setOnDateSetListener(onDateSetListener)
                        .setMinMaxHijriYear(1430, 1450)
                        .setMinMaxGregorianYear(2013, 2020)
                        .setMode(MyCalendarView.Mode.Hijri)
                        .setUILanguage(MyCalendarView.Language.Arabic)
                        .setEnableScrolling(false)
                        .show();
            }
        }

    }

    @Override
    protected void onGetLocation(String addressForWhichField, final String address, final String latitude, String longitude) {
        super.onGetLocation(addressForWhichField, address, latitude, longitude);
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                CheckoutFragment.this.addressForWhichField = "deliver";
                selectedDeliverAddress = address;
                latitudeForDeliveryAddress = latitude;
                longitudeForDeliveryAddress = longitude;
                editTextDeliveryAddress.setText(selectedDeliverAddress);
            }
        });
    }

    @Override
    public void onStart() {
        super.onStart();
        // Writes the picked address into the field once, then clears the marker so later starts
        // leave the field as it is.
        if (addressForWhichField.equals("deliver")) {
            editTextDeliveryAddress.setText(selectedDeliverAddress);
            addressForWhichField = "";
        }
    }

    /**
     * Works in two phases. With openCalendar true, it validates, formats the order time and asks
     * CheckTimeApi whether ordering is open. If it is open, the method calls itself with false,
     * validates again and posts the order with the cart lines. hour and date are empty for an
     * immediate order.
     */
    public void callOrderNowApi(String orderPlacedText, String hour,String date, boolean openCalendar) {
        MyCards myCard = SessionPrefManager.getInstance().getCardAnother();
        KeyboardUtils.hideKeyboard(getActivity());
        if (!Validation.isNetworkConnected()) {
            ErrorUtils.showNetworkConnectedError(getActivity());
            return;
        } else {
            ErrorUtils.hideNetworkConnectedError();
        }
        // The vendor id comes from the first cart line, so the cart must not be empty.
        String vendorId = cartItemList.get(0).getVendor_id(), deliveryAddress, paymentType, promoCode;
        deliveryAddress = editTextDeliveryAddress.getText().toString();
        // The payment type is fixed to "Credit", so a card with a non-blank id is needed further
        // down.
        paymentType = "Credit";
        promoCode = editText_promo_code.getText().toString();
        if (Validation.isStringNullOrBlank(deliveryAddress)) {
            ErrorUtils.showValidationError(getActivity(), ResourceUtils.getString(R.string.error_deliver_address));
        } else if (!Validation.isStringNullOrBlank(editText_promo_code.getText().toString()) && !isPromoCodeApplied) {
            ErrorUtils.showValidationError(getActivity(), ResourceUtils.getString(R.string.error_promo_code));
        } else if (Validation.isStringNullOrBlank(paymentType)) {
            ErrorUtils.showValidationError(getActivity(), ResourceUtils.getString(R.string.error_select_payment_type));
        } else if (myCard == null || Validation.isStringNullOrBlank(myCard.getId())) {
            ErrorUtils.showValidationError(getActivity(), "Please select card");

        } else {
            if (openCalendar) {
                String timeString = "";
                String currentTimeZone = "";
                try {
                    showLoader();
                    // Sent together with the time so the server can judge opening hours in the
                    // device's time zone.
                    currentTimeZone = TimeZone.getDefault().getID();
                    // An immediate order uses the current time in "hh:mm a" form, for example
                    // "03:45 PM". A scheduled order parses date + " " + hour as "dd-MM-yyyy
                    // HH:mm:ss" and reformats it to the same form, so "…15:30:00" becomes "03:30
                    // PM".
                    if (TextUtils.isEmpty(hour)) {
                        Calendar c = Calendar.getInstance();
                        System.out.println("Current time => " + c.getTime());
                        SimpleDateFormat df = new SimpleDateFormat("hh:mm a");
                        String formattedDate = df.format(c.getTime());
                        timeString += formattedDate;

                    } else {
                        timeString += CommonUtils.getDateInFormat("dd-MM-yyyy HH:mm:ss", "hh:mm a", true, date + " " + hour);
                        Log.i("timeString == ", timeString);
                    }
                } catch (Exception e) {
                    ExceptionHandler.printStackTrace(e);
                }
                CheckTimeApi checkTimeApi = new CheckTimeApi();
                checkTimeApi.callCheckTimeApi(timeString, currentTimeZone, new ApiResponseListener<JSONObject>() {
                    @Override
                    public void onSuccess(JSONObject object) {
                        hideLoader();
                        // Any case of "true" leads to the second call, which places the order.
                        // Otherwise a dialog shows the start and end times from the reply.
                        String is_open = object.optString("is_open");
                        if (is_open.equalsIgnoreCase("true")) {
                            callOrderNowApi(orderPlacedText, hour, date, false);
                        } else {
                            String startTime = object.optString("qwickdrop_start_time");
                            String endTime = object.optString("qwickdrop_end_time");
                            String closedMessage = "Currently Beldetec is close, you can place order between " + startTime + " and " + endTime;
                            DialogUtils.showOkDialogBox(getActivity(), closedMessage);
                        }
                    }

                    @Override
                    public void onFailure(String message) {
                        hideLoader();
                        // The messages "null" and "No record found" are not shown. Any other
                        // failure message is.
                        if (!message.equals("null") && !message.equals("No record found")) {
                            ErrorUtils.showApiResponseOnError(getActivity(), message);
                        }
                    }
                });
            } else {
                ArrayList<HashMap<String, Object>> cartList = new ArrayList<>();
                JSONArray jsonArray = new JSONArray();
                double txtAmountTotal = 0.0;
                // Each line becomes a map of product_id, name, quantity and price, where price is
                // the line total. txtAmountTotal sums the same prices, so for an unchanged cart it
                // equals itemTotalFromCart.
                for (int i = 0; i < cartItemList.size(); i++) {
                    JSONObject jsonObject = new JSONObject();
                    try {
                        HashMap<String, Object> map = new HashMap<>();
                        map.put("product_id", cartItemList.get(i).getId().trim() + "");
                        map.put("name", cartItemList.get(i).getName().trim() + "");
                        map.put("quantity", cartItemList.get(i).getQuantity() + "");
                        map.put("price", cartItemList.get(i).getTotalPrice() + "");
                        txtAmountTotal += cartItemList.get(i).getTotalPrice();
                        cartList.add(map);

                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    jsonArray.put(jsonObject);
                }
                HashMap<String, Object> param = new HashMap<>();
                param.put("vendor_id", vendorId);
                param.put("detail", instructionsEditText.getText().toString() + "");
                // Sends the address held in selectedDeliverAddress together with the coordinates
                // that came with it.
                param.put("delivery_address", selectedDeliverAddress + "");
                param.put("delivery_address_lat", latitudeForDeliveryAddress + "");
                param.put("delivery_address_lng", longitudeForDeliveryAddress + "");
                param.put("promo_code", promoCode + "");
                param.put("payment_type", paymentType + "");
                param.put("card_id", myCard.getId() + "");
                // amount is the item total before the charge and discount. The promo code is sent
                // on its own as promo_code.
                param.put("amount", itemTotalFromCart + "");
                param.put("items", cartList);
                param.put("item_count", cartList.size() + "");
                // For an immediate order both later fields are empty strings.
                param.put("later_time", hour);
                param.put("later_date", date);
                param.put("item_price", txtAmountTotal + "");
                showLoader();
                // The flag is cleared before the request is sent. A retry with a filled promo
                // field then needs the code to be applied again.
                isPromoCodeApplied = false;
                OrderNowApi orderNowApi = new OrderNowApi();
                String accessToken = SessionPrefManager.getInstance().getUserAccessToken();
                orderNowApi.callOrderNowApi(accessToken, param, new ApiResponseListener<MyOrderBean>() {
                    @Override
                    public void onSuccess(MyOrderBean myOrderBean) {
                        hideLoader();
                        // The dialog text depends on whether the passed text is the later-order
                        // success string. Either dialog runs exitview when confirmed.
                        if (orderPlacedText.equalsIgnoreCase(ResourceUtils.getString(R.string.order_later_submit_success))) {
                            DialogUtils.showOkDialogBox(getActivity(), orderPlacedText, new DialogUtils.AlertMessageListener() {
                                @Override
                                public void onClickOk() {

                                    exitview();
                                }
                            });
                        } else {
                            DialogUtils.showOkDialogBox(getActivity(), ResourceUtils.getString(R.string.order_submit_success), new DialogUtils.AlertMessageListener() {
                                @Override
                                public void onClickOk() {
                                    exitview();
                                }
                            });
                        }
                    }

                    @Override
                    public void onFailure(String message) {
                        hideLoader();
                        ErrorUtils.showApiResponseOnError(getActivity(), message);
                    }

                });
            }
        }
    }

    @Override
    public void exitview() {
        super.exitview();

        try {
            menuScreenActivity.removeFragmentByname("4");
            menuScreenActivity.removeFragmentByname("6");
            menuScreenActivity.removeFragmentByname("14");
            menuScreenActivity.changeFragmentRemove(new ProductDetailListFragment(vendorByCategoryBean), Constant.State.PRODUCT_DETAIL);

        } catch (Exception e) {
            ExceptionHandler.printStackTrace(e);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

        super.onActivityResult(requestCode, resultCode, data);

        try {
            getActivity();
            if (resultCode == Activity.RESULT_OK && requestCode == REQUEST_CODE_ANYTHING) {
                fromwhere = data.getStringExtra("fromwhere");

                if (data.getStringExtra("type").equalsIgnoreCase("1") || data.getStringExtra("typefff").equalsIgnoreCase("1")) {

                    String deliveryAddress = data.getStringExtra("address");
                    String latitude = data.getStringExtra("lattitude");
                    String longitude = data.getStringExtra("longitude");
                    // STATUS_CHECK is set to false so that a later setCheckOutView shows the paid
                    // label instead of a charge saved for an earlier address.
                    SessionPrefManager.getInstance().save(STATUS_CHECK, false);
                    onGetLocation(data.getStringExtra("addressForWhichField"), deliveryAddress, latitude, longitude);
                    // A charge is requested only for vendors without free delivery. Free-delivery
                    // vendors keep the free label and a charge of zero.
                    if (!vendorByCategoryBean.getIs_free_delivery().equalsIgnoreCase("true")) {
                        getDeliveryChargesForOrder(latitude, longitude);
                    }
                }
            }
        } catch (Exception e) {
            ExceptionHandler.printStackTrace(e);
        }
    }
}
