/*
 * Places an order by sending its fields as multipart parts, then turns the created order in the
 * reply into a MyOrderBean for an ApiResponseListener. callMannualOrderApi takes each part out of
 * the map by field name, enqueues the request and routes a 200 reply to parseResponseBody. Other
 * statuses and transport errors end in onFailure with a message. parseResponseBody reads
 * data.order field by field and takes the created time from either a plain value or an object. It
 * adds the waiting time from data itself and passes the bean to onSuccess.
 */
package com.beldetec.presenter.webapi;

import com.beldetec.R;
import com.beldetec.bean.MyOrderBean;
import com.beldetec.presenter.ApiClient;
import com.beldetec.presenter.ApiResponseListener;
import com.beldetec.util.CommonUtils;
import com.beldetec.util.ErrorUtils;
import com.beldetec.util.ExceptionHandler;
import com.beldetec.util.Logger;
import com.beldetec.util.ResourceUtils;

import java.util.Map;

import okhttp3.MultipartBody;
import okhttp3.ResponseBody;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;

public class MannualOrderApi {

    public static final String TAG = MannualOrderApi.class.getSimpleName();

    /**
     * Replaced on every call and read by the callbacks when they fire, so a second call on this
     * instance before the first replies redirects the first reply too.
     */
    ApiResponseListener apiResponseListener;

    /**
     * The token is its own argument; every other request field must already be a
     * MultipartBody.Part in the map.
     */
    public void callMannualOrderApi(String token, Map<String, MultipartBody.Part> map, ApiResponseListener apiResponseListener) {

        this.apiResponseListener = apiResponseListener;

        try {
            // The parts are passed positionally, so this order must follow mannualOrder's
            // parameters. A key absent from the map passes null for that part, and map entries
            // beyond these nineteen names are not sent.
            Call<ResponseBody> call = ApiClient.getWebApiService().mannualOrder(token,
                    map.get("detail"),
                    map.get("pickup_address"),
                    map.get("pickup_latitude"),
                    map.get("pickup_longitude"),
                    map.get("delivery_address"),
                    map.get("delivery_address_lat"),
                    map.get("delivery_address_lng"),
                    map.get("payment_type"),
                    map.get("later_time"),
                    map.get("later_date"),
                    map.get("estimated_price"),
                    map.get("order_type"),
                    map.get("image"),
                    map.get("item_count"),
                    map.get("purchase_require"),
                    map.get("card_id"),
                    map.get("shopping_fee"),
                    map.get("surcharge"),
                    map.get("promo_code")
            );

            call.enqueue(new Callback<ResponseBody>() {
                @Override
                public void onResponse(Call<ResponseBody> call, retrofit2.Response<ResponseBody> response) {
                    // Only exactly 200 is parsed; another 2xx is reported by its code in the last
                    // branch.
                    if (response != null && response.isSuccessful() && response.code() == 200) {
                        String responseBody = CommonUtils.getResponseBody(response);
                        parseResponseBody(responseBody);
                    } else if (response.code() == 400 || response.code() == 500 || response.code() == 403 || response.code() == 404) {
                        // For 400, 403, 404 and 500 the server's JSON error body becomes the
                        // message; a non-JSON body falls back to the code-based message.
                        String responseBody;
                        try {
                            JSONObject jsonObject;
                            responseBody = CommonUtils.getResponseBody(response);
                            jsonObject = new JSONObject(responseBody);
                            MannualOrderApi.this.apiResponseListener.onFailure(ErrorUtils.checkJosnErrorBody(jsonObject));
                        } catch (JSONException e) {
                            e.printStackTrace();
                            MannualOrderApi.this.apiResponseListener.onFailure(ErrorUtils.getHtttpCodeError(response.code()));
                        }
                    } else {
                        // Any other status, such as 401 or 502, gets the code-based message only.
                        MannualOrderApi.this.apiResponseListener.onFailure(ErrorUtils.getHtttpCodeError(response.code()));
                    }
                }

                @Override
                public void onFailure(Call<ResponseBody> call, Throwable t) {
                    Logger.i(TAG, " Error == " + t.getMessage());
                    MannualOrderApi.this.apiResponseListener.onFailure(ResourceUtils.getString(R.string.failled));
                }
            });
        } catch (Exception ex) {
            // This also catches a null map, whose first get throws; the error is only logged and
            // the listener is not told.
            ExceptionHandler.printStackTrace(ex);
        }
    }


