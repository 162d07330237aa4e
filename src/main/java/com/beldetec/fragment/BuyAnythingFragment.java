/*
 * Runs a form screen where the user lists items to buy or deliver, picks pickup and delivery
 * addresses through AddAddressActivity, can attach a photo from the camera or gallery, and places
 * the order now or for a chosen time. Placing an order goes through a fixed chain:
 * callMannualOrderApi with isForConfirm true validates the form and asks CheckTimeApi whether
 * ordering is open, calculatePrice fetches the fees, openConfirmDialog shows them in the nested
 * DialogMapFragment over a route map, and its accept button calls callMannualOrderApi again with
 * isForConfirm false to post the multipart order. All of these steps read and write shared fields:
 * the item list, the coordinate strings, the purchase and shopping flags, the image file and the
 * fee strings from the last price calculation. storeDataLocally copies part of that state into
 * SessionPrefManager before the card picker opens, and getTheStoredDataLocally reads it back once
 * and then clears it when the view is built again.
 */
package com.beldetec.fragment;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.drawable.ColorDrawable;
import android.location.Address;
import android.location.Geocoder;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.annotation.Nullable;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.DialogFragment;
import android.support.v4.content.FileProvider;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AutoCompleteTextView;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;
import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptor;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;
import com.beldetec.AddAddressActivity;
import com.beldetec.CropperActivity;
import com.beldetec.R;
import com.beldetec.bean.MyCards;
import com.beldetec.bean.MyOrderBean;
import com.beldetec.bean.Place;
import com.beldetec.helper.MyCalendarView;
import com.beldetec.helper.MyTextView;
import com.beldetec.menu.MenuScreen;
import com.beldetec.persistence.SessionPrefManager;
import com.beldetec.presenter.ApiResponseListener;
import com.beldetec.presenter.webapi.CalculatePriceApi;
import com.beldetec.presenter.webapi.CheckTimeApi;
import com.beldetec.presenter.webapi.MannualOrderApi;
import com.beldetec.util.CommonUtils;
import com.beldetec.util.Constant;
import com.beldetec.util.DataParser;
import com.beldetec.util.DialogUtils;
import com.beldetec.util.ErrorUtils;
import com.beldetec.util.ExceptionHandler;
import com.beldetec.util.ImageUtils;
import com.beldetec.util.KeyboardUtils;
import com.beldetec.util.Logger;
import com.beldetec.util.ResourceUtils;
import com.beldetec.util.Validation;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.text.DateFormat;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;

import org.json.JSONObject;

/**
 * Fragment that must be hosted by MenuScreen, because onCreateView casts the activity to it. Its
 * view is rebuilt each time from the arguments, an optional existing order and any saved draft.
 * The fragment itself is the click listener for the toolbar back area, the order buttons, the
 * address rows and the item image.
 */
@SuppressLint("ValidFragment")
public class BuyAnythingFragment extends BaseFragment implements OnClickListener {
    /**
     * The two values typeOfOrder is compared against, always ignoring case: setToolBar uses them
     * to pick the header, and the later-order success message is chosen by comparing against
     * TYPE_MANNUAL_ORDER.
     */
    public static final String TYPE_MANNUAL_ORDER = "Manual Order";
    public static final String TYPE_BUY_ANYTHING = "Buy Anything";
    /**
     * These fee strings are filled only by a successful calculatePrice call and stay null before
     * that. deliveryCharges, totalPrice and itemPrice feed the confirm dialog rows, and
     * shopping_fees and surcharge are sent as parts of the final order.
     */
    String totalPrice;
    String deliveryCharges;
    String itemPrice;
    String shopping_fees;
    String surcharge;
    boolean isShowingLocation;
    private View view;
    /**
     * Holds "pickup" or "deliver", whichever field onGetLocation last updated. onStart writes that
     * field's address once more and then resets this to "".
     */
    private String addressForWhichField = "";
    private EditText promoCodeET;
    private MenuScreen menuScreenActivity;
    /**
     * Item lines in the order they were added. setdate renders them, and they are joined with
     * commas both for the draft store and for the "detail" upload part. Because restoring splits
     * on commas, an item typed with a comma in it comes back as separate items.
     */
    private ArrayList<String> arrayList = new ArrayList<>();
    private LinearLayout inflateLay;
    /**
     * Taken from the arguments and sent unchanged as the order_type part of the final upload.
     */
    private String typeOfOrder = "";
    private MyOrderBean myOrderBean = null;
    private EditText pickupAdressET;
    private EditText deliveryAdressET;
    private LinearLayout linearPickLocation;
    private LinearLayout linearDeliverLocation;
    private String fromWhere = "";
    private TextView orderNowTextview;
    private TextView orderLaterTextview;
    /**
     * Set in initview to the first available locale whose language is "en", and used by getAddress
     * for its Geocoder. It stays null if no such locale exists, in which case getAddress builds
     * new Locale("en").
     */
    private Locale aLocale = null;
    private boolean isAddressSelected;
    /**
     * paidStatus is set by the rb_yes and rb_no toggles and is sent as purchase_require "yes" or
     * "no". shipping_status is set by the yes and no shipping toggles and is sent as the text
     * "true" or "false".
     */
    boolean paidStatus = false, shipping_status = false;
    private TextView rbYes, rb_no;
    private TextView shippingTVtes, shippingTvno;
    private TextView textEstimatedpricehint;
    private LinearLayout showCardView;
    private ImageView imageItem;
    /**
     * The capture file name. It is set when the camera starts and read again after the result
     * arrives, so that getPhotoFileUri rebuilds the same content URI on API 24 and above.
     */
    private String ImageName;
    /**
     * Target URI for the camera output. It survives re-creation through onSaveInstanceState and
     * onViewStateRestored.
     */
    private Uri capturedImageUri;
    private String city;
    /**
     * The image that will be uploaded. It can be a Glide cache file, a gallery file, a cropped
     * copy or a re-encoded camera bitmap, and it is attached as the "image" part only if the file
     * exists on disk.
     */
    private File imageFileEdit;
    private String imageFilePath;
    /**
     * Coordinates are kept as strings, exactly as received from AddAddressActivity, the order bean
     * or the draft store. openConfirmDialog parses them to doubles, and the upload and price
     * request send them as text.
     */
    private String lattitudePickup;
    private String longitudePickup;
    private String lattitudeDeliver;
    private String longitudeDeliver;
    private String selectedPickupAddress;
    private String selectedDeliverAddress;

    private FrameLayout framelayoutEstimatedPrice;
    /**
     * fromwhere receives the "fromwhere" extra returned by AddAddressActivity. fromWhere, a
     * different field, comes from the arguments and decides whether fragment "12" is also removed
     * after a later order succeeds.
     */
    String fromwhere = "";
    private EditText itemET, editTextEstimatedPrice;
    /**
     * Recomputed by every callMannualOrderApi call: it takes the typed value only while the
     * estimated-price frame is visible, and becomes "0" once validation passes with it blank.
     * calculatePrice and itemPrice then reuse it.
     */
    String estimatedPrice = "";


    /**
     * No-argument constructor for the framework. When the fragment is re-created, its arguments
     * are restored and onCreate reads them back.
     */
    public BuyAnythingFragment() {
    }

    /**
     * Puts the order, type and origin into the arguments Bundle instead of fields, so the values
     * survive when the system re-creates the fragment.
     */
    public BuyAnythingFragment(MyOrderBean myOrderBean, String typeOfOrder, String fromWhere) {
        Bundle args = new Bundle();
        args.putSerializable("order", myOrderBean);
        args.putString("typeOfOrder", typeOfOrder);
        args.putString("fromWhere", fromWhere);
        setArguments(args);
    }

    /**
     * Shorthand for a new order: there is no order bean to prefill from, and fromWhere is "".
     */
    public BuyAnythingFragment(String typeOfOrder) {
        this(null, typeOfOrder, "");
    }

