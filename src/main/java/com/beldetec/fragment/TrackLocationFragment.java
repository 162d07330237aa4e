/*
 * Shows one order on a map and walks it through its delivery steps as updates arrive. onCreate
 * reads the order bean and order type from the arguments. onCreateView inflates the layout, binds
 * the views, starts the map, sets up the step strip for the order type and registers a broadcast
 * receiver. For a "running" order, setTrackingState also starts a self-rescheduling 5-second poll
 * and a socket listener; both feed driver positions into drawMovingMarker. The poll and the
 * receiver write currentTrackingState, then call updateTrackingState to recolour the steps and
 * showviewState to scroll the strip. All of these share currentTrackingState,
 * previousTrackingState, prelat/prelong and the busy flags, and onDestroyView removes the poll,
 * the receiver and the socket.
 */
package com.beldetec.fragment;

import android.Manifest;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.location.Location;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.widget.Toolbar;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HorizontalScrollView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptor;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.Circle;
import com.google.android.gms.maps.model.CircleOptions;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.PolylineOptions;
import com.beldetec.MainApplication;
import com.beldetec.R;
import com.beldetec.bean.MyOrderBean;
import com.beldetec.helper.MyCustomDotedLoader;
import com.beldetec.helper.MyTextView;
import com.beldetec.menu.MenuScreen;
import com.beldetec.persistence.SessionPrefManager;
import com.beldetec.presenter.ApiResponseListener;
import com.beldetec.presenter.webapi.OrderDetailApi;
import com.beldetec.presenter.webapi.TrackOrderApi;
import com.beldetec.util.CommonUtils;
import com.beldetec.util.Constant;
import com.beldetec.util.ErrorUtils;
import com.beldetec.util.ExceptionHandler;
import com.beldetec.util.Logger;
import com.beldetec.util.MarkerAnimation;
import com.beldetec.util.ResourceUtils;
import com.beldetec.util.Validation;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Fragment for the live tracking screen. onCreate reads the "order" and "typeOfOrder" argument
 * keys, so an instance must have them set before it is created; the two-argument constructor does
 * this. The host activity is cast to MenuScreen, which handles navigation, calling and messaging.
 */
public class TrackLocationFragment extends BaseFragment implements View.OnClickListener {

    /**
     * Static, so it is shared by every instance. It is set true when the view is built and cleared
     * in onDestroy, so it reports whether any tracking screen is alive.
     */
    public static boolean isTracklocationOpen = false;
    /**
     * Last driver position that was drawn (prelat with prelong). Both start at 0.0, and a fix is
     * drawn only when it differs from them, so repeated identical fixes from the poll or socket do
     * not re-animate the marker.
     */
    double prelat;
    double prelong;
    private GoogleMap googleMap;
    private View view;
    /**
     * One third of the display width in pixels, for example 1080 / 3 = 360, set in initview and
     * applied by setLayout.
     */
    private int bottomLayoutWidth;
    private RelativeLayout msgDriverRelative, callDriverRelative;
    private HorizontalScrollView horizontalScrollview;
    private LinearLayout onthewayPickupLinear;
    private LinearLayout onthewayDeliveryLinear;
    private LinearLayout orderDeliverLinear, pendingConfirmation;
    private LinearLayout orderConfirmByClientLinear;
    private LinearLayout acceptedByvendor;
    private LinearLayout requestfoDrriver;

    private TextView onthewayPickupTV;
    private TextView onthewayDeliveryTV;
    private TextView orderDeliverTV;
    private TextView orderConfirmByClientTV, pendingConfirmationTV;
    private TextView orderDeetailTV, textAcceptedbyvendor, textRequestfordriver;

    private ImageView onthewayPickupImageview;
    private ImageView onthewayDeliveryImageview;
    private ImageView orderDeliverImageview, pendingConfirmationImageview, imageAcceptedbyvendor, imageRequestfordriver;
    private MyCustomDotedLoader loaderRequestfordriver, loaderAcceptedbyvendor;
    private ImageView orderConfirmByClientImageview;

    private MyCustomDotedLoader onthewayPickupLoader;
    private MyCustomDotedLoader onthewayDeliveryLoader;
    private MyCustomDotedLoader orderDeliverLoader;
    private MyCustomDotedLoader orderConfirmByClientLoader, pendingConfirmationLoader;
    /**
     * Spinner on the request-for-driver step; updateTrackingState shows it only while the state is
     * "Accepted By Vendor".
     */
    public MyCustomDotedLoader loader_requestfor_driver;
    private View viewOnthewaypickup, viewOrderconfirmbyclient, viewPendingconfirmation, viewRequestfordriver;

    /**
     * movingMarker is the driver; it is added on the first fix and animated on later ones.
     * sourceMarker and destinationMarker are set by drawPath at the pickup and delivery points.
     */
    private Marker sourceMarker, destinationMarker, movingMarker;
    /**
     * Route points built by drawPath: the decoded route, padded with the pickup and delivery
     * marker points when they lie off the route ends.
     */
    List<LatLng> listnewLatlng;
    private ImageButton currentLocationImageButton;
    /**
     * "running" (case-insensitive) turns on polling and the socket; any other value draws the
     * steps once from the bean.
     */
    private String typeOfOrder;

    /**
     * Written by the poll, the socket listener and the receiver. It drives the step colours, the
     * strip scroll and whether call/message go to vendor or driver.
     */
    private String currentTrackingState = "";
    /**
     * Copied from currentTrackingState at the end of each updateTrackingState, so the poll redraws
     * only when the state really changes.
     */
    private String previousTrackingState = "";
    /**
     * Public and replaced wholesale by callOrderDetailApi on success; the poll and receiver also
     * write the state and driver number back into it.
     */
    public MyOrderBean myOrderBean;

