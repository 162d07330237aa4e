/*
 * Asks the server to price an order from the given parameters and returns the breakdown as a
 * PriceCalculateBean, an inner class declared below. calculatePrice saves the listener in a field
 * and enqueues the request; a 200 reply is parsed by parseResponseBody, and other statuses or
 * network failures are turned into failure messages. The parser copies six price fields from the
 * "data" object into the bean and sets only those that are non-blank. It reports failure when
 * success is false or "data" is not an object. All paths report through the single listener field,
 * which each new call replaces.
 */
package com.beldetec.presenter.webapi;

import com.beldetec.R;
import com.beldetec.presenter.ApiClient;
import com.beldetec.presenter.ApiResponseListener;
import com.beldetec.util.CommonUtils;
import com.beldetec.util.ErrorUtils;
import com.beldetec.util.ExceptionHandler;
import com.beldetec.util.Logger;
import com.beldetec.util.ResourceUtils;
import com.beldetec.util.Validation;

import java.util.Map;

import okhttp3.ResponseBody;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * @description : Calculate price for inputs
 */

public class CalculatePriceApi {

    public static final String TAG = CalculatePriceApi.class.getSimpleName();
    ApiResponseListener apiResponseListener;

    public void calculatePrice(String token, Map<String, String> map, ApiResponseListener mapResponseListener) {
        this.apiResponseListener = mapResponseListener;
        try {
            // Exceptions from building or enqueueing the call are only logged, so the listener is
            // not told.
            ApiClient.getWebApiService().calculatePrice(token, map).enqueue(new Callback<ResponseBody>() {
                @Override
                public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                    // A 2xx response other than 200 is reported through the last else as a
                    // status-code error and is not parsed.
                    if (response != null && response.isSuccessful() && response.code() == 200) {
                        parseResponseBody(CommonUtils.getResponseBody(response));
                    } else if (response.code() == 400 || response.code() == 500 ||
                            response.code() == 403 || response.code() == 404) {
                        String responseBody;
                        try {
                            // Error statuses are expected to carry JSON with a message; a body
                            // that does not parse falls back to a message from the status code.
                            responseBody = CommonUtils.getResponseBody(response);
                            JSONObject jObj = new JSONObject(responseBody);
                            CalculatePriceApi.this.apiResponseListener.onFailure(ErrorUtils.checkJosnErrorBody(jObj));
                        } catch (JSONException e) {
                            e.printStackTrace();
                            CalculatePriceApi.this.apiResponseListener.onFailure(ErrorUtils.getHtttpCodeError(response.code()));
                        }
                    } else {
                        apiResponseListener.onFailure(ErrorUtils.getHtttpCodeError(response.code()));
                    }
                }

                @Override
                public void onFailure(Call<ResponseBody> call, Throwable t) {
                    // Transport failures have no status, so a fixed string resource is sent and
                    // the cause is only logged.
                    Logger.i(TAG, " Error == " + t.getMessage());
                    apiResponseListener.onFailure(ResourceUtils.getString(R.string.failled));
                }
            });
        } catch (Exception e) {
            ExceptionHandler.printStackTrace(e);
        }
    }

    /**
     * @param responseBody
     * @description: Parsing price calculation response
     */
    public void parseResponseBody(String responseBody) {
        Logger.w(TAG, " Response body == " + responseBody);
        try {
            JSONObject responseObject = new JSONObject(responseBody);
            boolean status = responseObject.optBoolean("success");
            if (status) {
                JSONObject jo = null;
                // get throws JSONException if "data" is absent; that is caught below and reported
                // as the JSON error string.
                Object dataObj = responseObject.get("data");

                String item_price = "";
                String shooping_fee = "";
                String purchess_amount = "";
                String serge_charges = "";
                String delivary_chargers = "";
                String total_price = "";

                if (dataObj instanceof JSONObject) {
                    // PriceCalculateBean is a non-static inner class, so creating it here binds it
                    // to this CalculatePriceApi instance.
                    PriceCalculateBean bean = new PriceCalculateBean();
                    jo = (JSONObject) dataObj;
                    // The server keys differ from the local names: "deliveryCharges" is camel case
                    // while the others use underscores, and "shopping_fees" is stored through
                    // setShooping_fee.
                    delivary_chargers = jo.optString("deliveryCharges");
                    total_price = jo.optString("total_price");
                    shooping_fee = jo.optString("shopping_fees");
                    serge_charges = jo.optString("surcharge");
                    purchess_amount = jo.optString("purchase_amount");
                    item_price=jo.optString("item_price");

                    // Each setter runs only when Validation reports the value as not null or
                    // blank, and a skipped field keeps its default of null. An absent key, which
                    // optString turns into "", is therefore expected to leave its getter returning
                    // null, so callers should null-check each value.
                    if (!Validation.isStringNullOrBlank(delivary_chargers)) {
                        bean.setDeliveryCharges(delivary_chargers);
                    }

                    if (!Validation.isStringNullOrBlank(total_price)) {
                        bean.setTotal_price(total_price);
                    }
                    if (!Validation.isStringNullOrBlank(shooping_fee)) {
                        bean.setShooping_fee(shooping_fee);
                    }
                    if (!Validation.isStringNullOrBlank(serge_charges)) {
                        bean.setSurcharge(serge_charges);
                    }
                    if (!Validation.isStringNullOrBlank(purchess_amount)) {
                        bean.setPurchess_amount(purchess_amount);
                    }
                    if (!Validation.isStringNullOrBlank(item_price)) {
                        bean.setItem_price(item_price);
                    }

                    apiResponseListener.onSuccess(bean);
                } else {
                    // A non-object "data", such as an array or null, is treated as a failure, and
                    // the error text is taken from the whole response.
                    apiResponseListener.onFailure(ErrorUtils.checkJosnErrorBody(responseObject));
                }

            } else {
                apiResponseListener.onFailure(ErrorUtils.checkJosnErrorBody(responseObject));
            }

        } catch (JSONException e) {
            ExceptionHandler.printStackTrace(e);
            apiResponseListener.onFailure("Json Exceptionnal error1");
        } catch (Exception e) {
            ExceptionHandler.printStackTrace(e);
            apiResponseListener.onFailure("Exceptionnal error2");
        }
    }

    /**
     * @description: Price calculation model
     */
    public class PriceCalculateBean {

        /**
         * Holds the prices as the raw strings from the server; nothing here parses or checks them
         * as numbers, and any field the parser did not set stays null.
         */
        String total_price;
        String surcharge;
        String purchase_amount;
        String shopping_fees;
        String deliveryCharges;
        String item_price;

        public String getItem_price() {
            return item_price;
        }

        public void setItem_price(String item_price) {
            this.item_price = item_price;
        }

        /**
         * The accessors spelled "Shooping" and "Purchess" read and write the fields shopping_fees
         * and purchase_amount.
         */
        public String getShooping_fee() {
            return shopping_fees;
        }

        public void setShooping_fee(String shopping_fees) {
            this.shopping_fees = shopping_fees;
        }

        public String getPurchess_amount() {
            return purchase_amount;
        }

        public void setPurchess_amount(String purchase_amount) {
            this.purchase_amount = purchase_amount;
        }

        public String getSurcharge() {
            return surcharge;
        }

        public void setSurcharge(String surcharge) {
            this.surcharge = surcharge;
        }

        public String getDeliveryCharges() {
            return deliveryCharges;
        }

        public void setDeliveryCharges(String deliveryCharges) {
            this.deliveryCharges = deliveryCharges;
        }
        public String getTotal_price() {
            return total_price;
        }

        public void setTotal_price(String total_price) {
            this.total_price = total_price;
        }
    }

}