    /**
     * Reads the three arguments back into fields. myOrderBean is null for a new order, and
     * setDataOnview then does nothing.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        myOrderBean = (MyOrderBean) getArguments().getSerializable("order");
        typeOfOrder = getArguments().getString("typeOfOrder");
        fromWhere = getArguments().getString("fromWhere");
    }

    /**
     * The order of calls matters here. initview must find the views before setToolBar and
     * setListener use them, and getTheStoredDataLocally runs after setDataOnview, so a saved draft
     * overwrites the values prefilled from an order bean.
     */
    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_mannual_order, container, false);
        menuScreenActivity = (MenuScreen) getActivity();
        initview();
        setToolBar();
        setListener();
        setDataOnview();
        getTheStoredDataLocally();
        return view;
    }

    /**
     * Looks up the form views and wires the listeners that need inline logic; the rest go through
     * onClick in setListener.
     */
    public void initview() {
        imageItem = (ImageView) view.findViewById(R.id.image_item);
        promoCodeET = (EditText) view.findViewById(R.id.editText_promo_code);
        MyTextView btnCheckOut = (MyTextView) view.findViewById(R.id.tv_check_out);
        final ImageView addProduct = (ImageView) view.findViewById(R.id.add_product);
        inflateLay = (LinearLayout) view.findViewById(R.id.inflate_lay);
        framelayoutEstimatedPrice = (FrameLayout) view.findViewById(R.id.framelayout_estimated_price);
        showCardView = (LinearLayout) view.findViewById(R.id.show_card_view);
        linearPickLocation = (LinearLayout) view.findViewById(R.id.linear_pick_location);
        linearDeliverLocation = (LinearLayout) view.findViewById(R.id.linear_deliver_location);
        editTextEstimatedPrice = (EditText) view.findViewById(R.id.editText_estimated_price);
        itemET = (EditText) view.findViewById(R.id.editText_item);
        pickupAdressET = (EditText) view.findViewById(R.id.editText_pickup_adress);
        // The key listener is moved into the view tag and then removed, so the field cannot be
        // typed into. A tap opens the address picker instead of the keyboard.
        pickupAdressET.setTag(pickupAdressET.getKeyListener());
        pickupAdressET.setKeyListener(null);
        pickupAdressET.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Starts AddAddressActivity for the pickup field with request code 122. The result
                // arrives in onActivityResult.
                openLocationSearchDialog(AddAddressActivity.searchtype);
            }
        });
        deliveryAdressET = (EditText) view.findViewById(R.id.editText_delivery_adress);
        deliveryAdressET.setTag(deliveryAdressET.getKeyListener());
        deliveryAdressET.setKeyListener(null);
        deliveryAdressET.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Request code 122 marks address results, which onActivityResult handles before
                // any image result. The fragment tag is sent as "fromwhere".
                Intent intent = new Intent(getActivity(), AddAddressActivity.class);
                intent.putExtra("addressForWhichField", "deliver");
                intent.putExtra("fromwhere", getTag());
                startActivityForResult(intent, 122);
            }
        });
        btnCheckOut.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (Validation.isNetworkConnected()) {
                    ErrorUtils.hideNetworkConnectedError();
                    // The form is saved before this fragment is replaced by SelectCreditCard. When
                    // its view is created again, getTheStoredDataLocally refills it from the same
                    // keys.
                    storeDataLocally();
                    menuScreenActivity.changeFragment(new SelectCreditCard(), Constant.State.SELECT_CARD);
                } else {
                    ErrorUtils.showNetworkConnectedError(getActivity());
                }
            }
        });
        addProduct.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                KeyboardUtils.hideKeyboard(getActivity());
                String item = itemET.getText().toString();
                // Only the length is tested, so an item made only of spaces is accepted, while
                // empty text shows the enter-product error.
                if (item != null && item.length() > 0) {
                    arrayList.add(item);
                    itemET.setText(null);
                    // Clears the input and then redraws every row, because setdate rebuilds the
                    // list from scratch.
                    setdate();
                } else {
                    ErrorUtils.showValidationError(getActivity(), ResourceUtils.getString(R.string.enter_Product));
                }

            }
        });
        orderNowTextview = (TextView) view.findViewById(R.id.order_now_textview);
        orderLaterTextview = (TextView) view.findViewById(R.id.order_later_textview);
        shippingTVtes = (TextView) view.findViewById(R.id.yes);
        shippingTvno = (TextView) view.findViewById(R.id.no);
        // In each pair of toggles, the filled border marks the chosen option and the plain border
        // the other. Only the flag and the two backgrounds change.
        shippingTVtes.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                shipping_status = true;
                shippingTVtes.setBackgroundResource(R.drawable.green_border_withcolour);
                shippingTvno.setBackgroundResource(R.drawable.green_border);
            }
        });
        shippingTvno.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                shipping_status = false;
                shippingTVtes.setBackgroundResource(R.drawable.green_border);
                shippingTvno.setBackgroundResource(R.drawable.green_border_withcolour);
            }
        });
        rbYes = (TextView) view.findViewById(R.id.rb_yes);
        rb_no = (TextView) view.findViewById(R.id.rb_no);
        textEstimatedpricehint = (TextView) view.findViewById(R.id.text_estimated_price_hint);

        // Choosing "yes" shows the estimated-price frame, and that frame's visibility is what the
        // later validation checks.
        rbYes.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                setRbYesSelected();
            }
        });
        rb_no.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                setRbNoSelected();

            }
        });

        // Takes the first "en" locale from the system list and stops there. A list with none
        // leaves aLocale null.
        Locale[] locales = Locale.getAvailableLocales();
        for (final Locale loc : locales) {
            if (loc.getLanguage().equals("en")) {
                aLocale = loc;
                break;
            }
        }
    }

    /**
     * Hides the estimated-price frame and its hint. callMannualOrderApi and openCalendar then skip
     * the price check, and the price is sent as "0".
     */
    private void setRbNoSelected() {
        paidStatus = false;
        framelayoutEstimatedPrice.setVisibility(View.GONE);
        rbYes.setBackgroundResource(R.drawable.green_border);
        rb_no.setBackgroundResource(R.drawable.green_border_withcolour);
        textEstimatedpricehint.setVisibility(View.GONE);
    }

    /**
     * Shows the estimated-price frame. From then on a blank price blocks ordering with the
     * enter-estimated-price error.
     */
    private void setRbYesSelected() {
        paidStatus = true;
        framelayoutEstimatedPrice.setVisibility(View.VISIBLE);
        rbYes.setBackgroundResource(R.drawable.green_border_withcolour);
        rb_no.setBackgroundResource(R.drawable.green_border);
        textEstimatedpricehint.setVisibility(View.VISIBLE);
    }

    /**
     * Shows the back arrow and hides the menu icon and the right-hand area. Only the left area
     * gets a click listener, and onClick maps it to backToFragment.
     */
    private void setToolBar() {

        Toolbar commanToolBar = (Toolbar) view.findViewById(R.id.toolbar_mannual_order);
        ImageView imgMenu = (ImageView) commanToolBar.findViewById(R.id.imageView_menu);
        ImageView imgBack = (ImageView) commanToolBar.findViewById(R.id.toolbarbackpress);
        MyTextView header = (MyTextView) commanToolBar.findViewById(R.id.hedertextview);
        RelativeLayout toolBarLeft = (RelativeLayout) commanToolBar.findViewById(R.id.toolBarLeft);
        RelativeLayout toolBarRight = (RelativeLayout) commanToolBar.findViewById(R.id.toolBarRight);
        ImageView imgNotification = (ImageView) commanToolBar.findViewById(R.id.imageView_right);
        imgNotification.setImageResource(R.mipmap.notification);
        // TYPE_BUY_ANYTHING gets the literal "Custom Order" header. Every other value,
        // TYPE_MANNUAL_ORDER included, gets the mannual_order string resource.
        if (typeOfOrder.equalsIgnoreCase(TYPE_BUY_ANYTHING)) {
            header.setText("Custom Order");
        } else {
            header.setText(getActivity().getResources().getString(R.string.mannual_order));
        }
        imgBack.setVisibility(View.VISIBLE);
        imgMenu.setVisibility(View.GONE);
        toolBarRight.setVisibility(View.GONE);
        toolBarLeft.setOnClickListener(this);
    }

    /**
     * All five views go to this fragment's onClick, which switches on the view id.
     */
    public void setListener() {
        orderNowTextview.setOnClickListener(this);
        orderLaterTextview.setOnClickListener(this);
        linearPickLocation.setOnClickListener(this);
        linearDeliverLocation.setOnClickListener(this);
        imageItem.setOnClickListener(this);
    }

    /**
     * Prefills the form from an existing order: the comma-separated detail becomes item rows, and
     * the image, the estimated price, both addresses and their coordinates are copied into fields
     * and views.
     */
    public void setDataOnview() {
        if (myOrderBean != null) {
            // For example, a detail of "milk,bread" gives the items ["milk", "bread"], replacing
            // anything already in the list.
            String[] splitItem = myOrderBean.getDetail().split(",");
            arrayList.clear();
            for (int i = 0; i < splitItem.length; i++) {
                arrayList.add(splitItem[i]);
            }
            setdate();
            itemET.setText(null);
            try {

                // downloadOnly yields the cached File rather than a bitmap. That file becomes
                // imageFileEdit, so an unchanged image is uploaded again as it is.
                Glide.with(getActivity())
                        .load(myOrderBean.getImage())
                        .downloadOnly(new SimpleTarget<File>() {
                            @Override
                            public void onResourceReady(File resource, GlideAnimation<? super File> glideAnimation) {
                                try {
                                    Logger.i("Manualorder image tag", resource + "  ");
                                    imageFileEdit = resource;
                                    if (imageFileEdit != null) {
                                        showItemImage(imageFileEdit.getAbsolutePath());
                                    }
                                } catch (Exception e) {
                                }
                            }
                        });
            } catch (Exception e) {
                e.printStackTrace();
            }
            editTextEstimatedPrice.setText(myOrderBean.getEstimated_price());
            selectedPickupAddress=myOrderBean.getPickup_location();
            lattitudePickup=myOrderBean.getPickup_latitude();
            longitudePickup=myOrderBean.getPickup_longitude();
            pickupAdressET.setText(selectedPickupAddress);
            selectedDeliverAddress=myOrderBean.getDelivery_address();
            lattitudeDeliver=myOrderBean.getDelivery_address_lat();
            longitudeDeliver=myOrderBean.getDelivery_address_lng();
            deliveryAdressET.setText(selectedDeliverAddress);
        }
    }

    /**
     * Saves the draft before leaving for the card picker. Items are joined with commas, so
     * ["milk", "bread"] is stored as "milk,bread". paidStatus is stored as "yes" or "no", dpath is
     * "" when there is no image, and dcheck "true" marks that a draft exists.
     */
    public void storeDataLocally() {
        StringBuffer buffer = new StringBuffer();
        if (arrayList.size() != 0) {
            for (int i = 0; i < arrayList.size(); i++) {
                String item = arrayList.get(i);
                if (i == arrayList.size() - 1) {
                    buffer.append(item);
                } else {
                    buffer.append(item);
                    buffer.append(",");
                }
            }
        }

        String pickupAddress = pickupAdressET.getText().toString();
        String deliverAddress = deliveryAdressET.getText().toString();
        SessionPrefManager.getInstance().save("dpickupAddress", pickupAddress);
        SessionPrefManager.getInstance().save("ddeliverAddress", deliverAddress);
        SessionPrefManager.getInstance().save("dlattitudePickup", lattitudePickup);
        SessionPrefManager.getInstance().save("dlongitudePickup", longitudePickup);
        SessionPrefManager.getInstance().save("dlattitudeDeliver", lattitudeDeliver);
        SessionPrefManager.getInstance().save("dlongitudeDeliver", longitudeDeliver);
        SessionPrefManager.getInstance().save("dneedNotes", buffer.toString());
        if (paidStatus) {
            SessionPrefManager.getInstance().save("paidStatus", "yes");
        } else {
            SessionPrefManager.getInstance().save("paidStatus", "no");
        }

        if (imageFileEdit == null) {
            SessionPrefManager.getInstance().save("dpath", "");

        } else {
            SessionPrefManager.getInstance().save("dpath", imageFileEdit.getAbsolutePath());

        }

        SessionPrefManager.getInstance().save("dcheck", "true");
    }

    /**
     * Restores the draft only when dcheck equals "true" (ignoring case), and then clears it, so
     * each saved draft is applied once. A later fresh open of the form starts from its arguments
     * alone.
     */
    public void getTheStoredDataLocally() {
        boolean check = SessionPrefManager.getInstance().get("dcheck", "").equalsIgnoreCase("true");
        if (check) {
            String listItem = SessionPrefManager.getInstance().get("dneedNotes", "");
            // An empty saved item string leaves arrayList as it is, so items prefilled from an
            // order bean are kept.
            if (!listItem.equals("")) {
                String[] splitItem = listItem.split(",");
                arrayList.clear();
                for (int i = 0; i < splitItem.length; i++) {
                    arrayList.add(splitItem[i]);
                }
                setdate();
                itemET.setText(null);
            }
            selectedPickupAddress = SessionPrefManager.getInstance().get("dpickupAddress", "");
            lattitudePickup = SessionPrefManager.getInstance().get("dlattitudePickup", "");
            longitudePickup = SessionPrefManager.getInstance().get("dlongitudePickup", "");
            pickupAdressET.setText(selectedPickupAddress);
            selectedDeliverAddress = SessionPrefManager.getInstance().get("ddeliverAddress", "");
            lattitudeDeliver = SessionPrefManager.getInstance().get("dlattitudeDeliver", "");
            longitudeDeliver = SessionPrefManager.getInstance().get("dlongitudeDeliver", "");
            deliveryAdressET.setText(selectedDeliverAddress);

            String path = SessionPrefManager.getInstance().get("dpath", "");

            // Any other stored value leaves both toggles and paidStatus unchanged.
            if (SessionPrefManager.getInstance().get("paidStatus", "").equals("yes")) {
                setRbYesSelected();
            } else if (SessionPrefManager.getInstance().get("paidStatus", "").equals("no")) {
                setRbNoSelected();
            }

            try {
                // The saved path is loaded back through Glide, and the resulting file becomes
                // imageFileEdit again, just as in setDataOnview.
                if (!Validation.isStringNullOrBlank(path)) {
                    Glide.with(getActivity()).load(path).downloadOnly(new SimpleTarget<File>() {
                        @Override
                        public void onResourceReady(File resource, GlideAnimation<? super File> glideAnimation) {
                            try {
                                Logger.i("Deliver anthing image tag", resource + "  ");
                                imageFileEdit = resource;
                                if (imageFileEdit != null) {
                                    showItemImage(imageFileEdit.getAbsolutePath());
                                }
                            } catch (Exception e) {
                                ExceptionHandler.printStackTrace(e);
                            }
                        }
                    });
                }
                // Clearing these keys and setting dcheck to "false" marks the draft as used up.
                // The "paidStatus" key is not among the keys reset here.
                SessionPrefManager.getInstance().save("dcheck", "false");
                SessionPrefManager.getInstance().save("dpickupAddress", "");
                SessionPrefManager.getInstance().save("ddeliverAddress", "");
                SessionPrefManager.getInstance().save("dneedNotes", "");
                SessionPrefManager.getInstance().save("dlattitudePickup", "");
                SessionPrefManager.getInstance().save("dlongitudePickup", "");
                SessionPrefManager.getInstance().save("dlattitudeDeliver", "");
                SessionPrefManager.getInstance().save("dlongitudeDeliver", "");
                SessionPrefManager.getInstance().save("dpath", "");
            } catch (Exception e) {
                ExceptionHandler.printStackTrace(e);
            }
        }

    }

    /**
     * Routes clicks from the views wired in setToolBar and setListener. "Order now" goes straight
     * into the confirm chain with an empty time and date, which callMannualOrderApi replaces with
     * the current time. "Order later" first collects a date in openCalendar.
     */
    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.toolBarLeft:
                menuScreenActivity.backToFragment();
                break;
            case R.id.order_now_textview:
                callMannualOrderApi("ordernow", "", "", true);
                break;

            case R.id.order_later_textview:
                openCalendar();
                break;
            case R.id.linear_pick_location:
                openLocationSearchDialog(AddAddressActivity.searchtype);
                break;
            case R.id.linear_deliver_location:
                Intent intent = new Intent(getActivity(), AddAddressActivity.class);
                intent.putExtra("addressForWhichField", "deliver");
                intent.putExtra("fromwhere", getTag());
                startActivityForResult(intent, 122);
                break;
            case R.id.image_item:
                // The media permission check goes through the base fragment, which calls back one
                // of the two invoked methods below.
                checkRequiredPermission(Constant.MEDIA_PERMISSION);
                break;
            default:
                break;
        }
    }

    /**
     * Both permission callbacks end in pickImageDialog, whether the permission was already held or
     * was just granted.
     */
    @Override
    public void invokedWhenNoOrAllreadyPermissionGranted(String... permissionName) {
        super.invokedWhenNoOrAllreadyPermissionGranted(permissionName);
        pickImageDialog();
    }

    @Override
    public void invokedWhenPermissionGranted(String... permissionName) {
        super.invokedWhenPermissionGranted(permissionName);
        pickImageDialog();
    }

    /**
     * Shows a dialog that cannot be cancelled by back or outside taps, with three choices. Each
     * choice dismisses the dialog before it acts. The gallery choice opens a chooser for picked
     * images, and its result returns under ACTION_REQUEST_GALLERY.
     */
    public void pickImageDialog() {

        final Dialog slidDialog = new Dialog(getActivity());
        slidDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        slidDialog.setCancelable(false);
        slidDialog.setCanceledOnTouchOutside(false);
        slidDialog.setContentView(R.layout.dialog_pick_image);
        slidDialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
        slidDialog.getWindow().getAttributes().windowAnimations = R.style.SmileWindow;
        final TextView tvPhotoLibray, tvTakePhoto, tvCancel;
        tvTakePhoto = (TextView) slidDialog.findViewById(R.id.tv_take_photo);
        tvPhotoLibray = (TextView) slidDialog.findViewById(R.id.tv_photo_library);
        tvCancel = (TextView) slidDialog.findViewById(R.id.btn_cancel);
        tvTakePhoto.setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
                slidDialog.dismiss();
                pickImagefromcamera();
            }
        });
        tvPhotoLibray.setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
                slidDialog.dismiss();
                try {
                    Intent i = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                    i.setType("image/*");
                    ImageName = "avatar_" + String.valueOf(System.currentTimeMillis());
                    startActivityForResult(Intent.createChooser(i, "Complete action using"), Constant.ACTION_REQUEST_GALLERY);
                } catch (Exception e) {
                    ExceptionHandler.printStackTrace(e);
                }
            }
        });
        tvCancel.setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
                slidDialog.dismiss();
            }
        });
        slidDialog.show();
    }

    /**
     * Starts the camera with EXTRA_OUTPUT, so the full-size photo is written to a file named
     * "Img_<millis>.jpg". On API 24 and above the target is a FileProvider URI in app storage, and
     * read and write access is granted to every activity that can handle the capture intent. Below
     * API 24 it is a file URI in the external storage root. The result arrives under
     * ACTION_REQUEST_CAMERA.
     */
    private void pickImagefromcamera() {
        try {
            ImageName = "Img_" + System.currentTimeMillis() + ".jpg";
            Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                capturedImageUri = getPhotoFileUri(ImageName);
                // wrap File object into a content provider
                // required for API >= 24
                List<ResolveInfo> resInfoList = getActivity().getPackageManager().queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY);
                for (ResolveInfo resolveInfo : resInfoList) {
                    String packageName = resolveInfo.activityInfo.packageName;
                    getActivity().grantUriPermission(packageName, capturedImageUri, Intent.FLAG_GRANT_WRITE_URI_PERMISSION | Intent.FLAG_GRANT_READ_URI_PERMISSION);
                }
                intent.putExtra(MediaStore.EXTRA_OUTPUT, capturedImageUri);
                // Finally start camera activity
                try {
                    intent.putExtra("return-data", true);
                    startActivityForResult(intent, Constant.ACTION_REQUEST_CAMERA);
                } catch (Exception exception) {
                    ExceptionHandler.printStackTrace(exception);
                }
            } else {
                capturedImageUri = Uri.fromFile(new File(Environment.getExternalStorageDirectory()
                        + File.separator + ImageName));
                intent.putExtra(MediaStore.EXTRA_OUTPUT, capturedImageUri);
                try {
                    intent.putExtra("return-data", true);
                    startActivityForResult(intent, Constant.ACTION_REQUEST_CAMERA);
                } catch (Exception exception) {
                    ExceptionHandler.printStackTrace(exception);
                }
            }
        } catch (Exception e) {
            ExceptionHandler.printStackTrace(e);
        }
    }

    /**
     * True only for MEDIA_MOUNTED. Storage that is mounted read-only counts as unavailable.
     */
    private boolean isExternalStorageAvailable() {
        String state = Environment.getExternalStorageState();
        return state.equals(Environment.MEDIA_MOUNTED);
    }

    /**
     * Builds a content URI for fileName inside the app's external Pictures folder. The authority
     * is the package name plus ".provider", which must match a FileProvider declared for the app.
     * The URI depends only on the name, so calling it again with the same ImageName after the
     * camera returns gives the same URI. It returns null when storage is not mounted or any step
     * throws.
     */
    public Uri getPhotoFileUri(String fileName) {
        try {
            Uri photoFileUri = null;
            if (isExternalStorageAvailable()) {
                File mediaStorageDir = new File(getActivity().getExternalFilesDir(Environment.DIRECTORY_PICTURES), "BELDETEC_CUSTOMER");

                // Create the storage directory if it does not exist
                // Create the file target for the image
                // Wrap File object into a content provider. NOTE: authority here should match authority in manifest declaration
                File file = new File(mediaStorageDir.getPath() + File.separator + fileName);
                photoFileUri = FileProvider.getUriForFile(getActivity(), getActivity().getApplicationContext().getPackageName() + ".provider", file);
                // Creating the folder after building the URI is fine, because getUriForFile maps
                // the path and does not need the file to exist yet.
                if (!mediaStorageDir.exists() && !mediaStorageDir.mkdirs()) {
                    Log.e("BELDETEC_CUSTOMER", "failed to create directory");
                }
            }
            return photoFileUri;
        } catch (Exception e) {
            ExceptionHandler.printStackTrace(e);
        }
        return null;

    }

    /**
     * Keeps the capture URI across re-creation, which can happen while the camera app is in the
     * foreground.
     */
    @Override
    public void onSaveInstanceState(Bundle savedInstanceState) {
        super.onSaveInstanceState(savedInstanceState);
        // Save the file_uri string
        savedInstanceState.putParcelable("file_uri", capturedImageUri);

    }

    /**
     * Restores the capture URI before the camera result is handled, so the below-API-24 branches
     * can read it.
     */
    @Override
    public void onViewStateRestored(@Nullable Bundle savedInstanceState) {
        super.onViewStateRestored(savedInstanceState);
        if (savedInstanceState != null) {
            // Get the file_uri string
            capturedImageUri = savedInstanceState.getParcelable("file_uri");
        }
    }

    /**
     * Builds a file named "IMG_" plus a yyyyMMdd_HHmmss timestamp and ".jpg" in a subfolder of the
     * public Pictures folder, and records its path in imageFilePath. It returns null if the folder
     * cannot be created. The file itself is not created here.
     */
    private File createImagefile() throws IOException {
        File mFileTemp = null;
        String root = Environment.getExternalStoragePublicDirectory(
                Environment.DIRECTORY_PICTURES).toString();
        File myDir = new File(root, "FASLA_CUSTOMER");
        // Create the storage directory if it does not exist
        if (!myDir.exists() && !myDir.mkdirs()) {
                Log.d("FASLA_CUSTOMER", "Oops! Failed create FASLA_CUSTOMER directory");
            return null;
        }
        String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss",
                Locale.getDefault()).format(new Date());
        mFileTemp = new File(myDir.getPath() + File.separator + "IMG_"
                + timeStamp + ".jpg");
        imageFilePath = mFileTemp.getAbsolutePath();
        return mFileTemp;
    }

    /**
     * Wraps the file from getOutputmediafile as a file URI.
     */
    public Uri getOutputmediafileuri(int type) {
        return Uri.fromFile(getOutputmediafile(type));
    }

    /**
     * Only type 1 produces a file: a timestamped "IMG_" jpg in the same public Pictures subfolder.
     * Any other type, or a folder that cannot be created, gives null.
     */
    private static File getOutputmediafile(int type) {
        File mediastorage = new File(Environment.getExternalStoragePublicDirectory(
                Environment.DIRECTORY_PICTURES), "FASLA_CUSTOMER");
        if (!mediastorage.exists() && !mediastorage.mkdirs()) {
                Log.d("FASLA_CUSTOMER", "Oops! Failed create FASLA_CUSTOMER directory");
            return null;
        }
        String timestamp = new SimpleDateFormat("yyyyMMdd_HHmmss",
                Locale.getDefault()).format(new Date());
        File mediafile;
        if (type == 1) {
            mediafile = new File(mediastorage.getPath() + File.separator + "IMG_"
                    + timestamp + ".jpg");
            return mediafile;
        }
        return null;
    }

    /**
     * Dispatches on the request code. Address results (122) are handled first and return early.
     * Every other result hides the loader, and only RESULT_OK results go on to the gallery, camera
     * or crop handling. Any exception is caught and logged at the end.
     */
    @SuppressWarnings("deprecation")
    @Override
    public void onActivityResult(int requestCode, int resultCode, final Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        try {
            if (resultCode == Activity.RESULT_OK && requestCode == 122) {
                fromwhere = data.getStringExtra("fromwhere");
                isAddressSelected = true;
                // Either extra equal to "1" means an address was chosen. The field name, address
                // and coordinates then go to onGetLocation, which updates the matching field.
                if (data.getStringExtra("type").equalsIgnoreCase("1")
                        || data.getStringExtra("typefff").equalsIgnoreCase("1")) {
                    String result = data.getStringExtra("address");
                    String resultLattitude = data.getStringExtra("lattitude");
                    String resultLongitude = data.getStringExtra("longitude");
                    onGetLocation(data.getStringExtra("addressForWhichField"), result, resultLattitude, resultLongitude);
                }
                // Returning here skips hideLoader and the image branches, which use other request
                // codes.
                return;
            }
            hideLoader();
            if (resultCode == Activity.RESULT_OK) {
                if (requestCode == Constant.ACTION_REQUEST_GALLERY) {
                    // "Yes" sends the picked image to CropperActivity, and "Skip" uses it as it
                    // is.
                    DialogUtils.showConfirmationCustomButtonDialog(getActivity(),
                            ResourceUtils.getString(R.string.crop_confirm_message), "Yes", "Skip",
                            new DialogUtils.ConfirmationDialogListener() {
                                @Override
                                public void onConfirmed() {
                                    try {
                                        Uri selectedImage = data.getData();
                                        String[] filePath = {MediaStore.Images.Media.DATA};
                                        Cursor c = getActivity().getContentResolver().query(
                                                selectedImage, filePath, null, null, null);
                                        c.moveToFirst();
                                        Uri imageUri = data.getData();

                                        Log.e("TAG", "Captured Image URI Original " + imageUri);
                                        // Resolves the file path from the MediaStore DATA column,
                                        // so CropperActivity gets both the content URI string and
                                        // the path. The crop result comes back under PIC_CROP.
                                        String[] projection = {MediaStore.MediaColumns.DATA};
                                        Cursor cursor = getActivity().getContentResolver().query(imageUri, projection, null, null, null);
                                        cursor.moveToFirst();

                                        String selectedImagePath = cursor.getString(cursor.getColumnIndex(projection[0]));


                                        Intent cropIntent = new Intent(getActivity(), CropperActivity.class);
                                        cropIntent.putExtra("imagepath", imageUri.toString());
                                        cropIntent.putExtra("uri", selectedImagePath);
                                        cropIntent.putExtra("FROM", "GALLERY");
                                        startActivityForResult(cropIntent, Constant.PIC_CROP);

                                        if (cursor != null) {
                                            cursor.close();
                                        }


                                    } catch (Exception e) {
                                        ExceptionHandler.printStackTrace(e);
                                    }

                                }

                                @Override
                                public void onCanceled() {
                                    try {
                                        Uri imageUri = data.getData();
                                        imageFileEdit = new File(ImageUtils.getRealPathFromURI(getActivity(), imageUri));
                                        if (imageFileEdit != null) {
                                            showItemImage(imageFileEdit.getAbsolutePath());
                                        }
                                    } catch (Exception e) {
                                        ExceptionHandler.printStackTrace(e);
                                    }
                                }
                            }, true);
                } else if (requestCode == Constant.ACTION_REQUEST_CAMERA) {
                    DialogUtils.showConfirmationCustomButtonDialog(getActivity(),
                            ResourceUtils.getString(R.string.crop_confirm_message), "Yes", "Skip",
                            new DialogUtils.ConfirmationDialogListener() {
                                @Override
                                public void onConfirmed() {
                                    try {

                                        // On API 24 and above the URI is rebuilt from ImageName.
                                        // Below that, the saved capturedImageUri is passed
                                        // together with its file path.
                                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                                            Uri uri = getPhotoFileUri(ImageName);
                                            Intent cropIntent = new Intent(getActivity(), CropperActivity.class);
                                            cropIntent.putExtra("uri", uri.toString());
                                            cropIntent.putExtra("FROM", "CAMERA");
                                            startActivityForResult(cropIntent, Constant.PIC_CROP);
                                        } else {
                                            Uri uri = capturedImageUri;
                                            Intent cropIntent = new Intent(getActivity(), CropperActivity.class);
                                            cropIntent.putExtra("uri", uri.toString());
                                            cropIntent.putExtra("imagepath", capturedImageUri.getPath());
                                            cropIntent.putExtra("FROM", "CAMERA");
                                            startActivityForResult(cropIntent, Constant.PIC_CROP);
                                        }
                                    } catch (Exception e) {
                                        System.out.println("=====" + e);
                                    }
                                }

                                @Override
                                public void onCanceled() {
                                    // Skip shows the decoded camera bitmap directly and keeps it
                                    // in a new file as the upload image.
                                    Uri photo_uri = null;
                                    Bitmap mphotoBitmap = null;
                                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                                        photo_uri = getPhotoFileUri(ImageName);
                                        try {
                                            mphotoBitmap = MediaStore.Images.Media.getBitmap(getActivity().getContentResolver(), photo_uri);
                                        } catch (IOException ex) {
                                            ExceptionHandler.printStackTrace(ex);
                                            imageItem.setImageBitmap(null);
                                        }
                                    } else {
                                        try {
                                            mphotoBitmap = MediaStore.Images.Media.getBitmap(getActivity().getContentResolver(), capturedImageUri);
                                        } catch (IOException ex) {
                                            ExceptionHandler.printStackTrace(ex);
                                            imageItem.setImageBitmap(null);
                                        }
                                    }

                                    // The decoded bitmap does not apply the EXIF orientation, so
                                    // the tag is read from the saved photo. It is read from a
                                    // content stream on API 24 and above and from a file path
                                    // below that. If reading fails, orientation stays 0.
                                    int orientation = 0;
                                    try {
                                        ExifInterface exif;
                                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                                            InputStream input = getActivity().getContentResolver().openInputStream(photo_uri);
                                            exif = new ExifInterface(input);
                                        } else {
                                            exif = new ExifInterface(capturedImageUri.getPath());
                                        }
                                        orientation = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, 0);
                                    } catch (Exception e) {
                                        Log.e("TAG", "Some Exception in instantiating the ExifInterface : " + e.toString());
                                    }
                                    try {
                                        // Only the three rotation values are handled; for example,
                                        // ORIENTATION_ROTATE_90 turns the bitmap 90 degrees. Any
                                        // other value, including the flip values, leaves it as
                                        // decoded. If rotating throws, the unrotated bitmap is
                                        // shown instead.
                                        switch (orientation) {
                                            case ExifInterface.ORIENTATION_ROTATE_180:
                                                mphotoBitmap = BuyAnythingFragment.rotateImage(mphotoBitmap, 180);
                                                break;
                                            case ExifInterface.ORIENTATION_ROTATE_90:
                                                mphotoBitmap = BuyAnythingFragment.rotateImage(mphotoBitmap, 90);
                                                break;
                                            case ExifInterface.ORIENTATION_ROTATE_270:
                                                mphotoBitmap = BuyAnythingFragment.rotateImage(mphotoBitmap, 270);
                                                break;
                                        }
                                        imageItem.setImageBitmap(mphotoBitmap);
                                    } catch (Exception e) {
                                        Log.e("TAG", "Some Exception while rotating : " + e.toString());
                                        imageItem.setImageBitmap(mphotoBitmap);
                                    }
                                    // The possibly rotated bitmap is written to a new
                                    // "imageprofile_<millis>" file, and that file, not the camera
                                    // original, is the one uploaded.
                                    imageFileEdit = ImageUtils.getFileImages(mphotoBitmap, "imageprofile_" + System.currentTimeMillis());
                                }
                            }, true);
                } else if (requestCode == Constant.PIC_CROP) {
                    // The static bitmap on CropperActivity takes priority and is written to a new
                    // file. Without it, the "IMAGE_PATH" extra names the cropped file, which is
                    // used directly.
                    if (CropperActivity.mProfileImage != null) {
                        imageFileEdit = null;
                        imageFileEdit = ImageUtils.getFileImages(CropperActivity.mProfileImage, "imageprofile_" + System.currentTimeMillis());
                        if (imageFileEdit != null) {
                            showItemImage(imageFileEdit.getAbsolutePath());
                        }
                    } else {
                        String resultImagePath = data.getStringExtra("IMAGE_PATH");
                        data.getStringExtra("RESULT_PATH");
                        imageFileEdit = new File(resultImagePath);
                        showItemImage(resultImagePath);
                    }
                }
            }
        } catch (Exception e) {
            ExceptionHandler.printStackTrace(e);
        }
    }

    /**
     * Loads the path into the item image. default_product is shown both while loading and on
     * error, and the original data is kept in Glide's disk cache.
     */
    public void showItemImage(String imagepath) {
        try {
            Logger.i(DeliverAnythingFragmentNew.class.getSimpleName(), " imagepath ===  " + imagepath);
            Glide.with(getActivity())
                    .load(imagepath)
                    .placeholder(R.mipmap.default_product)
                    .error(R.mipmap.default_product)
                    .diskCacheStrategy(DiskCacheStrategy.SOURCE)
                    .into(imageItem);
        } catch (Exception e) {
            ExceptionHandler.printStackTrace(e);
        }
    }

    /**
     * Returns a new bitmap rotated about its origin, with filtering on; the width and height swap
     * for 90 and 270. For example, a 4000×3000 source rotated by 90 comes back 3000×4000.
     */
    public static Bitmap rotateImage(Bitmap source, float angle) {
        Matrix matrix = new Matrix();
        matrix.postRotate(angle);
        return Bitmap.createBitmap(source, 0, 0, source.getWidth(), source.getHeight(), matrix, true);
    }

    /**
     * Runs the same validation chain as callMannualOrderApi, in the same order but without the
     * card check, before showing a picker for date and time. The "georgian" setting gives a
     * Gregorian picker in English, and any other value a Hijri picker in Arabic. The chosen moment
     * is split into a 24-hour time and a date, which are passed to callMannualOrderApi as an
     * "orderlater" order.
     */
    public void openCalendar() {
        KeyboardUtils.hideKeyboard(getActivity());
        if (Validation.isNetworkConnected()) {
            ErrorUtils.hideNetworkConnectedError();
            String pickupAddress = pickupAdressET.getText().toString();
            String deliverAddress = deliveryAdressET.getText().toString();
            String edtestimated_price = editTextEstimatedPrice.getText().toString();
            // The first failing check shows its message and stops, so only one error appears at a
            // time: items, then the estimated price (only while its frame is visible), then the
            // pickup address, then the delivery address.
            if (arrayList.size() == 0) {
                ErrorUtils.showValidationError(getActivity(), ResourceUtils.getString(R.string.error_item_here));


            } else if (framelayoutEstimatedPrice.getVisibility() == View.VISIBLE && Validation.isStringNullOrBlank(edtestimated_price)) {

                ErrorUtils.showValidationError(getActivity(), ResourceUtils.getString(R.string.error_enter_estimated_price));

            } else if (Validation.isStringNullOrBlank(pickupAddress)) {
                ErrorUtils.showValidationError(getActivity(), ResourceUtils.getString(R.string.error_pick_address));
            } else if (Validation.isStringNullOrBlank(deliverAddress)) {
                ErrorUtils.showValidationError(getActivity(), ResourceUtils.getString(R.string.error_deliver_address));
            } else if (Validation.isStringNullOrBlank("Credit")) {
                ErrorUtils.showValidationError(getActivity(), ResourceUtils.getString(R.string.error_select_payment_type));
            } else {
                if (SessionPrefManager.getInstance().getCalendarSetting().equals(
                        "georgian")) {
                    new MyCalendarView.Builder(getActivity())
                            .setOnDateSetListener(new MyCalendarView.OnDateSetListener() {
                                @Override
                                public void onDateSet(int year, int monthOfYear, int dayOfMonth, int hourOfDay, int minute, int seconds, String amPm) {
                                    String format_date = CommonUtils.getFormattedDateString(year, monthOfYear, dayOfMonth, hourOfDay, minute, seconds, amPm);
                                    String time = CommonUtils.get24hourTimeFormat(format_date);
                                    // In the Gregorian branch every "/" in the formatted date
                                    // becomes "-". The Hijri branch passes the date on as
                                    // formatted.
                                    String date = CommonUtils.getOrderDateFormat(format_date).replaceAll("/", "-");
                                    callMannualOrderApi("orderlater", time, date, true);
                                }
                            })
                            .setMinMaxHijriYear(1430, 1450)
                            .setMinMaxGregorianYear(2013, 2020)
                            .setMode(MyCalendarView.Mode.Gregorian)
                            .setUILanguage(MyCalendarView.Language.English)
                            .setEnableScrolling(false)
                            .show();
                } else {
                    new MyCalendarView.Builder(getActivity())
                            .setOnDateSetListener(new MyCalendarView.OnDateSetListener() {
                                @Override
                                public void onDateSet(int year, int monthOfYear, int dayOfMonth, int hourOfDay, int minute, int seconds, String amPm) {
                                    String format_date = CommonUtils.getFormattedDateString(year, monthOfYear, dayOfMonth, hourOfDay, minute, seconds, amPm);
                                    String time = CommonUtils.get24hourTimeFormat(format_date);
                                    String date = CommonUtils.getOrderDateFormat(format_date);
                                    callMannualOrderApi("orderlater", time, date, true);
                                }
                            })
                            .setMinMaxHijriYear(1430, 1450)
                            .setMinMaxGregorianYear(2013, 2020)
                            .setMode(MyCalendarView.Mode.Hijri)
                            .setUILanguage(MyCalendarView.Language.Arabic)
                            .setEnableScrolling(false)
                            .show();
                }
            }
        } else {
            ErrorUtils.showNetworkConnectedError(getActivity());
        }
    }

    /**
     * Called from onActivityResult with the target field. Work is posted to the UI thread because
     * it changes EditTexts. "pickup" and "deliver" each store the address and coordinates and fill
     * their field. Any other value only updates addressForWhichField.
     */
    @Override
    protected void onGetLocation(final String type, final String address, final String lattitude, final String longitude) {
        super.onGetLocation(type, address, lattitude, longitude);
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Logger.i(DeliverAnythingFragmentNew.class.getSimpleName() + " address selected = ", address);
                Logger.i(DeliverAnythingFragmentNew.class.getSimpleName() + " addressForWhichField = ", type);
                Logger.i(DeliverAnythingFragmentNew.class.getSimpleName() + " lattitude = ", "" + lattitude);
                Logger.i(DeliverAnythingFragmentNew.class.getSimpleName() + " longitude = ", "" + longitude);
                Logger.i(DeliverAnythingFragmentNew.class.getSimpleName() + " pickupAdressET = ", "" + pickupAdressET);
                Logger.i(DeliverAnythingFragmentNew.class.getSimpleName() + " deliveryAdressET = ", "" + deliveryAdressET);
                addressForWhichField = type;
                if (addressForWhichField.equals("pickup")) {
                    selectedPickupAddress = address;
                    lattitudePickup = lattitude;
                    longitudePickup = longitude;
                    pickupAdressET.setText(selectedPickupAddress);
                    pickupAdressET.setVisibility(View.VISIBLE);
                    Logger.i(DeliverAnythingFragmentNew.class.getSimpleName() + " type of field = ", addressForWhichField);
                } else if (addressForWhichField.equals("deliver")) {
                    selectedDeliverAddress = address;
                    lattitudeDeliver = lattitude;
                    longitudeDeliver = longitude;
                    deliveryAdressET.setText(selectedDeliverAddress);
                    deliveryAdressET.setVisibility(View.VISIBLE);
                    Logger.i(DeliverAnythingFragmentNew.class.getSimpleName() + " type of field = ", addressForWhichField);
                }
            }
        });

    }

    /**
     * If an address was chosen since the last start, its text is written into its field once more.
     * The marker is then cleared, so later starts leave the field alone.
     */
    @Override
    public void onStart() {
        super.onStart();
        if (addressForWhichField.equals("pickup")) {
            pickupAdressET.setText(selectedPickupAddress);
            addressForWhichField = "";
        } else if (addressForWhichField.equals("deliver")) {
            deliveryAdressET.setText(selectedDeliverAddress);
            addressForWhichField = "";
        }
    }

    /**
     * Validates the form and then works in one of two modes. With isForConfirm true, it checks
     * opening hours, which leads on to calculatePrice and the confirm dialog. With isForConfirm
     * false, called from the dialog's accept button, it builds the multipart order and posts it.
     * The validation runs again on the second call, so changes made while the dialog was open are
     * checked too.
     */
    public void callMannualOrderApi(final String orderType, final String orderTime,
                                    final String orderDate, final boolean isForConfirm) {
        KeyboardUtils.hideKeyboard(getActivity());
        if (Validation.isNetworkConnected()) {
            ErrorUtils.hideNetworkConnectedError();
            String pickupAddress = pickupAdressET.getText().toString();
            String deliveryAddress = deliveryAdressET.getText().toString();
            final String prmoCode = promoCodeET.getText().toString();
            // The card chosen on SelectCreditCard, read from the session. A missing card or a
            // blank id blocks the order with "Please select card".
            MyCards selectedCardAnother = SessionPrefManager.getInstance().getCardAnother();
            estimatedPrice = "";
            if (framelayoutEstimatedPrice.getVisibility() == View.VISIBLE) {
                estimatedPrice = editTextEstimatedPrice.getText().toString();
            } else {
                estimatedPrice = "";
            }


            if (arrayList.size() == 0) {
                ErrorUtils.showValidationError(getActivity(), ResourceUtils.getString(R.string.error_item_here));
            } else if (framelayoutEstimatedPrice.getVisibility() == View.VISIBLE && Validation.isStringNullOrBlank(estimatedPrice)) {

                ErrorUtils.showValidationError(getActivity(), ResourceUtils.getString(R.string.error_enter_estimated_price));

            } else if (Validation.isStringNullOrBlank(pickupAddress)) {
                ErrorUtils.showValidationError(getActivity(), ResourceUtils.getString(R.string.error_pick_address));
            } else if (Validation.isStringNullOrBlank(deliveryAddress)) {
                ErrorUtils.showValidationError(getActivity(), ResourceUtils.getString(R.string.error_deliver_address));
            } else if (Validation.isStringNullOrBlank("Credit")) {
                ErrorUtils.showValidationError(getActivity(), ResourceUtils.getString(R.string.error_select_payment_type));
            } else if (selectedCardAnother == null || Validation.isStringNullOrBlank(selectedCardAnother.getId())) {
                ErrorUtils.showValidationError(getActivity(), "Please select card");
            } else {
                // By this point a blank price can only come from a hidden frame; for example,
                // purchase "no" gives "" here, which becomes "0" for both the price request and
                // the upload.
                if (Validation.isStringNullOrBlank(estimatedPrice)) {
                    estimatedPrice = "0";
                }


                if (isForConfirm) {
                    String later_time = "";
                    String zone_id = "";
                    try {
                        showLoader();
                        // The device's default time zone ID is sent with the time, so the server
                        // can judge opening hours in the user's zone.
                        TimeZone tz = TimeZone.getDefault();
                        zone_id = tz.getID();
                        // An empty orderTime means "order now", so the current time is formatted
                        // as "hh:mm a", such as "03:45 PM". Otherwise the chosen date and time are
                        // joined with a space and converted by CommonUtils to the same "hh:mm a"
                        // form.
                        if (TextUtils.isEmpty(orderTime)) {
                            DateFormat df = new SimpleDateFormat("hh:mm a");
                            Calendar c = Calendar.getInstance();
                            System.out.println("Current time => " + c.getTime());
                            later_time = df.format(c.getTime());

                        } else {
                            later_time = later_time + CommonUtils.getDateInFormat("dd-MM-yyyy HH:mm:ss", "hh:mm a", true, orderDate + " " + orderTime);
                            Log.i("timeString == ", later_time);
                        }
                    } catch (Exception exception) {
                        ExceptionHandler.printStackTrace(exception);
                    }

                    new CheckTimeApi().

                            callCheckTimeApi(later_time, zone_id, new ApiResponseListener<JSONObject>() {
                                @Override
                                public void onSuccess(JSONObject response) {
                                    hideLoader();
                                    // optString turns a JSON boolean true into "true" as well, so
                                    // both a boolean and a string value are accepted. Any other
                                    // value counts as closed, and the opening and closing times
                                    // from the response are shown instead.
                                    boolean is_open = response.optString("is_open").equalsIgnoreCase("true") ? true : false;
                                    if (is_open) {
                                        calculatePrice(orderType, orderTime, orderDate, isForConfirm);
                                    } else {
                                        String open_at = response.optString("qwickdrop_start_time");
                                        String close_at = response.optString("qwickdrop_end_time");
                                        DialogUtils.showOkDialogBox(getActivity(), "Currently Beldetec is close, you can place order between " + open_at + " and " + close_at);
                                    }


                                }

                                @Override
                                public void onFailure(String error) {
                                    hideLoader();
                                    // The failures "null" and "No record found" are dropped
                                    // silently; every other message is shown.
                                    if (!error.equals("null") && !error.equals("No record found")) {
                                        ErrorUtils.showApiResponseOnError(getActivity(), error);
                                    }
                                }
                            });
                } else {
                    Map map = new HashMap<>();

                    try {
                        // Joins the items the same way storeDataLocally does, so ["milk", "bread"]
                        // is sent as the detail "milk,bread".
                        StringBuffer buffer = new StringBuffer();
                        if (arrayList.size() != 0) {
                            for (int i = 0; i < arrayList.size(); i++) {
                                String item = arrayList.get(i);
                                if (i == arrayList.size() - 1) {
                                    buffer.append(item);
                                } else {
                                    buffer.append(item);
                                    buffer.append(",");
                                }

                            }
                        }


                        // Each value becomes its own form-data part, stored under a key equal to
                        // the part name. shopping_fee and surcharge come from the last successful
                        // calculatePrice.
                        map.put("detail", MultipartBody.Part.createFormData("detail", buffer.toString()));

                        map.put("pickup_address", MultipartBody.Part.createFormData("pickup_address", pickupAddress));
                        map.put("pickup_latitude", MultipartBody.Part.createFormData("pickup_latitude", lattitudePickup));
                        map.put("pickup_longitude", MultipartBody.Part.createFormData("pickup_longitude", longitudePickup));
                        map.put("delivery_address", MultipartBody.Part.createFormData("delivery_address", deliveryAddress));
                        map.put("delivery_address_lat", MultipartBody.Part.createFormData("delivery_address_lat", lattitudeDeliver));
                        map.put("delivery_address_lng", MultipartBody.Part.createFormData("delivery_address_lng", longitudeDeliver));
                        map.put("payment_type", MultipartBody.Part.createFormData("payment_type", "Credit"));
                        map.put("later_time", MultipartBody.Part.createFormData("later_time", orderTime));
                        map.put("later_date", MultipartBody.Part.createFormData("later_date", orderDate));
                        map.put("estimated_price", MultipartBody.Part.createFormData("estimated_price", estimatedPrice));
                        map.put("order_type", MultipartBody.Part.createFormData("order_type", typeOfOrder));
                        map.put("shopping_fee", MultipartBody.Part.createFormData("shopping_fee", shopping_fees));
                        map.put("surcharge", MultipartBody.Part.createFormData("surcharge", surcharge));
                        map.put("item_count", MultipartBody.Part.createFormData("item_count", "" + arrayList.size()));
                        if (paidStatus) {
                            map.put("purchase_require", MultipartBody.Part.createFormData("purchase_require", "yes"));
                        } else {
                            map.put("purchase_require", MultipartBody.Part.createFormData("purchase_require", "no"));
                        }
                        // The boolean is turned into "true" or "false" by string concatenation.
                        map.put("shopping_required", MultipartBody.Part.createFormData("shopping_required", "" + shipping_status));
                        map.put("card_id", MultipartBody.Part.createFormData("card_id", "" + selectedCardAnother.getId()));
                        // The image part is added only when the file is present on disk. It is
                        // sent with the "multipart/form-data" media type and its own file name.
                        if (imageFileEdit != null && imageFileEdit.exists()) {
                            map.put("image", MultipartBody.Part.createFormData("image", imageFileEdit.getName(), RequestBody.create(MediaType.parse("multipart/form-data"), imageFileEdit)));
                        }
                        map.put("promo_code", MultipartBody.Part.createFormData("promo_code", prmoCode));

                    } catch (Exception e) {
                        ExceptionHandler.printStackTrace(e);
                    }
                    showLoader();
                    new MannualOrderApi().

                            callMannualOrderApi(SessionPrefManager.getInstance().getUserAccessToken(), map, new ApiResponseListener<MyOrderBean>() {
                                @Override
                                public void onSuccess(MyOrderBean response) {
                                    hideLoader();
                                    // An immediate order opens the wait-for-driver dialog with the
                                    // new order's id and waiting time. A later order shows a
                                    // success message picked by typeOfOrder; pressing OK removes
                                    // fragment "9", and also "12" when fromWhere is "12".
                                    if (orderType.equalsIgnoreCase("ordernow")) {
                                        menuScreenActivity.waitForDriverDialog(BuyAnythingFragment.this, response.getId(), response.getWaitingTime());
                                    } else {
                                        String message = typeOfOrder.equalsIgnoreCase(TYPE_MANNUAL_ORDER) ?
                                                ResourceUtils.getString(R.string.mannual_order_success_later) :
                                                ResourceUtils.getString(R.string.buy_anithing_order_success_later);
                                        DialogUtils.showOkDialogBox(getActivity(), message, new DialogUtils.AlertMessageListener() {
                                            @Override
                                            public void onClickOk() {
                                                menuScreenActivity.removeFragmentByname("9");
                                                if (fromWhere.equals("12")) {
                                                    menuScreenActivity.removeFragmentByname("12");
                                                }

                                            }
                                        });

                                    }
                                }

                                @Override
                                public void onFailure(String error) {
                                    hideLoader();
                                    ErrorUtils.showApiResponseOnError(getActivity(), error);
                                }
                            });
                }
            }
        } else {
            ErrorUtils.showNetworkConnectedError(getActivity());
        }
    }

    /**
     * On exit, the fragment registered as "9" is removed from MenuScreen. A failure is logged
     * rather than thrown.
     */
    @Override
    public void exitview() {
        super.exitview();
        try {
            menuScreenActivity.removeFragmentByname("9");
        } catch (Exception e) {
            ExceptionHandler.printStackTrace(e);
        }
    }

    /**
     * Always opens AddAddressActivity for the pickup field under request code 122, passing this
     * fragment's tag as "fromwhere".
     */
    public void openLocationSearchDialog(String which) {
        Intent intent = new Intent(getActivity(), AddAddressActivity.class);
        intent.putExtra("addressForWhichField", "pickup");
        intent.putExtra("fromwhere", getTag());
        startActivityForResult(intent, 122);

    }

    /**
     * Runs on every resume, so a card chosen on SelectCreditCard appears as soon as the form
     * returns. The brand is matched ignoring case, and unknown brands get the default icon. An
     * empty brand leaves the icon untouched, and with no card selected the whole card row is
     * hidden.
     */
    @Override
    public void onResume() {
        super.onResume();
        MyCards selectedCardAnother = SessionPrefManager.getInstance().getCardAnother();
        if (selectedCardAnother != null) {
            showCardView.setVisibility(View.VISIBLE);
            final ImageView cardImg = (ImageView) view.findViewById(R.id.card_image);
            TextView cardName = (TextView) view.findViewById(R.id.card_name);
            TextView cardNumber = (TextView) view.findViewById(R.id.card_number);
            cardName.setText(selectedCardAnother.getBrand());
            cardNumber.setText(selectedCardAnother.getLast4());


            if (selectedCardAnother.getBrand().length() != 0) {
                if (selectedCardAnother.getBrand().equalsIgnoreCase("VISA")) {
                    cardImg.setImageResource(R.mipmap.ic_card_visa);
                } else if (selectedCardAnother.getBrand().equalsIgnoreCase("MASTERCARD")) {
                    cardImg.setImageResource(R.mipmap.ic_card_master_card);
                } else if (selectedCardAnother.getBrand().equalsIgnoreCase("MAESTRO")) {
                    cardImg.setImageResource(R.mipmap.ic_card_maestro);
                } else if (selectedCardAnother.getBrand().equalsIgnoreCase("AMEEXP")) {
                    cardImg.setImageResource(R.mipmap.ic_card_american_ex);
                } else if (selectedCardAnother.getBrand().equalsIgnoreCase("DINCLB")) {
                    cardImg.setImageResource(R.mipmap.ic_card_diners_club);
                } else if (selectedCardAnother.getBrand().equalsIgnoreCase("DISCOVER")) {
                    cardImg.setImageResource(R.mipmap.ic_card_discover);
                } else if (selectedCardAnother.getBrand().equalsIgnoreCase("JCB")) {
                    cardImg.setImageResource(R.mipmap.ic_card_jcb);
                } else {
                    cardImg.setImageResource(R.mipmap.ic_card_default);
                }
            }
        } else {
            showCardView.setVisibility(View.GONE);
        }
    }

    /**
     * Reverse-geocodes a map point into the given text field and sets the pickup coordinates from
     * the point in either case. The on-device Geocoder is tried first, asking for one result. If
     * it gives no text, because of no result or an IO error, getAddressFromLatLong asks the web
     * geocoding service instead.
     */
    public void getAddress(LatLng point, final AutoCompleteTextView autocomplete_txt) {
        try {
            if (aLocale == null) {
                aLocale = new Locale("en");
            }
            Geocoder geocoder = new Geocoder(getActivity(), aLocale);
            List<Address> addresses = new ArrayList<Address>();
            try {
                addresses = geocoder.getFromLocation(point.latitude,
                        point.longitude, 1);
            } catch (IOException e) {

                Log.e("beldetec", "Exception 2 " + e);
            }
            String addressstr = "";
            if (null != addresses && !addresses.isEmpty()) {
                Address address = addresses.get(0);
                if (address != null) {
                    StringBuilder sb = new StringBuilder();
                    // Address lines are joined with single spaces plus a trailing space, so the
                    // lines "A" and "B" give "A B ". getMaxAddressLineIndex is -1 when there are
                    // no lines, so the loop then never runs and the text stays blank.
                    for (int i = 0; i <= address
                            .getMaxAddressLineIndex(); i++) {
                        sb.append(address.getAddressLine(i)).append(" ");
                    }
                    addressstr = sb.toString();
                    city = address.getLocality();
                    Logger.i(DataParser.class.getSimpleName(), "LOCAL POSTAL_CODE===== " + city);
                }

            }
            if (Validation.isStringNullOrBlank(addressstr)) {
                lattitudePickup = "" + point.latitude;
                longitudePickup = "" + point.longitude;
                getAddressFromLatLong(lattitudePickup, longitudePickup, autocomplete_txt);

            } else {
                lattitudePickup = "" + point.latitude;
                longitudePickup = "" + point.longitude;
                autocomplete_txt.setText(addressstr);
            }
        } catch (Exception e) {
            ExceptionHandler.printStackTrace(e);
        }
    }

    /**
     * Runs the web reverse-geocode off the main thread. The loader is shown in onPreExecute and
     * hidden in onPostExecute, both on the UI thread. The parsed Place sets city,
     * selectedPickupAddress and the field text.
     */
    public void getAddressFromLatLong(final String lat, final String lon, final AutoCompleteTextView location_searchtxt) {
        try {
            new AsyncTask<Void, Void, Place>() {

                @Override
                protected void onPreExecute() {
                    super.onPreExecute();
                    showLoader();
                }

                @Override
                protected Place doInBackground(Void... voids) {
                    String url = null;
                    String response = null;
                    Place place = null;
                    try {
                        // Request to the Google Maps geocoding JSON endpoint, with the coordinates
                        // as "lat,lon".
                        StringBuilder sb = new StringBuilder("https://maps.google.com/maps/api/geocode/json?");
                        sb.append("latlng=" + lat + "," + lon);
                        sb.append("&sensor=true");
                        url = sb.toString();
                        Logger.d("getUrl", url);
                        response = CommonUtils.downloadUrl(url);
                        DataParser parser = new DataParser();
                        place = parser.getAddressFromGeocode(response);
                    } catch (IOException e) {
                        ExceptionHandler.printStackTrace(e);
                    }
                    return place;
                }

                @Override
                protected void onPostExecute(Place place) {
                    super.onPostExecute(place);
                    hideLoader();
                    try {
                        // A null Place, after a failed download or parse, throws here and is only
                        // logged. The loader has already been hidden above.
                        city = "" + place.getLocality();
                        selectedPickupAddress = place.getFormattendAddress();
                        location_searchtxt.setText(selectedPickupAddress);
                    } catch (Exception e) {
                        ExceptionHandler.printStackTrace(e);
                    }
                }
            }.execute();
        } catch (Exception e) {
            ExceptionHandler.printStackTrace(e);
        }
    }

    /**
     * Posts the form's coordinates, addresses, promo code, price and flags as a plain string map
     * to CalculatePriceApi. On success, the fee strings are kept in fields for the dialog and the
     * later upload, and openConfirmDialog is shown. estimatedPrice is already "0" if it was blank,
     * because callMannualOrderApi set it before calling here.
     */
    public void calculatePrice(final String orderType, final String orderTime,
                               final String orderDate, final boolean isForConfirm) {
        KeyboardUtils.hideKeyboard(getActivity());
        if (Validation.isNetworkConnected()) {
            ErrorUtils.hideNetworkConnectedError();
            Map map = new HashMap<>();

            map.put("pickup_lat", lattitudePickup);
            map.put("pickup_long", longitudePickup);
            map.put("delivery_lat", lattitudeDeliver);
            map.put("delivery_long", longitudeDeliver);
            map.put("pickup_address", selectedPickupAddress);
            map.put("delivery_address", selectedDeliverAddress);
            map.put("promo_code", promoCodeET.getText().toString());
            map.put("estimated_price", estimatedPrice);
            // order_type is always "buy" here, whatever typeOfOrder holds; the final upload sends
            // typeOfOrder itself.
            map.put("order_type", "buy");
            map.put("shopping_require", "" + shipping_status);
            if (paidStatus) {
                map.put("purchase_require", "yes");
            } else {
                map.put("purchase_require", "no");
            }
            map.put("item_count", "" + arrayList.size());


            showLoader();
            new CalculatePriceApi().
                    calculatePrice(SessionPrefManager.getInstance().getUserAccessToken(), map, new ApiResponseListener<CalculatePriceApi.PriceCalculateBean>() {
                        @Override
                        public void onSuccess(CalculatePriceApi.PriceCalculateBean response) {
                            hideLoader();
                            deliveryCharges = response.getDeliveryCharges();
                            totalPrice = response.getTotal_price();
                            // The dialog's item-price row shows the price the user typed, not a
                            // value from the server.
                            itemPrice = estimatedPrice;
                            shopping_fees = response.getShooping_fee();
                            surcharge = response.getSurcharge();
                            openConfirmDialog(orderType, orderTime, orderDate, isForConfirm, response);
                        }

                        @Override
                        public void onFailure(String error) {
                            hideLoader();
                            ErrorUtils.showApiResponseOnError(getActivity(), error);
                        }
                    });
        } else {
            ErrorUtils.showNetworkConnectedError(getActivity());
        }
    }

    /**
     * Both coordinate pairs must be non-blank and parse as doubles, because Double.parseDouble
     * throws on any other text. The dialog's text is filled through the listener, which it calls
     * from initDialog once its views exist.
     */
    private void openConfirmDialog(final String orderType, final String orderTime,
                                   final String orderDate, final boolean isForConfirm, final CalculatePriceApi.PriceCalculateBean response) {
        if (Validation.isStringNullOrBlank(lattitudePickup) || Validation.isStringNullOrBlank(longitudePickup)) {
            ErrorUtils.showValidationError(getActivity(), ResourceUtils.getString(R.string.error_pick_address));
        } else if (Validation.isStringNullOrBlank(lattitudeDeliver) || Validation.isStringNullOrBlank(longitudeDeliver)) {
            ErrorUtils.showValidationError(getActivity(), ResourceUtils.getString(R.string.error_deliver_address));
        } else {
            final DialogMapFragment dialog = new DialogMapFragment(Double.parseDouble(lattitudePickup), Double.parseDouble(longitudePickup),
                    Double.parseDouble(lattitudeDeliver), Double.parseDouble(longitudeDeliver));
            dialog.setListener(new DialogMapFragment.DialogCreateListener() {
                @Override
                public void onCretaeDialog() {
                    dialog.tvPickaddressValue.setText(selectedPickupAddress);
                    dialog.tvDeliveryaddressvalue.setText(selectedDeliverAddress);
                    // Each amount is shown with "$ " and the pattern "#,##0.00", so "1234.5"
                    // becomes "$ 1,234.50". A blank value hides its whole row instead.
                    if (!Validation.isStringNullOrBlank(deliveryCharges)) {
                        dialog.tvDeliveryChangevalue.setText("$ " + (new DecimalFormat("#,##0.00")).format(Double.parseDouble(deliveryCharges)));
                    } else {
                        dialog.ll_delivery_price.setVisibility(View.GONE);
                    }
                    if (!Validation.isStringNullOrBlank(itemPrice)) {
                        dialog.tvItemPrice.setText("$ " + (new DecimalFormat("#,##0.00")).format(Double.parseDouble(itemPrice)));
                    } else {
                        dialog.ll_item_price.setVisibility(View.GONE);
                    }
                    if (!Validation.isStringNullOrBlank(totalPrice)) {
                        dialog.tvTotalPricevalue.setText("$ " + (new DecimalFormat("#,##0.00")).format(Double.parseDouble(totalPrice)));
                    } else {
                        dialog.ll_total_charge.setVisibility(View.GONE);
                    }
                    if (!Validation.isStringNullOrBlank(response.getSurcharge())) {
                        dialog.tvSurcharge.setText("$ " + (new DecimalFormat("#,##0.00")).format(Double.parseDouble(response.getSurcharge())));
                    } else {
                        dialog.linearSurcharge.setVisibility(View.GONE);
                    }
                    if (!Validation.isStringNullOrBlank(response.getShooping_fee())) {
                        dialog.tvShoppingFees.setText("$ " + (new DecimalFormat("#,##0.00")).format(Double.parseDouble(response.getShooping_fee())));
                    } else {
                        dialog.linear_shopping_fees.setVisibility(View.GONE);
                    }
                    response.getPurchess_amount();
                    if (!Validation.isStringNullOrBlank(response.getPurchess_amount())) {
                        dialog.tvPurchaseAmount.setText("$ " + (new DecimalFormat("#,##0.00")).format(Double.parseDouble(response.getPurchess_amount())));
                    } else {
                        dialog.linear_purchase_amount.setVisibility(View.GONE);
                    }


                }

                @Override
                public void onConfirmClick() {
                    // Accepting calls the order method again with isForConfirm false, which
                    // validates once more and posts the multipart order.
                    callMannualOrderApi(orderType, orderTime, orderDate, false);
                }
            });
            dialog.show(getChildFragmentManager(), "map_fragment_2");
        }
    }


    /**
     * Rebuilds every item row from arrayList. Each remove icon is tagged with its index at build
     * time. Tapping it removes that index and rebuilds, so the tags are numbered again: tapping
     * the remove icon on "b" in [a, b, c] (tag 1) leaves [a, c] with tags 0 and 1.
     */
    public void setdate() {
        inflateLay.removeAllViews();
        for (int i = 0; i < arrayList.size(); i++) {
            View inflatedLayout = getActivity().getLayoutInflater().inflate(R.layout.item_list_add_product, null);
            TextView product = (TextView) inflatedLayout.findViewById(R.id.txt_product);
            ImageView rightImg = (ImageView) inflatedLayout.findViewById(R.id.cross_product);

            rightImg.setTag(i);
            product.setTag(arrayList.get(i).toString());
            product.setText(arrayList.get(i));

            rightImg.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    int pos = Integer.valueOf(view.getTag().toString());
                    arrayList.remove(pos);
                    inflateLay.removeViewAt(pos);
                    setdate();
                }
            });
            inflateLay.addView(inflatedLayout);
        }
    }

    /**
     * Full-screen dialog showing the order's price breakdown and a map with the pickup and drop
     * points and the route between them. The coordinates come through the constructor. The outer
     * fragment fills the values through DialogCreateListener and receives the accept tap through
     * it.
     */
    @SuppressLint("ValidFragment")
    public static class DialogMapFragment extends DialogFragment {
        /**
         * Set once getMapAsync delivers the map; showCurrentBoundLocation moves its camera.
         */
        GoogleMap googleMap;
        private SupportMapFragment fragment;
        private double pickLat;
        private TextView tvAccept;
        private double picklong;
        private TextView tvPickaddressValue;
        private LinearLayout ll_total_charge;
        private LinearLayout ll_delivery_price;
        private LinearLayout ll_item_price;
        private LinearLayout ll_expected_time;
        private LinearLayout llReceiverno;
        private double destlat;
        private double destlong;
        private LinearLayout llReceivername;
        private TextView tvDeliveryaddressvalue;
        private TextView tvDeliveryChangevalue;
        private TextView tvTotalPricevalue;
        private TextView tvShoppingFees;
        private LinearLayout linear_shopping_fees;
        private LinearLayout linear_purchase_amount;
        private TextView tvPurchaseAmount;
        private TextView tvSurcharge;
        private LinearLayout linearSurcharge;
        private TextView tvItemPrice;
        /**
         * Must be set through setListener before the dialog is shown, because onCreateView
         * dismisses without it and initDialog calls it directly.
         */
        DialogCreateListener dialogCreateListener;

        public DialogMapFragment() {
        }

        public void setListener(DialogCreateListener dialogCreateListener) {
            this.dialogCreateListener = dialogCreateListener;
        }

        /**
         * Keeps the two coordinate pairs and creates the map fragment, which onCreateView later
         * adds into fragmentMap2.
         */
        @SuppressLint("ValidFragment")
        public DialogMapFragment(double pickLat, double pickLong,
                                 double destLat, double destLong) {
            this.pickLat = pickLat;
            this.picklong = pickLong;
            this.destlat = destLat;
            this.destlong = destLong;
            this.fragment = new SupportMapFragment();
        }

        @Nullable
        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            View view = inflater.inflate(R.layout.dialog_order_confirm_with_estimation, container, false);
            // Re-created by the system, this dialog has no listener and so no order to confirm:
            // it closes and leaves the form. The view is still returned, as the container of the
            // map fragment restored with the dialog.
            if (dialogCreateListener == null) {
                dismiss();
                return view;
            }
            getDialog().setTitle("");
            // Adds the map fragment into its container before initDialog asks it for the map.
            getChildFragmentManager().beginTransaction().add(R.id.fragmentMap2, fragment).commit();
            initDialog(view);
            return view;
        }

        /**
         * Finds the rows, hides the receiver and expected-time rows, and starts loading the map.
         * It calls onCretaeDialog only after every view is found, so the outer fragment can write
         * to them. The back area closes the dialog without ordering, and accept passes control to
         * onConfirmClick.
         */
        public void initDialog(View view) {
            tvAccept = (TextView) view.findViewById(R.id.tv_accept);
            tvPickaddressValue = (TextView) view.findViewById(R.id.tv_pick_address_value);
            tvDeliveryaddressvalue = (TextView) view.findViewById(R.id.tv_delivery_address_value);
            llReceivername = (LinearLayout) view.findViewById(R.id.ll_receiver_name);
            llReceivername.setVisibility(View.GONE);
            llReceiverno = (LinearLayout) view.findViewById(R.id.ll_receiver_no);
            llReceiverno.setVisibility(View.GONE);
            ll_expected_time = (LinearLayout) view.findViewById(R.id.ll_expected_time);
            ll_expected_time.setVisibility(View.GONE);
            ll_item_price = (LinearLayout) view.findViewById(R.id.ll_item_price);
            ll_delivery_price = (LinearLayout) view.findViewById(R.id.ll_delivery_price);
            ll_total_charge = (LinearLayout) view.findViewById(R.id.ll_total_charge);
            tvDeliveryChangevalue = (TextView) view.findViewById(R.id.tv_deliveryChange_value);
            tvTotalPricevalue = (TextView) view.findViewById(R.id.tv_totalPrice_value);

            linear_shopping_fees = (LinearLayout) view.findViewById(R.id.linear_shopping_fees);
            linear_purchase_amount = (LinearLayout) view.findViewById(R.id.linear_purchase_amount);
            linearSurcharge = (LinearLayout) view.findViewById(R.id.linear_surcharge);
            tvShoppingFees = (TextView) view.findViewById(R.id.tv_shopping_fees);
            tvPurchaseAmount = (TextView) view.findViewById(R.id.tv_purchase_amount);
            tvSurcharge = (TextView) view.findViewById(R.id.tv_surcharge);


            tvItemPrice = (TextView) view.findViewById(R.id.tv_itemPrice_value);
            RelativeLayout toolbarComman = (RelativeLayout) view.findViewById(R.id.toolBarLeft);
            toolbarComman.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dismiss();
                }
            });

            if (fragment != null) {
                fragment.getMapAsync(new OnMapReadyCallback() {
                    @Override
                    public void onMapReady(GoogleMap glMap) {
                        googleMap = glMap;
                        if (googleMap != null) {
                            if (ActivityCompat.checkSelfPermission(getActivity(), Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED &&
                                    ActivityCompat.checkSelfPermission(getActivity(), Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                            }
                            googleMap.getUiSettings().setMapToolbarEnabled(false);
                            googleMap.getUiSettings().setMyLocationButtonEnabled(false);
                            // Both points get the same marker icon. The camera is fitted to the
                            // two points, and the route from the URL built by CommonUtils is drawn
                            // as a polyline.
                            BitmapDescriptor marker2 = CommonUtils.getMarkerIconFromDrawable(ResourceUtils.getDrawable(R.mipmap.white_green));
                            googleMap.addMarker(new MarkerOptions().position(new LatLng(pickLat, picklong)).icon(marker2));
                            BitmapDescriptor marker3 = CommonUtils.getMarkerIconFromDrawable(ResourceUtils.getDrawable(R.mipmap.white_green));
                            googleMap.addMarker(new MarkerOptions().position(new LatLng(destlat, destlong)).icon(marker3));

                            showCurrentBoundLocation(pickLat, picklong, destlat, destlong);
                            String URL = CommonUtils.makeURL(pickLat, picklong, destlat, destlong);
                            CommonUtils.showpolyline(googleMap, URL);

                        }
                    }
                });


            }
            dialogCreateListener.onCretaeDialog();

            tvAccept.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialogCreateListener.onConfirmClick();
                }
            });
        }


        /**
         * Uses the newLatLngBounds overload that takes an explicit box size, so it does not depend
         * on the map view having been laid out. The variable named padding is passed as the box
         * width: on a 1080 px wide screen the box is 1080/2 − 32 = 508 px wide and 240 px high,
         * with 32 px of padding.
         */
        public void showCurrentBoundLocation(double currentLat, double currentLong,
                                             double destLat, double destLong) {
            try {
                int padding = (getActivity().getResources().getDisplayMetrics().widthPixels / 2) - 32;
                CameraUpdate cu = CameraUpdateFactory.newLatLngBounds(CommonUtils.getBounds(currentLat, currentLong, destLat, destLong), padding, 200 + 40, 32);
                googleMap.moveCamera(cu);
            } catch (Exception e) {
                ExceptionHandler.printStackTrace(e);
            }
        }

        public SupportMapFragment getFragment() {
            return fragment;
        }

        /**
         * Builds a title-less dialog whose window fills the screen with a light grey background.
         * The root layout set here is empty; the view returned by onCreateView becomes the
         * content.
         */
        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {
            final RelativeLayout root = new RelativeLayout(getActivity());
            root.setLayoutParams(new ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT));
            final Dialog dialog = new Dialog(getActivity());
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setContentView(root);
            dialog.getWindow().setBackgroundDrawable(
                    new ColorDrawable(ResourceUtils.getColor(R.color.very_light_gray)));
            dialog.getWindow().setLayout(
                    WindowManager.LayoutParams.MATCH_PARENT,
                    WindowManager.LayoutParams.MATCH_PARENT);
            return dialog;
        }

        /**
         * onCretaeDialog runs once the dialog's views are bound, for filling in the values.
         * onConfirmClick runs when accept is tapped.
         */
        public static interface DialogCreateListener {
            public void onCretaeDialog();

            public void onConfirmClick();
        }
    }
}