    private Circle circle1, circle2;
    /**
     * This class only ever sets it to true, from either socket callback. Once it is true, the poll
     * stops moving the marker and leaves that to the socket, but it still reads states.
     */
    public boolean isSocketConnected = false;
    /**
     * Last driver point handed to drawMovingMarker.
     */
    double driverLat, driverLong;
    /**
     * Handler(), bound to the looper of the thread that builds the fragment; the poll runnable is
     * posted and re-posted on it.
     */
    Handler handler = new Handler();
    /**
     * isUpdatingDriver is true while drawMovingMarker runs, and the poll skips drawing then.
     * isupdateingState guards updateTrackingState the same way. isGettingOrderdetail blocks
     * overlapping order-detail requests.
     */
    boolean isUpdatingDriver;
    boolean isupdateingState;
    boolean isGettingOrderdetail;
    private TextView tvMsgdriver, tvCalldriver;
    /**
     * One poll cycle. It requests the driver position and state for this order, draws and
     * refreshes as needed, then posts itself again, so one post starts an endless 5-second chain
     * until "Completed" or removal.
     */
    Runnable runnable = new Runnable() {
        @Override
        public void run() {

            new TrackOrderApi().callTrackOrderApi(SessionPrefManager.getInstance().getUserAccessToken(), myOrderBean.getId(), new ApiResponseListener<String>() {
                @Override
                public void onSuccess(String data) {
                    // An answer that comes after the view was destroyed polls no more.
                    if (getView() == null) {
                        return;
                    }

                    // Expected reply "lat:lng[:state]". For example "12.5:77.1:On the way to pick
                    // up" splits into latitude 12.5, longitude 77.1 and that state string.
                    String[] latLongSplitData = data.split(":");
                    double latitude = 0.0;
                    double longitude = 0.0;

                    // The outer catch takes index errors. For a reply "12.5", latitude parses,
                    // index 1 throws, and the state is left as it was this cycle.
                    try {
                        // A non-numeric field throws NumberFormatException and leaves that
                        // coordinate at 0.0, which the draw check below rejects.
                        try {
                            if (!Validation.isStringNullOrBlank(latLongSplitData[0])) {
                                latitude = Double.parseDouble(latLongSplitData[0]);
                            }
                            if (!Validation.isStringNullOrBlank(latLongSplitData[1])) {
                                longitude = Double.parseDouble(latLongSplitData[1]);
                            }
                        } catch (NumberFormatException e) {
                            ExceptionHandler.printStackTrace(e);
                        }

                        // The state comes only from a third field. With two fields or fewer it
                        // becomes "", which the refresh check ignores, but call/message routing
                        // and scrolling read it as empty until the next update.
                        int lengthlatLongSplitData = latLongSplitData.length;
                        if (lengthlatLongSplitData > 2) {
                            currentTrackingState = latLongSplitData[2];
                        } else {
                            currentTrackingState = "";
                        }

                        // The poll moves the driver only when no socket has reported, no driver
                        // stage has started yet ("Accepted By Vendor", "Request for Driver"), the
                        // point has changed, no draw is running, and neither coordinate is 0.0.
                        if (!isSocketConnected && !currentTrackingState.equalsIgnoreCase("Accepted By Vendor") && !currentTrackingState.equalsIgnoreCase("Request for Driver") && (prelat != latitude || prelong != longitude) && !isUpdatingDriver && latitude != 0.0 && longitude != 0.0) {
                            drawMovingMarker(latitude, longitude);
                            prelat = latitude;
                            prelong = longitude;
                        }
                    } catch (Exception e) {
                        ExceptionHandler.printStackTrace(e);
                    }

                    // Refresh only on a real, non-blank change. The bean is updated first, so
                    // screens opened from here see the new state.
                    if (!previousTrackingState.equals(currentTrackingState) && !isupdateingState && !Validation.isStringNullOrBlank(currentTrackingState)) {
                        myOrderBean.setOrder_tarcking_state(currentTrackingState);
                        updateTrackingState();
                        showviewState();
                    }

                    // "Completed" ends polling; that state also makes updateTrackingState navigate
                    // back. Any other state, blank included, polls again in 5000 ms.
                    if (!currentTrackingState.equalsIgnoreCase("Completed")) {
                        handler.postDelayed(runnable, 5 * 1000);
                    }

                }

                @Override
                public void onFailure(String error) {
                    if (getView() == null) {
                        return;
                    }
                    // On failure it redraws with the state it already has and retries after 5 s,
                    // so errors never end polling while the view exists.
                    updateTrackingState();
                    handler.postDelayed(runnable, 5 * 1000);
                }
            });
        }
    };
    /**
     * Set by casting getActivity() in onCreateView and used for all navigation, calls and
     * messages.
     */
    MenuScreen menuScreenActivity;

    /**
     * Needed by the framework, which re-creates fragments with a no-argument constructor and
     * restores the saved arguments.
     */
    public TrackLocationFragment() {
    }

    /**
     * The order and type go into arguments rather than fields so they survive re-creation;
     * onCreate reads them back.
     */
    public TrackLocationFragment(MyOrderBean orderBean, String typeOfOrder) {
        Bundle args = new Bundle();
        args.putSerializable("order", orderBean);
        args.putString("typeOfOrder", typeOfOrder);
        setArguments(args);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        myOrderBean = (MyOrderBean) getArguments().getSerializable("order");
        typeOfOrder = getArguments().getString("typeOfOrder");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        try {
            // The open flag is set before inflating, so it is true even if the setup below throws.
            isTracklocationOpen = true;
            view = inflater.inflate(R.layout.fragment_track_location, container, false);
            menuScreenActivity = (MenuScreen) getActivity();
            // Must run before the calls below, because they use the view fields it fills.
            initview();

            if (view != null) {
                setToolBar();
                setListener();
                setTrackingState();
                showview();
            }
        } catch (Exception e) {
            ExceptionHandler.printStackTrace(e);
        }
        // Outside the try, so the receiver is registered even when setup failed part way.
        registerNotificationReceiver();
        return view;
    }

    public void initview() {
        horizontalScrollview = (HorizontalScrollView) view.findViewById(R.id.horizontal_scrollview);
        // Display width at creation time divided by three, in pixels.
        bottomLayoutWidth = getActivity().getWindowManager().getDefaultDisplay().getWidth() / 3;

        callDriverRelative = (RelativeLayout) view.findViewById(R.id.relative_call_driver);
        msgDriverRelative = (RelativeLayout) view.findViewById(R.id.relative_msg_driver);
        orderDeetailTV = (TextView) view.findViewById(R.id.textview_order_deetail);

        onthewayPickupLinear = (LinearLayout) view.findViewById(R.id.ontheway_pickup);
        onthewayDeliveryLinear = (LinearLayout) view.findViewById(R.id.ontheway_delivery);
        orderDeliverLinear = (LinearLayout) view.findViewById(R.id.order_deliver);
        orderConfirmByClientLinear = (LinearLayout) view.findViewById(R.id.order_confirm_by_client);
        pendingConfirmation = (LinearLayout) view.findViewById(R.id.pending_confirmation);
        acceptedByvendor = (LinearLayout) view.findViewById(R.id.accepted_by_vendor);
        requestfoDrriver = (LinearLayout) view.findViewById(R.id.requestfor_driver);

        onthewayPickupTV = (TextView) view.findViewById(R.id.text_ontheway_pickup);
        onthewayDeliveryTV = (TextView) view.findViewById(R.id.text_ontheway_delivery);
        orderDeliverTV = (TextView) view.findViewById(R.id.text_order_deliver);
        orderConfirmByClientTV = (TextView) view.findViewById(R.id.text_order_confirm_by_client);
        pendingConfirmationTV = (TextView) view.findViewById(R.id.text_pending_confirmation);
        textAcceptedbyvendor = (TextView) view.findViewById(R.id.text_accepted_by_vendor);
        textRequestfordriver = (TextView) view.findViewById(R.id.text_requestfor_driver);

        onthewayPickupImageview = (ImageView) view.findViewById(R.id.image_ontheway_pickup);
        onthewayDeliveryImageview = (ImageView) view.findViewById(R.id.image_ontheway_delivery);
        orderDeliverImageview = (ImageView) view.findViewById(R.id.image_order_deliver);
        orderConfirmByClientImageview = (ImageView) view.findViewById(R.id.image_order_confirm_by_client);
        pendingConfirmationImageview = (ImageView) view.findViewById(R.id.image_pending_confirmation);
        imageAcceptedbyvendor = (ImageView) view.findViewById(R.id.image_accepted_by_vendor);
        imageRequestfordriver = (ImageView) view.findViewById(R.id.image_requestfor_driver);

        onthewayPickupLoader = (MyCustomDotedLoader) view.findViewById(R.id.loader_ontheway_pickup);
        onthewayDeliveryLoader = (MyCustomDotedLoader) view.findViewById(R.id.loader_ontheway_delivery);
        orderDeliverLoader = (MyCustomDotedLoader) view.findViewById(R.id.loader_order_deliver);
        orderConfirmByClientLoader = (MyCustomDotedLoader) view.findViewById(R.id.loader_order_confirm_by_client);
        pendingConfirmationLoader = (MyCustomDotedLoader) view.findViewById(R.id.loader_pending_confirmation);
        loaderAcceptedbyvendor = (MyCustomDotedLoader) view.findViewById(R.id.loader_accepted_by_vendor);
        loader_requestfor_driver = (MyCustomDotedLoader) view.findViewById(R.id.loader_requestfor_driver);


        viewOrderconfirmbyclient = view.findViewById(R.id.view_order_confirm_by_client);
        viewPendingconfirmation = view.findViewById(R.id.view_pending_confirmation);
        viewRequestfordriver = view.findViewById(R.id.view_requestfor_driver);
        viewOnthewaypickup = view.findViewById(R.id.view_ontheway_pickup);

        currentLocationImageButton = (ImageButton) view.findViewById(R.id.ib_current_location);

        tvMsgdriver = (TextView) view.findViewById(R.id.tv_msg_driver);
        tvCalldriver = (TextView) view.findViewById(R.id.tv_call_driver);

        // The map starts last, after every view it may touch is bound.
        setupMap();
    }

