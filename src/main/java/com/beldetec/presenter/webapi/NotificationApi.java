/*
 * Fetches the notification list for a token and timezone and turns it into NotificationBean
 * objects for an ApiResponseListener. callNotificationListApi records the listener and enqueues
 * the request, and the callback passes a 200 body to parseResponseBody. Error codes and transport
 * failures become plain failure messages. parseResponseBody accepts only a true success flag with
 * a non-empty data array. It copies each element into one bean and delivers the whole list in a
 * single onSuccess call.
 */
package com.beldetec.presenter.webapi;

import com.beldetec.R;
import com.beldetec.bean.NotificationBean;
import com.beldetec.presenter.ApiClient;
import com.beldetec.presenter.ApiResponseListener;
import com.beldetec.util.CommonUtils;
import com.beldetec.util.ErrorUtils;
import com.beldetec.util.ExceptionHandler;
import com.beldetec.util.Logger;
import com.beldetec.util.ResourceUtils;

import java.util.ArrayList;

import okhttp3.ResponseBody;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Fetches the user's notifications, passing timezone through to the service. Results arrive as a
 * list of NotificationBean or as a failure message.
 */
public class NotificationApi {

    public static final String TAG = NotificationApi.class.getSimpleName();
    /**
     * Replaced on each call and read by the callback that runs later, so two overlapping requests
     * on one instance both answer the most recently passed listener.
     */
    ApiResponseListener apiResponseListener;

    public void callNotificationListApi(String token,String timezone,ApiResponseListener mApiResponseListener) {

        this.apiResponseListener = mApiResponseListener;

        try {

            Call<ResponseBody> call = ApiClient.getWebApiService().getNotificationList(token,timezone);

            call.enqueue(new Callback<ResponseBody>() {
                @Override
                public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {

                    // Requires status 200 exactly, so any other 2xx code, for example 204, ends in
                    // the last branch with a code-based message.
                    if (response != null && response.isSuccessful()
                            && response.code() == 200) {

                        String responseBody = CommonUtils.getResponseBody(response);
                        NotificationApi.this.parseResponseBody(responseBody);

                    } else if (response.code() == 400
                            || response.code() == 500
                            || response.code() == 403
                            || response.code() == 404) {

                        // The error body is parsed as JSON so that checkJosnErrorBody can pick its
                        // message. If parsing fails, the status code alone chooses the text.
                        try {
                            String responseBody = CommonUtils.getResponseBody(response);
                            JSONObject jsonObject = new JSONObject(responseBody);
                            apiResponseListener.onFailure(ErrorUtils.checkJosnErrorBody(jsonObject));

                        } catch (JSONException e) {
                            e.printStackTrace();
                            apiResponseListener.onFailure(ErrorUtils.getHtttpCodeError(response.code()));
                        }

                    } else {
                        apiResponseListener.onFailure(ErrorUtils.getHtttpCodeError(response.code()));
                    }

                }

                @Override
                public void onFailure(Call<ResponseBody> call, Throwable t) {
                    Logger.i(TAG, " Error == " + t.getMessage());
                    // Reached on transport or conversion failure. The cause is only logged, and
                    // the listener sees a generic localized message.
                    apiResponseListener.onFailure(ResourceUtils.getString(R.string.failled));
                }
            });

        } catch (Exception e) {
            // Only printed, so a failure while creating or enqueuing the call leaves the listener
            // without any callback.
            ExceptionHandler.printStackTrace(e);
        }
    }


