/*
 * Collects a free-text delivery order and submits it as a multipart request. The user adds items
 * to an in-memory list that is shown as removable rows, chooses pickup and delivery addresses,
 * attaches an optional photo (camera or gallery, with optional cropping) and sets two yes/no
 * flags. Addresses come from AddAddressActivity results or from a pickup search dialog backed by
 * geocoding. Submitting validates the inputs and first asks CheckTimeApi whether ordering is open.
 * Only if it is does callMannualOrderApi run a second time to build and send the multipart form
 * through MannualOrderApi. Before leaving for card selection, storedata writes the inputs to
 * SessionPrefManager under keys starting with "d", and getstoredata restores them once when the
 * view is rebuilt.
 */
package com.beldetec.fragment;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Color;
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
import android.support.v4.content.FileProvider;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.AutoCompleteTextView;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;
import com.google.android.gms.maps.model.LatLng;
import com.beldetec.AddAddressActivity;
import com.beldetec.CropperActivity;
import com.beldetec.R;
import com.beldetec.adapter.BusinessAutoCompleteAdapter;
import com.beldetec.adapter.PlaceAdapter;
import com.beldetec.bean.MyCards;
import com.beldetec.bean.MyOrderBean;
import com.beldetec.bean.Place;
import com.beldetec.helper.MyCalendarView;
import com.beldetec.helper.MyTextView;
import com.beldetec.menu.MenuScreen;
import com.beldetec.persistence.SessionPrefManager;
import com.beldetec.presenter.ApiResponseListener;
import com.beldetec.presenter.webapi.CheckTimeApi;
import com.beldetec.presenter.webapi.LocationManagementApi;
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
import java.net.MalformedURLException;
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
 * Serves as the click listener for the toolbar's left area and for the order, location and image
 * views; onClick dispatches on the view id.
 */
public class MannualOrderFragment extends BaseFragment implements View.OnClickListener {
    /**
     * Root of the inflated layout. Every findViewById in the fragment, including the card views
     * looked up in onResume, goes through it, so it must be set in onCreateView before any other
     * method touches a view.
     */
    private View view;
    /**
     * Host activity, cast from getActivity() in onCreateView and used for navigation: changing
     * fragments, going back, removing named fragments and showing the wait dialog. The cast throws
     * ClassCastException if the host is any other activity.
     */
    public MenuScreen menuScreenActivity;
    /**
     * Compared case-insensitively with typeOfOrder to pick the success message after an "order
     * later" submission.
     */
    public static final String TYPE_MANNUAL_ORDER = "Manual Order";
    /**
     * Compared case-insensitively with typeOfOrder to pick the toolbar title; any other value gets
     * the custom-order title.
     */
    private static final String TYPE_BUY_ANYTHING = "Buy Anything";
    /**
     * Pair of text views that act as a yes/no toggle for paidStatus; the selected one gets the
     * filled green background.
     */
    private TextView rbYes, rbNo;
    private ImageView image_item;
    private LinearLayout linearPicklocation;
    /**
     * The pickup and delivery fields have their key listener removed in initview, so they are
     * filled only by address pickers, never by typing.
     */
    private EditText itemET, pickupAdressET, deliveryAdressET,promoCodeET;
    private LinearLayout linearDeliverlocation,inflateLay;
    private LinearLayout showCardview;
    private EditText editTextEstimatedprice;
    private TextView orderNowTextview, orderLaterTextview;
    private FrameLayout framelayout_estimated_price;
    private TextView text_estimated_price_hint;
    /**
     * Set to "pickup" or "deliver" by onGetLocation and consumed by onStart, which re-applies that
     * field's text and then resets this back to "".
     */
    private String addressForWhichField = "";
    private String typeOfOrder = "";
    /**
     * Image attached to the order. It is set by the Glide download of an existing or saved image,
     * by a gallery pick, by a camera shot or by a crop result. It is uploaded only when it is
     * non-null and the file exists.
     */
    private File imageFileEdit;
    private String imageFilePath;
    /**
     * File name generated for each image pick. The camera branch in onActivityResult passes it
     * back into getPhotoFileUri to rebuild the same content URI the camera wrote to.
     */
    private String ImageName;

    //Structure Storing param
    private String selectedPickupAddress,selectedDeliverAddress;
    /**
     * Coordinates are kept as strings because they are sent unchanged as form fields and saved
     * unchanged in the session draft.
     */
    private String lattitudePickup,longitudePickup,lattitudeDeliver,longitudeDeliver;

    private MyOrderBean myOrderBean = null;
    private String fromWhere = "";
    /**
     * First available locale whose language is "en", found in initview. The geocoding methods fall
     * back to new Locale("en") if none was found.
     */
    private Locale aLocale = null;
    /**
     * Items the user has added, in order. It is joined with commas for sending and saving and
     * split on commas when restoring, so an item that itself contains a comma comes back as
     * separate items.
     */
    private  ArrayList<String> arrayList=new ArrayList<>();
    /**
     * Either "yes" or "no"; sent as purchase_require. "yes" also reveals the estimated-price
     * field.
     */
    private String paidStatus = "no";
    /**
     * Locality of the chosen pickup point, filled by the Geocoder or by the web geocode fallback
     * and passed to LocationManagementApi when the search dialog is confirmed. It can still be ""
     * or null if no lookup has finished.
     */
    private String city;
    /**
     * Set when a search result is chosen. Writing the chosen address into the autocomplete box
     * triggers another search callback, and this flag makes that callback return once without
     * showing the list.
     */
    boolean isShowingLocation;


    private TextView shippingTvno,shippingTVtes;
    /**
     * Sent as "true" or "false" in shopping_required; the default false matches nothing being
     * highlighted.
     */
    private boolean shippingStatus=false;

    /**
     * The framework recreates fragments through this no-argument constructor and restores the
     * arguments bundle that the other constructor stored.
     */
    public MannualOrderFragment() {
    }

    /**
     * Values go into the arguments bundle rather than fields so they survive recreation; onCreate
     * reads them back.
     */
    public MannualOrderFragment(MyOrderBean myOrderBean, String typeOfOrder, String fromWhere) {
        Bundle args = new Bundle();
        args.putSerializable("order", myOrderBean);
        args.putString("typeOfOrder", typeOfOrder);
        args.putString("fromWhere", fromWhere);
        setArguments(args);
    }

    /**
     * Starts a new order of the given type with no existing order bean to prefill from.
     */
    public MannualOrderFragment(String typeOfOrder) {
        this(null, typeOfOrder, "");
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // myOrderBean is null for a new order, and setDataOnview prefills the form only when it is
        // non-null.
        myOrderBean = (MyOrderBean) getArguments().getSerializable("order");
        typeOfOrder = getArguments().getString("typeOfOrder");
        fromWhere = getArguments().getString("fromWhere");
    }