    public void setTrackingState() {

        // Seeds the state from the bean. previousTrackingState is still "" here on first entry,
        // which is what gets logged.
        currentTrackingState = myOrderBean.getOrder_tarcking_state();
        Logger.i("TrackLocationFragment", "setTrackingState================================================" + previousTrackingState);

        // Trims the step strip by order type (case-insensitive). "Deliver Anything" drops the
        // vendor, driver-request and both confirmation steps. "Manual Order" and "Buy Anything"
        // drop only the vendor and driver-request steps. Any other type, such as "Order Anything",
        // drops the two confirmation steps.
        if (myOrderBean.getOrder_type().equalsIgnoreCase("Deliver Anything")) {

            acceptedByvendor.setVisibility(View.GONE);
            requestfoDrriver.setVisibility(View.GONE);
            viewRequestfordriver.setVisibility(View.GONE);
            viewOnthewaypickup.setVisibility(View.GONE);
            pendingConfirmation.setVisibility(View.GONE);
            viewPendingconfirmation.setVisibility(View.GONE);
            orderConfirmByClientLinear.setVisibility(View.GONE);
            viewOrderconfirmbyclient.setVisibility(View.GONE);

        } else if (myOrderBean.getOrder_type().equalsIgnoreCase("Manual Order") || myOrderBean.getOrder_type().equalsIgnoreCase("Buy Anything")) {

            acceptedByvendor.setVisibility(View.GONE);
            requestfoDrriver.setVisibility(View.GONE);
            viewRequestfordriver.setVisibility(View.GONE);
            viewOnthewaypickup.setVisibility(View.GONE);

        } else {
            pendingConfirmation.setVisibility(View.GONE);
            viewPendingconfirmation.setVisibility(View.GONE);
            orderConfirmByClientLinear.setVisibility(View.GONE);
            viewOrderconfirmbyclient.setVisibility(View.GONE);
        }

        // For running orders the poll is posted, so it runs on a later loop pass, not inline. The
        // socket listener is attached and the steps are drawn now from the bean's state. Other
        // orders draw once.
        if (typeOfOrder.equalsIgnoreCase("running")) {
            getTrackingState();
            driverRealTimeTracking();
            updateTrackingState();
        } else {
            updateTrackingState();
        }
    }