    public void parseResponseBody(String response) {
        Logger.w(TAG, " Response body == " + response);
        try {
            JSONObject mJsonMainObject = new JSONObject(response);
            // optBoolean gives false when success is absent, which sends the body to the
            // error-body branch below.
            if (mJsonMainObject.optBoolean("success")) {

                // get throws when data is absent, so a missing key ends in the JSONException
                // handler with the error1 text.
                Object mJsonData = mJsonMainObject.get("data");

                if (mJsonData == null) {
                    apiResponseListener.onFailure("null");
                    return;
                }

                if (mJsonData instanceof JSONArray) {
                    JSONArray mJsonArray = (JSONArray) mJsonData;

                    // An empty array is reported as onFailure("null") rather than as an empty
                    // list, so having no notifications never reaches onSuccess.
                    if (mJsonArray == null || mJsonArray.length() <= 0) {
                        apiResponseListener.onFailure("null");
                        return;
                    }

                    ArrayList<NotificationBean> mList = new ArrayList<>();

                    // If any element is not an object, getJSONObject throws and the whole list is
                    // abandoned. The listener then gets the error1 failure and no partial result.
                    for (int mIndex = 0; mIndex < mJsonArray.length(); mIndex++) {

                        JSONObject mJsonObject = mJsonArray.getJSONObject(mIndex);
                        NotificationBean notificationBean = new NotificationBean();

                        // optString yields an empty string for any absent key, so missing fields
                        // do not throw. Numeric values are stored in their string form.
                        notificationBean.setOrder_id(mJsonObject.optString("order_id"));
                        notificationBean.setNotification_type(mJsonObject.optString("notification_type"));
                        notificationBean.setMessage(mJsonObject.optString("message"));
                        notificationBean.setOrder_type(mJsonObject.optString("order_type"));
                        notificationBean.setReference_no(mJsonObject.optString("reference_no"));
                        notificationBean.setDetail(mJsonObject.optString("detail"));
                        notificationBean.setDriver_id(mJsonObject.optString("driver_id"));
                        notificationBean.setDriver_name(mJsonObject.optString("driver_name"));
                        notificationBean.setDriver_number(mJsonObject.optString("driver_number"));
                        notificationBean.setDriver_image(mJsonObject.optString("driver_image"));
                        notificationBean.setExpected_arrival_time(mJsonObject.optString("expected_arrival_time"));

                        notificationBean.setDistance(mJsonObject.optString("distance"));
                        notificationBean.setDelivery_charges(mJsonObject.optString("delivery_charges"));

                        notificationBean.setItem_price(mJsonObject.optString("item_price"));
                        // The JSON key is shopping_fees while the setter is setShopping_fee, so a
                        // rename on either side has to keep the pair matched.
                        notificationBean.setShopping_fee(mJsonObject.optString("shopping_fees"));
                        notificationBean.setSurcharge(mJsonObject.optString("surcharge"));
                        notificationBean.setTotal_amount(mJsonObject.optString("total_amount"));

                        // Anything thrown while copying the vendor fields is only logged. The
                        // notification is still added, possibly with some vendor fields unset.
                        try {
                            notificationBean.setVendor_id(mJsonObject.optString("vendor_id"));
                            notificationBean.setVendor_name(mJsonObject.optString("vendor_name"));
                            notificationBean.setVendor_image(mJsonObject.optString("vendor_image"));
                            notificationBean.setVendor_number(mJsonObject.optString("vendor_number"));
                            notificationBean.setVendor_accepted_time(mJsonObject.optString("vendor_accepted_time"));
                        } catch (Exception e) {
                            ExceptionHandler.printStackTrace(e);
                        }

                        // Without a driver_entered_amount key, the item price stands in. An
                        // element with item_price "120" and no driver_entered_amount gets
                        // driver_entered_amount "120".
                        if (mJsonObject.has("driver_entered_amount")) {
                            notificationBean.setDriver_entered_amount(mJsonObject.optString("driver_entered_amount"));
                        } else {
                            notificationBean.setDriver_entered_amount(mJsonObject.optString("item_price"));
                        }

                        // The same raw order_date string fills both date and time, and no
                        // splitting or formatting happens here.
                        String dateTime = mJsonObject.optString("order_date");
                        notificationBean.setOrder_date(dateTime);
                        notificationBean.setOrder_time(dateTime);

                        mList.add(notificationBean);
                    }

                    // Delivered once, after every element has parsed, so the listener never sees a
                    // partly built list.
                    apiResponseListener.onSuccess(mList);

                } else {
                    // A data value that exists but is not an array, including a JSON null,
                    // produces an empty failure message.
                    apiResponseListener.onFailure("");
                }

            } else  {

                // When success is false, the server's own error text is taken from the body.
                apiResponseListener.onFailure(ErrorUtils.checkJosnErrorBody(mJsonMainObject));

            }

        } catch (JSONException e) {
            ExceptionHandler.printStackTrace(e);
            apiResponseListener.onFailure("Json Exceptionnal error1");
        } catch (Exception e) {
            ExceptionHandler.printStackTrace(e);
            // Runtime exceptions, including one thrown by the listener's onSuccess, end here and
            // produce a second callback, this time through onFailure.
            apiResponseListener.onFailure("Exceptionnal error2");
        }
    }


}
