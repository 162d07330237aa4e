/*
 * Declares the app's Retrofit endpoints under BASEURL. They cover signup and OTP, vendor and
 * product browsing, profile and address upkeep, cards, pricing and ordering, notifications,
 * tracking, favourites, ratings and transactions. Every method returns a Call of raw ResponseBody,
 * so callers parse the response themselves and choose to run it with execute or enqueue. Calls for
 * a signed-in user send the stored access token in an "access-token" header. Signup, OTP, list
 * lookups, several account checks and userUpdate send none. Request data travels as a body map,
 * query parameters, a path value or separate multipart parts, depending on the method.
 */
package com.beldetec.presenter;

import java.util.Map;

import okhttp3.MultipartBody;
import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.Header;
import retrofit2.http.Multipart;
import retrofit2.http.POST;
import retrofit2.http.Part;
import retrofit2.http.Path;
import retrofit2.http.Query;

public interface WebApiService {
    /**
     * Paths below have no leading slash, so Retrofit resolves them after "index.php/". The
     * trailing slash here is needed for that.
     */
    String BASEURL = "https://api-host.example/api/web/index.php/";
    /**
     * A separate host for socket traffic; none of the paths in this interface resolve against it.
     */
    String SOCKET_URL = "https://socket.api-host.example/";


    @POST("account/customer-signup")
    Call<ResponseBody> signUpUser(@Body Map<String, String> signup);

    @POST("account/customer-check-otp")
    Call<ResponseBody> customerCheckOtp(@Body Map<String, String> checkOtp);

    @POST("account/resend-otp")
    Call<ResponseBody> resendOTP(@Body Map<String, String> resendOTP);

    /**
     * The header value is the access token kept by the session store; the body map carries the
     * category filter fields.
     */
    @POST("customer/get-vendors-by-cat")
    Call<ResponseBody> getVendorByCategory(@Header("access-token") String header, @Body Map<String, String> getVendor);

    @GET("list/business-type")
    Call<ResponseBody> getBusinessCategoryType();

    @POST("customer/vendor-search")
    Call<ResponseBody> searchVendor(@Header("access-token") String header, @Body Map<String, String> query);

    @POST("account/promo-code")
    Call<ResponseBody> promoCode(@Body Map<String, String> promoCode);

    /**
     * The product list is selected by the id query parameter rather than a body, since this is a
     * GET.
     */
    @GET("customer/get-product-list")
    Call<ResponseBody> getProductList(@Header("access-token") String accesstoken, @Query("id") String id);

    /**
     * Each field is a separately built multipart part, so the caller must give every part its form
     * name. The image part can carry a file alongside the text fields.
     */
    @Multipart
    @POST("customer/update-profile")
    Call<ResponseBody> updateProfile(@Header("access-token") String header,
                                     @Part MultipartBody.Part updateName,
                                     @Part MultipartBody.Part updateLastName,
                                     @Part MultipartBody.Part updateEmail,
                                     @Part MultipartBody.Part updateImage);

    @GET("customer/profile")
    Call<ResponseBody> getCustomerProfile(@Header("access-token") String header);

    @GET("customer/get-address")
    Call<ResponseBody> getAddress(@Header("access-token") String header);

    @POST("customer/add-address")
    Call<ResponseBody> addAddress(@Header("access-token") String header, @Body Map<String, String> addAddress);

    @POST("customer/remove-address")
    Call<ResponseBody> removeAddress(@Header("access-token") String header, @Body Map<String, String> removeAddress);

    /**
     * Paging is passed as strings, as page and page_size. Timezone is sent so the server can
     * format order times for the device.
     */
    @GET("customer/my-order")
    Call<ResponseBody> myOrder(@Header("access-token") String accesstoken, @Query("timezone") String timezone, @Query("order_type") String order_type, @Query("page") String pagenumber, @Query("page_size") String pagesize);