    /**
     * Resets all seven steps to grey with hidden spinners. It then colours every finished step
     * green and shows a spinner on the next one. The choice rests only on currentTrackingState and
     * the order type.
     */
    public void updateTrackingState() {

        try {

            // Lets the poll skip a state change that arrives while the strip is being redrawn.
            isupdateingState = true;

            onthewayPickupTV.setTextColor(ResourceUtils.getColor(R.color.light_black_more));
            onthewayDeliveryTV.setTextColor(ResourceUtils.getColor(R.color.light_black_more));
            orderDeliverTV.setTextColor(ResourceUtils.getColor(R.color.light_black_more));
            orderConfirmByClientTV.setTextColor(ResourceUtils.getColor(R.color.light_black_more));
            pendingConfirmationTV.setTextColor(ResourceUtils.getColor(R.color.light_black_more));
            textAcceptedbyvendor.setTextColor(ResourceUtils.getColor(R.color.light_black_more));
            textRequestfordriver.setTextColor(ResourceUtils.getColor(R.color.light_black_more));

            onthewayPickupImageview.setImageResource(R.mipmap.gray_check);
            onthewayDeliveryImageview.setImageResource(R.mipmap.gray_check);
            orderDeliverImageview.setImageResource(R.mipmap.gray_check);
            orderConfirmByClientImageview.setImageResource(R.mipmap.gray_check);
            pendingConfirmationImageview.setImageResource(R.mipmap.gray_check);
            imageAcceptedbyvendor.setImageResource(R.mipmap.gray_check);
            imageRequestfordriver.setImageResource(R.mipmap.gray_check);

            onthewayPickupLoader.setVisibility(View.GONE);
            onthewayDeliveryLoader.setVisibility(View.GONE);
            orderDeliverLoader.setVisibility(View.GONE);
            orderConfirmByClientLoader.setVisibility(View.GONE);
            pendingConfirmationLoader.setVisibility(View.GONE);
            loaderAcceptedbyvendor.setVisibility(View.GONE);
            loader_requestfor_driver.setVisibility(View.GONE);

            // A switch on a String uses exact, case-sensitive matching, unlike the
            // equalsIgnoreCase checks elsewhere. A state differing only in case falls to default,
            // and a null state throws NullPointerException, which the catch below takes.
            switch (currentTrackingState) {
                // Pickup stage: vendor, driver request and pickup are done. The spinner goes to
                // delivery for "Deliver Anything" and other types, and to pending confirmation for
                // "Manual Order" or "Buy Anything".
                case "On the way to pick up":
                    updateStateUI(textAcceptedbyvendor, imageAcceptedbyvendor);
                    updateStateUI(textRequestfordriver, imageRequestfordriver);
                    updateStateUI(onthewayPickupTV, onthewayPickupImageview);
                    if (myOrderBean.getOrder_type().equalsIgnoreCase("Deliver Anything")) {
                        onthewayDeliveryLoader.setVisibility(View.VISIBLE);
                    } else if (myOrderBean.getOrder_type().equalsIgnoreCase("Manual Order") || myOrderBean.getOrder_type().equalsIgnoreCase("Buy Anything")) {
                        pendingConfirmationLoader.setVisibility(View.VISIBLE);
                    } else {
                        onthewayDeliveryLoader.setVisibility(View.VISIBLE);
                    }

                    // From the pickup stage on, the call and message buttons read as driver;
                    // onClick routes to the driver number to match.
                    tvMsgdriver.setText(ResourceUtils.getString(R.string.message_driver));
                    tvCalldriver.setText(ResourceUtils.getString(R.string.call_driver));
                    break;

                // Delivery stage marks every step up to delivery green and spins on the delivered
                // step. Steps hidden for the order type are coloured too, with no visible effect.
                case "On the way to delivery":
                    updateStateUI(textAcceptedbyvendor, imageAcceptedbyvendor);
                    updateStateUI(textRequestfordriver, imageRequestfordriver);
                    updateStateUI(onthewayPickupTV, onthewayPickupImageview);
                    updateStateUI(pendingConfirmationTV, pendingConfirmationImageview);
                    updateStateUI(orderConfirmByClientTV, orderConfirmByClientImageview);
                    updateStateUI(onthewayDeliveryTV, onthewayDeliveryImageview);
                    orderDeliverLoader.setVisibility(View.VISIBLE);
                    break;

                // Waiting for the customer: the pending-confirmation step is done and the spinner
                // sits on customer confirmation.
                case "Sending Confirmation to Customer":
                    updateStateUI(textAcceptedbyvendor, imageAcceptedbyvendor);
                    updateStateUI(textRequestfordriver, imageRequestfordriver);
                    updateStateUI(onthewayPickupTV, onthewayPickupImageview);
                    updateStateUI(pendingConfirmationTV, pendingConfirmationImageview);
                    orderConfirmByClientLoader.setVisibility(View.VISIBLE);
                    break;

                // After the customer confirms, the spinner moves to the on-the-way-to-delivery
                // step.
                case "Confirmed by customer":
                    updateStateUI(textAcceptedbyvendor, imageAcceptedbyvendor);
                    updateStateUI(textRequestfordriver, imageRequestfordriver);
                    updateStateUI(onthewayPickupTV, onthewayPickupImageview);
                    updateStateUI(pendingConfirmationTV, pendingConfirmationImageview);
                    updateStateUI(orderConfirmByClientTV, orderConfirmByClientImageview);

                    onthewayDeliveryLoader.setVisibility(View.VISIBLE);

                    break;

                // All steps go green, then the activity navigates away; the poll also stops on
                // this state.
                case "Completed":
                    updateStateUI(textAcceptedbyvendor, imageAcceptedbyvendor);
                    updateStateUI(textRequestfordriver, imageRequestfordriver);
                    updateStateUI(onthewayPickupTV, onthewayPickupImageview);
                    updateStateUI(pendingConfirmationTV, pendingConfirmationImageview);
                    updateStateUI(orderConfirmByClientTV, orderConfirmByClientImageview);
                    updateStateUI(onthewayDeliveryTV, onthewayDeliveryImageview);
                    updateStateUI(orderDeliverTV, orderDeliverImageview);
                    menuScreenActivity.backToFragment();
                    break;
                // Vendor stages: button labels switch to vendor, matching the vendor-number branch
                // in onClick.
                case "Accepted By Vendor":
                    updateStateUI(textAcceptedbyvendor, imageAcceptedbyvendor);
                    loader_requestfor_driver.setVisibility(View.VISIBLE);
                    tvMsgdriver.setText(ResourceUtils.getString(R.string.message_vendor));
                    tvCalldriver.setText(ResourceUtils.getString(R.string.call_vendor));
                    break;
                case "Request for Driver":
                    updateStateUI(textAcceptedbyvendor, imageAcceptedbyvendor);
                    updateStateUI(textRequestfordriver, imageRequestfordriver);
                    onthewayPickupLoader.setVisibility(View.VISIBLE);
                    tvMsgdriver.setText(ResourceUtils.getString(R.string.message_vendor));
                    tvCalldriver.setText(ResourceUtils.getString(R.string.call_vendor));
                    break;

                // Blank or unknown state. "Order Anything" waits on the vendor; other types wait
                // on pickup, with driver labels.
                default:
                    if (myOrderBean.getOrder_type().equalsIgnoreCase("Order Anything")) {
                        loaderAcceptedbyvendor.setVisibility(View.VISIBLE);
                        tvMsgdriver.setText(ResourceUtils.getString(R.string.message_vendor));
                        tvCalldriver.setText(ResourceUtils.getString(R.string.call_vendor));
                    } else {
                        onthewayPickupLoader.setVisibility(View.VISIBLE);
                        tvMsgdriver.setText(ResourceUtils.getString(R.string.message_driver));
                        tvCalldriver.setText(ResourceUtils.getString(R.string.call_driver));
                    }
                    break;
            }

            // Both lines run only when the redraw finished without an exception, so a failed
            // redraw leaves previousTrackingState unchanged.
            isupdateingState = false;
            previousTrackingState = currentTrackingState;
        } catch (Exception e) {
            ExceptionHandler.printStackTrace(e);
        }
    }

    /**
     * Marks one step as done: primary-colour text and a green check.
     */
    public void updateStateUI(TextView textView, ImageView imageView) {
        textView.setTextColor(ResourceUtils.getColor(R.color.colorPrimary));
        imageView.setImageResource(R.mipmap.green_check);
    }