    public void parseResponseBody(String responseBody) {
        Logger.w(TAG, " Response body == " + responseBody);

        try {
            JSONObject jsonObject = new JSONObject(responseBody);
            // A missing success key reads as false and is reported through checkJosnErrorBody.
            if (jsonObject.optBoolean("success")) {
                Object object = jsonObject.get("data");
                if (object instanceof JSONObject) {
                    JSONObject result = (JSONObject) object;
                    if (result != null) {
                        // getJSONObject throws if data has no order object, and that lands in the
                        // outer JSONException catch.
                        JSONObject orderObj = result.getJSONObject("order");
                        MyOrderBean myOrderBean;

                        // optString gives an empty string for each absent key, so missing order
                        // fields leave empty values in the bean instead of failing.
                        String id = orderObj.optString("id");
                        String order_id = orderObj.optString("order_id");
                        String user_id = orderObj.optString("user_id");
                        String detail = orderObj.optString("detail");
                        String orderType = orderObj.optString("order_type");
                        String pickupLocation = orderObj.optString("pickup_location");
                        String pickupLatitude = orderObj.optString("pickup_latitude");
                        String pickupLongitude = orderObj.optString("pickup_longitude");
                        String deliveryAddress = orderObj.optString("delivery_address");
                        String deliveryAddressLat = orderObj.optString("delivery_address_lat");
                        String deliveryAddressLng = orderObj.optString("delivery_address_lng");
                        String paymentType = orderObj.optString("payment_type");
                        // This inner try exists for the get("created_at") below, which throws when
                        // the key is absent; it reports the same message as the outer catch.
                        try {
                            String laterDate = orderObj.optString("later_date");
                            String laterTime = orderObj.optString("later_time");
                            String estimated_price = orderObj.optString("estimated_price");
                            String createdAt = "";

                            // created_at may arrive as an object holding the value under "expression"
                            Object createdAtObject = orderObj.get("created_at");
                            // For example, {"created_at":{"expression":"v"}} gives "v", and
                            // {"created_at":"v"} also gives "v" through the else branch.
                            if (createdAtObject instanceof JSONObject) {
                                createdAt = ((JSONObject) createdAtObject).optString("expression");
                            } else {
                                createdAt = orderObj.optString("created_at");
                            }

                            myOrderBean = new MyOrderBean();
                            myOrderBean.setId(id);
                            myOrderBean.setOrder_id(order_id);
                            myOrderBean.setUser_id(user_id);
                            myOrderBean.setDetail(detail);
                            myOrderBean.setDelivery_address(deliveryAddress);
                            myOrderBean.setPickup_location(pickupLocation);
                            myOrderBean.setPayment_type(paymentType);
                            myOrderBean.setLater_date(laterDate);
                            myOrderBean.setLater_time(laterTime);
                            myOrderBean.setPickup_latitude(pickupLatitude);
                            myOrderBean.setPickup_longitude(pickupLongitude);
                            myOrderBean.setDelivery_address_lat(deliveryAddressLat);
                            myOrderBean.setDelivery_address_lng(deliveryAddressLng);
                            myOrderBean.setOrder_type(orderType);
                            myOrderBean.setCreated_at(createdAt);
                            myOrderBean.setEstimated_price(estimated_price);
                            // waiting_time is read from the data object, beside order, not from
                            // inside it.
                            myOrderBean.setWaitingTime(result.optString("waiting_time"));

                            // onSuccess receives the bean itself rather than a string, so the
                            // listener must cast it back to MyOrderBean.
                            apiResponseListener.onSuccess(myOrderBean);
                        } catch (JSONException ex) {
                            ExceptionHandler.printStackTrace(ex);
                            apiResponseListener.onFailure("Json Exceptionnal error1");
                        }
                    }
                } else {
                    // A data value that is not an object fails with an empty message.
                    apiResponseListener.onFailure("");
                }
            } else {
                apiResponseListener.onFailure(ErrorUtils.checkJosnErrorBody(jsonObject));
            }
        } catch (JSONException ex) {
            // Reached when data, order or created_at is missing, or when the body is not JSON.
            ExceptionHandler.printStackTrace(ex);
            apiResponseListener.onFailure("Json Exceptionnal error1");
        } catch (Exception ex) {
            ExceptionHandler.printStackTrace(ex);
            apiResponseListener.onFailure("Exceptionnal error2");
        }
    }
}