    /**
     * Call order matters. initview must run first because every later step uses the fields it
     * assigns. setDataOnview fills the form from an existing order, and getstoredata then
     * overwrites it with a saved draft if one is pending, so the draft wins.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        view = inflater.inflate(R.layout.fragment_mannual_order, container, false);
        menuScreenActivity = (MenuScreen) getActivity();

        initview();
        setToolBar();
        setListener();
        setDataOnview();
        getstoredata();
        return view;
    }

    public void initview() {
        // The fragment instance, and with it this list, can outlive its view, for example when
        // returning from the back stack. The list is emptied here and refilled by setDataOnview or
        // getstoredata.
        arrayList.clear();
        image_item = (ImageView) view.findViewById(R.id.image_item);
        ImageView addProduct = (ImageView) view.findViewById(R.id.add_product);
        MyTextView checkOut = (MyTextView) view.findViewById(R.id.tv_check_out);
        showCardview=(LinearLayout)view.findViewById(R.id.show_card_view) ;
        inflateLay = (LinearLayout) view.findViewById(R.id.inflate_lay);

        promoCodeET = (EditText) view.findViewById(R.id.editText_promo_code);
        framelayout_estimated_price = (FrameLayout) view.findViewById(R.id.framelayout_estimated_price);
        shippingTVtes=(TextView)view.findViewById(R.id.yes);
        shippingTvno=(TextView)view.findViewById(R.id.no);


        // The shopping yes/no pair toggles shippingStatus; each tap highlights the chosen option
        // and clears the other.
        shippingTVtes.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                shippingStatus=true;
                shippingTVtes.setBackgroundResource(R.drawable.green_border_withcolour);
                shippingTvno.setBackgroundResource(R.drawable.green_border);

            }
        });

        shippingTvno.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                shippingStatus=false;
                shippingTVtes.setBackgroundResource(R.drawable.green_border);
                shippingTvno.setBackgroundResource(R.drawable.green_border_withcolour);
            }
        });


        // Saves the form as a draft before switching to card selection. When this fragment's view
        // is rebuilt on return, getstoredata restores the inputs. Nothing is saved when there is
        // no network.
        checkOut.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                if(Validation.isNetworkConnected()) {
                    ErrorUtils.hideNetworkConnectedError();
                    storedata();

                    menuScreenActivity.changeFragment(new SelectCreditCard(),Constant.State.SELECT_CARD);
                }else {
                    ErrorUtils.showNetworkConnectedError(getActivity());
                }
            }
        });

        linearPicklocation = (LinearLayout) view.findViewById(R.id.linear_pick_location);
        linearDeliverlocation = (LinearLayout) view.findViewById(R.id.linear_deliver_location);

        editTextEstimatedprice = (EditText) view.findViewById(R.id.editText_estimated_price);
        itemET = (EditText) view.findViewById(R.id.editText_item);

        pickupAdressET = (EditText) view.findViewById(R.id.editText_pickup_adress);
        // The original key listener is kept in the view tag and then removed, which makes the
        // field tap-only while keeping the listener available for later restoring.
        pickupAdressET.setTag(pickupAdressET.getKeyListener());
        pickupAdressET.setKeyListener(null);
        pickupAdressET.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent i = new Intent(getActivity(), AddAddressActivity.class);
                i.putExtra("addressForWhichField", "pickup");
                i.putExtra("fromwhere", getTag());
                // Both address fields share request code 122. The result tells them apart through
                // its "addressForWhichField" extra, which onActivityResult passes on to
                // onGetLocation.
                startActivityForResult(i, 122);
            }
        });



        // Adds the typed text as a new item, clears the input and rebuilds the rows. Empty text
        // shows a validation error instead, but whitespace-only text is accepted as an item.
        addProduct.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                KeyboardUtils.hideKeyboard(getActivity());
                String item=itemET.getText().toString();
                if (item != null && item.length() > 0) {
                    arrayList.add(item);
                    itemET.setText(null);
                    setdate();

                } else {
                    ErrorUtils.showValidationError(getActivity(), ResourceUtils.getString(R.string.enter_Product));
                }

            }
        });

        deliveryAdressET = (EditText) view.findViewById(R.id.editText_delivery_adress);
        deliveryAdressET.setTag(deliveryAdressET.getKeyListener());
        deliveryAdressET.setKeyListener(null);
        deliveryAdressET.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent i = new Intent(getActivity(), AddAddressActivity.class);
                i.putExtra("addressForWhichField", "deliver");
                i.putExtra("fromwhere", getTag());
                startActivityForResult(i, 122);
            }
        });

        orderNowTextview = (TextView) view.findViewById(R.id.order_now_textview);
        orderLaterTextview = (TextView) view.findViewById(R.id.order_later_textview);

        rbYes = (TextView) view.findViewById(R.id.rb_yes);
        rbNo = (TextView) view.findViewById(R.id.rb_no);
        text_estimated_price_hint = (TextView) view.findViewById(R.id.text_estimated_price_hint);

        // The visibility of the estimated-price frame is the state that openCalendar and
        // callMannualOrderApi check. Showing it makes a price mandatory, and hiding it makes the
        // request send "0".
        rbYes.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                paidStatus = "yes";
                framelayout_estimated_price.setVisibility(View.VISIBLE);
                rbYes.setBackgroundResource(R.drawable.green_border_withcolour);
                rbNo.setBackgroundResource(R.drawable.green_border);
                text_estimated_price_hint.setVisibility(View.VISIBLE);
            }
        });

        rbNo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                paidStatus = "no";
                framelayout_estimated_price.setVisibility(View.GONE);
                rbYes.setBackgroundResource(R.drawable.green_border);
                rbNo.setBackgroundResource(R.drawable.green_border_withcolour);
                text_estimated_price_hint.setVisibility(View.GONE);
            }
        });


        // Takes the first locale in getAvailableLocales order whose language is exactly "en", such
        // as a country variant. If the list has none, aLocale stays null.
        Locale[] locales = Locale.getAvailableLocales();
        for (Locale locale : locales) {
            if (locale.getLanguage().equals("en")) {
                aLocale = locale;
                break;
            }
        }
    }

    /**
     * Sets the title from typeOfOrder, shows only the back arrow and hides the right-hand area.
     * Only the left area is wired, to onClick, which goes back.
     */
    private void setToolBar() {
        Toolbar toolbarMannualOrder = (Toolbar) view.findViewById(R.id.toolbar_mannual_order);
        ImageView menuImage = (ImageView) toolbarMannualOrder.findViewById(R.id.imageView_menu);
        ImageView backImage = (ImageView) toolbarMannualOrder.findViewById(R.id.toolbarbackpress);
        MyTextView hedertextview = (MyTextView) toolbarMannualOrder.findViewById(R.id.hedertextview);
        RelativeLayout toolBarLeft=(RelativeLayout) toolbarMannualOrder.findViewById(R.id.toolBarLeft);
        RelativeLayout toolBarRight=(RelativeLayout) toolbarMannualOrder.findViewById(R.id.toolBarRight);
        ImageView imageView = (ImageView) toolbarMannualOrder.findViewById(R.id.imageView_right);
        imageView.setImageResource(R.mipmap.notification);
        if (typeOfOrder.equalsIgnoreCase(TYPE_BUY_ANYTHING)) {
            hedertextview.setText(getActivity().getResources().getString(R.string.buy_anithing));
        } else {
            hedertextview.setText(getActivity().getResources().getString(R.string.custom_order));
        }
        backImage.setVisibility(View.VISIBLE);
        menuImage.setVisibility(View.GONE);
        toolBarRight.setVisibility(View.GONE);
        toolBarLeft.setOnClickListener(this);

    }


    /**
     * Routes these views to onClick, which tells them apart by id.
     */
    public void setListener() {
        orderNowTextview.setOnClickListener(this);
        orderLaterTextview.setOnClickListener(this);
        linearPicklocation.setOnClickListener(this);
        linearDeliverlocation.setOnClickListener(this);
        image_item.setOnClickListener(this);
    }



