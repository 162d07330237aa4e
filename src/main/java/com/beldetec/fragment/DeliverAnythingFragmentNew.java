/*
 * Runs a courier order form: the user describes the item, picks pickup and delivery addresses in
 * AddAddressActivity, enters a receiver, can attach a photo from the camera or gallery with an
 * optional crop, and picks a card on a separate screen. Sending an order follows a fixed chain:
 * local checks, a server check that orders are accepted at that time, a price call, a map
 * confirmation dialog, and then a multipart upload of the order. Form state is held in instance
 * fields. Before the user leaves for card selection it is also saved as a one-shot draft in
 * SessionPrefManager, which is read back and cleared the next time the view is built. A nested
 * DialogFragment shows both points and a route on a Google map and passes the accept tap back to
 * the fragment.
 */
package com.beldetec.fragment;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.hardware.camera2.CameraManager;
import android.net.Uri;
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
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.EditText;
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
import com.beldetec.helper.MyCalendarView;
import com.beldetec.helper.MyTextView;
import com.beldetec.menu.MenuScreen;
import com.beldetec.persistence.SessionPrefManager;
import com.beldetec.presenter.ApiResponseListener;
import com.beldetec.presenter.webapi.CalculatePriceApi;
import com.beldetec.presenter.webapi.CheckTimeApi;
import com.beldetec.presenter.webapi.DeliverAnythingApi;
import com.beldetec.util.CommonUtils;
import com.beldetec.util.Constant;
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
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;

import org.json.JSONObject;

/**
 * Order form fragment that must be hosted by MenuScreen, because getActivity() is cast to it for
 * navigation. Both address fields start AddAddressActivity with request code 122. The result's
 * addressForWhichField extra, not the request code, decides which field is filled.
 */
public class DeliverAnythingFragmentNew extends BaseFragment implements View.OnClickListener {

    private View view;
    private LinearLayout linearPicklocation, linearDeliverlocation, linearCountrycod, showCardview;
    private TextView tvCountrycod;
    private ImageView receiverNamepickimg;
    private TextView deliverNowTV;
    private TextView deliverLaterTV;
    private EditText pickupAdressET;
    private EditText deliveryAdressET;
    private EditText enterNeedET;
    private EditText receiverNameET;
    private EditText receiverContactET;
    private EditText promoCodeET;
    private static final int PICK_CONTACT = 121;
    private String customerPhoneNumber;
    private String costumerName;
    private boolean isReceiverContactName;
    private ImageView imageItem;
    /**
     * Address text and coordinates for each end of the trip, kept as strings exactly as
     * AddAddressActivity, the order bean or the draft supplied them. calculatePrice and the upload
     * send them unchanged. openConfirmDialog parses them to doubles.
     */
    private String selectedPickupAddress, selectedDeliverAddress;
    private String lattitudePickup, longitudePickup;
    private String lattitudeDeliver, longitudeDeliver;
    /**
     * Marks the field, "pickup" or "deliver", that the latest location result filled. onStart
     * reads it to write that field's text again and then resets it to empty, so the rewrite
     * happens once per result.
     */
    private String addressForWhichField = "";
    /**
     * Image attached to the order. The gallery, camera, crop, order-bean and draft paths each
     * replace it, and the upload includes it only if the file still exists on disk at send time.
     */
    private File imageFileEdit;
    /**
     * Output URI given to the camera app. It is saved in onSaveInstanceState so that a camera
     * result arriving after the process was recreated still points at the right file.
     */
    private Uri capturedImageUri;
    private String imageFilePath;
    /**
     * File name for the camera capture, or a time-stamped name for a gallery pick. On Android N
     * and later, onActivityResult rebuilds the capture URI from this name through getPhotoFileUri
     * instead of reading capturedImageUri.
     */
    private String ImageName;
    /**
     * Camera availability hooks. onDestroyView unregisters them when both are set, and the gallery
     * path sets both to null.
     */
    private CameraManager.AvailabilityCallback availabilityCallback;
    private CameraManager manager;
    /**
     * Tag of the screen that opened this form, taken from the arguments in onCreate. When it is
     * "12", a successful scheduled order also removes the entry named "12".
     */
    private String fromWhere = "";
    private MyOrderBean myOrderBean;
    MenuScreen menuScreenActivity;
    /**
     * Country code dialog, kept so selectCountryDialog can refuse to open a second one while this
     * one is showing.
     */
    private AlertDialog mydialog;
    /**
     * Delivery charge text returned by the price API and shown, formatted, in the confirmation
     * dialog.
     */
    private String deliveryCharges;


    public DeliverAnythingFragmentNew() {
    }

    /**
     * Pre-fills the form from an existing order through setDataOnView, with an empty fromWhere.
     */
    public DeliverAnythingFragmentNew(MyOrderBean myOrderBean) {
        this(myOrderBean, "");
    }

    /**
     * Values go into the arguments bundle rather than fields because the platform keeps arguments
     * when it re-creates a fragment through the no-argument constructor. onCreate reads them back
     * from there.
     */
    public DeliverAnythingFragmentNew(MyOrderBean myOrderBean, String fromWhere) {
        Bundle args = new Bundle();
        args.putSerializable("order", myOrderBean);
        args.putString("fromWhere", fromWhere);
        setArguments(args);
    }

