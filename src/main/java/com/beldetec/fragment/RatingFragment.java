/*
 * Shows the rating screen for one finished order and sends the user's ratings. The order arrives
 * as a fragment argument and is read in onCreate; onCreateView then finds the views and fills in
 * the names and photos of the driver and retailer. Tapping submit runs callRatingAPi, which checks
 * the network, validates the three rating bars and posts them through RatingApi. A successful
 * post, or leaving every bar at zero, calls exitview, which asks the host MenuScreen to remove
 * several fragments by name.
 */
package com.beldetec.fragment;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.beldetec.R;
import com.beldetec.bean.MyOrderBean;
import com.beldetec.helper.MyTextView;
import com.beldetec.menu.MenuScreen;
import com.beldetec.persistence.SessionPrefManager;
import com.beldetec.presenter.ApiResponseListener;
import com.beldetec.presenter.webapi.RatingApi;
import com.beldetec.util.CircleTransform;
import com.beldetec.util.ErrorUtils;
import com.beldetec.util.ExceptionHandler;
import com.beldetec.util.KeyboardUtils;
import com.beldetec.util.Logger;
import com.beldetec.util.ResourceUtils;
import com.beldetec.util.Validation;

import java.util.HashMap;

public class RatingFragment extends BaseFragment implements View.OnClickListener {
    private View view;
    private  MenuScreen menuScreenActivity;
    private  RelativeLayout relativeRatingsubmit;
    /**
     * Star values are read only on submit; the retailer bar is checked only for "Order Anything"
     * orders.
     */
    private  RatingBar driver_rating, retailerRating, service_rating;
    private ImageView driverImage,retailerImage;
    private  TextView tvDrivername,tvRetailername;
    /**
     * Holds the retailer rating row, which is shown only for "Order Anything" orders.
     */
    private LinearLayout linearRetailer;


    /**
     * The order being rated; it supplies the names, images, type and id used on screen and in the
     * request.
     */
    private MyOrderBean myOrderBean;


    public RatingFragment() {
    }

    /**
     * The order is kept in the arguments, so a re-created screen reads it back in onCreate. Every
     * later method reads myOrderBean and needs it non-null.
     */
    @SuppressLint("ValidFragment")
    public RatingFragment(MyOrderBean myOrderBean) {
        Bundle args = new Bundle();
        args.putSerializable("order", myOrderBean);
        setArguments(args);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Reads back the object the one-argument constructor stored under "order"; the cast
        // expects a MyOrderBean.
        myOrderBean = (MyOrderBean) getArguments().getSerializable("order");
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        // Inflated without a parent; the returned view is attached by the fragment system.
        view = inflater.inflate(R.layout.fragment_rating_screen_new, null, false);
        // The host must be a MenuScreen; it handles back navigation and the fragment removal in
        // exitview.
        menuScreenActivity = (MenuScreen) getActivity();
        setToolBar();
        // setDataOnView writes into the views found here, so initview must run first.
        initview();
        setDataOnView();
        return view;
    }

    public void initview() {

        driver_rating = (RatingBar) view.findViewById(R.id.driver_rating);
        ResourceUtils.changeRatingbarColor(driver_rating, ResourceUtils.getColor(R.color.colorPrimary),
                ResourceUtils.getColor(R.color.light_gray));
        retailerRating = (RatingBar) view.findViewById(R.id.retailer_rating);
        ResourceUtils.changeRatingbarColor(retailerRating, ResourceUtils.getColor(R.color.colorPrimary),
                ResourceUtils.getColor(R.color.light_gray));

        service_rating = (RatingBar) view.findViewById(R.id.service_rating);
        ResourceUtils.changeRatingbarColor(service_rating, ResourceUtils.getColor(R.color.colorPrimary),
                ResourceUtils.getColor(R.color.light_gray));

        relativeRatingsubmit = (RelativeLayout) view.findViewById(R.id.relative_rating_submit);
        // Submit taps go to onClick, which dispatches on the view id.
        relativeRatingsubmit.setOnClickListener(this);

        driverImage = (ImageView) view.findViewById(R.id.driver_image);
        retailerImage = (ImageView) view.findViewById(R.id.retailer_image);


        tvDrivername  = (TextView) view.findViewById(R.id.tv_driver_name) ;
        tvRetailername  = (TextView) view.findViewById(R.id.tv_retailer_name) ;

        linearRetailer = (LinearLayout) view.findViewById(R.id.linear_retailer) ;

    }

    public void setDataOnView(){

        // Compared ignoring case, so "order anything" also matches; callRatingAPi applies the same
        // test to decide whether a retailer rating is required.
        if (myOrderBean.getOrder_type().equalsIgnoreCase("Order Anything")){
            linearRetailer.setVisibility(View.VISIBLE);
        }else{
            linearRetailer.setVisibility(View.GONE);
        }

        tvDrivername.setText(myOrderBean.getDriver_name());
        tvRetailername.setText(myOrderBean.getVendor_name());

        // Each photo goes through showProfilePhoto, so the default user image shows while loading
        // and when loading fails.
        showProfilePhoto(driverImage, myOrderBean.getDriver_image());

        showProfilePhoto(retailerImage, myOrderBean.getVendor_image());

    }