    /**
     * Prefills the form from an existing order. The comma-joined detail string is split back into
     * items, for example "milk,bread" becomes two rows. The address fields and both coordinate
     * pairs are copied from the bean.
     */
    public void setDataOnview() {

        if (myOrderBean != null) {
            String[] splitItem=  myOrderBean.getDetail().split(",");
            arrayList.clear();
            for(int i=0;i<splitItem.length;i++){
                arrayList.add(splitItem[i]);
            }
            setdate();
            itemET.setText(null);
            try {
                // downloadOnly delivers the cached image as a File rather than a bitmap, so
                // imageFileEdit points at a real file that can be re-uploaded as a multipart part.
                // The callback arrives asynchronously after this method returns.
                Glide.with(getActivity()).load(myOrderBean.getImage()).downloadOnly(new SimpleTarget<File>() {

                    @Override
                    public void onResourceReady(File resource, GlideAnimation<? super File> glideAnimation) {
                        try {
                            Logger.i("Manualorder image tag", resource + "  ");
                            imageFileEdit = resource;
                            if (imageFileEdit != null)
                                showItemImage(imageFileEdit.getAbsolutePath());
                        } catch (Exception e) {
                            ExceptionHandler.printStackTrace(e);
                        }
                    }
                });
            } catch (Exception e) {
                ExceptionHandler.printStackTrace(e);
            }

            editTextEstimatedprice.setText(myOrderBean.getEstimated_price());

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
     * Joins the items with commas, for example ["milk", "bread"] becomes "milk,bread", and stores
     * the result together with the address texts, all four coordinates and the image path under
     * the "d" keys. Setting "dcheck" to "true" marks a draft for getstoredata to restore.
     */
    public void storedata(){


        StringBuffer sb =new StringBuffer();
            if (arrayList.size()!=0) {

                for (int i = 0; i < arrayList.size(); i++) {
                    String item=arrayList.get(i);

                    if (i == arrayList.size() - 1) {
                        sb.append(item);
                    } else {
                        sb.append(item);
                        sb.append(",");
                    }
                }
            }



        // The address texts are read from the fields rather than from selectedPickupAddress and
        // selectedDeliverAddress, because the pickup search dialog writes only into the field.
        String pickup=pickupAdressET.getText().toString();
        String deliver=deliveryAdressET.getText().toString();

        SessionPrefManager.getInstance().save("dpickupAddress",pickup);
        SessionPrefManager.getInstance().save("ddeliverAddress",deliver);
        SessionPrefManager.getInstance().save("dlattitudePickup",lattitudePickup);
        SessionPrefManager.getInstance().save("dlongitudePickup",longitudePickup);
        SessionPrefManager.getInstance().save("dlattitudeDeliver",lattitudeDeliver);
        SessionPrefManager.getInstance().save("dlongitudeDeliver",longitudeDeliver);
        SessionPrefManager.getInstance().save("dneedNotes",sb.toString());
        // With no image, an empty path is saved, and getstoredata treats a blank path as no image.
        if(imageFileEdit==null){

            SessionPrefManager.getInstance().save("dpath","");
        }else{
            SessionPrefManager.getInstance().save("dpath",imageFileEdit.getAbsolutePath());
        }

        SessionPrefManager.getInstance().save("dcheck","true");


    }

    /**
     * Restores the draft only when "dcheck" is "true", then blanks every "d" key and sets "dcheck"
     * to "false" so the draft is applied once. The restored values replace anything setDataOnview
     * set just before.
     */
    public void getstoredata(){

        String check=SessionPrefManager.getInstance().get("dcheck","");
      if(check.equalsIgnoreCase("true")){

          String notes=SessionPrefManager.getInstance().get("dneedNotes","");


          // An empty string is skipped because "".split(",") yields one empty element, which would
          // otherwise add a blank item row.
          if(!notes.equals("")){
          String[] splitItem=  notes.split(",");
          arrayList.clear();
          for(int i=0;i<splitItem.length;i++){
              arrayList.add(splitItem[i]);
          }
          setdate();
          itemET.setText(null);
          }


          selectedPickupAddress=SessionPrefManager.getInstance().get("dpickupAddress","");
          lattitudePickup=SessionPrefManager.getInstance().get("dlattitudePickup","");
          longitudePickup=SessionPrefManager.getInstance().get("dlongitudePickup","");
          pickupAdressET.setText(selectedPickupAddress);



          selectedDeliverAddress=SessionPrefManager.getInstance().get("ddeliverAddress","");
          lattitudeDeliver=SessionPrefManager.getInstance().get("dlattitudeDeliver","");
          longitudeDeliver=SessionPrefManager.getInstance().get("dlongitudeDeliver","");
          deliveryAdressET.setText(selectedDeliverAddress);

          // The saved path is loaded again through Glide. Because downloadOnly is asynchronous,
          // imageFileEdit is set only when the callback runs.
          String path=SessionPrefManager.getInstance().get("dpath","");

          try {

              if (!Validation.isStringNullOrBlank(path)) {
                  Glide.with(getActivity()).load(path).downloadOnly(new SimpleTarget<File>() {

                      @Override
                      public void onResourceReady(File resource, GlideAnimation<? super File> glideAnimation) {
                          try {
                              Logger.i("Deliver anthing image tag", resource + "  ");
                              imageFileEdit = resource;
                              if (imageFileEdit != null)
                                  showItemImage(imageFileEdit.getAbsolutePath());
                          } catch (Exception e) {
                              ExceptionHandler.printStackTrace(e);
                          }
                      }
                  });
              }
              // The keys are cleared inside the same try block. If something above throws, the
              // draft stays marked and is restored again the next time the view is created.
              SessionPrefManager.getInstance().save("dcheck","false");
              SessionPrefManager.getInstance().save("dpickupAddress","");
              SessionPrefManager.getInstance().save("ddeliverAddress","");
              SessionPrefManager.getInstance().save("dneedNotes","");
              SessionPrefManager.getInstance().save("dlattitudePickup","");
              SessionPrefManager.getInstance().save("dlongitudePickup","");
              SessionPrefManager.getInstance().save("dlattitudeDeliver","");
              SessionPrefManager.getInstance().save("dlongitudeDeliver","");
              SessionPrefManager.getInstance().save("dpath","");
          }catch (Exception e){
              ExceptionHandler.printStackTrace(e);
          }
      }
    }
    /**
     * Shows the card chosen in SelectCreditCard, which is read from SessionPrefManager each time
     * the fragment resumes, so returning from card selection updates it. With no card, the card
     * row is hidden.
     */
    @Override
    public void onResume() {
        super.onResume();
        MyCards card = SessionPrefManager.getInstance().getCardAnother();
        if(card!=null){
            showCardview.setVisibility(View.VISIBLE);

            ImageView cardImage=(ImageView)view.findViewById(R.id.card_image);
            TextView cardName=(TextView)view.findViewById(R.id.card_name);
            TextView cardNumber=(TextView)view.findViewById(R.id.card_number);
            cardName.setText(card.getBrand());
            cardNumber.setText(card.getLast4());

            // Brands are matched case-insensitively, and unknown brands get the default icon. An
            // empty brand skips the icon step, leaving whatever icon the view already had.
            if(card.getBrand().length()!=0){
                if(card.getBrand().equalsIgnoreCase("VISA")){
                    cardImage.setImageResource(R.mipmap.ic_card_visa);

                }else if(card.getBrand().equalsIgnoreCase("MASTERCARD")){
                    cardImage.setImageResource(R.mipmap.ic_card_master_card);
                }else if(card.getBrand().equalsIgnoreCase("MAESTRO")){
                    cardImage.setImageResource(R.mipmap.ic_card_maestro);

                }else if(card.getBrand().equalsIgnoreCase("AMEEXP")){
                    cardImage.setImageResource(R.mipmap.ic_card_american_ex);

                }else if(card.getBrand().equalsIgnoreCase("DINCLB")){
                    cardImage.setImageResource(R.mipmap.ic_card_diners_club);

                }else if(card.getBrand().equalsIgnoreCase("DISCOVER")){
                    cardImage.setImageResource(R.mipmap.ic_card_discover);

                }else if(card.getBrand().equalsIgnoreCase("JCB")){
                    cardImage.setImageResource(R.mipmap.ic_card_jcb);

                }else{
                    cardImage.setImageResource(R.mipmap.ic_card_default);
                }
            }

        }else{
            showCardview.setVisibility(View.GONE);
        }
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        if (id == R.id.toolBarLeft) {
            menuScreenActivity.backToFragment();
        } else if (id == R.id.order_now_textview) {
            // An immediate order passes empty time and date and asks for the opening-hours check
            // first.
            callMannualOrderApi("ordernow", "", "",true);
        } else if (id == R.id.order_later_textview) {
            openCalendar();
        } else if (id == R.id.linear_pick_location) {
            // The pickup row opens the in-fragment search dialog, while the delivery row opens
            // AddAddressActivity with the same request code as the delivery field.
            openLocationSearchDialog(AddAddressActivity.searchtype);
        } else if (id == R.id.linear_deliver_location) {
            Intent i = new Intent(getActivity(), AddAddressActivity.class);
            i.putExtra("addressForWhichField", "deliver");
            i.putExtra("fromwhere", getTag());
            startActivityForResult(i, 122);
        } else if (id == R.id.image_item) {
            // Asks for the media permission. BaseFragment answers through one of the two overrides
            // below, and both open the image source dialog.
            checkRequiredPermission(Constant.MEDIA_PERMISSION);
        }
    }

    @Override
    public void invokedWhenNoOrAllreadyPermissionGranted(String... permissions) {
        super.invokedWhenNoOrAllreadyPermissionGranted(permissions);
        pickImageDialog();
    }

    @Override
    public void invokedWhenPermissionGranted(String... permissions) {
        super.invokedWhenPermissionGranted(permissions);
        pickImageDialog();
    }

    /**
     * Dialog offering camera, gallery or cancel. It cannot be cancelled by back or by an outside
     * touch, so it closes only through its three buttons, each of which dismisses it first.
     */
    public void pickImageDialog() {
        final Dialog slidDialog = new Dialog(getActivity());
        slidDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        slidDialog.setCancelable(false);
        slidDialog.setCanceledOnTouchOutside(false);
        slidDialog.setContentView(R.layout.dialog_pick_image);
        slidDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        slidDialog.getWindow().getAttributes().windowAnimations = R.style.SmileWindow;


        TextView tvtakephoto = (TextView) slidDialog.findViewById(R.id.tv_take_photo);
        TextView tvphotoLibrary = (TextView) slidDialog.findViewById(R.id.tv_photo_library);
        TextView btncancel = (TextView) slidDialog.findViewById(R.id.btn_cancel);

        tvtakephoto.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                slidDialog.dismiss();
                pickImagefromcamera();
            }
        });

        tvphotoLibrary.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                slidDialog.dismiss();