    @GET("customer/order-detail")
    Call<ResponseBody> orderDetail(@Header("access-token") String header, @Query("timezone") String timezone, @Query("id") String orderID);

    @GET("list/cancellation-reason")
    Call<ResponseBody> getCancelReason();

    @POST("customer/cancel-order")
    Call<ResponseBody> cancelOrder(@Header("access-token") String header, @Body Map<String, String> cancelOrder);

    /**
     * Accepts only string values.
     */
    @POST("customer/add-card")
    Call<ResponseBody> addCard(@Header("access-token") String header, @Body Map<String, String> addcard);

    /**
     * Same endpoint as addCard, but the Object-valued map allows nested or non-string values in
     * the body.
     */
    @POST("customer/add-card")
    Call<ResponseBody> addcard(@Header("access-token") String accesstoken, @Body Map<String, Object> addcard);

    @GET("customer/card-list")
    Call<ResponseBody> getCard(@Header("access-token") String header);

    /**
     * Sends no access-token header; the user is identified by the userId part instead.
     */
    @Multipart
    @POST("customer/update-info")
    Call<ResponseBody> userUpdate(@Part MultipartBody.Part userDeviceId,
                                  @Part MultipartBody.Part userDeviceType,
                                  @Part MultipartBody.Part userCertificationType,
                                  @Part MultipartBody.Part userId,
                                  @Part MultipartBody.Part userName,
                                  @Part MultipartBody.Part userLastName,
                                  @Part MultipartBody.Part userEmail,
                                  @Part MultipartBody.Part userRole,
                                  @Part MultipartBody.Part userLatitude,
                                  @Part MultipartBody.Part userLongitude,
                                  @Part MultipartBody.Part userImage);


    /**
     * Takes string fields only, while orderNow below takes an Object map so structured order data
     * can be sent.
     */
    @POST("customer/calculate-price")
    Call<ResponseBody> calculatePrice(@Header("access-token") String accesstoken, @Body Map<String, String> data);

    @POST("customer/order-now")
    Call<ResponseBody> orderNow(@Header("access-token") String accesstoken, @Body Map<String, Object> data);

    @POST("customer/new-time-confirmation")
    Call<ResponseBody> newTimeConfirmation(@Header("access-token") String accesstoken, @Body Map<String, String> newtimeconfirmation);

    /**
     * Same path as getNotificationList, but without a timezone parameter.
     */
    @GET("customer/notification")
    Call<ResponseBody> getNotification(@Header("access-token") String accesstoken);

    @GET("customer/notification")
    Call<ResponseBody> getNotificationList(@Header("access-token") String accesstoken, @Query("timezone") String timezone);

    @GET("account/logout")
    Call<ResponseBody> logoutUser(@Header("access-token") String accesstoken);

    @GET("account/publishable-key")
    Call<ResponseBody> getpublishKey();

    @Multipart
    @POST("customer/manual-order")
    Call<ResponseBody> mannualOrder(@Header("access-token") String accesstoken,
                                    @Part MultipartBody.Part detailBody,
                                    @Part MultipartBody.Part pickupAddressBody,
                                    @Part MultipartBody.Part pickupLatitudeBody,
                                    @Part MultipartBody.Part pickupLongitudeBody,
                                    @Part MultipartBody.Part deliveryAddressBody,
                                    @Part MultipartBody.Part deliveryAddressLatBody,
                                    @Part MultipartBody.Part deliveryAddressLngBody,
                                    @Part MultipartBody.Part paymentTypeBody,
                                    @Part MultipartBody.Part laterTimeBody,
                                    @Part MultipartBody.Part laterDateBody,
                                    @Part MultipartBody.Part estimatedPriceBody,
                                    @Part MultipartBody.Part orderTypeBody,
                                    @Part MultipartBody.Part imageBody,
                                    @Part MultipartBody.Part itemCountBody,
                                    @Part MultipartBody.Part purchaseRequireBody,
                                    @Part MultipartBody.Part cardIdBody,
                                    @Part MultipartBody.Part shoppingFeeBody,
                                    @Part MultipartBody.Part surchargeBody,
                                    @Part MultipartBody.Part promoCodeBody);

