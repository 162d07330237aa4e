/*
 * Shows the details of one order, taken from a MyOrderBean passed in the fragment arguments, and
 * offers actions on it: calling support, calling or messaging the driver, viewing the ordered
 * items, reordering and cancelling. The constructor stores the bean and the list tab it came from
 * in the arguments, onCreate reads them back, and onCreateView binds the views, sets up the
 * toolbar and fills the values. initview chooses between the cancel and reorder buttons by tab,
 * and setDateOnView then fills rows and may hide more of them by order type and tracking state.
 * Cancelling runs from openDialog through getCancelReasonList and openCancelReasonDialog, which
 * set cancelationId, and then a confirmed CancelOrderApi call. onStart and onStop register and
 * clear this fragment with the host MenuScreen, and onBack chooses how to leave.
 */
package com.beldetec.fragment;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.beldetec.R;
import com.beldetec.adapter.OrderDetailItemAdapter;
import com.beldetec.bean.CancelReasonBean;
import com.beldetec.bean.MyOrderBean;
import com.beldetec.bean.OrderDetailItemBean;
import com.beldetec.helper.GridSpacingItemDecoration;
import com.beldetec.helper.MyTextView;
import com.beldetec.menu.MenuScreen;
import com.beldetec.persistence.SessionPrefManager;
import com.beldetec.presenter.ApiResponseListener;
import com.beldetec.presenter.webapi.CancelOrderApi;
import com.beldetec.presenter.webapi.GetCancelReasonApi;
import com.beldetec.util.CircleTransform;
import com.beldetec.util.Constant;
import com.beldetec.util.DialogUtils;
import com.beldetec.util.ErrorUtils;
import com.beldetec.util.ExceptionHandler;
import com.beldetec.util.KeyboardUtils;
import com.beldetec.util.ResourceUtils;
import com.beldetec.util.Validation;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashMap;

/**
 * Shows the details of a single order.
 */
public class MyOrderDetailFragment extends BaseFragment implements View.OnClickListener {

    /** Instance Object **/
    private View view;
    /**
     * Host activity, cast in onCreateView, so this fragment assumes it is attached to a
     * MenuScreen; it is used for every navigation, calling and messaging action.
     */
    private MenuScreen menuScreenActivity;

    /** Variable Declaration **/
    Dialog dialog;
    /**
     * Id of the cancel reason picked in openCancelReasonDialog; it stays empty until a reason is
     * chosen, the cancel button refuses to submit while it is blank, and it keeps its value for
     * the life of this fragment, even across reopened cancel dialogs.
     */
    String cancelationId = "";
    private ImageView profileImageview;
    private TextView tvOrderitemcount,tvOrderitems;
    private RatingBar ratingBar;
    private TextView tvUsername,tvOrderid,tvOrdertype,tvReceivername,tvReceivernumber,tvPickupaddress,
            tvDeliveryaddress,tvItemprice,tvDelivery,tvTotal,tvShoppingfees,tvPurchaseamount,tvSurcharge;
    /**
     * Set in onCreate from the arguments; every display and click method reads from it, so it must
     * not be null once the view is created.
     */
    public MyOrderBean myOrderBean;
    /**
     * List tab the order was opened from, compared case-insensitively against "running",
     * "schedule" and "completed"; it is also handed back to the host in onBack to reselect that
     * tab.
     */
    private String typeOfOrder;

    /**
     * No-argument constructor for the framework to use when it re-creates the fragment; the
     * arguments bundle set earlier is restored with it.
     */
    public MyOrderDetailFragment() {
    }

    /**
     * The order and tab are put in the arguments bundle rather than in fields so that onCreate can
     * read them and they survive re-creation; the bean is stored with putSerializable.
     */
    public MyOrderDetailFragment(MyOrderBean bean, String typeOfOrder) {
        Bundle args = new Bundle();
        args.putSerializable("order", bean);
        args.putString("typeOfOrder", typeOfOrder);
        setArguments(args);
    }

    public MyOrderDetailFragment(MyOrderBean bean, String typeOfOrder, String orderStatus) {
        this(bean, typeOfOrder);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Needs arguments set by one of the parameterized constructors or restored by the
        // framework; getArguments() returns null for a fragment built with the empty constructor
        // alone.
        myOrderBean = (MyOrderBean) getArguments().getSerializable("order");
        typeOfOrder = getArguments().getString("typeOfOrder");
    }