    /**
     * Reads back what the argument-taking constructors stored. The order may be null, and
     * setDataOnView then fills nothing.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        myOrderBean = (MyOrderBean) getArguments().getSerializable("order");
        fromWhere = getArguments().getString("fromWhere");
    }


    /**
     * Dialling code sent as the "code" part of the order. initview replaces this default with the
     * text view's content, and the value is read from tvCountrycod again before each check or
     * save.
     */
    private String countryCod = "+61";

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_deliver_anything, container, false);
        // The host activity drives fragment changes, back navigation and removal by name, so every
        // later navigation call relies on this cast.
        menuScreenActivity = (MenuScreen) getActivity();
        initview();
        setToolBar();
        setListener();
        setDataOnView();
        // Runs after setDataOnView, so a draft saved before visiting the card screen overwrites
        // whatever the order bean filled in.
        getstoredata();
        return view;
    }

    /**
     * Receives the "fromwhere" extra from an address result. It is separate from fromWhere, which
     * comes from the arguments and controls which screens close after a scheduled order.
     */
    String fromwhere;

    /**
     * Looks up the widgets and wires the two address fields and the checkout link. setListener
     * wires the remaining clicks.
     */
    public void initview() {
        linearPicklocation = view.findViewById(R.id.linear_pick_location);
        linearDeliverlocation = view.findViewById(R.id.linear_deliver_location);
        MyTextView tv_checkout = view.findViewById(R.id.tv_check_out);
        receiverNamepickimg = view.findViewById(R.id.receiver_name_pickimg);
        enterNeedET = view.findViewById(R.id.edittext_enter_need);
        showCardview = view.findViewById(R.id.show_card_view);
        imageItem = (ImageView) view.findViewById(R.id.image_item);

        pickupAdressET = (EditText) view.findViewById(R.id.editText_pickup_adress);
        // The key listener is parked in the view tag and then removed, so the field shows the
        // chosen address but takes no typing. A tap opens AddAddressActivity instead, with
        // "pickup" as the target field.
        pickupAdressET.setTag(pickupAdressET.getKeyListener());
        pickupAdressET.setKeyListener(null);
        pickupAdressET.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent i = new Intent(getActivity(), AddAddressActivity.class);
                i.putExtra("addressForWhichField", "pickup");
                // This fragment's tag travels with the request, and onActivityResult stores
                // whatever "fromwhere" comes back in the fromwhere field.
                i.putExtra("fromwhere", getTag());
                startActivityForResult(i, 122);
            }
        });
        tv_checkout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Saves the form as a draft before switching to card selection, so getstoredata
                // can refill the fields the next time onCreateView runs. With no network nothing
                // is saved and only the connection error is shown.
                if (Validation.isNetworkConnected()) {
                    ErrorUtils.hideNetworkConnectedError();
                    storedata();
                    menuScreenActivity.changeFragment(new SelectCreditCard(), Constant.State.SELECT_CARD);


                } else {
                    ErrorUtils.showNetworkConnectedError(getActivity());
                }

            }
        });


        deliveryAdressET = (EditText) view.findViewById(R.id.editText_delivery_adress);
        // Same read-only treatment as the pickup field. A tap asks AddAddressActivity for the
        // delivery address on the shared request code 122.
        deliveryAdressET.setTag(deliveryAdressET.getKeyListener());
        deliveryAdressET.setKeyListener(null);
        deliveryAdressET.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent i = new Intent(getActivity(), AddAddressActivity.class);
                i.putExtra("addressForWhichField", "deliver");
                i.putExtra("fromwhere", getTag());
                startActivityForResult(i, 122);
            }
        });
        receiverNameET = (EditText) view.findViewById(R.id.editText_receiver_name);
        receiverContactET = (EditText) view.findViewById(R.id.editText_receiver_contact);
        promoCodeET = (EditText) view.findViewById(R.id.editText_promo_code);
        deliverNowTV = (TextView) view.findViewById(R.id.tv_deliver_now);
        deliverLaterTV = (TextView) view.findViewById(R.id.tv_deliver_later);
        tvCountrycod = (TextView) view.findViewById(R.id.tv_country_cod);
        tvCountrycod.setTag(tvCountrycod.getKeyListener());
        tvCountrycod.setKeyListener(null);
        // Takes the code printed in the layout as the starting country code, replacing the field's
        // default.
        countryCod = tvCountrycod.getText().toString();
        linearCountrycod = (LinearLayout) view.findViewById(R.id.linear_country_cod);

    }

    /**
     * Re-reads the card chosen on the card screen every time the fragment resumes, so a card
     * picked there appears here without any callback. With no stored card the card row is hidden,
     * and callDeleiverAnything will refuse to send the order.
     */
    @Override
    public void onResume() {
        super.onResume();

        MyCards myCards_selected_card = SessionPrefManager.getInstance().getCardAnother();

        if (myCards_selected_card != null) {
            showCardview.setVisibility(View.VISIBLE);
            ImageView card_image = view.findViewById(R.id.card_image);
            TextView card_name = view.findViewById(R.id.card_name);
            TextView card_number = view.findViewById(R.id.card_number);
            card_name.setText(myCards_selected_card.getBrand());
            card_number.setText(myCards_selected_card.getLast4());

            // An empty brand leaves whatever icon the layout or an earlier resume set. Any unknown
            // brand gets the default card icon, and matching ignores case, so "visa" and "VISA"
            // both select the Visa icon.
            if (myCards_selected_card.getBrand().length() != 0) {
                if (myCards_selected_card.getBrand().equalsIgnoreCase("VISA")) {
                    card_image.setImageResource(R.mipmap.ic_card_visa);
                } else if (myCards_selected_card.getBrand().equalsIgnoreCase("MASTERCARD")) {
                    card_image.setImageResource(R.mipmap.ic_card_master_card);
                } else if (myCards_selected_card.getBrand().equalsIgnoreCase("MAESTRO")) {
                    card_image.setImageResource(R.mipmap.ic_card_maestro);
                } else if (myCards_selected_card.getBrand().equalsIgnoreCase("AMEEXP")) {
                    card_image.setImageResource(R.mipmap.ic_card_american_ex);
                } else if (myCards_selected_card.getBrand().equalsIgnoreCase("DINCLB")) {
                    card_image.setImageResource(R.mipmap.ic_card_diners_club);
                } else if (myCards_selected_card.getBrand().equalsIgnoreCase("DISCOVER")) {
                    card_image.setImageResource(R.mipmap.ic_card_discover);
                } else if (myCards_selected_card.getBrand().equalsIgnoreCase("JCB")) {
                    card_image.setImageResource(R.mipmap.ic_card_jcb);
                } else {
                    card_image.setImageResource(R.mipmap.ic_card_default);
                }

            }

        } else {
            showCardview.setVisibility(View.GONE);
        }
    }

    /**
     * Init toolbar
     */
    private void setToolBar() {
        // The toolbar shows a fixed title and a back arrow only, with the menu icon and right-hand
        // area hidden.
        Toolbar toolbar = (Toolbar) view.findViewById(R.id.toolbar_diliver_anything);
        ImageView imageViewMenu = (ImageView) toolbar.findViewById(R.id.imageView_menu);
        ImageView toolbarbackpress = (ImageView) toolbar.findViewById(R.id.toolbarbackpress);
        MyTextView hedertextview = (MyTextView) toolbar.findViewById(R.id.hedertextview);
        RelativeLayout toolBarLeft = (RelativeLayout) toolbar.findViewById(R.id.toolBarLeft);
        RelativeLayout toolBarRight = (RelativeLayout) toolbar.findViewById(R.id.toolBarRight);
        hedertextview.setText("Courier Anything");
        toolbarbackpress.setVisibility(View.VISIBLE);
        imageViewMenu.setVisibility(View.GONE);
        toolBarRight.setVisibility(View.GONE);
        // Clicks on the left area reach onClick under toolBarLeft, which goes back through
        // MenuScreen.
        toolBarLeft.setOnClickListener(this);
    }


    /**
     * Routes the form's clickable views to onClick. The country code views use touch listeners
     * instead.
     */
    public void setListener() {
        deliverNowTV.setOnClickListener(this);
        deliverLaterTV.setOnClickListener(this);
        imageItem.setOnClickListener(this);
        receiverNamepickimg.setOnClickListener(this);
        linearPicklocation.setOnClickListener(this);
        linearDeliverlocation.setOnClickListener(this);

        // A touch listener fires for every event of a gesture (down, moves, up), so one tap can
        // call selectCountryDialog several times. Its isShowing guard keeps this to a single
        // dialog, and returning false lets the view handle the touch as usual.
        linearCountrycod.setOnTouchListener(new View.OnTouchListener() {
            public boolean onTouch(View v, MotionEvent event) {
                selectCountryDialog();
                return false;
            }
        });

        tvCountrycod.setOnTouchListener(new View.OnTouchListener() {
            public boolean onTouch(View v, MotionEvent event) {
                selectCountryDialog();
                return false;
            }
        });

    }

    /**
     * To set data in view
     */
    public void setDataOnView() {
        // Runs only when an order bean was passed in. It fills the notes, both addresses with
        // their coordinates, and the receiver fields, and fetches the order image.
        if (myOrderBean != null) {
            enterNeedET.setText(myOrderBean.getDetail());

            try {
                // downloadOnly fetches the order image into Glide's cache and returns the cached
                // File on the main thread. That File is both shown and, if the order is sent,
                // uploaded as the image. Failures are logged and leave the image unset.
                Glide.with(getActivity()).load(myOrderBean.getImage()).downloadOnly(new SimpleTarget<File>() {
                    @Override
                    public void onResourceReady(File resource, GlideAnimation<? super File> glideAnimation) {
                        //Callback called in main thread.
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
            } catch (Exception e) {
                ExceptionHandler.printStackTrace(e);
            }

            selectedPickupAddress = myOrderBean.getPickup_location();
            lattitudePickup = myOrderBean.getPickup_latitude();
            longitudePickup = myOrderBean.getPickup_longitude();
            pickupAdressET.setText(selectedPickupAddress);
            selectedDeliverAddress = myOrderBean.getDelivery_address();
            lattitudeDeliver = myOrderBean.getDelivery_address_lat();
            longitudeDeliver = myOrderBean.getDelivery_address_lng();
            deliveryAdressET.setText(selectedDeliverAddress);
            receiverNameET.setText(myOrderBean.getReceiver_name());

            receiverContactET.setText(myOrderBean.getReceiver_contact_no());
        }


    }

    /**
     * Single click handler for the toolbar, the two address rows, both delivery buttons and the
     * item image.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {

            case R.id.toolBarLeft:
                menuScreenActivity.backToFragment();
                break;

            // The whole pickup row opens the same address screen as tapping the pickup field
            // itself.
            case R.id.linear_pick_location:
                Intent i = new Intent(getActivity(), AddAddressActivity.class);
                i.putExtra("addressForWhichField", "pickup");
                i.putExtra("fromwhere", getTag());
                startActivityForResult(i, 122);
                break;

            case R.id.linear_deliver_location:
                Intent intent = new Intent(getActivity(), AddAddressActivity.class);
                intent.putExtra("addressForWhichField", "deliver");
                intent.putExtra("fromwhere", getTag());
                startActivityForResult(intent, 122);
                break;

            case R.id.tv_deliver_now:
                // Immediate order: there is no later time or date, and isDetail true starts the
                // chain at the opening-hours check. The message argument goes unused for this
                // type, because a successful send opens the driver wait dialog instead.
                callDeleiverAnything("delivernow", "delivernow", "", "", true);
                break;

            case R.id.tv_deliver_later:
                // Scheduled order: the calendar picks a date and time first, then enters the same
                // chain with type "deliverlater".
                openCalendar();
                break;


            case R.id.image_item:
                // Attaching an image first needs media permission. The base class then calls one
                // of the two invokedWhen methods below, which open the image source dialog.
                checkRequiredPermission(Constant.MEDIA_PERMISSION);
                break;
        }
    }


    /**
     * Only the first permission name is checked. Any permission other than contacts opens the
     * image source dialog when it was already held.
     */
    @Override
    public void invokedWhenNoOrAllreadyPermissionGranted(String... permission) {
        super.invokedWhenNoOrAllreadyPermissionGranted(permission);

        if (!permission[0].equals(Manifest.permission.READ_CONTACTS)) {
            pickImageDialog();
        }
    }

    /**
     * Same rule for a permission the user has just granted: anything but contacts leads to the
     * image source dialog.
     */
    @Override
    public void invokedWhenPermissionGranted(String... permission) {
        super.invokedWhenPermissionGranted(permission);

        if (!permission[0].equals(Manifest.permission.READ_CONTACTS)) {
            pickImageDialog();
        }


    }

    /**
     * Bottom-style dialog with camera, gallery and cancel options. It closes only through one of
     * its buttons, and each option dismisses it before starting its activity.
     */
    public void pickImageDialog() {

        final Dialog slidDialog = new Dialog(getActivity());
        slidDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        slidDialog.setCancelable(false);//dialog will not dismiss when back press button
        slidDialog.setCanceledOnTouchOutside(false);//dialog will not dismiss, when touched outside.
        slidDialog.setContentView(R.layout.dialog_pick_image);
        slidDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        slidDialog.getWindow().getAttributes().windowAnimations = R.style.SmileWindow;

        TextView takePhotoTV = (TextView) slidDialog.findViewById(R.id.tv_take_photo);
        TextView photoLibraryTV = (TextView) slidDialog.findViewById(R.id.tv_photo_library);
        TextView cancelBtn = (TextView) slidDialog.findViewById(R.id.btn_cancel);
        takePhotoTV.setOnClickListener(new View.OnClickListener() {
                                           @Override
                                           public void onClick(View v) {
                                               slidDialog.dismiss();
                                               pickImagefromcamera();
                                           }
                                       }
        );

        photoLibraryTV.setOnClickListener(new View.OnClickListener() {
                                              @Override
                                              public void onClick(View v) {
                                                  slidDialog.dismiss();
                                                  try {
                                                      // The gallery path drops the camera availability
                                                      // hooks, so onDestroyView has nothing to unregister
                                                      // for this pick.
                                                      availabilityCallback = null;
                                                      manager = null;
                                                      Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                                                      intent.setType("image/*");
                                                      // The name is time-stamped in milliseconds. The
                                                      // gallery result itself is read from the returned
                                                      // intent's data, not from this name.
                                                      ImageName = "avatar_" + (String.valueOf(System.currentTimeMillis()));
                                                      startActivityForResult(Intent.createChooser(intent, "Complete action using"), Constant.ACTION_REQUEST_GALLERY);

                                                  } catch (Exception e) {
                                                      ExceptionHandler.printStackTrace(e);
                                                  }
                                              }
                                          }
        );

        cancelBtn.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                slidDialog.dismiss();
            }
        });

        slidDialog.show();


    }

    private void pickImagefromcamera() {
        try {
            // Unique per millisecond, and kept in a field because the N and later result path
            // rebuilds the URI from this name.
            ImageName = "Img_" + System.currentTimeMillis() + ".jpg";
            Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                capturedImageUri = getPhotoFileUri(ImageName);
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
                File mediaStorageDir = new File(Environment.getExternalStorageDirectory() + File.separator + ImageName);
                capturedImageUri = Uri.fromFile(mediaStorageDir);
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

    /**
     * True only for MEDIA_MOUNTED, so storage mounted read-only or absent counts as unavailable.
     */
    private boolean isExternalStorageAvailable() {
        String state = Environment.getExternalStorageState();
        return state.equals(Environment.MEDIA_MOUNTED);
    }

    /**
     * Builds the content URI for a named file in the app's own external pictures subfolder. The
     * result depends only on the name, which is how onActivityResult finds the same capture again.
     * Returns null when storage is not mounted or any step throws.
     */
    public Uri getPhotoFileUri(String fileName) {
        Uri uri = null;
        try {
            // Only continue if the SD Card is mounted
            if (isExternalStorageAvailable()) {
                // Get safe storage directory for photos
                // Use `getExternalFilesDir` on Context to access package-specific directories.
                File mediaStorageDir = new File(getActivity().getExternalFilesDir(
                        Environment.DIRECTORY_PICTURES), "BELDETEC_CUSTOMER");


                File file = new File(mediaStorageDir.getPath() + File.separator + fileName);


                // The authority must match a FileProvider declared under the package name plus
                // ".provider", or the call throws and null is returned. The URI can be built
                // before the file or folder exists, which is why the folder is only created
                // afterwards.
                uri = FileProvider.getUriForFile(getActivity(), getActivity().getApplicationContext().getPackageName() + ".provider", file);
                // Create the storage directory if it does not exist
                if (!mediaStorageDir.exists() && !mediaStorageDir.mkdirs()) {
                    Log.e("BELDETEC_CUSTOMER", "failed to create directory");
                }

            }

        } catch (Exception e) {
            ExceptionHandler.printStackTrace(e);
        }

        return uri;
    }


    /**
     * Keeps the camera output URI across process death while the camera app is in front.
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putParcelable("file_uri", capturedImageUri);
    }

    /**
     * Reads the camera URI back after re-creation. With no saved state the current value stays.
     */
    @Override
    public void onViewStateRestored(@Nullable Bundle savedInstanceState) {
        super.onViewStateRestored(savedInstanceState);
        // Get saved capturedImageUri. It will be restored in Bundle savedInstanceState
        if (savedInstanceState != null)

            capturedImageUri = savedInstanceState.getParcelable("file_uri");
    }

    /**
     * Picture from Camera
     */
    private File createImagefile() throws IOException {
        // Reserves a JPEG path named "IMG_" plus a second-resolution time stamp in a public
        // pictures subfolder, and records the path in imageFilePath. Returns null if the folder is
        // missing and can't be created. Only the path is reserved; the file itself is not created.
        File mediaStorageDir = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), "FASLA_CUSTOMER");
        if (!mediaStorageDir.exists()) {
            if (!mediaStorageDir.mkdirs()) {
                Log.d("FASLA_CUSTOMER", "Oops! Failed create "
                        + "FASLA_CUSTOMER" + " directory");

                return null;
            }
        }

        String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.getDefault()).format(new Date());
        File imgFile = new File(mediaStorageDir.getPath() + File.separator + "IMG_" + timeStamp + ".jpg");
        imageFilePath = imgFile.getAbsolutePath();
        return imgFile;
    }

    /**
     * Uri.fromFile throws on a null file, which getOutputmediafile returns for any type other than
     * 1 or when the folder can't be made.
     */
    public Uri getOutputmediafileuri(int type) {
        return Uri.fromFile(getOutputmediafile(type));
    }

    /**
     * Only type 1, an image, gets a file. Two calls within the same second produce the same name,
     * since the stamp stops at seconds.
     */
    private static File getOutputmediafile(int type) {

        File mediastorage = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), "FASLA_CUSTOMER");
        if (!mediastorage.exists()) {
            if (!mediastorage.mkdirs()) {
                Log.d("FASLA_CUSTOMER", "Oops! Failed create "
                        + "FASLA_CUSTOMER" + " directory");

                return null;
            }
        }

        String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.getDefault()).format(new Date());
        File mediafile = null;
        if (type == 1) {
            mediafile = new File(mediastorage.getPath() + File.separator + "IMG_" + timeStamp + ".jpg");
        } else {
            return null;
        }

        return mediafile;

    }

    /**
     * Request 122 is an address result. Every other request first hides the loader and then
     * handles gallery, camera or crop results. The whole body sits in one try, so a failed lookup
     * is logged and the form keeps its previous state.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, final Intent data) {

        super.onActivityResult(requestCode, resultCode, data);


        try {
            if (resultCode == Activity.RESULT_OK && requestCode == 122) {
                fromwhere = data.getStringExtra("fromwhere");
                // The address is applied when either the "type" or the "typefff" extra equals "1",
                // ignoring case. Otherwise the result changes nothing beyond fromwhere.
                if (data.getStringExtra("type").equalsIgnoreCase("1") || data.getStringExtra("typefff").equalsIgnoreCase("1")) {
                    String address = data.getStringExtra("address");
                    String lattitude = data.getStringExtra("lattitude");
                    String longitude = data.getStringExtra("longitude");

                    // The field name comes back with the result, so both the pickup and delivery
                    // requests can share request code 122.
                    onGetLocation(data.getStringExtra("addressForWhichField"), address, lattitude, longitude);
                }
            } else {
                hideLoader();
                if (resultCode == Activity.RESULT_OK) {

                    if (requestCode == Constant.ACTION_REQUEST_GALLERY) {
                        // After a gallery pick the user chooses Yes to crop or Skip to use the
                        // picture as it is.
                        DialogUtils.showConfirmationCustomButtonDialog(getActivity(), ResourceUtils.getString(R.string.crop_confirm_message), "Yes", "Skip", new DialogUtils.ConfirmationDialogListener() {
                            @Override
                            public void onConfirmed() {
                                try {
                                    Uri selectedImage = data.getData();
                                    String[] filePath = {MediaStore.Images.Media.DATA};
                                    Cursor cursor1 = getActivity().getContentResolver().query(selectedImage, filePath, null, null, null);
                                    cursor1.moveToFirst();
                                    Uri imageUri = data.getData();
                                    Log.e("TAG", "Captured Image URI Original " + imageUri);
                                    final String[] filePathColumn = {MediaStore.Images.Media.DATA};
                                    Cursor cursor = getActivity().getContentResolver().query(imageUri, filePathColumn, null, null, null);
                                    cursor.moveToFirst();

                                    // The DATA column holds a file-system path for the picked
                                    // media row. CropperActivity receives the original URI string
                                    // as "imagepath" and that path as "uri", and its result
                                    // returns under PIC_CROP.
                                    int columnIndex = cursor.getColumnIndex(filePathColumn[0]);
                                    final String picturePath = cursor.getString(columnIndex);
                                    Intent intent = new Intent(getActivity(), CropperActivity.class);
                                    intent.putExtra("imagepath", imageUri.toString());
                                    intent.putExtra("uri", picturePath);
                                    intent.putExtra("FROM", "GALLERY");

                                    startActivityForResult(intent, Constant.PIC_CROP);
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
                                    Uri uri = data.getData();
                                    // Skip path: resolves the picked URI to a real file path,
                                    // keeps that File for upload and shows it.
                                    imageFileEdit = new File(ImageUtils.getRealPathFromURI(getActivity(), uri));
                                    if (imageFileEdit != null) {
                                        showItemImage(imageFileEdit.getAbsolutePath());
                                    }

                                } catch (Exception e) {
                                    ExceptionHandler.printStackTrace(e);
                                }

                            }
                        }, true);

                    } else if (requestCode == Constant.ACTION_REQUEST_CAMERA) {
                        // After a camera capture the user again chooses to crop or skip.
                        DialogUtils.showConfirmationCustomButtonDialog(getActivity(), ResourceUtils.getString(R.string.crop_confirm_message), "Yes", "Skip", new DialogUtils.ConfirmationDialogListener() {
                            @Override
                            public void onConfirmed() {
                                try {
                                    // On N and later the URI is rebuilt from ImageName through
                                    // getPhotoFileUri. Before N, the saved capturedImageUri is a
                                    // plain file URI, whose path is also passed as "imagepath".
                                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                                        Uri uri = getPhotoFileUri(ImageName);

                                        Intent intent = new Intent(getActivity(), CropperActivity.class);

                                        intent.putExtra("uri", uri.toString());
                                        intent.putExtra("FROM", "CAMERA");
                                        startActivityForResult(intent, Constant.PIC_CROP);


                                    } else {
                                        Uri uri = capturedImageUri;
                                        Intent intent = new Intent(getActivity(), CropperActivity.class);
                                        intent.putExtra("uri", uri.toString());
                                        intent.putExtra("imagepath", capturedImageUri.getPath());
                                        intent.putExtra("FROM", "CAMERA");
                                        startActivityForResult(intent, Constant.PIC_CROP);


                                    }


                                } catch (Exception e) {
                                    System.out.println("=====" + e);
                                }

                            }

                            @Override
                            public void onCanceled() {
                                // Skip path: decodes the full capture into a Bitmap and shows it
                                // directly. It also writes a copy through
                                // ImageUtils.getFileImages, so the upload uses that copy rather
                                // than the camera's own file.
                                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                                    Uri uri = getPhotoFileUri(ImageName);

                                    Bitmap bitmap = null;
                                    try {
                                        bitmap = MediaStore.Images.Media.getBitmap(getActivity().getContentResolver(), uri);

                                        imageItem.setImageBitmap(bitmap);
                                        imageFileEdit = ImageUtils.getFileImages(bitmap, "imageprofile_" + System.currentTimeMillis());
                                    } catch (IOException e) {
                                        ExceptionHandler.printStackTrace(e);
                                    }



                                } else {


                                    Bitmap bitmap = null;
                                    try {
                                        bitmap = MediaStore.Images.Media.getBitmap(getActivity().getContentResolver(), capturedImageUri);

                                        imageItem.setImageBitmap(bitmap);
                                        imageFileEdit = ImageUtils.getFileImages(bitmap, "imageprofile_" + System.currentTimeMillis());
                                    } catch (IOException e) {
                                        ExceptionHandler.printStackTrace(e);
                                    }


                                }
                            }
                        }, true);
                    } else if (requestCode == Constant.PIC_CROP) {
                        // A non-null static mProfileImage from CropperActivity wins: it is written
                        // to a new file named "imageprofile_" plus the current milliseconds.
                        // Otherwise the cropped file path arrives in the "IMAGE_PATH" extra.
                        if (CropperActivity.mProfileImage != null) {
                            imageFileEdit = null;
                            imageFileEdit = ImageUtils.getFileImages(CropperActivity.mProfileImage, "imageprofile_" + System.currentTimeMillis());
                            if (imageFileEdit != null) {
                                showItemImage(imageFileEdit.getAbsolutePath());
                            }


                        } else {
                            String resultImagePath = data.getStringExtra("IMAGE_PATH");
                            String actualpath = data.getStringExtra("RESULT_PATH");
                            imageFileEdit = new File(resultImagePath);
                            showItemImage(resultImagePath);
                        }


                    }
                }
            }
        } catch (Exception e) {
            ExceptionHandler.printStackTrace(e);
        }


    }


    /**
     * CameraManager exists only from Lollipop, so the callback is unregistered only on those
     * versions and only when both hooks are set.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            if (manager != null && availabilityCallback != null) {
                manager.unregisterAvailabilityCallback(availabilityCallback);
            }
        }

    }


    /**
     * Loads a local path or URL into the item image. The default product picture shows while
     * loading and on error, and DiskCacheStrategy.SOURCE caches the original data rather than the
     * resized result.
     */
    public void showItemImage(String imageUrlpath) {
        Logger.i(DeliverAnythingFragmentNew.class.getSimpleName(), " imagepath === "
                + " " + imageUrlpath);

        Glide.with(getActivity()).load(imageUrlpath).placeholder(R.mipmap
                .default_product).error(R.mipmap.default_product).diskCacheStrategy
                (DiskCacheStrategy.SOURCE).into(imageItem);

    }


    /**
     * Posts the work to the UI thread so this can be called from any thread. The chosen field's
     * text and both coordinates are replaced together. A field name other than "pickup" or
     * "deliver" changes no field, but is still stored as the marker.
     */
    @Override
    protected void onGetLocation(final String addressForWhichField, final String address, final String lattitude, final String longitude) {
        super.onGetLocation(addressForWhichField, address, lattitude, longitude);

        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Logger.i(DeliverAnythingFragmentNew.class.getSimpleName() + " address selected = ", address);
                Logger.i(DeliverAnythingFragmentNew.class.getSimpleName() + " addressForWhichField = ", addressForWhichField);
                Logger.i(DeliverAnythingFragmentNew.class.getSimpleName() + " lattitude = ", "" + lattitude);
                Logger.i(DeliverAnythingFragmentNew.class.getSimpleName() + " longitude = ", "" + longitude);
                Logger.i(DeliverAnythingFragmentNew.class.getSimpleName() + " pickupAdressET = ", "" + pickupAdressET);
                Logger.i(DeliverAnythingFragmentNew.class.getSimpleName() + " deliveryAdressET = ", "" + deliveryAdressET);

                // Stored as the marker that onStart checks to rewrite the matching field once.
                DeliverAnythingFragmentNew.this.addressForWhichField = addressForWhichField;
                if (DeliverAnythingFragmentNew.this.addressForWhichField.equals("pickup")) {
                    selectedPickupAddress = address;
                    lattitudePickup = lattitude;
                    longitudePickup = longitude;
                    // The field is made visible as well as filled, in case the layout hides it
                    // until an address exists.
                    pickupAdressET.setText(selectedPickupAddress);
                    pickupAdressET.setVisibility(View.VISIBLE);
                    Logger.i(DeliverAnythingFragmentNew.class.getSimpleName() + " type of field = ", DeliverAnythingFragmentNew.this.addressForWhichField);
                } else if (DeliverAnythingFragmentNew.this.addressForWhichField.equals("deliver")) {
                    selectedDeliverAddress = address;
                    lattitudeDeliver = lattitude;
                    longitudeDeliver = longitude;
                    deliveryAdressET.setText(selectedDeliverAddress);
                    deliveryAdressET.setVisibility(View.VISIBLE);
                    Logger.i(DeliverAnythingFragmentNew.class.getSimpleName() + " type of field = ", DeliverAnythingFragmentNew.this.addressForWhichField);
                }
            }
        });

    }

    /**
     * When a location result marked a field, onStart writes that field's text again and reloads
     * the attached image. It then resets the marker to empty so later starts do nothing.
     */
    @Override
    public void onStart() {
        super.onStart();
        if (addressForWhichField.equals("pickup")) {
            pickupAdressET.setText(selectedPickupAddress);
            addressForWhichField = "";
            if (imageFileEdit != null) {
                showItemImage(imageFileEdit.getAbsolutePath());
            }
        } else if (addressForWhichField.equals("deliver")) {
            deliveryAdressET.setText(selectedDeliverAddress);
            addressForWhichField = "";
            if (imageFileEdit != null) {
                showItemImage(imageFileEdit.getAbsolutePath());
            }
        }
    }

    /**
     * Checks most of the fields callDeleiverAnything will check before showing the picker, so a
     * time is only picked for a form that passes them. The card and the separate blank-contact
     * message are checked only later. The picked time re-enters callDeleiverAnything as a
     * "deliverlater" order with isDetail true.
     */
    public void openCalendar() {
        countryCod = tvCountrycod.getText().toString();

        KeyboardUtils.hideKeyboard(getActivity());
        if (Validation.isNetworkConnected()) {
            ErrorUtils.hideNetworkConnectedError();

            final String pickupAddress = pickupAdressET.getText().toString();
            final String deliverAddress = deliveryAdressET.getText().toString();
            final String needNotes = enterNeedET.getText().toString();
            final String receiverName = receiverNameET.getText().toString();
            final String receiverContactNumber = receiverContactET.getText().toString();
            final String promocode = promoCodeET.getText().toString();

            if (Validation.isStringNullOrBlank(needNotes)) {
                ErrorUtils.showValidationError(getActivity(), ResourceUtils.getString(R.string.error_need_here));

            } else if (Validation.isStringNullOrBlank(pickupAddress)) {
                ErrorUtils.showValidationError(getActivity(), ResourceUtils.getString(R.string.error_pick_address));


            } else if (Validation.isStringNullOrBlank(deliverAddress)) {
                ErrorUtils.showValidationError(getActivity(), ResourceUtils.getString(R.string.error_deliver_address));

            } else if (Validation.isStringNullOrBlank(receiverName)) {
                ErrorUtils.showValidationError(getActivity(), ResourceUtils.getString(R.string.error_receiver_name));

            } else if (!Validation.isValid10digitMobileNumber(receiverContactNumber)) {
                ErrorUtils.showValidationError(getActivity(), ResourceUtils.getString(R.string.error_mobile));

            } else if (Validation.isStringNullOrBlank("Credit")) {
                ErrorUtils.showValidationError(getActivity(), ResourceUtils.getString(R.string.error_select_payment_type));
            } else {


                // A "georgian" calendar setting gives a Gregorian picker in English. Any other
                // value gives a Hijri picker in Arabic, whose date has its slashes turned into
                // dashes before sending.
                if (SessionPrefManager.getInstance().getCalendarSetting().equals("georgian")) {

                    new MyCalendarView.Builder(getActivity()).setOnDateSetListener(new MyCalendarView.OnDateSetListener() {
                        @Override
                        public void onDateSet(int year, int monthOfYear, int dayOfMonth, int hour, int minute, int seconds, String AM_PM) {

                            // The picked parts are joined into one formatted string, which
                            // CommonUtils splits into a 24-hour time and an order date. These
                            // become later_time and later_date for the rest of the chain.
                            String selectedDate = CommonUtils.getFormattedDateString(year, monthOfYear, dayOfMonth, hour, minute, seconds, AM_PM);
                            String deliverAnyLaterTime = CommonUtils.get24hourTimeFormat(selectedDate);
                            String deliverAnyLaterDate = CommonUtils.getOrderDateFormat(selectedDate);
                            callDeleiverAnything("deliverlater", ResourceUtils.getString(R.string.deliver_later_success), deliverAnyLaterTime, deliverAnyLaterDate, true);
                        }
                    }).setMinMaxHijriYear(1430, 1450).setMinMaxGregorianYear(2013, 2020).setMode(MyCalendarView.Mode.Gregorian).setUILanguage(MyCalendarView.Language.English).setEnableScrolling(false).show();

                } else {
                    new MyCalendarView.Builder(getActivity()).setOnDateSetListener(new MyCalendarView.OnDateSetListener() {
                        @Override
                        public void onDateSet(int year, int monthOfYear, int dayOfMonth, int hour, int minute, int seconds, String AM_PM) {

                            String selectedDate = CommonUtils.getFormattedDateString(year, monthOfYear, dayOfMonth, hour, minute, seconds, AM_PM);
                            String deliverAnyLaterTime = CommonUtils.get24hourTimeFormat(selectedDate);
                            String deliverAnyLaterDate = CommonUtils.getOrderDateFormat(selectedDate);

                            // Each "/" becomes "-", the separator that the dd-MM-yyyy pattern in
                            // callDeleiverAnything's time conversion expects.
                            String final_date = deliverAnyLaterDate.replaceAll("/", "-");
                            callDeleiverAnything("deliverlater", ResourceUtils.getString(R.string.deliver_later_success), deliverAnyLaterTime, final_date, true);

                        }
                    }).setMinMaxHijriYear(1430, 1450).setMinMaxGregorianYear(2013, 2020).setMode(MyCalendarView.Mode.Hijri).setUILanguage(MyCalendarView.Language.Arabic).setEnableScrolling(false).show();

                }
            }

        } else {
            ErrorUtils.showNetworkConnectedError(getActivity());
        }

    }

    /**
     * Removes the entry named "7" through MenuScreen when this view exits. A failure there is only
     * logged.
     */
    @Override
    public void exitview() {
        super.exitview();
        try {
            menuScreenActivity.removeFragmentByname("7");
        } catch (Exception e) {
            ExceptionHandler.printStackTrace(e);
        }
    }

    /**
     * Writes the form to SessionPrefManager under keys starting with "d", then sets "dcheck" to
     * "true" as the flag getstoredata looks for. Promo code and country code are not part of the
     * draft, and a missing image is saved as an empty path.
     */
    public void storedata() {
        countryCod = tvCountrycod.getText().toString();

        final String pickupAddress = pickupAdressET.getText().toString();
        final String deliverAddress = deliveryAdressET.getText().toString();
        final String needNotes = enterNeedET.getText().toString();
        final String receiverName = receiverNameET.getText().toString();
        final String receiverContactNumber = receiverContactET.getText().toString().trim();

        SessionPrefManager.getInstance().save("dpickupAddress", pickupAddress);
        SessionPrefManager.getInstance().save("ddeliverAddress", deliverAddress);
        SessionPrefManager.getInstance().save("dneedNotes", needNotes);
        SessionPrefManager.getInstance().save("dreceiverName", receiverName);
        SessionPrefManager.getInstance().save("dreceiverContact", receiverContactNumber);
        SessionPrefManager.getInstance().save("dlattitudePickup", lattitudePickup);
        SessionPrefManager.getInstance().save("dlongitudePickup", longitudePickup);
        SessionPrefManager.getInstance().save("dlattitudeDeliver", lattitudeDeliver);
        SessionPrefManager.getInstance().save("dlongitudeDeliver", longitudeDeliver);

        if (imageFileEdit == null) {
            SessionPrefManager.getInstance().save("dpath", "");

        } else {
            SessionPrefManager.getInstance().save("dpath", imageFileEdit.getAbsolutePath());
        }
        SessionPrefManager.getInstance().save("dcheck", "true");
    }

    /**
     * Restores the draft only when "dcheck" is "true", then clears every key and sets the flag to
     * "false", so a draft is used at most once. The image is reloaded through Glide's cache, so
     * imageFileEdit becomes the cached File rather than the saved path.
     */
    public void getstoredata() {

        if (SessionPrefManager.getInstance().get("dcheck", "").equalsIgnoreCase("true")) {


            enterNeedET.setText(SessionPrefManager.getInstance().get("dneedNotes", ""));
            selectedPickupAddress = SessionPrefManager.getInstance().get("dpickupAddress", "");
            lattitudePickup = SessionPrefManager.getInstance().get("dlattitudePickup", "");
            longitudePickup = SessionPrefManager.getInstance().get("dlongitudePickup", "");
            pickupAdressET.setText(selectedPickupAddress);
            selectedDeliverAddress = SessionPrefManager.getInstance().get("ddeliverAddress", "");
            lattitudeDeliver = SessionPrefManager.getInstance().get("dlattitudeDeliver", "");
            longitudeDeliver = SessionPrefManager.getInstance().get("dlongitudeDeliver", "");
            deliveryAdressET.setText(selectedDeliverAddress);
            receiverNameET.setText(SessionPrefManager.getInstance().get("dreceiverName", ""));
            receiverContactET.setText(SessionPrefManager.getInstance().get("dreceiverContact", ""));
            String path = SessionPrefManager.getInstance().get("dpath", "");
            try {
                // A blank saved path means no image was attached, and imageFileEdit keeps whatever
                // it had before.
                if (!Validation.isStringNullOrBlank(path)) {
                    Glide.with(getActivity()).load(path).downloadOnly(new SimpleTarget<File>() {
                        @Override
                        public void onResourceReady(File resource, GlideAnimation<? super File> glideAnimation) {
                            //Callback called in main thread.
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
                // The clears share the try with the Glide call. If that call throws, the draft and
                // its flag stay in place and are restored again next time.
                SessionPrefManager.getInstance().save("dcheck", "false");
                SessionPrefManager.getInstance().save("dpickupAddress", "");
                SessionPrefManager.getInstance().save("ddeliverAddress", "");
                SessionPrefManager.getInstance().save("dneedNotes", "");
                SessionPrefManager.getInstance().save("dreceiverName", "");
                SessionPrefManager.getInstance().save("dreceiverContact", "");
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
     * Runs twice for each order. With isDetail true it checks the form, asks the server whether
     * orders are open at the order time, and continues to calculatePrice. The confirmation dialog
     * then calls back with isDetail false, which re-checks the current fields and uploads the
     * order. Type "delivernow" opens the driver wait dialog on success; any other type shows
     * msg_show and closes the form.
     */
    public void callDeleiverAnything(final String type, final String msg_show, String later_time, String later_date, final boolean isDetail) {
        KeyboardUtils.hideKeyboard(getActivity());
        if (Validation.isNetworkConnected()) {
            ErrorUtils.hideNetworkConnectedError();
            // Re-read here because selectCountryDialog may have changed the text since the last
            // read.
            countryCod = tvCountrycod.getText().toString();

            final String pickupAddress = pickupAdressET.getText().toString();
            final String deliverAddress = deliveryAdressET.getText().toString();
            final String needNotes = enterNeedET.getText().toString();
            final String receiverName = receiverNameET.getText().toString();
            final String receiverContactNumber = receiverContactET.getText().toString().trim();
            final String promocode = promoCodeET.getText().toString();

            // The card comes from the session, set on the card screen and shown in onResume. The
            // order needs one with a non-blank id.
            MyCards myCards_selected_card = SessionPrefManager.getInstance().getCardAnother();


            // Checks run in a fixed order and only the first failure is shown: notes, pickup,
            // delivery, receiver name, blank contact, ten-digit contact, payment type, then card.
            if (Validation.isStringNullOrBlank(needNotes)) {
                ErrorUtils.showValidationError(getActivity(), ResourceUtils.getString(R.string.error_need_here));

            } else if (Validation.isStringNullOrBlank(pickupAddress)) {
                ErrorUtils.showValidationError(getActivity(), ResourceUtils.getString(R.string.error_pick_address));


            } else if (Validation.isStringNullOrBlank(deliverAddress)) {
                ErrorUtils.showValidationError(getActivity(), ResourceUtils.getString(R.string.error_deliver_address));

            } else if (Validation.isStringNullOrBlank(receiverName)) {
                ErrorUtils.showValidationError(getActivity(), ResourceUtils.getString(R.string.error_receiver_name));

            } else if (Validation.isStringNullOrBlank(receiverContactNumber)) {
                ErrorUtils.showValidationError(getActivity(), ResourceUtils.getString(R.string.error_receiver_contact));

            } else if (!Validation.isValid10digitMobileNumber(receiverContactNumber)) {
                ErrorUtils.showValidationError(getActivity(), ResourceUtils.getString(R.string.error_mobile));

            } else if (Validation.isStringNullOrBlank("Credit")) {
                ErrorUtils.showValidationError(getActivity(), ResourceUtils.getString(R.string.error_select_payment_type));
            } else if (myCards_selected_card == null || Validation.isStringNullOrBlank(myCards_selected_card.getId())) {
                ErrorUtils.showValidationError(getActivity(), "Please select card");

            } else {
                //region Callapi


                if (isDetail) {

                    String current_time = "";
                    String timeZone = "";
                    try {
                        showLoader();
                        // The device's time zone ID is sent along with the time string. If
                        // anything in this block throws, the catch leaves current_time empty or
                        // partly set and the check still runs.
                        java.util.TimeZone tz = java.util.TimeZone.getDefault();
                        timeZone = tz.getID();
                        // An immediate order sends the current local time formatted as hh:mm a, so
                        // 14:05 becomes "02:05 PM". A scheduled order instead converts later_date
                        // plus later_time from the dd-MM-yyyy HH:mm:ss pattern into the same hh:mm
                        // a form.
                        if (TextUtils.isEmpty(later_time)) {
                            Calendar currentLocalTime = java.util.Calendar.getInstance();
                            System.out.println("Current time => " + currentLocalTime.getTime());
                            SimpleDateFormat date = new SimpleDateFormat("hh:mm a");
                            current_time = date.format(currentLocalTime.getTime());
                        } else {
                            current_time = "" + CommonUtils.getDateInFormat("dd-MM-yyyy HH:mm:ss", "hh:mm a", true, later_date + " " + later_time);
                            Log.i("timeString == ", current_time + "");
                        }

                    } catch (Exception e) {
                        ExceptionHandler.printStackTrace(e);
                    }

                    new CheckTimeApi().callCheckTimeApi(current_time, timeZone, new ApiResponseListener<JSONObject>() {
                        @Override
                        public void onSuccess(final JSONObject result) {
                            hideLoader();

                            // "is_open" must be the text "true", in any case, for the chain to
                            // continue. Otherwise the server's start and end times are shown in a
                            // message and the order stops here.
                            if (result.optString("is_open").equalsIgnoreCase("true")) {
                                calculatePrice(type, msg_show, later_time, later_date, isDetail);

                            } else {
                                String qwickdrop_start_time = result.optString("qwickdrop_start_time");
                                String qwickdrop_end_time = result.optString("qwickdrop_end_time");
                                DialogUtils.showOkDialogBox(getActivity(), "Qwik Drop accepts orders between " + qwickdrop_start_time + " and " + qwickdrop_end_time + "");
                            }
                        }

                        @Override
                        public void onFailure(String errormsg) {
                            hideLoader();
                            // Error texts "null" and "No record found" are dropped without a
                            // message. Any other failure text is shown.
                            if (!errormsg.equals("null")) {
                                if (!errormsg.equals("No record found")) {
                                    ErrorUtils.showApiResponseOnError(getActivity(), errormsg);
                                }
                            }

                        }
                    });
                } else {

                    /*Calling api */
                    Map<String, MultipartBody.Part> partMap = new HashMap<>();
                    // Each part is keyed by its form field name, and the map is passed whole to
                    // DeliverAnythingApi with the user's access token. payment_type is always
                    // "Credit". later_date and later_time are empty strings for an immediate
                    // order, since "delivernow" passes empty values through the whole chain.
                    try {
                        partMap.put("detail", MultipartBody.Part.createFormData("detail", needNotes));
                        partMap.put("pickup_location", MultipartBody.Part.createFormData("pickup_location", pickupAddress));
                        partMap.put("delivery_address", MultipartBody.Part.createFormData("delivery_address", deliverAddress));
                        partMap.put("receiver_name", MultipartBody.Part.createFormData("receiver_name", receiverName));
                        partMap.put("receiver_contact_no", MultipartBody.Part.createFormData("receiver_contact_no", receiverContactNumber));
                        partMap.put("payment_type", MultipartBody.Part.createFormData("payment_type", "Credit"));
                        partMap.put("pickup_latitude", MultipartBody.Part.createFormData("pickup_latitude", lattitudePickup));
                        partMap.put("pickup_longitude", MultipartBody.Part.createFormData("pickup_longitude", longitudePickup));
                        partMap.put("delivery_address_lat", MultipartBody.Part.createFormData("delivery_address_lat", lattitudeDeliver));
                        partMap.put("delivery_address_lng", MultipartBody.Part.createFormData("delivery_address_lng", longitudeDeliver));


                        partMap.put("later_date", MultipartBody.Part.createFormData("later_date", later_date));

                        partMap.put("later_time", MultipartBody.Part.createFormData("later_time", later_time));

                        // The image part is added only if the file still exists. It carries the
                        // file's own name and a multipart/form-data media type.
                        if (imageFileEdit != null && imageFileEdit.exists()) {
                            final MultipartBody.Part body = MultipartBody.Part.createFormData("image", imageFileEdit.getName(), RequestBody.create(MediaType.parse("multipart/form-data"), imageFileEdit));
                            partMap.put("image", body);
                        }


                        partMap.put("promo_code", MultipartBody.Part.createFormData("promo_code", promocode));
                        partMap.put("code", MultipartBody.Part.createFormData("code", countryCod));

                        // The card id comes from the session card checked above, so it is
                        // non-blank at this point.
                        partMap.put("card_id", MultipartBody.Part.createFormData("card_id", myCards_selected_card.getId() + ""));


                    } catch (Exception e) {
                        // A part that fails to build is logged. The upload still goes out with the
                        // parts added before the failure.
                        ExceptionHandler.printStackTrace(e);
                    }

                    showLoader();
                    new DeliverAnythingApi().callDeliverAnything(SessionPrefManager.getInstance().getUserAccessToken(), partMap, new ApiResponseListener<MyOrderBean>() {
                        @Override
                        public void onSuccess(MyOrderBean result) {
                            hideLoader();
                            // An immediate order hands the new order id and its waiting time to
                            // MenuScreen's driver wait dialog.
                            if (type.equalsIgnoreCase("delivernow")) {
                                menuScreenActivity.waitForDriverDialog(DeliverAnythingFragmentNew.this, result.getId(), result.getWaitingTime());

                            } else {
                                DialogUtils.showOkDialogBox(getActivity(), msg_show, new DialogUtils.AlertMessageListener() {
                                    @Override
                                    public void onClickOk() {
                                        menuScreenActivity.removeFragmentByname("7");
                                        // Closing the form removes the entry named "7". When the
                                        // form was opened with fromWhere "12", that entry is
                                        // removed as well.
                                        if (fromWhere.equals("12")) {
                                            menuScreenActivity.removeFragmentByname("12");
                                        }
                                    }
                                });
                            }

                        }

                        @Override
                        public void onFailure(String errormsg) {
                            hideLoader();
                            ErrorUtils.showApiResponseOnError(getActivity(), errormsg);
                        }
                    });
                    //endregion
                }


            }

        } else {
            ErrorUtils.showNetworkConnectedError(getActivity());
        }

    }

    /**
     * Asks the server for the delivery charge between the chosen points, using the selected
     * address strings rather than the edit texts. On success the charge is stored in
     * deliveryCharges, and type, message, time, date and isDetail pass unchanged to
     * openConfirmDialog.
     */
    public void calculatePrice(String type, String msg_show, String later_time, String later_date, boolean isDetail) {

        KeyboardUtils.hideKeyboard(getActivity());
        if (Validation.isNetworkConnected()) {
            ErrorUtils.hideNetworkConnectedError();

            final Map<String, String> priceParams = new HashMap<>();
            priceParams.put("pickup_lat", lattitudePickup);
            priceParams.put("pickup_long", longitudePickup);
            priceParams.put("delivery_lat", lattitudeDeliver);
            priceParams.put("delivery_long", longitudeDeliver);
            priceParams.put("pickup_address", selectedPickupAddress);
            priceParams.put("delivery_address", selectedDeliverAddress);
            priceParams.put("promo_code", promoCodeET.getText().toString());
            // Fields used by other order kinds are sent empty, with item_count "0" and order_type
            // "deliver".
            priceParams.put("estimated_price", "");
            priceParams.put("order_type", "deliver");
            priceParams.put("shopping_require", "");
            priceParams.put("purchase_require", "");
            priceParams.put("item_count", "0");
            showLoader();
            new CalculatePriceApi().calculatePrice(SessionPrefManager.getInstance().getUserAccessToken(), priceParams,
                    new ApiResponseListener<CalculatePriceApi.PriceCalculateBean>() {
                        @Override
                        public void onSuccess(CalculatePriceApi.PriceCalculateBean result) {
                            hideLoader();
                            deliveryCharges = result.getDeliveryCharges();
                            openConfirmDialog(type, msg_show, later_time, later_date, isDetail);
                        }

                        @Override
                        public void onFailure(String errorMessage) {
                            hideLoader();
                            ErrorUtils.showApiResponseOnError(getActivity(), errorMessage);
                        }
                    });
        } else {
            ErrorUtils.showNetworkConnectedError(getActivity());
        }
    }


    /**
     * Coordinates must be present before Double.parseDouble runs, since it throws on blank text.
     * After both checks pass, the map dialog receives all four values as doubles.
     */
    private void openConfirmDialog(final String type, final String msg_show, final String later_time, final String later_date, final boolean isDetail) {
        if (Validation.isStringNullOrBlank(lattitudePickup) || Validation.isStringNullOrBlank(longitudePickup)) {
            ErrorUtils.showValidationError(getActivity(), ResourceUtils.getString(R.string.error_pick_address));

        } else if (Validation.isStringNullOrBlank(lattitudeDeliver) || Validation.isStringNullOrBlank(longitudeDeliver)) {
            ErrorUtils.showValidationError(getActivity(), ResourceUtils.getString(R.string.error_deliver_address));
        } else {

            final DialogMapFragment dialog = new DialogMapFragment(Double.parseDouble(lattitudePickup), Double.parseDouble(longitudePickup), Double.parseDouble(lattitudeDeliver), Double.parseDouble(longitudeDeliver));
            // onCretaeDialog fills the summary while the dialog builds its view, so it shows the
            // form as it is at that moment.
            dialog.setListener(new DialogMapFragment.DialogCreateListener() {
                @Override
                public void onCretaeDialog() {
                    dialog.tv_pick_address_value.setText(selectedPickupAddress);
                    dialog.tv_delivery_address_value.setText(selectedDeliverAddress);
                    dialog.tv_receiver_name_value.setText(receiverNameET.getText().toString());
                    dialog.tv_receiver_no_value.setText(receiverContactET.getText().toString());
                    // A blank charge leaves the layout's text in place. Otherwise the charge is
                    // shown after the currency with two decimals, so "7.5" becomes "7.50".
                    if (!Validation.isStringNullOrBlank(deliveryCharges)) {
                        dialog.tv_deliveryChange_value.setText(ResourceUtils.getString(R.string.default_currency) + " " + String.format("%.2f", Double.parseDouble(deliveryCharges)));
                    }
                }

                @Override
                public void onConfirmClick() {
                    // Accepting re-enters with isDetail false, which skips the time check and
                    // price call and sends the order.
                    callDeleiverAnything(type, msg_show, later_time, later_date, false);

                }
            });

            dialog.show(getChildFragmentManager(), "map_fragment_2");

        }
    }

    /**
     * Full-screen confirmation dialog showing a map of the pickup and delivery points and a
     * summary filled by its listener. Callers must build it with the coordinate constructor and
     * set the listener before showing it: onCreateView adds the map fragment that constructor
     * creates, and initDialog calls the listener.
     */
    public static class DialogMapFragment extends DialogFragment {

        /**
         * Map fragment owned by this dialog. It is null after re-creation through the no-argument
         * constructor, and initDialog checks for that before asking for the map.
         */
        private SupportMapFragment fragment;
        public double picklat, picklong, destlat, destlong;
        public TextView tv_pick_address_value, tv_delivery_address_value;
        TextView tv_receiver_name_value, tv_receiver_no_value, tv_expected_time_value, tv_itemPrice_value, tv_deliveryChange_value, tv_totalPrice_value;
        LinearLayout ll_receiver_name, ll_receiver_no, ll_expected_time, ll_item_price, ll_delivery_price, ll_total_charge;
        TextView tv_accept;
        LinearLayout linear_shopping_fees, linear_purchase_amount, linear_surcharge;
        GoogleMap googleMap;

        /**
         * Used when the platform re-creates the dialog. It then has no map fragment, coordinates
         * or listener, and onCreateView dismisses it.
         */
        public DialogMapFragment() {
        }

        /**
         * The map fragment is created here but only added to the layout in onCreateView.
         */
        public DialogMapFragment(double picklat, double picklong, double destlat, double destlong) {
            this.fragment = new SupportMapFragment();
            this.picklat = picklat;
            this.picklong = picklong;
            this.destlat = destlat;
            this.destlong = destlong;
        }

        DialogCreateListener dialogCreateListener;

        public void setListener(DialogCreateListener dialogCreateListener) {
            this.dialogCreateListener = dialogCreateListener;
        }

        @Nullable
        @Override
        public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

            View view = inflater.inflate(R.layout.dialog_order_confirm_with_estimation, container, false);
            // Re-created by the system, this dialog has no listener and so no order to confirm:
            // it closes and leaves the form. The view is still returned, as the container of the
            // map fragment restored with the dialog.
            if (dialogCreateListener == null) {
                dismiss();
                return view;
            }
            getDialog().setTitle("");
            // Places the map fragment in the fragmentMap2 container. getMapAsync in initDialog
            // only needs the fragment object, so it can be called before this transaction runs.
            getChildFragmentManager().beginTransaction().add(R.id.fragmentMap2, fragment).commit();

            initDialog(view);
            return view;

        }

        /**
         * Looks up the summary views and hides the shopping fee, purchase amount, surcharge, item
         * price and total rows. The back area dismisses the dialog.
         */
        public void initDialog(View view) {
            tv_accept = view.findViewById(R.id.tv_accept);

            tv_pick_address_value = view.findViewById(R.id.tv_pick_address_value);
            tv_delivery_address_value = view.findViewById(R.id.tv_delivery_address_value);
            ll_receiver_name = view.findViewById(R.id.ll_receiver_name);
            ll_receiver_no = view.findViewById(R.id.ll_receiver_no);
            ll_expected_time = view.findViewById(R.id.ll_expected_time);
            linear_shopping_fees = view.findViewById(R.id.linear_shopping_fees);
            linear_purchase_amount = view.findViewById(R.id.linear_purchase_amount);
            linear_surcharge = view.findViewById(R.id.linear_surcharge);
            linear_shopping_fees.setVisibility(View.GONE);
            linear_purchase_amount.setVisibility(View.GONE);
            linear_surcharge.setVisibility(View.GONE);
            tv_receiver_name_value = view.findViewById(R.id.tv_receiver_name_value);
            tv_receiver_no_value = view.findViewById(R.id.tv_receiver_no_value);
            tv_expected_time_value = view.findViewById(R.id.tv_expected_time_value);
            ll_item_price = view.findViewById(R.id.ll_item_price);
            ll_item_price.setVisibility(View.GONE);
            ll_delivery_price = view.findViewById(R.id.ll_delivery_price);
            ll_total_charge = view.findViewById(R.id.ll_total_charge);
            ll_total_charge.setVisibility(View.GONE);
            tv_itemPrice_value = view.findViewById(R.id.tv_itemPrice_value);
            tv_deliveryChange_value = view.findViewById(R.id.tv_deliveryChange_value);
            tv_totalPrice_value = view.findViewById(R.id.tv_totalPrice_value);


            ((RelativeLayout) view.findViewById(R.id.toolBarLeft)).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dismiss();
                }
            });


            if (fragment != null) {
                // Once the map is ready, both points get the same marker icon, the camera is
                // fitted to both, and a route line is drawn from a URL that CommonUtils builds
                // from the two points.
                fragment.getMapAsync(new OnMapReadyCallback() {
                    @Override
                    public void onMapReady(GoogleMap map) {
                        googleMap = map;
                        if (googleMap != null) {

                            if (ActivityCompat.checkSelfPermission(getActivity(), Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED && ActivityCompat.checkSelfPermission(getActivity(), Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {

                            }

                            // Removes the map toolbar and the my-location button from the map
                            // controls.
                            googleMap.getUiSettings().setMapToolbarEnabled(false);
                            googleMap.getUiSettings().setMyLocationButtonEnabled(false);
                            BitmapDescriptor customMarkerFromDrawable = CommonUtils.getMarkerIconFromDrawable(ResourceUtils.getDrawable(R.mipmap.white_green));
                            googleMap.addMarker(new MarkerOptions().position(new LatLng(picklat, picklong)).icon(customMarkerFromDrawable));


                            BitmapDescriptor customMarkerFromDrawable2 = CommonUtils.getMarkerIconFromDrawable(ResourceUtils.getDrawable(R.mipmap.white_green));
                            googleMap.addMarker(new MarkerOptions().position(new LatLng(destlat, destlong)).icon(customMarkerFromDrawable2));

                            showCurrentBoundLocation(picklat, picklong, destlat, destlong);


                            String url = CommonUtils.makeURL(picklat, picklong, destlat, destlong);
                            CommonUtils.showpolyline(googleMap, url);

                        }
                    }
                });
            }

            // Must run after every text view is looked up, because the listener writes into them
            // directly.
            dialogCreateListener.onCretaeDialog();

            // The accept tap goes only to the listener's onConfirmClick.
            tv_accept.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dialogCreateListener.onConfirmClick();
                }
            });
        }

        /**
         * Implemented by the form fragment: onCretaeDialog fills the summary, and onConfirmClick
         * sends the order.
         */
        public interface DialogCreateListener {
            void onCretaeDialog();

            void onConfirmClick();
        }


        /**
         * Fits the camera to the bounds of both points using an explicit size, because
         * newLatLngBounds without a size throws if the map has not been laid out yet. Width is
         * half the screen width minus 32 px, height is 240 px and padding 32 px; on a 1080 px wide
         * screen the width is 540 - 32 = 508. Errors are only logged.
         */
        public void showCurrentBoundLocation(final double picklat, final double picklong, final double destlat, final double destlong) {
            try {

                int width = getActivity().getResources().getDisplayMetrics().widthPixels / 2 - (16 * 2);
                int height = 15 * 16;
                int padding = 16 * 2; // offset from edges of the map in pixels
                CameraUpdate cu = CameraUpdateFactory.newLatLngBounds(CommonUtils.getBounds(picklat, picklong, destlat, destlong), width, height, padding);
                googleMap.moveCamera(cu);


            } catch (Exception e) {
                ExceptionHandler.printStackTrace(e);
            }
        }

        public SupportMapFragment getFragment() {
            return fragment;
        }

        /**
         * Supplies a plain untitled Dialog with a light gray, full-screen window. DialogFragment
         * then replaces its placeholder root with the view returned by onCreateView.
         */
        @Override

        public Dialog onCreateDialog(Bundle savedInstanceState) {
            RelativeLayout root = new RelativeLayout(getActivity());
            root.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

            Dialog dialog = new Dialog(getActivity());
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setContentView(root);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(ResourceUtils.getColor(R.color.very_light_gray)));
            dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);

            return dialog;
        }
    }

    /**
     * Lists the codes from country_code_array. Picking one stores it in countryCod and shows it in
     * tvCountrycod, where later checks and the upload read the code from. The dialog can't be
     * dismissed by the back key or by touching outside, only by choosing a code or tapping the
     * close area in its custom title.
     */
    public void selectCountryDialog() {
        if (mydialog != null && mydialog.isShowing()) {
            return;
        }

        try {

            final CharSequence[] options = getResources().getStringArray(R.array.country_code_array);


            AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
            LayoutInflater inflater = getActivity().getLayoutInflater();
            View customeTitleView = inflater.inflate(R.layout.header_dialog, null);
            TextView tv_headertitle = (TextView) customeTitleView.findViewById(R.id.tv_header_title);
            tv_headertitle.setText(ResourceUtils.getString(R.string.select_country));
            builder.setCustomTitle(customeTitleView);

            builder.setItems(options, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int item) {
                    dialog.dismiss();
                    // The picked entry is stored as plain text exactly as it appears in the array.
                    countryCod = String.valueOf(options[item]);
                    tvCountrycod.setText("" + countryCod);

                }
            });


            // builder.show() creates and shows the dialog and returns it, so the cancel flags are
            // applied after it is already visible.
            mydialog = builder.show();
            mydialog.setCancelable(false);
            mydialog.setCanceledOnTouchOutside(false);
            RelativeLayout closeRl = (RelativeLayout) customeTitleView.findViewById(R.id.close_rl);
            closeRl.setOnClickListener(new View.OnClickListener() {

                @Override

                public void onClick(View view) {
                    mydialog.dismiss();
                }

            });


        } catch (Exception e) {
            ExceptionHandler.printStackTrace(e);
        }
    }

}