                try {
                    // The gallery result is read from the returned intent's data in
                    // onActivityResult, under Constant.ACTION_REQUEST_GALLERY.
                    Intent intent = new Intent(Intent.ACTION_PICK,
                            MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                    intent.setType("image/*");
                    ImageName = "avatar_" + String.valueOf(System.currentTimeMillis());
                    startActivityForResult(Intent.createChooser(intent,
                            "Complete action using"), Constant.ACTION_REQUEST_GALLERY);
                } catch (Exception e) {
                    ExceptionHandler.printStackTrace(e);
                }
            }
        });

        btncancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                slidDialog.dismiss();
            }
        });


        slidDialog.show();
    }




    /**
     * Where the camera writes its photo. It is saved in onSaveInstanceState and restored in
     * onViewStateRestored because the activity can be destroyed while the camera app is in front.
     */
    private Uri capturedImageUri;

    private void pickImagefromcamera() {

        try {
            ImageName = "Img_" + System.currentTimeMillis() + ".jpg";
            Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);

            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.N) {

                capturedImageUri = getPhotoFileUri(ImageName);
                // The grant must name each package that may receive the intent, because without it
                // the camera app cannot write to the content URI.
                List<ResolveInfo> resInfoList = getActivity().getPackageManager().queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY);
                for (ResolveInfo resolveInfo : resInfoList) {
                    String packageName = resolveInfo.activityInfo.packageName;
                    getActivity().grantUriPermission(packageName, capturedImageUri, Intent.FLAG_GRANT_WRITE_URI_PERMISSION | Intent.FLAG_GRANT_READ_URI_PERMISSION);
                }
                intent.putExtra(MediaStore.EXTRA_OUTPUT, capturedImageUri);
                try {
                    intent.putExtra("return-data", true);
                    startActivityForResult(intent, Constant.ACTION_REQUEST_CAMERA);
                } catch (Exception e) {
                    ExceptionHandler.printStackTrace(e);
                }

            } else {

                capturedImageUri = Uri.fromFile(new File(Environment.getExternalStorageDirectory()
                        + File.separator + ImageName));

                intent.putExtra(MediaStore.EXTRA_OUTPUT, capturedImageUri);
                try {
                    intent.putExtra("return-data", true);
                    startActivityForResult(intent, Constant.ACTION_REQUEST_CAMERA);
                } catch (Exception e) {
                    ExceptionHandler.printStackTrace(e);
                }
            }


        } catch (Exception e) {
            ExceptionHandler.printStackTrace(e);
        }
    }

    private boolean isExternalStorageAvailable() {
        String state = Environment.getExternalStorageState();

        if (state.equals(Environment.MEDIA_MOUNTED)) {
            return true;
        }
        return false;
    }

    /**
     * Maps a file name to a content URI in the app's external Pictures subfolder, using the
     * authority package name plus ".provider". The same name always gives the same URI, which the
     * camera result relies on. It returns null when storage is not mounted or when building the
     * URI throws.
     */
    public Uri getPhotoFileUri(String fileName) {
        try {
            // Only continue if the SD Card is mounted
            if (isExternalStorageAvailable()) {
                // Get safe storage directory for photos
                File mediaStorageDir = new File(getActivity().getExternalFilesDir(
                        Environment.DIRECTORY_PICTURES), "BELDETEC_CUSTOMER");

                File file = new File(mediaStorageDir.getPath() + File.separator
                        + fileName);
                Uri photoURI = FileProvider.getUriForFile(getActivity(),
                        getActivity().getApplicationContext().getPackageName()
                                + ".provider", file);


                // Create the storage directory if it does not exist
                if (!mediaStorageDir.exists()
                        && !mediaStorageDir.mkdirs()) {
                    Log.e("BELDETEC_CUSTOMER", "failed to create directory");
                }
                return photoURI;
            }
        } catch (Exception e) {
            ExceptionHandler.printStackTrace(e);
        }

        return null;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        outState.putParcelable("file_uri", capturedImageUri);

    }

    @Override
    public void onViewStateRestored(Bundle savedInstanceState) {
        super.onViewStateRestored(savedInstanceState);
        if (savedInstanceState != null) {
            capturedImageUri = savedInstanceState.getParcelable("file_uri");
        }
    }

    /**
     * Builds a timestamped "IMG_" path in a subfolder of the public Pictures directory and records
     * it in imageFilePath. It returns null if the folder cannot be created.
     */
    private File createImagefile() throws IOException {
        File mediaStorageDir = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), "FASLA_CUSTOMER");
        if (!mediaStorageDir.exists()) {
            if (!mediaStorageDir.mkdirs()) {
                Log.d("FASLA_CUSTOMER", "Oops! Failed create " + "FASLA_CUSTOMER" + " directory");
                return null;
            }
        }
        String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.getDefault()).format(new Date());
        File mediaFile = new File(mediaStorageDir.getPath() + File.separator + "IMG_" + timeStamp + ".jpg");
        imageFilePath = mediaFile.getAbsolutePath();
        return mediaFile;
    }


    /**
     * @param type type of image or video
     * @return return Media file uri
     */
    public Uri getOutputmediafileuri(int type) {
        return Uri.fromFile(getOutputmediafile(type));
    }

    /**
     * @param type type of image or video
     * @return return Media File Object
     */
    private static File getOutputmediafile(int type) {
        File mediaStorageDir = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), "FASLA_CUSTOMER");
        if (!mediaStorageDir.exists()) {
            if (!mediaStorageDir.mkdirs()) {
                Log.d("FASLA_CUSTOMER", "Oops! Failed create " + "FASLA_CUSTOMER" + " directory");
                return null;
            }
        }
        String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.getDefault()).format(new Date());
        File mediaFile;
        if (type == 1) {
            mediaFile = new File(mediaStorageDir.getPath() + File.separator + "IMG_" + timeStamp + ".jpg");

        } else {
            return null;
        }
        return mediaFile;
    }

    String fromwhere = "";


    /**
     * Request code 122 carries address results. Every other code first hides the loader, then
     * handles gallery, camera and crop results, but only when the result is RESULT_OK. For gallery
     * and camera, a dialog offers cropping: "Yes" opens CropperActivity, which comes back under
     * PIC_CROP, and "Skip" uses the image directly.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, final Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        try {
            if ((resultCode == Activity.RESULT_OK) && requestCode == 122) {
                fromwhere = data.getStringExtra("fromwhere");
                // If "type" is not "1", "typefff" must also be present; a missing extra throws,
                // and the outer catch then drops the result.
                if (data.getStringExtra("type").equalsIgnoreCase("1") || data.getStringExtra("typefff").equalsIgnoreCase("1")) {
                    String address = data.getStringExtra("address");
                    String lat = data.getStringExtra("lattitude");
                    String lng = data.getStringExtra("longitude");

                    onGetLocation(data.getStringExtra("addressForWhichField"), address, lat, lng);
                }

            } else {
                hideLoader();
                if (resultCode == Activity.RESULT_OK) {
                    if (requestCode == Constant.ACTION_REQUEST_GALLERY) {

                        DialogUtils.showConfirmationCustomButtonDialog(getActivity(),
                                ResourceUtils.getString(R.string.crop_confirm_message), "Yes",
                                "Skip", new DialogUtils.ConfirmationDialogListener() {
                                    @Override
                                    public void onConfirmed() {
                                        try {
                                            // The content URI is resolved to a file path through
                                            // the DATA column. The cropper receives the URI string
                                            // as "imagepath" and the file path as "uri".
                                            Uri selectedImageUri = data.getData();
                                            String[] projection = {MediaStore.MediaColumns.DATA};
                                            Cursor cursor = getActivity().getContentResolver().query(selectedImageUri, projection, null, null, null);

                                            cursor.moveToFirst();
                                            Uri uri = data.getData();
                                            Log.e("TAG", "Captured Image URI Original " + uri);
                                            String[] projection1 = {MediaStore.MediaColumns.DATA};

                                            Cursor cursor1 = getActivity().getContentResolver().query(uri, projection1, null, null, null);
                                            cursor1.moveToFirst();
                                            String imagePath = cursor1.getString(cursor1.getColumnIndex(projection[0]));

                                            Intent i = new Intent(getActivity(), CropperActivity.class);
                                            i.putExtra("imagepath", uri.toString());
                                            i.putExtra("uri", imagePath);
                                            i.putExtra("FROM", "GALLERY");
                                            startActivityForResult(i, Constant.PIC_CROP);
                                            if (cursor1 != null) {
                                                cursor1.close();
                                            }

                                        } catch (Exception e) {
                                            ExceptionHandler.printStackTrace(e);
                                        }
                                    }

                                    @Override
                                    public void onCanceled() {
                                        try {
                                            // Skipping the crop uses the picked file in place;
                                            // ImageUtils turns the content URI into a filesystem
                                            // path.
                                            Uri selectedImage = data.getData();
                                            String imagePath = ImageUtils.getRealPathFromURI(getActivity(), selectedImage);
                                            imageFileEdit = new File(imagePath);
                                            if (imageFileEdit != null)
                                                showItemImage(imageFileEdit.getAbsolutePath());
                                        } catch (Exception e) {
                                            ExceptionHandler.printStackTrace(e);
                                        }
                                    }
                                }, true);


                    } else if (requestCode == Constant.ACTION_REQUEST_CAMERA) {
                        DialogUtils.showConfirmationCustomButtonDialog(getActivity(),
                                ResourceUtils.getString(R.string.crop_confirm_message), "Yes",
                                "Skip", new DialogUtils.ConfirmationDialogListener() {
                                    @Override
                                    public void onConfirmed() {
                                        try {
                                            // On N and later, the URI is rebuilt from ImageName
                                            // with getPhotoFileUri; on earlier versions, the saved
                                            // capturedImageUri is passed along with its file path.
                                            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.N) {
                                                Uri currentImageUri = getPhotoFileUri(ImageName);
                                                Intent cropIntent = new Intent(getActivity(), CropperActivity.class);
                                                cropIntent.putExtra("uri", currentImageUri.toString());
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

                                    // Without cropping, the photo is decoded, turned upright from
                                    // its EXIF orientation and shown. It is then written to a new
                                    // file so the upload uses the rotated copy rather than the
                                    // camera's original.
                                    @Override
                                    public void onCanceled() {
                                        Uri currentImageUri = null;
                                        Bitmap bitmap = null;
                                        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.N) {
                                            currentImageUri = getPhotoFileUri(ImageName);
                                            try {
                                                bitmap = MediaStore.Images.Media.getBitmap(getActivity().getContentResolver(), currentImageUri);

                                            } catch (IOException e) {
                                                ExceptionHandler.printStackTrace(e);
                                                image_item.setImageBitmap(null);
                                            }
                                        } else {
                                            try {
                                                bitmap = MediaStore.Images.Media.getBitmap(getActivity().getContentResolver(), capturedImageUri);

                                            } catch (IOException e) {
                                                ExceptionHandler.printStackTrace(e);
                                                image_item.setImageBitmap(null);
                                            }
                                        }
                                        // If EXIF cannot be read, orientation stays 0, which
                                        // matches no case below, so the bitmap is used as decoded.
                                        ExifInterface exif = null;
                                        int orientation = 0;
                                        try {
                                            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.N) {
                                                InputStream in = getActivity().getContentResolver().openInputStream(currentImageUri);
                                                exif = new ExifInterface(in);
                                                orientation = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_UNDEFINED);
                                            } else {
                                                exif = new ExifInterface(currentImageUri.getPath());
                                                orientation = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_UNDEFINED);
                                            }
                                        } catch (Exception e) {
                                            Log.e("TAG", "Some Exception in instantiating the ExifInterface : " + e.toString());
                                        }

                                        try {
                                            // Each rotation tag turns the bitmap by the matching
                                            // angle; for example, ORIENTATION_ROTATE_90 on a
                                            // 400x300 photo gives a 300x400 bitmap. Other values,
                                            // including normal and flipped, leave it unchanged.
                                            switch (orientation) {
                                                case ExifInterface.ORIENTATION_ROTATE_90:
                                                    bitmap = rotateImage(bitmap, 90);
                                                    break;
                                                case ExifInterface.ORIENTATION_ROTATE_180:
                                                    bitmap = rotateImage(bitmap, 180);
                                                    break;
                                                case ExifInterface.ORIENTATION_ROTATE_270:
                                                    bitmap = rotateImage(bitmap, 270);
                                                    break;
                                            }
                                            image_item.setImageBitmap(bitmap);
                                        } catch (Exception e) {
                                            Log.e("TAG", "Some Exception while rotating : " + e.toString());
                                            image_item.setImageBitmap(bitmap);
                                        }
                                        // The file name gets the current time in milliseconds, so
                                        // each shot produces a distinct file.
                                        imageFileEdit = ImageUtils.getFileImages(bitmap, "imageprofile" + "_" + System.currentTimeMillis());


                                    }
                                }, true);


                    } else if (requestCode == Constant.PIC_CROP) {
                        // CropperActivity hands back its result through the static mProfileImage
                        // bitmap when it is set, and that bitmap is written to a new file.
                        // Otherwise the cropped file's path is read from the "IMAGE_PATH" extra.
                        if (CropperActivity.mProfileImage != null) {
                            imageFileEdit = null;
                            imageFileEdit = ImageUtils.getFileImages(CropperActivity.mProfileImage, "imageprofile" + "_" + System.currentTimeMillis());
                            if (imageFileEdit != null)
                                showItemImage(imageFileEdit.getAbsolutePath());
                        } else {
                            String resultPath = data.getStringExtra("IMAGE_PATH");
                            imageFileEdit = new File(resultPath);
                            showItemImage(resultPath);
                        }
                    }
                }
            }
        } catch (Exception e) {
            ExceptionHandler.printStackTrace(e);
        }
    }

    /**
     * Rotates around the origin with a Matrix; createBitmap then fits the rotated bounds, so the
     * width and height swap for 90 and 270 degrees. Passing true enables filtering.
     */
    public static Bitmap rotateImage(Bitmap source, float angle) {
        Matrix matrix = new Matrix();
        matrix.postRotate(angle);
        return Bitmap.createBitmap(source, 0, 0, source.getWidth(), source.getHeight(),
                matrix, true);
    }


    /**
     * Loads the image from a path through Glide, showing the default product icon while loading
     * and on error. SOURCE disk caching keeps the original file's data.
     */
    public void showItemImage(String imagePath) {
        try {
            Logger.i(DeliverAnythingFragmentNew.class.getSimpleName(), " imagepath ===  " + imagePath);
            Glide.with(getActivity()).load(imagePath).placeholder(R.mipmap.default_product).error(R.mipmap.default_product).diskCacheStrategy(DiskCacheStrategy.SOURCE).into(image_item);
        } catch (Exception e) {
            ExceptionHandler.printStackTrace(e);
        }
    }

    /**
     * Runs the same checks as callMannualOrderApi except the card check, then opens a date-time
     * picker. The saved calendar setting "georgian" picks Gregorian mode with English labels; any
     * other value picks Hijri with Arabic. The chosen moment becomes a 24-hour time and an order
     * date, which are submitted as "orderlater".
     */
    public void openCalendar() {
        KeyboardUtils.hideKeyboard(getActivity());
        if(!Validation.isNetworkConnected()) {
            ErrorUtils.showNetworkConnectedError(getActivity());
        } else {
            ErrorUtils.hideNetworkConnectedError();

            String pickupAddress = pickupAdressET.getText().toString();
            String deliverAddress = deliveryAdressET.getText().toString();
            String estimatedPrice = editTextEstimatedprice.getText().toString();

            if(arrayList.size()==0){
                ErrorUtils.showValidationError(getActivity(), ResourceUtils.getString(R.string.error_item_here));
            }else if(framelayout_estimated_price.getVisibility() == View.VISIBLE && Validation.isStringNullOrBlank(estimatedPrice)){
                ErrorUtils.showValidationError(getActivity(), ResourceUtils.getString(R.string.error_enter_estimated_price));
            }
            else if (Validation.isStringNullOrBlank(pickupAddress)) {
                ErrorUtils.showValidationError(getActivity(), ResourceUtils.getString(R.string.error_pick_address));
            } else if (Validation.isStringNullOrBlank(deliverAddress)) {
                ErrorUtils.showValidationError(getActivity(), ResourceUtils.getString(R.string.error_deliver_address));
            } else if (Validation.isStringNullOrBlank("Credit")) {
                ErrorUtils.showValidationError(getActivity(), ResourceUtils.getString(R.string.error_select_payment_type));
            }
            else if (SessionPrefManager.getInstance().getCalendarSetting().equals("georgian")) {
                new MyCalendarView.Builder(getActivity())
                        .setOnDateSetListener(new MyCalendarView.OnDateSetListener() {
                            @Override
                            public void onDateSet(int year, int month, int day, int hour, int minute, int second, String amPM) {

                                String returnedTime = CommonUtils.getFormattedDateString(year, month, day, hour, minute, second, amPM);
                                String callTime = CommonUtils.get24hourTimeFormat(returnedTime);
                                String callDate = CommonUtils.getOrderDateFormat(returnedTime);
                                // Slashes become dashes so the date fits the "dd-MM-yyyy" pattern
                                // used when the opening-hours check builds its time string.
                                callDate = callDate.replaceAll("/", "-");

                                callMannualOrderApi("orderlater", callTime, callDate,true);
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
                            public void onDateSet(int year, int month, int day, int hour, int minute, int second, String amPM) {
                                String returnedTime = CommonUtils.getFormattedDateString(year, month, day, hour, minute, second, amPM);
                                String callTime = CommonUtils.get24hourTimeFormat(returnedTime);
                                String callDate = CommonUtils.getOrderDateFormat(returnedTime);

                                callMannualOrderApi("orderlater", callTime, callDate,true);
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
    }

    /**
     * May be called from outside the UI thread, so the field updates are posted with
     * runOnUiThread. The address text and both coordinates of the named field are replaced; values
     * other than "pickup" and "deliver" change nothing except addressForWhichField.
     */
    @Override
    protected void onGetLocation(final String addressForWhichField, final String address, final String lattitude, final String longitude) {
        super.onGetLocation(addressForWhichField, address, lattitude, longitude);
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Logger.i(MannualOrderFragment.class.getSimpleName() + " address selected = ", address);
                Logger.i(MannualOrderFragment.class.getSimpleName() + " addressForWhichField = ", addressForWhichField);
                Logger.i(MannualOrderFragment.class.getSimpleName() + " lattitude = ", lattitude + "");
                Logger.i(MannualOrderFragment.class.getSimpleName() + " longitude = ", longitude + "");
                Logger.i(MannualOrderFragment.class.getSimpleName() + " pickupAdressET = ", pickupAdressET + "");
                Logger.i(MannualOrderFragment.class.getSimpleName() + " deliveryAdressET = ", deliveryAdressET + "");

                // Remembered so onStart can write the address into the field again if the view is
                // restarted after the result arrived.
                MannualOrderFragment.this.addressForWhichField = addressForWhichField;

                if (addressForWhichField.equals("pickup")) {
                    selectedPickupAddress = address;
                    lattitudePickup = lattitude;
                    longitudePickup = longitude;
                    pickupAdressET.setText(selectedPickupAddress);
                    pickupAdressET.setVisibility(View.VISIBLE);
                    Logger.i(MannualOrderFragment.class.getSimpleName() + " type of field = ", MannualOrderFragment.this.addressForWhichField);
                } else if (addressForWhichField.equals("deliver")) {
                    selectedDeliverAddress = address;
                    lattitudeDeliver = lattitude;
                    longitudeDeliver = longitude;
                    deliveryAdressET.setText(selectedDeliverAddress);
                    deliveryAdressET.setVisibility(View.VISIBLE);
                    Logger.i(MannualOrderFragment.class.getSimpleName() + " type of field = ", MannualOrderFragment.this.addressForWhichField);
                }


            }
        });
    }

    /**
     * Re-applies the last chosen address to its field once, then clears the marker so later starts
     * leave the field alone.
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
     * Works in two passes. With calltimeapi true, it validates the form, builds a "hh:mm a" time
     * and the device time zone ID and asks CheckTimeApi whether ordering is open. If the response
     * says "is_open" is "true", it calls itself with calltimeapi false, which validates again and
     * sends the multipart order.
     */
    public void callMannualOrderApi(final String orderType, final String orderTime, final String orderDate, boolean calltimeapi) {
        KeyboardUtils.hideKeyboard(getActivity());

        if (!Validation.isNetworkConnected()) {
            ErrorUtils.showNetworkConnectedError(getActivity());
        } else {
            ErrorUtils.hideNetworkConnectedError();

            String pickupAddress = pickupAdressET.getText().toString();
            String deliverAddress = deliveryAdressET.getText().toString();
            String promoCode = promoCodeET.getText().toString();
            MyCards cards=SessionPrefManager.getInstance().getCardAnother();
            String estimatedPrice = "";

            // The price is read only while its field is visible; a hidden field leaves it "",
            // which becomes "0" below.
            if(framelayout_estimated_price.getVisibility() == View.VISIBLE){
                estimatedPrice = editTextEstimatedprice.getText().toString();
            }

            if(arrayList.size()==0){
                ErrorUtils.showValidationError(getActivity(), ResourceUtils.getString(R.string.error_item_here));
            }else if(framelayout_estimated_price.getVisibility() == View.VISIBLE && Validation.isStringNullOrBlank(estimatedPrice)){
                ErrorUtils.showValidationError(getActivity(), ResourceUtils.getString(R.string.error_enter_estimated_price));
            }
            else if (Validation.isStringNullOrBlank(pickupAddress)) {
                ErrorUtils.showValidationError(getActivity(), ResourceUtils.getString(R.string.error_pick_address));
            } else if (Validation.isStringNullOrBlank(deliverAddress)) {
                ErrorUtils.showValidationError(getActivity(), ResourceUtils.getString(R.string.error_deliver_address));
            } else if (Validation.isStringNullOrBlank("Credit")) {
                ErrorUtils.showValidationError(getActivity(), ResourceUtils.getString(R.string.error_select_payment_type));
            }else if(cards==null || Validation.isStringNullOrBlank(cards.getId())){
                ErrorUtils.showValidationError(getActivity(), "Please select card");
            }

            else {
                if(Validation.isStringNullOrBlank(estimatedPrice))
                    estimatedPrice = "0";


                if(calltimeapi){

                    String laterTime="";
                    String timezoneID="";
                    try {
                        showLoader();
                        timezoneID=TimeZone.getDefault().getID();

                        if(TextUtils.isEmpty(orderTime)) {
                            Calendar cal = Calendar.getInstance();
                            System.out.println("Current time => " + cal.getTime());

                            // For an immediate order, the current device time is formatted on a
                            // 12-hour clock with an AM/PM marker, for example 15:45 becomes "03:45
                            // PM".
                            SimpleDateFormat df = new SimpleDateFormat("hh:mm a");
                            laterTime = df.format(cal.getTime());
                        }

                        else{
                            // Order later: orderDate and orderTime must parse as "dd-MM-yyyy
                            // HH:mm:ss" together, e.g. "25-12-2019" + "15:45:00" gives "03:45 PM".
                            // If parsing throws, the exception is logged and laterTime stays "", which is
                            // still sent.
                            laterTime=""+CommonUtils.getDateInFormat("dd-MM-yyyy HH:mm:ss","hh:mm a",true,orderDate+" "+orderTime);
                            Log.i("timeString == ",laterTime);
                        }

                    }catch (Exception e){
                        ExceptionHandler.printStackTrace(e);
                    }

                    // An "is_open" value other than "true" (case-insensitive) shows the start and
                    // end times from the response. Both callbacks hide the loader shown before the
                    // call.
                    new CheckTimeApi().callCheckTimeApi(laterTime,timezoneID, new ApiResponseListener<JSONObject>() {
                        @Override
                        public void onSuccess(JSONObject responseBean) {
                            hideLoader();
                            String isOpen=responseBean.optString("is_open");
                            if(isOpen.equalsIgnoreCase("true")){
                                callMannualOrderApi(orderType, orderTime, orderDate,false);
                            }else{
                                String startime=responseBean.optString("qwickdrop_start_time");
                                String endtime=responseBean.optString("qwickdrop_end_time");
                                DialogUtils.showOkDialogBox(getActivity(),"Currently Beldetec is close, you can place order between "+startime +" and "+endtime);

                            }


                        }

                        @Override
                        public void onFailure(String message) {
                            hideLoader();
                            // The failure messages "null" and "No record found" are not shown to
                            // the user.
                            if(!message.equals("null") && !message.equals("No record found")) {
                                ErrorUtils.showApiResponseOnError(getActivity(), message);
                            }
                        }
                    });
                    // Stops the first pass here; the order itself is sent only from the second
                    // pass started in onSuccess.
                    return;
                }

                // Multipart form fields, keyed by part name. If building them throws, the error is
                // shown and nothing is sent.
                Map<String, MultipartBody.Part> params = new HashMap();

                try {
                    StringBuffer sb=new StringBuffer();
                    if (arrayList.size()!=0) {


                        for (int i = 0; i < arrayList.size(); i++) {
                            String item=arrayList.get(i);

                            if (i == arrayList.size() - 1) {
                                sb.append(item);
                            } else {
                                sb.append(item);
                                sb.append(",");
                            }
                        }
                    }

                    // detail uses the same comma join as storedata, and item_count is the list
                    // size, so three items send "3".
                    params.put("detail", MultipartBody.Part.createFormData("detail", sb.toString()));
                    params.put("pickup_address", MultipartBody.Part.createFormData("pickup_address", pickupAddress));
                    params.put("pickup_latitude", MultipartBody.Part.createFormData("pickup_latitude", lattitudePickup));
                    params.put("pickup_longitude", MultipartBody.Part.createFormData("pickup_longitude", longitudePickup));
                    params.put("delivery_address", MultipartBody.Part.createFormData("delivery_address", deliverAddress));
                    params.put("delivery_address_lat", MultipartBody.Part.createFormData("delivery_address_lat", lattitudeDeliver));
                    params.put("delivery_address_lng", MultipartBody.Part.createFormData("delivery_address_lng", longitudeDeliver));
                    params.put("payment_type", MultipartBody.Part.createFormData("payment_type", "Credit"));
                    // These stay empty for an immediate order and carry the picker's time and date
                    // for a later one.
                    params.put("later_time", MultipartBody.Part.createFormData("later_time", orderTime));
                    params.put("later_date", MultipartBody.Part.createFormData("later_date", orderDate));
                    params.put("estimated_price", MultipartBody.Part.createFormData("estimated_price", estimatedPrice));
                    params.put("order_type", MultipartBody.Part.createFormData("order_type", typeOfOrder));
                    params.put("item_count", MultipartBody.Part.createFormData("item_count", String.valueOf(arrayList.size())));
                    // purchase_require is "yes" or "no", and shopping_required is the boolean as
                    // text, "true" or "false".
                    params.put("purchase_require", MultipartBody.Part.createFormData("purchase_require", String.valueOf(paidStatus)));
                    params.put("shopping_required", MultipartBody.Part.createFormData("shopping_required", String.valueOf(shippingStatus)));
                    params.put("card_id", MultipartBody.Part.createFormData("card_id", ""+cards.getId()));

                    // The image part is added only for an existing file and is sent under the
                    // file's own name with media type multipart/form-data.
                    if (imageFileEdit != null && imageFileEdit.exists()) {
                        RequestBody requestFile = RequestBody.create(MediaType.parse("multipart/form-data"), imageFileEdit);
                        params.put("image", MultipartBody.Part.createFormData("image", imageFileEdit.getName(), requestFile));
                    }
                    params.put("promo_code", MultipartBody.Part.createFormData("promo_code",promoCode));
                } catch (Exception e) {
                    ExceptionHandler.printStackTrace(e);
                    ErrorUtils.showValidationError(getActivity(), ResourceUtils.getString(R.string.failled));
                    return;
                }
                {
                    showLoader();
                    new MannualOrderApi().callMannualOrderApi(
                            SessionPrefManager.getInstance().getUserAccessToken(),
                            params, new ApiResponseListener<MyOrderBean>() {
                                @Override
                                public void onSuccess(MyOrderBean responseBean) {
                                    hideLoader();

                                    // An immediate order opens the driver wait dialog with the
                                    // returned order id and waiting time. A later order shows a
                                    // success message whose text depends on typeOfOrder, then
                                    // removes fragment "9", and also fragment "12" when this
                                    // screen was opened with fromWhere "12".
                                    if (orderType.equalsIgnoreCase("ordernow")) {
                                        menuScreenActivity.waitForDriverDialog(MannualOrderFragment.this, responseBean.getId(), responseBean.getWaitingTime());
                                    } else {
                                        String alertMessage = "";
                                        if (typeOfOrder.equalsIgnoreCase(TYPE_MANNUAL_ORDER)) {
                                            alertMessage = ResourceUtils.getString(R.string.mannual_order_success_later);
                                        } else {
                                            alertMessage = ResourceUtils.getString(R.string.buy_anithing_order_success_later);
                                        }
                                        DialogUtils.showOkDialogBox(getActivity(), alertMessage, new DialogUtils.AlertMessageListener() {
                                            @Override
                                            public void onClickOk() {
                                                menuScreenActivity.removeFragmentByname("9");
                                                if (fromWhere.equals("12"))
                                                    menuScreenActivity.removeFragmentByname("12");
                                            }
                                        });
                                    }
                                }

                                @Override
                                public void onFailure(String msg) {
                                    hideLoader();
                                    ErrorUtils.showApiResponseOnError(getActivity(), msg);
                                }
                            });

                }
            }
        }
    }

    /**
     * On exit, the back-stack entry named "9" is removed as well; failures are only logged.
     */
    @Override
    public void exitview() {
        super.exitview();

        try {
            menuScreenActivity.removeFragmentByname("9");

        }catch (Exception e){
            ExceptionHandler.printStackTrace(e);
        }
    }

    /**
     * Opens a full-screen pickup search. Results come either from the autocomplete adapter's
     * callback or from the search button. Choosing a result sets the pickup coordinates and the
     * text and starts a city lookup. Done checks the city with LocationManagementApi and, on
     * success, copies the text into the pickup field and closes the dialog. Only pickup
     * coordinates are written here.
     */
    public void openLocationSearchDialog(String searchType){
        try {
            final Dialog dlg = new Dialog(getActivity());
            dlg.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dlg.setContentView(R.layout.location_view);
            dlg.getWindow().setBackgroundDrawable(new ColorDrawable(ResourceUtils.getColor(R.color.very_light_gray)));
            dlg.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.MATCH_PARENT);
            dlg.setCanceledOnTouchOutside(false);

            LinearLayout backLayLocation =(LinearLayout) dlg.findViewById(R.id.backLinear);
            final AutoCompleteTextView locationSearchtxt = (AutoCompleteTextView) dlg.findViewById(R.id.enter_text);

            final ListView locationLv = (ListView) dlg.findViewById(R.id.list);
            ImageView locationSearch = (ImageView) dlg.findViewById(R.id.search);
            backLayLocation.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dlg.dismiss();
                }
            });

            RelativeLayout clearLy = (RelativeLayout)dlg.findViewById(R.id.relative_clear);
            clearLy.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    locationSearchtxt.setText("");
                }
            });
            BusinessAutoCompleteAdapter adapters = new BusinessAutoCompleteAdapter(getActivity(), R.id.loc_name, new BusinessAutoCompleteAdapter.PlaceListener() {
                @Override
                public void onPlaceSearch(final ArrayList<Place> resultList) {

                    getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {

                            if (isShowingLocation) {
                                isShowingLocation = false;
                                return;
                            }
                            // A null result hides the list, a non-empty one shows it with a fresh
                            // adapter, and an empty one hides it too.
                            if (resultList == null) {
                                locationLv.setVisibility(View.GONE);

                            } else if (resultList != null && !resultList.isEmpty()) {
                                locationLv.setVisibility(View.VISIBLE);
                                locationLv.setAdapter(new PlaceAdapter(getActivity(), resultList));
                                locationLv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                                    @Override
                                    public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                                        KeyboardUtils.hideKeyboardOnview(getActivity());
                                        KeyboardUtils.hideKeyboard(getActivity());
                                        KeyboardUtils.hideKeyboard(locationSearchtxt);
                                        try {
                                            isShowingLocation = true;
                                            final Place placeModel = resultList.get(i);

                                            lattitudePickup=placeModel.getLat()+"";
                                            longitudePickup=placeModel.getLonge()+"";
                                            locationSearchtxt.setText(placeModel.getFormattendAddress());
                                            locationLv.setVisibility(View.GONE);
                                            getCityfromLocation(new LatLng(placeModel.getLat(), placeModel.getLonge()));

                                        } catch (Exception e) {
                                            ExceptionHandler.printStackTrace(e);
                                        }

                                    }

                                });

                            } else {
                                locationLv.setVisibility(View.GONE);
                            }

                        }
                    });
                }

                @Override
                public void onPlaceSearchLink(final String lat, final String lon) {

                    getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {

                            if (locationLv.getVisibility() == View.VISIBLE) {
                                locationLv.setVisibility(View.GONE);
                            }
                            if (lat == null || lon == null || lat.isEmpty() || lon.isEmpty()) {

                            } else {
                                LatLng door = new LatLng(Double.parseDouble(lat), Double.parseDouble(lon));
                                getAddress(door, locationSearchtxt);
                            }

                        }
                    });
                }
            }, false);

            // searchType goes to the adapter and so decides what kind of places the autocomplete
            // search returns.
            adapters.settype(searchType);
            locationSearchtxt.setAdapter(adapters);
            // The button search trims the text and ignores blank input; it passes an empty type to
            // autocomplete.
            locationSearch.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    String searchText = locationSearchtxt.getText().toString().trim();
                    if(searchText.length()!=0) {

                        autocomplete(searchText, "",locationLv,locationSearchtxt);
                    }
                }
            });
            RelativeLayout imageTick = (RelativeLayout) dlg.findViewById(R.id.relative_done);
            imageTick.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    // Done with empty text shows an error and makes no request. Otherwise the
                    // service-area check uses whatever city the last lookup left, which may still
                    // be loading.
                    if(Validation.isStringNullOrBlank(locationSearchtxt.getText().toString())){
                        ErrorUtils.showValidationError(getActivity(),
                                ResourceUtils.getString(R.string.enter_pickup_address));
                        return;
                    }
                    else
                    {
                        showProgressDialog(getActivity(), ResourceUtils.getString(R.string.loading_msg));

                        new LocationManagementApi().callLocationManagementApi(city, new ApiResponseListener<String>() {
                            @Override
                            public void onSuccess(String s) {
                                hideProgressDialog(getActivity());
                                String location = locationSearchtxt.getText().toString();
                                if (!Validation.isStringNullOrBlank(location)) {
                                    pickupAdressET.setText(location);
                                    dlg.dismiss();
                                } else {
                                    ErrorUtils.showValidationError(getActivity(),
                                            ResourceUtils.getString(R.string.enter_pickup_address));
                                }
                            }

                            @Override
                            public void onFailure(String s) {
                                hideProgressDialog(getActivity());
                                // Only "Not exists" gets a user-facing message; any other failure
                                // just closes the progress dialog.
                                if (s.equalsIgnoreCase("Not exists")) {
                                    ErrorUtils.showApiResponseOnError(getActivity(), ResourceUtils.getString(R.string.no_service_area_of_pick_message));
                                }
                            }
                        });
                    }

                }
            });
            // While the text is non-empty and the result list is showing, releasing back hides the
            // list instead of closing the dialog. With empty text, back falls through to the
            // default handling.
            dlg.setOnKeyListener(new Dialog.OnKeyListener() {
                @Override
                public boolean onKey(DialogInterface arg0, int keyCode,
                                     KeyEvent event) {
                    if(Validation.isStringNullOrBlank(locationSearchtxt.getText().toString())){
                        return false;
                    }else{
                        if (keyCode == KeyEvent.KEYCODE_BACK) {
                            if (event.getAction() == KeyEvent.ACTION_UP) {
                                if (locationLv.getVisibility() == View.VISIBLE) {
                                    locationLv.setVisibility(View.GONE);
                                    return true;
                                }
                            }
                        }
                        return false;
                    }
                }
            });
            dlg.show();
        }catch (Exception e){
            ExceptionHandler.printStackTrace(e);
        }
    }
    public  void getAddress(final LatLng latLng, AutoCompleteTextView locationSearchTxt) {
        String locationStringToDisplay = "";
        try {
            if (aLocale == null) {
                aLocale = new Locale("en");
            }
            Geocoder geocoder = new Geocoder(getActivity(), aLocale);
            List<Address> addresses = new ArrayList<>();
            try {
                addresses = geocoder.getFromLocation(latLng.latitude, latLng.longitude, 1);
            } catch (IOException ex) {
                Log.e("beldetec", "Exception 2 " + ex);
            }
            StringBuilder sb = new StringBuilder();
            if (addresses != null && !addresses.isEmpty()) {
                Address address = addresses.get(0);
                if (address != null) {
                    for (int i = 0; i < address.getMaxAddressLineIndex(); i++) {
                        sb.append(address.getAddressLine(i) + " ");
                    }
                    locationStringToDisplay = sb.toString();
                    city = address.getLocality();
                    Logger.i(DataParser.class.getSimpleName(), "LOCAL POSTAL_CODE===== " + city);
                }
            }



            if (Validation.isStringNullOrBlank(locationStringToDisplay)) {
                lattitudePickup = latLng.latitude + "";
                longitudePickup = latLng.longitude + "";
                getAddressFromLatLong(lattitudePickup, longitudePickup,locationSearchTxt);
            } else {
                lattitudePickup = latLng.latitude + "";
                longitudePickup = latLng.longitude + "";
                locationSearchTxt.setText(locationStringToDisplay);
            }
        } catch (Exception e) {
            ExceptionHandler.printStackTrace(e);

        }

    }

    /**
     * Queries the Google Maps geocode JSON service off the UI thread and parses the result into a
     * Place. On completion it sets city, selectedPickupAddress and the search text. If the
     * download or parse gives null, the exception in onPostExecute is logged and the text stays as
     * it was.
     */
    public void getAddressFromLatLong(String lat, String lon, AutoCompleteTextView locationSearchTxt){

        try {
            new AsyncTask<Void, Void, Place>() {
                @Override
                protected void onPreExecute() {
                    super.onPreExecute();
                    showLoader();
                }

                @Override
                protected Place doInBackground(Void... voids) {
                    Place place = null;
                    try {
                        StringBuilder getUrl = new StringBuilder("https://maps.google.com/maps/api/geocode/json?");
                        getUrl.append("latlng=" + lat + "," + lon);
                        getUrl.append("&sensor=true");

                        Logger.d("getUrl", getUrl.toString());
                        String data = CommonUtils.downloadUrl(getUrl.toString());
                        DataParser dataParser = new DataParser();
                        place = dataParser.getAddressFromGeocode(data);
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
                        // Concatenating with "" turns a null locality into the string "null"
                        // rather than leaving city null.
                        city = ""+place.getLocality();

                        selectedPickupAddress = place.getFormattendAddress();
                        locationSearchTxt.setText(selectedPickupAddress);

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
     * Searches places near the device coordinates stored in the session, which are parsed as
     * doubles. Any failure, including unparsable coordinates, leaves the result null, and then the
     * list is left untouched. This path sets the adapter without changing the list's visibility.
     */
    private void autocomplete(String input, String type,ListView locationLv,AutoCompleteTextView locationSearchtxt){


        new AsyncTask<Void, Void, ArrayList<Place>>() {
            ArrayList<Place> resultList=null;
            @Override
            protected void onPreExecute() {
                super.onPreExecute();
                showLoader();

            }
            @Override
            protected ArrayList<Place> doInBackground(Void... voids) {

                try {
                    try{
                        String response=CommonUtils.downloadUrl(CommonUtils.getBusinessLocationSearchUrl(Double.parseDouble(SessionPrefManager.getInstance().getUserDeviceLattitude()),
                                Double.parseDouble(SessionPrefManager.getInstance().getUserDeviceLongitude()),type,
                                input));
                        DataParser parser=new DataParser();
                        resultList=(ArrayList<Place>)parser.parse(response);

                    } catch (MalformedURLException e) {
                        Logger.e(MannualOrderFragment.class.getSimpleName(), "Error processing Places API URL" + e);
                    } catch (IOException e) {
                        Logger.e(MannualOrderFragment.class.getSimpleName(), "Error connecting to Places API" + e);
                    }

                }catch (Exception e){
                    ExceptionHandler.printStackTrace(e);
                }
                return resultList;
            }

            @Override
            protected void onPostExecute(ArrayList<Place> resultlist) {
                super.onPostExecute(resultlist);
                hideLoader();
                if(resultlist!=null){
                    locationLv.setAdapter(new PlaceAdapter(getActivity(), resultlist));
                    locationLv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                        @Override
                        public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {

                            try {

                                final Place placeModel = resultlist.get(i);

                                lattitudePickup=placeModel.getLat()+"";
                                longitudePickup=placeModel.getLonge()+"";
                                locationSearchtxt.setText(placeModel.getFormattendAddress());
                                getCityfromLocation(new LatLng(placeModel.getLat(), placeModel.getLonge()));

                            }catch (Exception e){
                                ExceptionHandler.printStackTrace(e);
                            }

                        }

                    });
                }

            }
        }.execute();



    }

    /**
     * Clears city first, then tries the Geocoder. If that gives no locality, it starts the
     * asynchronous web lookup, so city may still be "" until getCityNameFromLatLong finishes.
     */
    public void getCityfromLocation(LatLng latLng) {
        city="";
        try {
            if (aLocale == null) {
                aLocale = new Locale("en");
            }
            Geocoder geocoder = new Geocoder(getActivity(), aLocale);
            List<Address> addresses = new ArrayList<>();
            try {
                addresses = geocoder.getFromLocation(latLng.latitude, latLng.longitude, 1);
            } catch (IOException ex) {
                Log.e("beldetec", "Exception 2 " + ex);
            }


            if (addresses != null && !addresses.isEmpty()) {
                Address address = addresses.get(0);
                if (address != null) {

                    city = address.getLocality();
                    Logger.i(DataParser.class.getSimpleName(), "LOCAL POSTAL_CODE===== " + city);
                }
            }
            if (Validation.isStringNullOrBlank(city)) {
                getCityNameFromLatLong(latLng.latitude + "", latLng.longitude + "");
            }
        } catch (Exception e) {
            ExceptionHandler.printStackTrace(e);

        }
    }



    /**
     * Fetches the locality from the Google Maps geocode service off the UI thread. A download
     * failure returns null, which becomes city.
     */
    public void getCityNameFromLatLong(String lat, String lon) {

        new AsyncTask<Void, Void, String>() {
            @Override
            protected void onPreExecute() {
                showLoader();
                super.onPreExecute();
            }

            @Override
            protected String doInBackground(Void... voids) {
                String locality = null;
                try {
                    final String LATLON_QUERY = "latlng=" + lat + "," + lon;
                    String url = "https://maps.google.com/maps/api/geocode/json?" + LATLON_QUERY + "&sensor=true";
                    String data = CommonUtils.downloadUrl(url);
                    DataParser dataParser = new DataParser();
                    locality = dataParser.getLocality(data);
                } catch (IOException e) {
                    ExceptionHandler.printStackTrace(e);
                }

                return locality;
            }


            @Override
            protected void onPostExecute(String locality) {
                super.onPostExecute(locality);
                hideLoader();
                city = locality;
                Logger.i(DataParser.class.getSimpleName(), "API POSTAL_CODE===== " + city);
            }
        }.execute();
    }






    /**
     * Rebuilds every item row from arrayList, tagging each remove button with its index. Removing
     * deletes that index from the list and rebuilds all rows, so the tags stay in step. For
     * example, removing row 1 of [a, b, c] leaves [a, c] with tags 0 and 1.
     */
    public void setdate(){
        inflateLay.removeAllViews();

        for(int i=0;i<arrayList.size();i++) {


            LayoutInflater inflater = getActivity().getLayoutInflater();
            // Inflating with a null parent means the row's layout parameters come from addView on
            // the container rather than from the row's root attributes.
            View inflatedLayout = inflater.inflate(R.layout.item_list_add_product, null);
            TextView txt_product=(TextView)inflatedLayout.findViewById(R.id.txt_product);
            ImageView cross_product=(ImageView)inflatedLayout.findViewById(R.id.cross_product) ;

            cross_product.setTag(i);
            txt_product.setTag(arrayList.get(i));
            txt_product.setText(arrayList.get(i));
            cross_product.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    Integer index = Integer.valueOf(view.getTag().toString());

                    // The cast to int selects remove(int index); passing the Integer would call
                    // remove(Object) and search for a matching element.
                    arrayList.remove((int) index);
                    inflateLay.removeViewAt((int) index);
                    setdate();

                }
            });

            inflateLay.addView(inflatedLayout);
            Log.e("/////",arrayList.toString());


        }
    }
}
