/*
 * Places an order with the web service and turns the reply into a MyOrderBean for the caller.
 * callOrderNowApi stores the listener in a field and then enqueues the Retrofit call, so the
 * listener is reached later from Retrofit's callback and not before the method returns. A 200
 * reply body goes to parseResponseBody, which reads the fields under data and calls either
 * onSuccess with the bean or onFailure with a message. Both the callback and the parser read the
 * same listener field, so one instance serves one request at a time: a second call replaces the
 * listener that the first reply will use.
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

import java.net.HttpURLConnection;
import java.util.HashMap;

import okhttp3.ResponseBody;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class OrderNowApi {
    public static final String TAG = OrderNowApi.class.getSimpleName();
    /**
     * Set by callOrderNowApi and read by both callbacks and by parseResponseBody, so
     * parseResponseBody depends on that method having run first.
     */
    ApiResponseListener apiResponseListener;

    /**
     * orderNow call api
     */
    public void callOrderNowApi(String authorization, HashMap<String, Object> options, ApiResponseListener apiResponseListener) {
        this.apiResponseListener = apiResponseListener;

        try {
            // authorization and options are forwarded unchanged to the orderNow service method.
            Call<ResponseBody> call = ApiClient.getWebApiService().orderNow(authorization, options);
            call.enqueue(new Callback<ResponseBody>() {
                @Override
                public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                    // Only an exact 200 counts as success. A 201 passes isSuccessful but fails the
                    // code test, is not in the list below, and so ends in the final else with a
                    // code-based message.
                    if (response != null && response.isSuccessful() && response.code() == HttpURLConnection.HTTP_OK) {
                        parseResponseBody(CommonUtils.getResponseBody(response));
                    } else if (response.code() == HttpURLConnection.HTTP_BAD_REQUEST ||
                            response.code() == HttpURLConnection.HTTP_INTERNAL_ERROR ||
                            response.code() == HttpURLConnection.HTTP_FORBIDDEN ||
                            response.code() == HttpURLConnection.HTTP_NOT_FOUND) {

                        // For 400, 403, 404 and 500 the error body is parsed as JSON so
                        // checkJosnErrorBody can pick the server's message. If the body is not
                        // valid JSON, the message is chosen from the status code instead.
                        try {
                            String errorBody = CommonUtils.getResponseBody(response);

                            JSONObject json = new JSONObject(errorBody);

                            apiResponseListener.onFailure(ErrorUtils.checkJosnErrorBody(json));

                        } catch (JSONException e) {
                            e.printStackTrace();
                            apiResponseListener.onFailure(ErrorUtils.getHtttpCodeError(response.code()));
                        }

                    } else {
                        // Any other status, such as 401 or 201, gets a message chosen only from
                        // the code.
                        apiResponseListener.onFailure(ErrorUtils.getHtttpCodeError(response.code()));
                    }
                }

                @Override
                public void onFailure(Call<ResponseBody> call, Throwable t) {
                    // Reached when no HTTP response arrives at all, as with a network error or
                    // timeout. The throwable is only logged, and the listener gets the generic
                    // string resource.
                    Logger.i(TAG, " Error == " + t.getMessage());
                    apiResponseListener.onFailure(ResourceUtils.getString(R.string.failled));
                }
            });

        } catch (Exception ex) {
            // Catches failures while building or enqueuing the call. These are only printed, so
            // the listener is not called at all in that case.
            ExceptionHandler.printStackTrace(ex);
        }

    }

    public void parseResponseBody(String response) {
        Logger.w(TAG, " Response body == " + response);
        try {
            JSONObject jsonObject = new JSONObject(response);

            MyOrderBean myOrderBean;
            // A missing success key reads as false, so such bodies take the error-message branch
            // below.
            if (jsonObject.optBoolean("success")) {
                // get throws JSONException when data is absent, which lands in the catch below
                // with the first fixed message.
                Object dataObj = jsonObject.get("data");
                JSONObject dataObject = null;
                if (dataObj instanceof JSONObject) {
                    dataObject = (JSONObject) dataObj;

                    if (dataObject != null) {

                        // optString returns empty text for absent keys, so every bean field is a
                        // String, numbers included, and missing values appear as "".
                        String id = dataObject.optString("id");
                        String order_id = dataObject.optString("order_id");
                        String user_id = dataObject.optString("user_id");
                        String vendor_id = dataObject.optString("vendor_id");
                        String payment_type = dataObject.optString("payment_type");
                        String order_type = dataObject.optString("order_type");
                        String delivery_address_lat = dataObject.optString("delivery_address_lat");
                        String delivery_address_lng = dataObject.optString("delivery_address_lng");
                        String promo_code = dataObject.optString("promo_code");
                        String detail = dataObject.optString("detail");

                        String delivery_address = dataObject.optString("delivery_address");
                        String total_amount = dataObject.optString("total_amount");
                        String deliver_type = dataObject.optString("deliver_type");
                        String later_time = dataObject.optString("later_time");
                        String later_date = dataObject.optString("later_date");
                        String created_at = dataObject.optString("created_at");
                        String updated_at = dataObject.optString("updated_at");

                        myOrderBean = new MyOrderBean();
                        myOrderBean.setId(id);
                        myOrderBean.setOrder_id(order_id);
                        myOrderBean.setUser_id(user_id);
                        myOrderBean.setDetail(detail);
                        myOrderBean.setDelivery_address(delivery_address);
                        myOrderBean.setPromo_code(promo_code);
                        myOrderBean.setPayment_type(payment_type);
                        myOrderBean.setDeliver_type(deliver_type);
                        myOrderBean.setLater_date(later_date);
                        myOrderBean.setLater_time(later_time);
                        myOrderBean.setTotal_amount(total_amount);
                        myOrderBean.setVendor_id(vendor_id);
                        myOrderBean.setDelivery_address_lat(delivery_address_lat);
                        myOrderBean.setDelivery_address_lng(delivery_address_lng);
                        myOrderBean.setOrder_type(order_type);
                        myOrderBean.setCreated_at(created_at);
                        myOrderBean.setUpdated_at(updated_at);

                        apiResponseListener.onSuccess(myOrderBean);

                    }
                } else {
                    // A data value that is an array or a string instead of an object is reported
                    // with an empty message.
                    apiResponseListener.onFailure("");
                }
            } else {
                // When success is false, the whole reply is treated as an error body, and
                // checkJosnErrorBody takes its message from it.
                apiResponseListener.onFailure(ErrorUtils.checkJosnErrorBody(jsonObject));
            }
        } catch (JSONException e) {
            ExceptionHandler.printStackTrace(e);
            // The two fixed texts let a caller tell a JSON parse failure (error1) apart from any
            // other exception (error2), including one thrown inside the listener's onSuccess.
            apiResponseListener.onFailure("Json Exceptionnal error1");
        } catch (Exception e) {
            ExceptionHandler.printStackTrace(e);
            apiResponseListener.onFailure("Exceptionnal error2");
        }
    }
}