    private RelativeLayout relativeReorder;
    private LinearLayout relativeItemsorderanything,linearItemsdelivermannual,linearPricetotalcharges;
    private LinearLayout linearNamerating,linearReceivername,linearReceivercontact,linearItemprice,linearDeliverycharge,
            linearTotalamount,linearShoppingfees,linearPurchaseamount,linearSurcharge;
    private RelativeLayout relativeProfileimage,relativeCancelorder;
    /**
     * Set to true in onClick once a reorder screen has been opened; onBack uses it, together with
     * the reorder button being visible, to pick its exit route.
     */
    private boolean isOpenReorder = false;
    private EditText editTextOrderitem;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        view = inflater.inflate(R.layout.fragment_my_order_detail, null, false);
        menuScreenActivity = ((MenuScreen) getActivity());
        // Order matters: initview binds the fields that setDateOnView writes to, and setDateOnView
        // can override the cancel and reorder visibility that initview sets.
        initview();
        setToolBar();
        setDateOnView();
        return view;
    }

    /**
     * Binds every view used later and attaches this fragment as the click handler; the cancel and
     * reorder buttons get a listener only in the branch that shows them.
     */
    public void initview() {
        relativeReorder = view.findViewById(R.id.relative_reorder);
        relativeCancelorder = view.findViewById(R.id.relative_cancel_order);
        linearReceivername = view.findViewById(R.id.linear_receiver_name);
        linearReceivercontact = view.findViewById(R.id.linear_receiver_contact);
        linearItemprice = view.findViewById(R.id.linear_item_price);
        linearDeliverycharge = view.findViewById(R.id.linear_delivery_charge);
        linearTotalamount = view.findViewById(R.id.linear_total_amount);
        linearShoppingfees = view.findViewById(R.id.linear_shopping_fees);
        linearPurchaseamount = view.findViewById(R.id.linear_purchase_amount);
        linearSurcharge = view.findViewById(R.id.linear_surcharge);
        relativeProfileimage = view.findViewById(R.id.relative_profile_image);
        linearNamerating = view.findViewById(R.id.linear_name_rating);
        relativeItemsorderanything = view.findViewById(R.id.relative_items_order_anything);
        linearItemsdelivermannual = view.findViewById(R.id.linear_items_deliver_mannual);
        linearPricetotalcharges = view.findViewById(R.id.linear_price_total_charges);
        tvOrderitemcount = view.findViewById(R.id.tv_order_item_count);
        TextView tvCancelOrder = view.findViewById(R.id.tv_cancel_order);
        ratingBar = view.findViewById(R.id.ratingBarapp);
        // Tints the rating bar, with the primary colour for filled stars and light gray for empty
        // ones.
        ResourceUtils.changeRatingbarColor(ratingBar, ResourceUtils.getColor(R.color.colorPrimary),
                ResourceUtils.getColor(R.color.light_gray));
        tvOrderitems = view.findViewById(R.id.tv_order_items);
        profileImageview = view.findViewById(R.id.profile_imageview);
        RelativeLayout relativeTrackOrder = view.findViewById(R.id.relative_track_order);
        RelativeLayout relativeCallDriver = view.findViewById(R.id.relative_call_driver);
        RelativeLayout relativeMsgDriver = view.findViewById(R.id.relative_msg_driver);
        tvUsername = view.findViewById(R.id.tv_username);
        tvOrderid = view.findViewById(R.id.tv_order_id);
        tvOrdertype = view.findViewById(R.id.tv_order_type);
        tvReceivername = view.findViewById(R.id.tv_receiver_name);
        tvReceivernumber = view.findViewById(R.id.tv_receiver_number);
        tvPickupaddress = view.findViewById(R.id.tv_pickup_address);
        tvDeliveryaddress = view.findViewById(R.id.tv_delivery_address);
        tvItemprice = view.findViewById(R.id.tv_item_price);
        tvDelivery = view.findViewById(R.id.tv_delivery);
        tvTotal = view.findViewById(R.id.tv_total);
        tvShoppingfees = view.findViewById(R.id.tv_shopping_fees);
        tvPurchaseamount = view.findViewById(R.id.tv_purchase_amount);
        tvSurcharge = view.findViewById(R.id.tv_surcharge);
        editTextOrderitem = view.findViewById(R.id.editText_order_item);


        relativeTrackOrder.setOnClickListener(this);
        relativeCallDriver.setOnClickListener(this);
        relativeMsgDriver.setOnClickListener(this);
        relativeItemsorderanything.setOnClickListener(this);

        // For example, "Running" shows cancel and hides reorder, and "completed" does the reverse.
        // Any other value leaves both at their layout defaults with no click listener.
        if (typeOfOrder.equalsIgnoreCase("running") ||
                typeOfOrder.equalsIgnoreCase("schedule")) {
            relativeCancelorder.setVisibility(View.VISIBLE);
            tvCancelOrder.setOnClickListener(this);
            relativeReorder.setVisibility(View.GONE);
        } else if (typeOfOrder.equalsIgnoreCase("completed")) {
            relativeCancelorder.setVisibility(View.GONE);
            relativeReorder.setVisibility(View.VISIBLE);
            relativeReorder.setOnClickListener(this);
        }

    }

    /**
     * Fills the order values in one of three layouts chosen by order type, then applies receiver,
     * tracking-state and tab rules that can hide more rows.
     */
    public void setDateOnView() {
        // With no driver assigned, the photo and the name and rating block are hidden; otherwise
        // both are shown and filled.
        if (Validation.isStringNullOrBlank(myOrderBean.getDriver_id())) {
            relativeProfileimage.setVisibility(View.GONE);
            linearNamerating.setVisibility(View.GONE);
        } else {
            relativeProfileimage.setVisibility(View.VISIBLE);
            linearNamerating.setVisibility(View.VISIBLE);
            try {
                // Parses the rating text, so "4.5" shows four and a half stars; non-numeric text
                // throws, is caught, and resets the bar to 0.
                if (!Validation.isStringNullOrBlank(myOrderBean.getService_rating()))
                    ratingBar.setRating(Float.parseFloat("" + myOrderBean.getService_rating()));
            } catch (Exception e) {
                ExceptionHandler.printStackTrace(e);
                ratingBar.setRating(0);
            }
            tvUsername.setText(myOrderBean.getDriver_name());
            showProfilePhoto(myOrderBean.getDriver_image());
        }

        // "Deliver Anything" shows the free-text detail instead of the item tile, and only the
        // delivery charge and total rows.
        if(myOrderBean.getOrder_type().equalsIgnoreCase("Deliver Anything")){
            relativeItemsorderanything.setVisibility(View.GONE);
            linearItemsdelivermannual.setVisibility(View.VISIBLE);
            linearItemprice.setVisibility(View.GONE);
            linearDeliverycharge.setVisibility(View.VISIBLE);
            linearTotalamount.setVisibility(View.VISIBLE);
            editTextOrderitem.setText(""+myOrderBean.getDetail());
            // Each amount row follows the same rule: it is hidden when the value is blank or
            // exactly "0", and otherwise shows the currency string, a space and the value
            // formatted with grouping and two decimals, e.g. "1234.5" becomes "1,234.50" in a
            // comma-grouping locale. A value such as "0.00" is not equal to "0", so it is still
            // shown.
            if(Validation.isStringNullOrBlank(myOrderBean.getDelivery_charges()) || myOrderBean.getDelivery_charges().equalsIgnoreCase("0")){
                linearDeliverycharge.setVisibility(View.GONE);
            }else {
                tvDelivery.setText("" + ResourceUtils.getString(R.string.default_currency)+" "+
                        new DecimalFormat("#,##0.00").format(Double.parseDouble(myOrderBean.getDelivery_charges())));
            }
            if(Validation.isStringNullOrBlank(myOrderBean.getTotal_amount()) || myOrderBean.getTotal_amount().equalsIgnoreCase("0")){
                linearTotalamount.setVisibility(View.GONE);
            }else {
                tvTotal.setText("" + ResourceUtils.getString(R.string.default_currency)+" "+
                        new DecimalFormat("#,##0.00").format(Double.parseDouble(myOrderBean.getTotal_amount())));
            }
        }else if(myOrderBean.getOrder_type().equalsIgnoreCase("Manual Order") ||
                myOrderBean.getOrder_type().equalsIgnoreCase("Buy Anything")){
            relativeItemsorderanything.setVisibility(View.GONE);
            linearItemsdelivermannual.setVisibility(View.VISIBLE);
            linearItemprice.setVisibility(View.VISIBLE);
            linearDeliverycharge.setVisibility(View.VISIBLE);
            linearTotalamount.setVisibility(View.VISIBLE);
            linearPurchaseamount.setVisibility(View.VISIBLE);
            linearShoppingfees.setVisibility(View.VISIBLE);
            linearSurcharge.setVisibility(View.VISIBLE);
            editTextOrderitem.setText(""+myOrderBean.getDetail());

            // The item price row here shows the estimated price, not the price field that the
            // default layout uses.
            if(Validation.isStringNullOrBlank(myOrderBean.getEstimated_price()) || myOrderBean.getEstimated_price().equalsIgnoreCase("0")){
               linearItemprice.setVisibility(View.GONE);
            }else {
                tvItemprice.setText("" + ResourceUtils.getString(R.string.default_currency)+" "+
                        new DecimalFormat("#,##0.00").format(Double.parseDouble(myOrderBean.getEstimated_price())));
            }

            if(Validation.isStringNullOrBlank(myOrderBean.getDelivery_charges()) || myOrderBean.getDelivery_charges().equalsIgnoreCase("0")){
                linearDeliverycharge.setVisibility(View.GONE);
            }else {
                tvDelivery.setText("" + ResourceUtils.getString(R.string.default_currency)+" "+
                        new DecimalFormat("#,##0.00").format(Double.parseDouble(myOrderBean.getDelivery_charges())));
            }

            if(Validation.isStringNullOrBlank(myOrderBean.getTotal_amount()) || myOrderBean.getTotal_amount().equalsIgnoreCase("0")){
                linearTotalamount.setVisibility(View.GONE);
            }else {
                tvTotal.setText("" + ResourceUtils.getString(R.string.default_currency)+" "+
                        new DecimalFormat("#,##0.00").format(Double.parseDouble(myOrderBean.getTotal_amount())));
            }

            if(Validation.isStringNullOrBlank(myOrderBean.getPurchase_amount()) || myOrderBean.getPurchase_amount().equalsIgnoreCase("0")){
                linearPurchaseamount.setVisibility(View.GONE);
            }else {
                tvPurchaseamount.setText("" + ResourceUtils.getString(R.string.default_currency)+" "+
                        new DecimalFormat("#,##0.00").format(Double.parseDouble(myOrderBean.getPurchase_amount())));
            }

            if(Validation.isStringNullOrBlank(myOrderBean.getSurcharge()) || myOrderBean.getSurcharge().equalsIgnoreCase("0")){
                linearSurcharge.setVisibility(View.GONE);
            }else {
                tvSurcharge.setText("" + ResourceUtils.getString(R.string.default_currency)+" "+
                        new DecimalFormat("#,##0.00").format(Double.parseDouble(myOrderBean.getSurcharge())));
            }

            if(Validation.isStringNullOrBlank(myOrderBean.getShopping_fees()) || myOrderBean.getShopping_fees().equalsIgnoreCase("0")){
                linearShoppingfees.setVisibility(View.GONE);
            }else {
                tvShoppingfees.setText("" + ResourceUtils.getString(R.string.default_currency)+" "+
                        new DecimalFormat("#,##0.00").format(Double.parseDouble(myOrderBean.getShopping_fees())));
            }
        }else {
            // Default layout for any other order type, "Order Anything" included: the item tile
            // plus item price, delivery and total rows, with the shopping fee, purchase and
            // surcharge rows hidden.
            relativeItemsorderanything.setVisibility(View.VISIBLE);
            linearItemsdelivermannual.setVisibility(View.GONE);
            linearPricetotalcharges.setVisibility(View.VISIBLE);
            linearDeliverycharge.setVisibility(View.VISIBLE);
            linearTotalamount.setVisibility(View.VISIBLE);
            linearItemprice.setVisibility(View.VISIBLE);
            linearShoppingfees.setVisibility(View.GONE);
            linearPurchaseamount.setVisibility(View.GONE);
            linearSurcharge.setVisibility(View.GONE);

            if(Validation.isStringNullOrBlank(myOrderBean.getPrice()) || myOrderBean.getPrice().equalsIgnoreCase("0")){
                linearItemprice.setVisibility(View.GONE);
            }else {
                tvItemprice.setText("" + ResourceUtils.getString(R.string.default_currency)+" "+
                        new DecimalFormat("#,##0.00").format(Double.parseDouble(myOrderBean.getPrice())));
            }

            // In this layout the delivery row is filled from the shipping charges, while the other
            // two layouts use the delivery charges.
            if(Validation.isStringNullOrBlank(myOrderBean.getShipping_charges()) || myOrderBean.getShipping_charges().equalsIgnoreCase("0")){
                linearDeliverycharge.setVisibility(View.GONE);
            }else {
                tvDelivery.setText("" + ResourceUtils.getString(R.string.default_currency)+" "+
                        new DecimalFormat("#,##0.00").format(Double.parseDouble(myOrderBean.getShipping_charges())));
            }

            if(Validation.isStringNullOrBlank(myOrderBean.getTotal_amount()) || myOrderBean.getTotal_amount().equalsIgnoreCase("0")){
                linearTotalamount.setVisibility(View.GONE);
            }else {
                tvTotal.setText("" + ResourceUtils.getString(R.string.default_currency)+" "+
                        new DecimalFormat("#,##0.00").format(Double.parseDouble(myOrderBean.getTotal_amount())));
            }

            // The tile shows how many items the order has and the name of the first one, e.g.
            // three items whose first is "Milk" show "3" and "Milk"; tapping it opens the full
            // grid.
            if(myOrderBean.getOrderItemList() != null && !myOrderBean.getOrderItemList().isEmpty()){
                tvOrderitemcount.setVisibility(View.VISIBLE);
                tvOrderitemcount.setText("" + myOrderBean.getOrderItemList().size());
                tvOrderitems.setText(myOrderBean.getOrderItemList().get(0).getName());
            }else {
                tvOrderitemcount.setVisibility(View.GONE);
                // With no items the whole tile is hidden, so the item dialog cannot be opened from
                // this screen.
                relativeItemsorderanything.setVisibility(View.GONE);
            }
        }


        // Concatenating with "" turns a null value into the text "null" instead of throwing.
        tvOrderid.setText("" + myOrderBean.getReference_id());
        tvOrdertype.setText("" + myOrderBean.getOrder_type());


       // Receiver name and contact rows are shown only when the bean has a non-blank value for
       // them.
       if(Validation.isStringNullOrBlank(myOrderBean.getReceiver_name())){
            linearReceivername.setVisibility(View.GONE);
        }else{
            linearReceivername.setVisibility(View.VISIBLE);
           tvReceivername.setText("" + myOrderBean.getReceiver_name());
        }

        if(Validation.isStringNullOrBlank(myOrderBean.getReceiver_contact_no())){
            linearReceivercontact.setVisibility(View.GONE);
        }else{
            linearReceivercontact.setVisibility(View.VISIBLE);
            tvReceivernumber.setText("" + myOrderBean.getReceiver_contact_no());
        }

        tvPickupaddress.setText("" + myOrderBean.getPickup_location());
        tvDeliveryaddress.setText("" + myOrderBean.getDelivery_address());

        // Hides the cancel button in later tracking states even if initview showed it. Order type
        // is compared case-insensitively but the state must match exactly; for example, "Order
        // Anything" in "Request for Driver" loses the button, while "Deliver Anything" in that
        // state keeps it.
        if(myOrderBean.getOrder_type().equalsIgnoreCase("Deliver Anything") &&
                myOrderBean.getOrder_tarcking_state().equals("On the way to delivery")){
            relativeCancelorder.setVisibility(View.GONE);
        }else if(myOrderBean.getOrder_type().equalsIgnoreCase("Order Anything") &&
                (myOrderBean.getOrder_tarcking_state().equals("Request for Driver") ||
                        myOrderBean.getOrder_tarcking_state().equals("On the way to delivery"))){
            relativeCancelorder.setVisibility(View.GONE);
        }else if((myOrderBean.getOrder_type().equalsIgnoreCase("Manual Order") ||
                myOrderBean.getOrder_type().equalsIgnoreCase("Buy Anything")) &&
                myOrderBean.getOrder_tarcking_state().equals("On the way to delivery")){
            relativeCancelorder.setVisibility(View.GONE);
        }

        // "Order Anything" is never offered for reorder; the reorder branch in onClick also has no
        // case for it.
        if(myOrderBean.getOrder_type().equalsIgnoreCase("Order Anything"))
            relativeReorder.setVisibility(View.GONE);

        // On the completed tab the driver block is hidden even when a driver id exists, overriding
        // the choice made at the top of this method.
        if(typeOfOrder.equalsIgnoreCase("completed")){
            relativeProfileimage.setVisibility(View.GONE);
            linearNamerating.setVisibility(View.GONE);
        }
    }

    /**
     * Loads the driver photo as a circle, showing the default user icon while it loads and if it
     * fails; the source image is kept in the disk cache. Needs the fragment to be attached, since
     * Glide is given getActivity().
     */
    public void showProfilePhoto(String photo) {
        Glide.with(getActivity())
                .load(photo)
                .placeholder(R.mipmap.user)
                .error(R.mipmap.user)
                .diskCacheStrategy(DiskCacheStrategy.SOURCE)
                .transform(new CircleTransform(getActivity()))
                .into(profileImageview);
    }

    /**
     * Sets up the shared toolbar with a back arrow instead of the menu icon, this screen's title,
     * and a support call icon on the right.
     */
    private void setToolBar() {
        /** Instantiate Object **/
        Toolbar toolbar = (Toolbar) view.findViewById(R.id.toolbar_order_detail);
        ImageView menuImage = (ImageView) toolbar.findViewById(R.id.imageView_menu);
        ImageView backImage = (ImageView) toolbar.findViewById(R.id.toolbarbackpress);
        MyTextView headerText = (MyTextView) toolbar.findViewById(R.id.hedertextview);
        RelativeLayout toolBarLeft = (RelativeLayout) toolbar.findViewById(R.id.toolBarLeft);

        /** Instantiate Toolbar Right View **/
        RelativeLayout toolBarRight = (RelativeLayout) toolbar.findViewById(R.id.toolBarRight);
        ImageView supportCall = toolbar.findViewById(R.id.imageView_right);
        // The right-hand icon is the support icon; tapping it calls the order's admin number in
        // onClick.
        supportCall.setImageResource(R.mipmap.support);

        // Set  Header title
        headerText.setText(getActivity().getResources().getString(R.string.order_header_detail));
        backImage.setVisibility(View.VISIBLE);
        menuImage.setVisibility(View.GONE);

        toolBarRight.setVisibility(View.VISIBLE);

        /** Set Click listener on left and right tool bar **/
        toolBarLeft.setOnClickListener(this);
        toolBarRight.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Dispatches clicks by view id. Cancel and reorder clicks only arrive when initview
        // attached their listener.
        int id = v.getId();

        if (id == R.id.toolBarLeft) { // Left Tool bar click
            onBack();
        } else if (id == R.id.toolBarRight) { // Right Tool bar click
            menuScreenActivity.openCallingPage(myOrderBean.getAdmin_number());
        } else if (id == R.id.tv_cancel_order) { // Cancel Order
            openDialog();
        } else if (id == R.id.relative_track_order) {
            // Acts only when a driver is assigned: it removes the fragment named "12" from the
            // host, and any exception from that is logged and ignored.
            if (!Validation.isStringNullOrBlank(myOrderBean.getDriver_id())) {
                try {
                    menuScreenActivity.removeFragmentByname("12");
                } catch (Exception e) {
                    ExceptionHandler.printStackTrace(e);
                }
            }
        } else if(id == R.id.relative_call_driver){
            menuScreenActivity.openCallingPage(myOrderBean.getDriver_number());
        }else if(id == R.id.relative_msg_driver){
            menuScreenActivity.openMessagePage(myOrderBean.getDriver_number());
        }else if(id == R.id.relative_items_order_anything){
            openItemDialog(myOrderBean.getOrderItemList());
        }else if(id == R.id.relative_reorder){
            // Opens a form filled in from this order, so the user can place it again, and sets
            // isOpenReorder so that onBack later removes by name. Buy Anything is registered under
            // the same state constant as Manual Order.
            if (myOrderBean.getOrder_type().equalsIgnoreCase("Deliver Anything")) {
                menuScreenActivity.changeFragment(new DeliverAnythingFragmentNew(myOrderBean,"12"),Constant.State.DELIVER_ANYTHING);
                isOpenReorder = true;
            }else if(myOrderBean.getOrder_type().equalsIgnoreCase("Manual Order")) {
                isOpenReorder = true;
                menuScreenActivity.changeFragment(new MannualOrderFragment(myOrderBean,myOrderBean.getOrder_type(),"12"),Constant.State.MANNUAL_ORDER);
            }else if(myOrderBean.getOrder_type().equalsIgnoreCase("Buy Anything")) {
                isOpenReorder = true;
                menuScreenActivity.changeFragment(new BuyAnythingFragment(myOrderBean,myOrderBean.getOrder_type(),"12"),Constant.State.MANNUAL_ORDER);
            }
        }
    }

    /**
     * Reason picker dialog, kept so getCancelReasonList can refuse to open a second one while it
     * is showing.
     */
    AlertDialog mydialog;
    /**
     * True while a reason fetch is in flight, so repeated taps or touch events start only one
     * request.
     */
    boolean isgettingReason;
    /**
     * Reasons are cached after the first successful fetch and reused for the rest of this
     * fragment's life; an empty response leaves the cache empty, so the next tap fetches again.
     */
    ArrayList<CancelReasonBean> cancelReasonList;

    /**
     * Full-screen cancel form with a read-only reason field, an optional note, a close button and
     * a submit button; the dialog is local, so each tap on cancel builds a new one.
     */
    private void openDialog() {
        final Dialog dialog = new Dialog(getActivity());
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.cancel_order);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(ResourceUtils.getColor(R.color.very_light_gray)));
        dialog.getWindow().setLayout(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
        final EditText editTextReason = dialog.findViewById(R.id.editText_reason);
        // The key listener is parked in the view's tag and removed, so the field cannot be typed
        // into and only the picker can fill it.
        editTextReason.setTag(editTextReason.getKeyListener());
        editTextReason.setKeyListener(null);
        final EditText editTextNote = dialog.findViewById(R.id.editText_note);
        RelativeLayout relativeCancel = dialog.findViewById(R.id.relative_cross);
        RelativeLayout relativeCancelorder = dialog.findViewById(R.id.relative_cancel_order);

        FrameLayout frameLayoutReason = dialog.findViewById(R.id.framelayout_reason);
        frameLayoutReason.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!isgettingReason)
                    getCancelReasonList(editTextReason);
            }
        });

        // Fires for every touch event on the field, not just one per tap, so the isgettingReason
        // guard matters here. Returning false lets the EditText still handle the touch itself.
        editTextReason.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (!isgettingReason)
                    getCancelReasonList(editTextReason);
                return false;
            }
        });

        relativeCancelorder.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                final String note = editTextNote.getText().toString();
                String reason = editTextReason.getText().toString();
                // The check is on the picked reason id, not the field text, so a reason must come
                // from the picker.
                if (Validation.isStringNullOrBlank(cancelationId)) {
                    ErrorUtils.showValidationError(getActivity(),ResourceUtils.getString(R.string.error_enter_cancel_reason));
                }else {
                    // Asks for confirmation first; the network check runs only after the user
                    // confirms, and a missing connection returns without calling the API.
                    DialogUtils.showConfirmationDialog(getActivity(), ResourceUtils.getString(R.string.confirm_cancel_order), new DialogUtils.ConfirmationDialogListener() {
                        @Override
                        public void onConfirmed() {
                            KeyboardUtils.hideKeyboard(getActivity());
                            if (!Validation.isNetworkConnected()) {
                                ErrorUtils.showNetworkConnectedError(getActivity());
                                return;
                            }
                            ErrorUtils.hideNetworkConnectedError();
                            HashMap<String, String> param = new HashMap<>();
                            // Sends the order id, the picked reason id and the note, which may be
                            // empty, along with the user's access token.
                            param.put("order_id",myOrderBean.getId());
                            param.put("cancellation_id", cancelationId);
                            param.put("note", note);
                            showLoader();
                            new CancelOrderApi().callCancelOrderApi(SessionPrefManager.getInstance().getUserAccessToken(), param, new ApiResponseListener<String>() {
                                @Override
                                public void onSuccess(String response) {
                                    // On success the cancel form is closed and the server's
                                    // message is shown. Pressing OK removes the fragments named
                                    // "18" and "12" from the host and switches the order list to
                                    // the completed tab.
                                    hideLoader();
                                    dialog.dismiss();
                                    DialogUtils.showOkDialogBox(getActivity(), response, new DialogUtils.AlertMessageListener() {
                                        @Override
                                        public void onClickOk() {
                                            menuScreenActivity.removeFragmentByname("18");
                                            menuScreenActivity.setMyOrderCurrentItem("completed");
                                            menuScreenActivity.removeFragmentByname("12");
                                        }
                                    });
                                }

                                @Override
                                public void onFailure(String message) {
                                    // On failure the form stays open with its values, so the user
                                    // can try again.
                                    hideLoader();
                                    ErrorUtils.showApiResponseOnError(getActivity(), message);
                                }
                            });
                        }

                        @Override
                        public void onCanceled() {
                            Log.e("FASLA_CUSTOMER", "onCanceled");
                        }
                    });
                }

            }
        });

        relativeCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        dialog.show();
    }

    //Get Cancel Reason List...
    protected void getCancelReasonList(final EditText editTextReason) {

        // Returns at once while the picker is already showing, so a second tap does not stack
        // another dialog.
        if (mydialog != null && mydialog.isShowing())
            return;

        isgettingReason = true;
        // A cache hit opens the picker right away and clears the flag at once; a miss shows the
        // loader and clears the flag in both API callbacks, so the guard lifts on failure too.
        if (cancelReasonList != null && !cancelReasonList.isEmpty()) {
            openCancelReasonDialog(editTextReason);
            isgettingReason = false;
        } else {
            showLoader();
            new GetCancelReasonApi().callGetCancelReason(new ApiResponseListener<ArrayList<CancelReasonBean>>() {
                @Override
                public void onSuccess(ArrayList<CancelReasonBean> response) {
                    hideLoader();
                    isgettingReason = false;
                    cancelReasonList = response;
                    openCancelReasonDialog(editTextReason);
                }

                @Override
                public void onFailure(String message) {
                    hideLoader();
                    isgettingReason = false;
                    ErrorUtils.showApiResponseOnError(getActivity(), message);
                }
            });
        }

    }

    /**
     * Lists the cached reasons by label in a non-cancelable dialog, so it closes only when an item
     * is chosen or the close icon is tapped. Choosing item i stores that reason's id in
     * cancelationId and shows its text in the field. Any exception, such as a null list or reason,
     * is logged and no dialog appears.
     */
    public void openCancelReasonDialog(final EditText et) {

        try {
            CharSequence[] reasonLabels = new String[cancelReasonList.size()];
            String[] array = new String[cancelReasonList.size()];
            for (int i = 0; i < cancelReasonList.size(); i++) {
                array[i] = cancelReasonList.get(i).getReason().toString();
            }
            reasonLabels = array;

            AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
            View mCustomView = getActivity().getLayoutInflater().inflate(R.layout.header_dialog, null);
            builder.setCustomTitle(mCustomView);
            builder.setCancelable(false);
            builder.setItems(reasonLabels, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int item) {
                    cancelationId = cancelReasonList.get(item).getId();
                    et.setText(cancelReasonList.get(item).getReason());
                }
            });
            mydialog = builder.show();
            mydialog.setCancelable(false);
            mydialog.setCanceledOnTouchOutside(false);
            TextView headerTitle = mCustomView.findViewById(R.id.tv_header_title);
            headerTitle.setText("" + ResourceUtils.getString(R.string.header_text_cancel_reason));

            RelativeLayout close_icon = (RelativeLayout) mCustomView.findViewById(R.id.close_rl);
            close_icon.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mydialog.dismiss();
                }
            });
        } catch (Exception e) {
            ExceptionHandler.printStackTrace(e);
        }
    }

    /**
     * Shows all ordered items in a grid dialog; it does nothing when the item dialog is already
     * showing or the list is null or empty.
     */
    private void openItemDialog(ArrayList<OrderDetailItemBean> array) {
        if (dialog != null && dialog.isShowing())
            return;

        if (array != null && !array.isEmpty()) {
            dialog = new Dialog(getActivity());
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setContentView(R.layout.dialog_orderdetail_item);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(ResourceUtils.getColor(android.R.color.transparent)));
            DisplayMetrics displayMetrics = new DisplayMetrics();
            getActivity().getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
            int height = displayMetrics.heightPixels;

            // The height is the screen height minus 150dp; for example, a 1920-pixel screen where
            // 150dp is 450 pixels gives a 1470-pixel dialog.
            dialog.getWindow().setLayout(LinearLayout.LayoutParams.WRAP_CONTENT, height - ResourceUtils.dpToPx(150));
            RecyclerView mRecyclerView = dialog.findViewById(R.id.recyclerview_order_item);
            // Items are laid out in a two-column grid with spacing between cells.
            mRecyclerView.setLayoutManager(new GridLayoutManager(getActivity(), 2));
            mRecyclerView.addItemDecoration(new GridSpacingItemDecoration(6));
            mRecyclerView.setAdapter(new OrderDetailItemAdapter(getActivity(), array));
            dialog.show();
        }

    }

    @Override
    public void onStart() {
        // Registers this fragment with the host as the current view under the order detail state;
        // onStop clears it, so the two must stay paired.
        super.onStart();
        menuScreenActivity.setCurrentFragmentView(this, Constant.State.MY_ORDER_DETAIL);

    }

    @Override
    public void onStop() {
        super.onStop();
        menuScreenActivity.setCurrentFragmentView(null, Constant.State.NONE); // Clear current fragment
    }

    @Override
    public void onBack() {
        // Both branches reselect the tab the order came from. After a reorder screen was opened,
        // the fragment named "12" is removed by name; otherwise the host simply goes back one
        // fragment.
        super.onBack();
        if(relativeReorder != null && relativeReorder.getVisibility() == View.VISIBLE && isOpenReorder) {
            menuScreenActivity.setMyOrderCurrentItem(typeOfOrder);
            menuScreenActivity.removeFragmentByname("12");
        }else {
            menuScreenActivity.setMyOrderCurrentItem(typeOfOrder);
            menuScreenActivity.backToFragment();
        }
    }
}