    /**
     * Sets the child's width to a third of the screen. The child must sit in a LinearLayout, or
     * the cast of its layout params throws ClassCastException.
     */
    public void setLayout(View child) {
        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) child.getLayoutParams();
        params.width = bottomLayoutWidth;
        child.setLayoutParams(params);
        child.requestLayout();
    }

    /**
     * set Toolbar view.
     */
    private void setToolBar() {

        // Back and support controls: the left area goes back through the activity, and the right
        // area calls the order's admin number (see onClick).
        Toolbar toolBar = (Toolbar) view.findViewById(R.id.toolbar_track_location);
        ImageView menu = (ImageView) toolBar.findViewById(R.id.imageView_menu);
        ImageView backArrow = (ImageView) toolBar.findViewById(R.id.toolbarbackpress);
        MyTextView myTextView = (MyTextView) toolBar.findViewById(R.id.hedertextview);
        RelativeLayout toolBarLeft = (RelativeLayout) toolBar.findViewById(R.id.toolBarLeft);
        RelativeLayout toolBarRight = (RelativeLayout) toolBar.findViewById(R.id.toolBarRight);

        ImageView rightImage = (ImageView) toolBar.findViewById(R.id.imageView_right);
        rightImage.setImageResource(R.mipmap.support);

        myTextView.setText(getActivity().getResources().getString(R.string.track_location));
        backArrow.setVisibility(View.VISIBLE);
        menu.setVisibility(View.GONE);
        toolBarRight.setVisibility(View.VISIBLE);
        toolBarLeft.setOnClickListener(this);
        toolBarRight.setOnClickListener(this);
    }

    /*
     * set Listener on view
     */
    public void setListener() {

        // Clicks from call, message, the steps, order detail and recentre all go to onClick, which
        // branches on the view id.
        callDriverRelative.setOnClickListener(this);
        msgDriverRelative.setOnClickListener(this);

        onthewayPickupLinear.setOnClickListener(this);
        onthewayDeliveryLinear.setOnClickListener(this);
        orderDeliverLinear.setOnClickListener(this);
        orderConfirmByClientLinear.setOnClickListener(this);

        orderDeetailTV.setOnClickListener(this);
        currentLocationImageButton.setOnClickListener(this);

    }


    private void setupMap() {

        // Reuses a map fragment the child manager already holds, for example after the view is
        // re-created. Otherwise it adds a new one; getMapAsync works on the new instance even
        // though the commit is applied later.
        SupportMapFragment mapFragment = (SupportMapFragment) getChildFragmentManager().findFragmentById(R.id.fragmentMap1);
        if (mapFragment == null) {

            FragmentTransaction fragmentTransaction =
                    getChildFragmentManager().beginTransaction();
            mapFragment = SupportMapFragment.newInstance();
            fragmentTransaction.replace(R.id.fragmentMap1, mapFragment).commit();
        } else if (mapFragment.getView() != null) {
            // A map kept from an earlier view gets its view only after this one is made.
            mapFragment.getView().setBackgroundResource(android.R.color.transparent);
        }
        if (mapFragment != null) {
            mapFragment.getMapAsync(new OnMapReadyCallback() {
                @Override
                public void onMapReady(GoogleMap googleMap) {
                    onGoogleMapReady(googleMap);
                }
            });
        }
    }

    @Override
    public void onDestroy() {
        // Cleared in onDestroy rather than onDestroyView, so the flag stays true while the
        // fragment sits on the back stack without a view.
        isTracklocationOpen = false;
        super.onDestroy();
    }

    /**
     * Runs once the map exists. It keeps the map, hides the built-in map toolbar and location
     * button, frames pickup and delivery, then requests the route. Coordinates are parsed from the
     * bean's strings; a non-numeric one throws NumberFormatException, which is caught, and that
     * skips the route.
     */
    public void onGoogleMapReady(final GoogleMap googleMap) {

        try {
            this.googleMap = googleMap;

            if (this.googleMap != null) {

                if (ActivityCompat.checkSelfPermission(getActivity(), Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                    ActivityCompat.checkSelfPermission(getActivity(), Manifest.permission.ACCESS_COARSE_LOCATION);
                }

                this.googleMap.getUiSettings().setMapToolbarEnabled(false);
                this.googleMap.getUiSettings().setMyLocationButtonEnabled(false);
                showCurrentBoundLocation(Double.parseDouble(myOrderBean.getPickup_latitude()), Double.parseDouble(myOrderBean.getPickup_longitude()), Double.parseDouble(myOrderBean.getDelivery_address_lat()), Double.parseDouble(myOrderBean.getDelivery_address_lng()));

                setDataOnMap();
                // CommonUtils.makeURL builds the route request from the pickup and delivery
                // points; the download runs off the UI thread.
                getJsonFromUrl(CommonUtils.makeURL(Double.parseDouble(myOrderBean.getPickup_latitude()), Double.parseDouble(myOrderBean.getPickup_longitude()), Double.parseDouble(myOrderBean.getDelivery_address_lat()), Double.parseDouble(myOrderBean.getDelivery_address_lng())));
            }

        } catch (Exception e) {
            ExceptionHandler.printStackTrace(e);
        }
    }

    public void setDataOnMap() {
    }

    /**
     * The first call adds the driver marker and later calls animate it. Either way the camera then
     * snaps to zoom 16 on the point, and the flag keeps the poll from drawing over this call.
     */
    public void drawMovingMarker(double lat, double lon) {

        isUpdatingDriver = true;
        if (movingMarker != null) {
            LatLng markerLatlang = new LatLng(lat, lon);
            MarkerAnimation.animateMarkerSmooth(googleMap, movingMarker, markerLatlang, false);

        } else {
            LatLng markerLatlang = new LatLng(lat, lon);
            BitmapDescriptor markerBitmap = BitmapDescriptorFactory.fromResource(R.mipmap.map_location);
            movingMarker = googleMap.addMarker(new MarkerOptions()
                    .position(markerLatlang)
                    .icon(markerBitmap));
        }

        showCurrentLocation(lat, lon);
        driverLat = lat;
        driverLong = lon;

        isUpdatingDriver = false;
    }

    /**
     * Places the pickup marker. The icon comes from a drawable rendered to a bitmap, so any
     * Drawable type can be used. Failures are caught and only printed.
     */
    public void drawSourceMarker(double lat, double lon, int resId) {

        try {
            if (sourceMarker != null) {
                LatLng markerLatlang = new LatLng(lat, lon);
                sourceMarker.setPosition(markerLatlang);
            }

            Drawable drawable = ResourceUtils.getDrawable(resId);
            BitmapDescriptor markerBitmap = this.getMarkerIconFromDrawable(drawable);
            LatLng markerLatlang = new LatLng(lat, lon);
            sourceMarker = googleMap.addMarker(new MarkerOptions()
                    .position(markerLatlang)
                    .icon(markerBitmap));
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Same as drawSourceMarker for the delivery point; destinationMarker always refers to the last
     * marker added here.
     */
    public void drawDestinationMarker(double lat, double lon, int resId) {

        try {
            if (destinationMarker != null) {
                LatLng markerLatlang = new LatLng(lat, lon);
                destinationMarker.setPosition(markerLatlang);
            }
            Drawable drawable = ResourceUtils.getDrawable(resId);
            BitmapDescriptor markerBitmap = this.getMarkerIconFromDrawable(drawable);
            LatLng markerLatlang = new LatLng(lat, lon);
            destinationMarker = googleMap.addMarker(new MarkerOptions()
                    .position(markerLatlang)
                    .icon(markerBitmap));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Renders a drawable at its intrinsic size. A drawable with no intrinsic size reports -1, and
     * createBitmap then throws IllegalArgumentException; the callers' catch blocks take it.
     */
    private BitmapDescriptor getMarkerIconFromDrawable(Drawable drawable) {
        Canvas canvas = new Canvas();
        Bitmap bitmap = Bitmap.createBitmap(drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight(), Bitmap.Config.ARGB_8888);
        canvas.setBitmap(bitmap);
        drawable.setBounds(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
        drawable.draw(canvas);
        return BitmapDescriptorFactory.fromBitmap(bitmap);
    }

    /**
     * Moves the camera instantly, with no animation, to the point at zoom 16.
     */
    public void showCurrentLocation(double latitude, double longitude) {
        try {
            CameraUpdate update = CameraUpdateFactory.newLatLngZoom(new LatLng(latitude, longitude), 16);
            googleMap.moveCamera(update);
        } catch (Exception e) {
            ExceptionHandler.printStackTrace(e);
        }

    }

    /**
     * Animates the camera to fit both points. Worked numbers for a 1080x1920 display: width 1080/2
     * - 32 = 508, height 1920/2 - 170 = 790, padding 32 px. Passing explicit dimensions lets
     * newLatLngBounds work before the map is laid out.
     */
    public void showCurrentBoundLocation(double latitude1, double longitude1, double latitude2, double longitude2) {
        try {

            DisplayMetrics displayMetrics=getResources().getDisplayMetrics();
            int width = displayMetrics.widthPixels/2 - 32;
            int height = displayMetrics.heightPixels /2 - 170 ;

            CameraUpdate update = CameraUpdateFactory.newLatLngBounds(getBounds(latitude1, longitude1, latitude2, longitude2), width, height, 32);
            googleMap.animateCamera(update);
        } catch (Exception e) {
            ExceptionHandler.printStackTrace(e);
        }

    }

    /*
     * add circle in google map.
    */
    public void addCircle(double lat, double lon) {
        try {
            if (circle1 != null && circle2 != null) {
                circle1.setCenter(new LatLng(lat, lon));
                circle2.setCenter(new LatLng(lat, lon));
            } else {
                circle1 = googleMap.addCircle(new CircleOptions()
                        .center(new LatLng(lat, lon))
                        .radius(40d)
                        .strokeColor(getResources().getColor(R.color.white_transparent))
                        .fillColor(getResources().getColor(R.color.white_transparent)));

                circle2 = googleMap.addCircle(new CircleOptions()
                        .center(new LatLng(lat, lon))
                        .radius(80d)
                        .strokeColor(getResources().getColor(R.color.white_transparent))
                        .fillColor(getResources().getColor(R.color.white_transparent)));

            }
        } catch (Exception e) {
            ExceptionHandler.printStackTrace(e);
        }
    }

    /**
     * Returns the smallest box holding both points. The midpoint and the repeated first point lie
     * inside it already, so for (10,20) and (12,24) the result runs from (10,20) to (12,24).
     */
    public LatLngBounds getBounds(double latitude1, double longitude1, double latitude2, double longitude2) {

        LatLngBounds.Builder builder = new LatLngBounds.Builder();

        builder.include(new LatLng(latitude1, longitude1));
        builder.include(new LatLng((latitude1 + latitude2) / 2, (longitude1 + longitude2) / 2));
        builder.include(new LatLng(latitude1, longitude1));
        builder.include(new LatLng(latitude2, longitude2));

        return builder.build();
    }


    /**
     * Get JSON from url
     *
     * @param serverUrl
     */
    public void getJsonFromUrl(String serverUrl) {

        // Spaces become %20 before trimming, so trim only strips other leading or trailing
        // whitespace such as newlines.
        serverUrl = serverUrl.replace(" ", "%20");
        serverUrl = serverUrl.trim();
        // Creating a new non-ui thread task to download json data
        new AsyncTask<String, Void, String>() {
            @Override
            protected String doInBackground(String... url) {

                String data = "";

                try {
                    data = CommonUtils.downloadUrl(url[0]);
                    Log.d("Background Task data", data.toString());
                } catch (Exception e) {
                    Log.d("Background Task", e.toString());
                }
                return data;
            }

            // Executes in UI thread, after the execution of
            // doInBackground()
            @Override
            protected void onPostExecute(String result) {
                super.onPostExecute(result);

                // Runs on the UI thread, so drawPath may touch the map here.
                drawPath(result);
            }

        }.execute(serverUrl);
    }

    /**
     * Reads routes[0].overview_polyline.points from the route reply, decodes it, and draws one
     * polyline. A reply with no routes throws on index 0 and is caught, so no line or markers
     * appear.
     */
    public void drawPath(String jsonData) {

        try {
            JSONObject jsonObject = new JSONObject(jsonData);
            JSONArray jsonArray = jsonObject.getJSONArray("routes");
            JSONObject routes = jsonArray.getJSONObject(0);
            JSONObject overviewPolylines = routes.getJSONObject("overview_polyline");
            String encodedString = overviewPolylines.getString("points");
            List<LatLng> list = CommonUtils.decodePoly(encodedString);
            listnewLatlng = null;
            // With at least two points, the pickup and delivery markers are placed and their
            // points joined to the route ends. For example, a pickup 50 m from the first route
            // point is put first in the list, so the line starts at the marker.
            if (list != null && !list.isEmpty() && list.size() >= 2) {

                listnewLatlng = new ArrayList<>();
                drawSourceMarker(Double.parseDouble(myOrderBean.getPickup_latitude()), Double.parseDouble(myOrderBean.getPickup_longitude()), R.mipmap.map_marker_p);
                drawDestinationMarker(Double.parseDouble(myOrderBean.getDelivery_address_lat()), Double.parseDouble(myOrderBean.getDelivery_address_lng()), R.mipmap.map_marker_d);
                LatLng latlangSourceMarker = sourceMarker.getPosition();
                LatLng latlangDestMarker = destinationMarker.getPosition();
                LatLng origin = list.get(0);
                LatLng dest = list.get(list.size() - 1);
                double distance = getDistance(latlangSourceMarker.latitude, latlangSourceMarker.longitude, origin.latitude, origin.longitude);

                // 3 metres, as Location.distanceTo measures in metres: closer marker points are
                // left out to avoid a near-duplicate vertex.
                if (distance > 3) {
                    listnewLatlng.add(latlangSourceMarker);
                }

                for (int z = 0; z < list.size(); z++) {
                    listnewLatlng.add(list.get(z));
                }

                distance = getDistance(latlangDestMarker.latitude, latlangDestMarker.longitude, dest.latitude, dest.longitude);

                if (distance > 3) {
                    listnewLatlng.add(latlangDestMarker);
                }
            } else {
                // With fewer than two points the list is used as is. A null list makes size()
                // throw, which is caught.
                listnewLatlng = list;
            }

            // Every point goes into lineOptions1 in order, with primary colour, width 5 and
            // geodesic segments, whichever branch is taken; only lineOptions1 is added to the map.
            int size = listnewLatlng.size();
            // Traversing through all the points
            PolylineOptions lineOptions1 = new PolylineOptions();
            PolylineOptions lineOptions2 = new PolylineOptions();
            lineOptions1.geodesic(true);
            lineOptions1.width(5f);
            lineOptions2.geodesic(true);
            lineOptions2.width(5f);
            for (int i = 0; i < size; i++) {

                if (i < (size / 2)) {
                    lineOptions1.add(listnewLatlng.get(i)).width(5f).color(ResourceUtils.getColor(R.color.colorPrimary)).geodesic(true);
                } else {
                    lineOptions1.add(listnewLatlng.get(i)).width(5f).color(ResourceUtils.getColor(R.color.colorPrimary)).geodesic(true);
                }
            }

            googleMap.addPolyline(lineOptions1);
        } catch (Exception e) {
            ExceptionHandler.printStackTrace(e);
        }

    }

    /**
     * Straight-line distance in metres between two points, from Location.distanceTo, widened from
     * float.
     */
    public double getDistance(double lat1, double lng1, double lat2, double lng2) {
        Location locationA = new Location("point A");
        locationA.setLatitude(lat1);
        locationA.setLongitude(lng1);
        Location locationB = new Location("point B");
        locationB.setLatitude(lat2);
        locationB.setLongitude(lng2);
        return locationA.distanceTo(locationB);
    }

    @Override
    public void onClick(View v) {

        // Branches on the clicked view id. The toolbar areas go back or call the admin number.
        int id = v.getId();
        if (id == R.id.toolBarLeft) {
            menuScreenActivity.backToFragment();

        } else if (id == R.id.toolBarRight) {
            menuScreenActivity.openCallingPage(myOrderBean.getAdmin_number());

        } else if (id == R.id.relative_call_driver) {
            try {
                // The vendor is called in vendor stages, or for "Order Anything" before any state
                // exists; otherwise the driver is called. This matches the labels
                // updateTrackingState puts on the buttons.
                if (currentTrackingState.equalsIgnoreCase("Accepted By Vendor") || currentTrackingState.equalsIgnoreCase("Request for Driver") || (Validation.isStringNullOrBlank(currentTrackingState) && myOrderBean.getOrder_type().equalsIgnoreCase("Order Anything"))) {
                    menuScreenActivity.openCallingPage(myOrderBean.getVendor_number());
                } else {
                    menuScreenActivity.openCallingPage(myOrderBean.getDriver_number());
                }
            } catch (Exception e) {
                ExceptionHandler.printStackTrace(e);
            }

        } else if (id == R.id.relative_msg_driver) {
            try {
                // Message routing uses the same vendor/driver rule as the call button above.
                if (currentTrackingState.equalsIgnoreCase("Accepted By Vendor") || currentTrackingState.equalsIgnoreCase("Request for Driver") || (Validation.isStringNullOrBlank(currentTrackingState) && myOrderBean.getOrder_type().equalsIgnoreCase("Order Anything"))) {
                    menuScreenActivity.openMessagePage(myOrderBean.getVendor_number());
                } else {
                    menuScreenActivity.openMessagePage(myOrderBean.getDriver_number());
                }
            } catch (Exception e) {
                ExceptionHandler.printStackTrace(e);
            }

        } else if (id == R.id.ontheway_pickup) {

        } else if (id == R.id.ontheway_delivery) {

        } else if (id == R.id.order_deliver) {

        } else if (id == R.id.arrived_at_destination) {

        } else if (id == R.id.order_confirm_by_client) {

        } else if (id == R.id.textview_order_deetail) {
            // Opens the order detail screen with this bean and order type.
            menuScreenActivity.changeFragment(new MyOrderDetailFragment(myOrderBean, typeOfOrder), Constant.State.MY_ORDER_DETAIL);

        } else {
            try {
                // The recentre button frames pickup and delivery again, not the driver.
                if (id == R.id.ib_current_location) {
                    if (myOrderBean != null) {
                        showCurrentBoundLocation(Double.parseDouble(myOrderBean.getPickup_latitude()), Double.parseDouble(myOrderBean.getPickup_longitude()), Double.parseDouble(myOrderBean.getDelivery_address_lat()), Double.parseDouble(myOrderBean.getDelivery_address_lng()));
                    }
                }
            } catch (Exception e) {
                ExceptionHandler.printStackTrace(e);
            }

        }
    }

    /**
     * Each post starts its own self-repeating chain, so this is called once per view;
     * removeCallbacks in onDestroyView clears every pending run.
     */
    public void getTrackingState() {
        handler.post(runnable);
    }

    @Override
    public void onDestroyView() {
        // The receiver is unregistered while the activity is still attached. The socket is closed
        // and the pending poll dropped; a reply already in flight finds no view and stops.
        unRegisterNotificationReceiver();
        MainApplication.getInstance().disconnect();
        if (handler != null && runnable != null) {
            handler.removeCallbacks(runnable);
        }
        super.onDestroyView();
    }

    /**
     * Fetches fresh order detail, sending the device time zone ID (for example "Europe/Berlin").
     * It returns early if a request is already running or there is no network. On success it only
     * swaps myOrderBean and redraws nothing.
     */
    public void callOrderDetailApi(MyOrderBean statusBean) {

        if (isGettingOrderdetail) {
            return;
        }
        if (!Validation.isNetworkConnected()) {
            ErrorUtils.showNetworkConnectedError(getActivity());
            return;
        } else {
            ErrorUtils.hideNetworkConnectedError();
        }
        isGettingOrderdetail = true;
        Map<String, String> requestData = new HashMap<String, String>();

        String timezone = "";
        try {
            timezone = TimeZone.getDefault().getID();
        } catch (Exception e) {
            ExceptionHandler.printStackTrace(e);
        }
        new OrderDetailApi().callOrderDetailApi(SessionPrefManager.getInstance().getUserAccessToken(), timezone, statusBean.getId(), new ApiResponseListener<MyOrderBean>() {
            @Override
            public void onSuccess(MyOrderBean data) {

                isGettingOrderdetail = false;
                myOrderBean = data;
            }

            @Override
            public void onFailure(String error) {

                isGettingOrderdetail = false;
            }
        });
    }

    /**
     * to register receiver for notification.
     */
    private void registerNotificationReceiver() {

        // The flag makes a second call a no-op, and the receiver instance is created lazily.
        if (!mIsReceiverRegistered) {
            if (mReceiver == null) {
                mReceiver = new NotificationReceiver();
            }

            IntentFilter intentFilter = new IntentFilter();
            // The action the state-update broadcast is sent with; onReceive checks the same
            // action.
            intentFilter.addAction("NotifyStateUpdateqwikdrop");
            getActivity().registerReceiver(mReceiver, intentFilter);

            /* set flag*/
            mIsReceiverRegistered = true;
        }
    }

    /**
     * to unregister receiver for notification.
     */
    private void unRegisterNotificationReceiver() {
        if (mIsReceiverRegistered) {
            // The receiver is dropped after unregistering, so the next register creates a new one.
            getActivity().unregisterReceiver(mReceiver);
            mReceiver = null;
            mIsReceiverRegistered = false;
        }
    }

    /*
    Receiver for notification.
    */
    private class NotificationReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {

            if (intent != null && intent.getAction().equalsIgnoreCase("NotifyStateUpdateqwikdrop")) {
                String orderid = intent.getStringExtra("order_id");
                if (orderid != null && orderid.equals(myOrderBean.getId())) {
                    // The state is taken as sent, even when blank; only a non-blank state is
                    // written back to the bean.
                    currentTrackingState = intent.getStringExtra("tracking_state");
                    String deliver_driver_num = intent.getStringExtra("driver_contanct_no");
                    if (!Validation.isStringNullOrBlank(deliver_driver_num)) {
                        myOrderBean.setDriver_number(deliver_driver_num);
                    }
                    if (!Validation.isStringNullOrBlank(currentTrackingState)) {
                        myOrderBean.setOrder_tarcking_state(currentTrackingState);
                    }
                    updateTrackingState();
                    showviewState();
                }
            }

        }
    }

    /**
     * Declared here but used by the register and unregister helpers above; the flag pairs with
     * them.
     */
    private NotificationReceiver mReceiver = null;
    boolean mIsReceiverRegistered = false;

    /**
     * Listens on the socket for live driver locations and tracking states of this order.
     */
    public void driverRealTimeTracking() {

        try {

            MainApplication.getInstance().publicSocket(myOrderBean.getId(), new MainApplication.TrackLocationListener() {
                @Override
                public void onLocationGet(final double latitude, final double longitude, final String statusDescription) {

                    try {
                        // Set before hopping threads, so the poll stops drawing the marker right
                        // away. getActivity() is null once the fragment is detached, and the
                        // resulting exception is caught.
                        isSocketConnected = true;
                        getActivity().runOnUiThread(new Runnable() {
                            @Override
                            public void run() {

                                try {

                                    if (!Validation.isStringNullOrBlank(statusDescription)) {
                                        currentTrackingState = statusDescription;
                                    } else {
                                        currentTrackingState = "";
                                    }

                                    // Same filter as the poll, minus the socket and busy checks:
                                    // no drawing in vendor stages, when the point is unchanged, or
                                    // at 0.0.
                                    if (!currentTrackingState.equalsIgnoreCase("Accepted By Vendor") && !currentTrackingState.equalsIgnoreCase("Request for Driver") && (prelat != latitude || prelong != longitude) && latitude != 0.0 && longitude != 0.0) {
                                        drawMovingMarker(latitude, longitude);
                                        prelat = latitude;
                                        prelong = longitude;
                                    }
                                } catch (Exception e) {
                                    ExceptionHandler.printStackTrace(e);
                                }
                            }
                        });
                    } catch (Exception e) {
                        ExceptionHandler.printStackTrace(e);
                    }
                }

                @Override
                public void onConnected() {
                    // A connection alone also hands marker movement to the socket.
                    isSocketConnected = true;

                }
            });


        } catch (Exception e) {
            ExceptionHandler.printStackTrace(e);
        }
    }

    /**
     * Half the pickup step's width. It holds 60 until showview first runs, after layout.
     */
    int center = 60;

    /**
     * First scroll of the step strip, posted so widths and positions exist after layout. The state
     * becomes a code from 0 to 6, then an offset is picked per order type. Example: pickup left
     * 400 and width 240 give center 120; in state 0, "Buy Anything" scrolls to 520, "Order
     * Anything" to 280, and other types stay at 400.
     */
    public void showview() {
        try {
            horizontalScrollview.post(new Runnable() {
                @Override
                public void run() {
                    center = onthewayPickupLinear.getWidth() / 2;
                    int scrollX = onthewayPickupLinear.getLeft();
                    int scrollY = onthewayPickupLinear.getTop();
                    // -1 means blank or unknown state and lands in the default branch below.
                    byte state = -1;
                    switch (currentTrackingState) {

                        case "On the way to pick up":
                            state = 0;
                            break;

                        case "On the way to delivery":
                            state = 1;
                            break;

                        case "Sending Confirmation to Customer":
                            state = 2;
                            break;

                        case "Confirmed by customer":
                            state = 3;
                            break;

                        case "Completed":
                            state = 4;
                            break;

                        case "Accepted By Vendor":
                            state = 5;
                            break;

                        case "Request for Driver":
                            state = 6;
                            break;

                        default:
                            state = -1;
                            break;
                    }

                    switch (state) {

                        case 0:
                            if (myOrderBean.getOrder_type().equalsIgnoreCase("Manual Order") || myOrderBean.getOrder_type().equalsIgnoreCase("Buy Anything")) {
                                scrollX = onthewayPickupLinear.getLeft() + center;
                                scrollY = onthewayPickupLinear.getTop();
                            } else if (myOrderBean.getOrder_type().equalsIgnoreCase("Order Anything")) {
                                scrollX = onthewayPickupLinear.getLeft() - center;
                                scrollY = onthewayPickupLinear.getTop();
                            }
                            break;
                        case 1:

                            if (myOrderBean.getOrder_type().equalsIgnoreCase("Manual Order") || myOrderBean.getOrder_type().equalsIgnoreCase("Buy Anything")) {
                                scrollX = onthewayPickupLinear.getRight() + center;
                                scrollY = onthewayPickupLinear.getTop();
                            } else if (myOrderBean.getOrder_type().equalsIgnoreCase("Order Anything")) {
                                scrollX = onthewayPickupLinear.getLeft() - center;
                                scrollY = onthewayPickupLinear.getTop();
                            }
                            break;
                        case 2:
                            scrollX = pendingConfirmation.getLeft() - center;
                            scrollY = pendingConfirmation.getTop();
                            break;
                        case 3:
                            scrollX = orderConfirmByClientLinear.getLeft() - center;
                            scrollY = orderConfirmByClientLinear.getTop();
                            break;
                        case 4:
                            if (myOrderBean.getOrder_type().equalsIgnoreCase("Manual Order") || myOrderBean.getOrder_type().equalsIgnoreCase("Buy Anything")) {
                                // Completed adds 20 pixels more than center past the anchor step's
                                // left edge.
                                scrollX = pendingConfirmation.getLeft() + center + 20;
                                scrollY = pendingConfirmation.getTop();
                            } else if (myOrderBean.getOrder_type().equalsIgnoreCase("Order Anything")) {
                                scrollX = requestfoDrriver.getLeft() + center + 20;
                                scrollY = requestfoDrriver.getTop();
                            }
                            break;

                        case 5:
                            scrollX = acceptedByvendor.getLeft() + center;
                            scrollY = acceptedByvendor.getTop();
                            break;
                        case 6:
                            scrollX = requestfoDrriver.getLeft() - center;
                            scrollY = requestfoDrriver.getTop();
                            break;
                        default:
                            if (myOrderBean.getOrder_type().equalsIgnoreCase("Order Anything")) {
                                scrollX = acceptedByvendor.getLeft() + center;
                                scrollY = acceptedByvendor.getTop();
                            } else {
                                scrollX = onthewayPickupLinear.getLeft() + center;
                                scrollY = onthewayPickupLinear.getTop();
                            }
                            break;
                    }
                    // scrollTo clamps to the strip's scroll range, so overshooting offsets stop at
                    // the end.
                    horizontalScrollview.scrollTo(scrollX, scrollY);
                }
            });
        } catch (Exception e) {
            ExceptionHandler.printStackTrace(e);
        }
    }

    /**
     * Later scrolls after a state change: the strip moves to the left edge of the current state's
     * step, with none of showview's center offsets.
     */
    public void showviewState() {
        try {
            horizontalScrollview.post(new Runnable() {
                @Override
                public void run() {
                    int scrollX = onthewayPickupLinear.getLeft();
                    int scrollY = onthewayPickupLinear.getTop();

                    switch (currentTrackingState) {

                        case "On the way to pick up":
                            scrollX = onthewayPickupLinear.getLeft();
                            scrollY = onthewayPickupLinear.getTop();
                            break;

                        case "On the way to delivery":

                            scrollX = onthewayDeliveryLinear.getLeft();
                            scrollY = onthewayDeliveryLinear.getTop();
                            break;

                        case "Sending Confirmation to Customer":
                            scrollX = pendingConfirmation.getLeft();
                            scrollY = pendingConfirmation.getTop();
                            break;

                        case "Confirmed by customer":
                            scrollX = orderConfirmByClientLinear.getLeft();
                            scrollY = orderConfirmByClientLinear.getTop();
                            break;

                        case "Completed":
                            scrollX = orderDeliverLinear.getLeft();
                            scrollY = orderDeliverLinear.getTop();
                            break;

                        case "Accepted By Vendor":
                            scrollX = acceptedByvendor.getLeft();
                            scrollY = acceptedByvendor.getTop();
                            break;

                        case "Request for Driver":
                            scrollX = requestfoDrriver.getLeft();
                            scrollY = requestfoDrriver.getTop();
                            break;

                        // Blank or unknown state: "Order Anything" shows the vendor step, other
                        // types show pickup.
                        default:
                            if (myOrderBean.getOrder_type().equalsIgnoreCase("Order Anything")) {
                                scrollX = acceptedByvendor.getLeft();
                                scrollY = acceptedByvendor.getTop();
                            } else {
                                scrollX = onthewayPickupLinear.getLeft();
                                scrollY = onthewayPickupLinear.getTop();
                            }
                            break;
                    }
                    horizontalScrollview.scrollTo(scrollX, scrollY);
                }
            });
        } catch (Exception e) {
            ExceptionHandler.printStackTrace(e);
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        // Unregisters from the activity when stopped, paired with onStart, so the activity tracks
        // this screen only while it is visible.
        menuScreenActivity.setCurrentFragmentView(null, Constant.State.NONE);
    }

    @Override
    public void onStart() {
        super.onStart();
        // Registers as the current screen under TRACK_LOCATION each time it starts.
        menuScreenActivity.setCurrentFragmentView(this, Constant.State.TRACK_LOCATION);
    }
}