    @GET("customer/unread-notification")
    Call<ResponseBody> getUnreadNotificationCount(@Header("access-token") String accesstoken);

    /**
     * Parts are matched by the names the caller gives them, not by their order here, so the blank
     * lines do not matter.
     */
    @Multipart
    @POST("customer/order-deliver-anything")
    Call<ResponseBody> orderDeliverAnything(@Header("access-token") String accesstoken,
                                            @Part MultipartBody.Part detailBody,
                                            @Part MultipartBody.Part pickupLocationBody,
                                            @Part MultipartBody.Part deliveryAddressBody,
                                            @Part MultipartBody.Part receiverNameBody,

                                            @Part MultipartBody.Part codeBody,
                                            @Part MultipartBody.Part receiverContactNoBody,
                                            @Part MultipartBody.Part paymentTypeBody,
                                            @Part MultipartBody.Part pickupLatitudeBody,
                                            @Part MultipartBody.Part pickupLongitudeBody,

                                            @Part MultipartBody.Part deliveryAddressLatBody,
                                            @Part MultipartBody.Part deliveryAddressLngBody,
                                            @Part MultipartBody.Part laterDateBody,
                                            @Part MultipartBody.Part laterTimeBody,
                                            @Part MultipartBody.Part imageBody,
                                            @Part MultipartBody.Part cardIdBody,
                                            @Part MultipartBody.Part promoCodeBody);

    /**
     * POST with the language in the query and no body.
     */
    @POST("customer/change-language")
    Call<ResponseBody> changeLanguage(@Header("access-token") String accesstoken,@Query("language") String language);


    @GET("customer/track-order")
    Call<ResponseBody> trackOrder(@Header("access-token") String accesstoken,@Query("order_id") String order_id);


    @GET("account/location-management")
    Call<ResponseBody> locationManagement(@Query("post_code") String post_code);

    @POST("customer/make-fav-unfav")
    Call<ResponseBody> favoriteUnfavorite(@Header("access-token") String accesstoken, @Body Map<String, String> faverite);

    @POST("customer/favorite-vendors")
    Call<ResponseBody> favouriteVendorList(@Header("access-token") String accesstoken, @Body Map<String, String> faverite);

    @POST("account/get-delivery-charges")
    Call<ResponseBody> GetDeliveryCharges(@Body Map<String, String> deliverycharges);

    /**
     * Sends a time and its timezone as query parameters only, with no token.
     */
    @GET("account/check-beldetec-time")
    Call<ResponseBody> getcheck_time(@Query("time") String time,@Query("timezone") String timezone);

    @POST("customer/invoice-confirmation")
    Call<ResponseBody> orderConfirmation(@Header("access-token") String header, @Body Map<String, String> confirmation);

    @POST("customer/give-rating")
    Call<ResponseBody> rating(@Header("access-token") String header, @Body Map<String, String> rating);

    /**
     * Reads from the driver path while sending the caller's token and timezone.
     */
    @GET("driver/transaction")
    Call<ResponseBody> getTransactionHistory(@Header("access-token") String accesstoken, @Query("timezone") String timezone);


    /**
     * CUSTOMER_ID is URL-encoded by Retrofit and substituted into the path; the path is relative,
     * so it resolves against whichever base URL the client was built with.
     */
    @GET("customers/{CUSTOMER_ID}")
    Call<ResponseBody> getCardStripeApi(@Path("CUSTOMER_ID") String CUSTOMER_ID);

    /**
     * Needs only the order id; no access token is sent.
     */
    @GET("account/check-no-respose-by-driver")
    Call<ResponseBody> checkNoResponseByDriver(@Query("order_id") String order_id);
}
