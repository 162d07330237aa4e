/*
 * Places a "deliver anything" order from multipart form parts and turns the created order returned
 * by the server into a MyOrderBean. callDeliverAnything takes each part out of the caller's map by
 * name, sends them with the bearer token, and enqueues the call. Its callback sends a 200 body to
 * parseResponseBody and other outcomes to failure messages. parseResponseBody reads the order
 * object inside data, copies its fields into a new bean, adds the waiting time from data itself
 * and passes the bean to onSuccess. The listener lives in a field that the callback reads, so each
 * instance should carry one request at a time.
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
import retrofit2.Response;

public class DeliverAnythingApi {
    public static final String TAG = DeliverAnythingApi.class.getSimpleName();
    ApiResponseListener apiResponseListener;

    /**
     * The token string is sent exactly as given, so the caller must include any scheme prefix it
     * needs.
     */
    public void callDeliverAnything(String bearer_token, Map<String, MultipartBody.Part> requestBodyHashMap, ApiResponseListener apiResponseListener){
        this.apiResponseListener=apiResponseListener;
        try {
            // Parts are looked up by these exact keys and passed in this fixed order; a key
            // missing from the map yields null for that argument, and extra keys are ignored.
            ApiClient.getWebApiService().orderDeliverAnything(bearer_token, requestBodyHashMap.get("detail"), requestBodyHashMap.get("pickup_location"), requestBodyHashMap.get("delivery_address"), requestBodyHashMap.get("receiver_name"), requestBodyHashMap.get("code"), requestBodyHashMap.get("receiver_contact_no"), requestBodyHashMap.get("payment_type"), requestBodyHashMap.get("pickup_latitude"), requestBodyHashMap.get("pickup_longitude"), requestBodyHashMap.get("delivery_address_lat"), requestBodyHashMap.get("delivery_address_lng"), requestBodyHashMap.get("later_date"), requestBodyHashMap.get("later_time"), requestBodyHashMap.get("image"),requestBodyHashMap.get("card_id"), requestBodyHashMap.get("promo_code")).enqueue(new Callback<ResponseBody>() {
                @Override
                public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                    // Only a 200 reaches the parser; other 2xx codes are reported through
                    // getHtttpCodeError.
                    if (response != null && response.isSuccessful() && (response.code() == 200)) {
                        parseResponseBody(CommonUtils.getResponseBody(response));
                    } else if (response.code() == 400 || response.code() == 500 || response.code() == 403 || response.code() == 404) {
                        try {
                            String errString = CommonUtils.getResponseBody(response);
                            JSONObject errResultObj = new JSONObject(errString);
                            DeliverAnythingApi.this.apiResponseListener.onFailure(ErrorUtils.checkJosnErrorBody(errResultObj));
                        } catch (JSONException e) {
                            e.printStackTrace();
                            DeliverAnythingApi.this.apiResponseListener.onFailure(ErrorUtils.getHtttpCodeError(response.code()));
                        }
                    } else {
                        DeliverAnythingApi.this.apiResponseListener.onFailure(ErrorUtils.getHtttpCodeError(response.code()));
                    }
                }

                @Override
                public void onFailure(Call<ResponseBody> call, Throwable t) {
                    Logger.i(TAG, " Error == " + t.getMessage());
                    // A transport failure gives the listener a fixed string resource; the
                    // throwable's message goes only to the log.
                    DeliverAnythingApi.this.apiResponseListener.onFailure(ResourceUtils.getString(R.string.failled));
                }
            });
        }catch (Exception e){
            // Catches errors from building the call, including a null map; no listener callback
            // follows.
            ExceptionHandler.printStackTrace(e);
        }
    }
    public void parseResponseBody(String responseBody) {
       Logger.w(TAG," Response body == "+responseBody);
        try{
            JSONObject responseObject=new JSONObject(responseBody);
            boolean status=responseObject.optBoolean("success");
            if(status){
                // A missing data key throws JSONException and is reported as error1.
                Object dataObj=responseObject.get("data");
                if(dataObj instanceof JSONObject){
                  JSONObject  resultObj=(JSONObject)dataObj;
                    if(resultObj!=null){
                        // getJSONObject throws when order is missing or not an object, so the
                        // whole result becomes the error1 failure and no partial bean is sent.
                        JSONObject orderObj = resultObj.getJSONObject("order");
                         String orderId = orderObj.optString("id");
                        String order_id = orderObj.optString("order_id");
                        String user_id = orderObj.optString("user_id");
                        String detail = orderObj.optString("detail");
                        String order_type = orderObj.optString("order_type");
                        String pickup_location = orderObj.optString("pickup_location");
                        String pickup_latitude = orderObj.optString("pickup_latitude");
                        String pickup_longitude = orderObj.optString("pickup_longitude");
                        String delivery_address = orderObj.optString("delivery_address");
                        String delivery_adddress_lat = orderObj.optString("delivery_address_lat");
                        String delivery_adddress_lng = orderObj.optString("delivery_address_lng");
                        String payment_type = orderObj.optString("payment_type");
                        String later_date = orderObj.optString("later_date");
                        String later_time = orderObj.optString("later_time");
                        String receiver_name = orderObj.optString("receiver_name");
                        String receiver_contact_no = orderObj.optString("receiver_contact_no");
                        String image = orderObj.optString("image");

                        // optString returns "" for absent keys, so fields the server omits appear
                        // in the bean as empty strings, not nulls.
                        String shipping_charges = orderObj.optString("shipping_charges");
                        String expected_arrival_time = orderObj.optString("expected_arrival_time");
                        String distance = orderObj.optString("distance");
                        // The server key is deliver_type, which is stored through setDeliver_type.
                        String delivery_type = orderObj.optString("deliver_type");

                        String created_at = "";
                        // created_at can be a plain value or an object wrapping an expression; get
                        // throws if the key is absent, which fails the whole parse.
                        Object createdAtObject=orderObj.get("created_at");
                        if(createdAtObject instanceof JSONObject){
                            // For {"created_at":{"expression":"abc"}} the bean gets the text abc.
                            created_at = ((JSONObject) createdAtObject).optString("expression");
                        }else {
                            // A string or number value is stored in its text form.
                            created_at = orderObj.optString("created_at");
                        }

                        // A new bean is built for each response, and nothing from earlier calls is
                        // reused.
                        MyOrderBean bean=new MyOrderBean();
                        bean.setId(orderId);
                        bean.setOrder_id(order_id);
                        bean.setUser_id(user_id);
                        bean.setDetail(detail);
                        bean.setDelivery_address(delivery_address);
                        bean.setPickup_location(pickup_location);
                        bean.setPayment_type(payment_type);
                        bean.setLater_date(later_date);
                        bean.setLater_time(later_time);
                        bean.setPickup_latitude(pickup_latitude);
                        bean.setPickup_longitude(pickup_longitude);
                        bean.setDelivery_address_lat(delivery_adddress_lat);
                        bean.setDelivery_address_lng(delivery_adddress_lng);
                        bean.setOrder_type(order_type);
                        bean.setCreated_at(created_at);
                        bean.setReceiver_name(receiver_name);
                        bean.setReceiver_contact_no(receiver_contact_no);
                        bean.setShipping_charges(shipping_charges);
                        bean.setExpected_arrival_time(expected_arrival_time);
                        bean.setDeliver_type(delivery_type);
                        // waiting_time sits beside order in data, not inside the order object.
                        String waiting_time = resultObj.optString("waiting_time");
                        bean.setWaitingTime(waiting_time);
                        // The bean is the success payload, so listeners must cast it to
                        // MyOrderBean.
                        apiResponseListener.onSuccess(bean);

                    }
                }else{
                    // A data value that is not an object, such as an array, a string or JSON null,
                    // is treated as an error response.
                    String errorMsg= ErrorUtils.checkJosnErrorBody(responseObject);
                    apiResponseListener.onFailure(errorMsg);
                }
            }else{
                String errorMsg= ErrorUtils.checkJosnErrorBody(responseObject);
                apiResponseListener.onFailure(errorMsg);
            }
        } catch (JSONException e) {
            ExceptionHandler.printStackTrace(e);
            // Reached for bodies that are not JSON and for missing data, order or created_at keys.
            apiResponseListener.onFailure("Json Exceptionnal error1");
        }
        catch (Exception e){
            ExceptionHandler.printStackTrace(e);
            apiResponseListener.onFailure("Exceptionnal error2");
        }
    }
}