    /**
     * set toolbar .
     */
    private void  setToolBar(){
        Toolbar toolbar = view.findViewById(R.id.toolbar_rating);
        ImageView menuImage = toolbar.findViewById(R.id.imageView_menu);
        ImageView backImage = toolbar.findViewById(R.id.toolbarbackpress);
        MyTextView headerText = toolbar.findViewById(R.id.hedertextview);
        RelativeLayout toolBarLeft = toolbar.findViewById(R.id.toolBarLeft);
        RelativeLayout toolBarRight = toolbar.findViewById(R.id.toolBarRight);
        headerText.setText(getActivity().getResources().getString(R.string.rating_header));
        backImage.setVisibility(View.VISIBLE);
        menuImage.setVisibility(View.GONE);
        toolBarRight.setVisibility(View.GONE);

        toolBarLeft.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        // Only the back area and the submit button are handled; other ids fall through doing
        // nothing.
        switch (view.getId()) {
            case R.id.toolBarLeft:
                menuScreenActivity.backToFragment();
                break;
            case R.id.relative_rating_submit:
                callRatingAPi();
                break;
        }
    }

    public void showProfilePhoto(ImageView imageView, String imagePath) {
        Logger.i(ProfileFragmentNew.class.getSimpleName(), " imagepath ===  " + imagePath);
        // The same default image serves as placeholder and error image, and the loaded picture is
        // cropped by CircleTransform.
        Glide.with(getActivity())
                .load(imagePath)
                .placeholder(R.mipmap.user)
                .error(R.mipmap.user)
                .diskCacheStrategy(DiskCacheStrategy.SOURCE)
                .transform(new CircleTransform(getActivity()))
                .into(imageView);
    }

    @Override
    public void exitview() {

        // Each removal has its own try block, so if one fails the others still run, in the order
        // "16", "18", "12".
        try {
            menuScreenActivity.removeFragmentByname("16");
        } catch (Exception e) {
            ExceptionHandler.printStackTrace(e);
        }
        try {
            menuScreenActivity.removeFragmentByname("18");
        } catch (Exception e) {
            ExceptionHandler.printStackTrace(e);
        }
        try {
            menuScreenActivity.removeFragmentByname("12");
        } catch (Exception e) {
            ExceptionHandler.printStackTrace(e);
        }
    }

    public void callRatingAPi() {
        KeyboardUtils.hideKeyboard(getActivity());
        // When offline, an error is shown and no rating is read or sent.
        if (!Validation.isNetworkConnected()) {
            ErrorUtils.showNetworkConnectedError(getActivity());
        } else {
            ErrorUtils.hideNetworkConnectedError();
            float DriverRating = driver_rating.getRating();
            float RetailerRating = retailerRating.getRating();
            float ServiceRating = service_rating.getRating();


            // Nothing rated: just leave the screen.
            if (DriverRating == 0.0 && RetailerRating == 0.0 && ServiceRating == 0.0) {
                exitview();
                return;
            }
             // Only the first failing check is reported: with driver 0, retailer 2 and service 0,
             // only the driver error appears.
             if (DriverRating<=0) {
                ErrorUtils.showValidationError(getActivity(), ResourceUtils.getString(R.string.error_driver_rating));
            }else if(myOrderBean.getOrder_type().equalsIgnoreCase("Order Anything") && RetailerRating<=0 ){
                ErrorUtils.showValidationError(getActivity(), ResourceUtils.getString(R.string.error_retailer_rating));
            }else if (ServiceRating<=0) {
                ErrorUtils.showValidationError(getActivity(), ResourceUtils.getString(R.string.error_service_rating));
            }  else {

                // Each float becomes text through string concatenation, so 4.0f is sent as "4.0"
                // and 3.5f as "3.5"; vendor_rating is included even when the retailer row is
                // hidden.
                HashMap<String, String> params = new HashMap<>();
                params.put("order_id" , myOrderBean.getId());
                params.put("driver_rating" , "" + DriverRating);
                params.put("vendor_rating" , "" + RetailerRating);
                params.put("service_rating" , "" + ServiceRating);

                // The loader is hidden in both callbacks, so it never stays up after the request
                // ends.
                showLoader();
                new RatingApi().callRatingApi(SessionPrefManager.getInstance().getUserAccessToken() , params, new ApiResponseListener() {
                    @Override
                    public void onSuccess(Object object) {
                        hideLoader();
                        // A successful post closes the screen the same way as the nothing-rated
                        // case.
                        exitview();
                    }

                    @Override
                    public void onFailure(String errorMessage) {
                        hideLoader();
                        ErrorUtils.showApiResponseOnError(getActivity(), errorMessage);

                    }
                });

            }

        }
    }

}
