/*
 * Loads the details of one order for a token, timezone and order id, and delivers them as a single
 * MyOrderBean. callOrderDetailApi saves the listener and enqueues the request, and a 200 body goes
 * to parseResponseBody while other outcomes become failure messages. parseResponseBody requires a
 * true success flag and an object-valued data field. It copies the order fields and, when present,
 * the items array into OrderDetailItemBean entries. The listener receives either the filled bean
 * or a single failure text.
 */
package com.beldetec.presenter.webapi;

import com.beldetec.R;
import com.beldetec.bean.MyOrderBean;
import com.beldetec.bean.OrderDetailItemBean;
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
 * Unlike the list-returning APIs, the success payload here is one bean built from an object-valued
 * data field.
 */
public class OrderDetailApi {

    public static final String TAG = OrderDetailApi.class.getSimpleName();
    /**
     * Reassigned on every call and read when the response arrives, so overlapping calls on one
     * instance all answer the last listener given.
     */
    ApiResponseListener apiResponseListener;

    public void callOrderDetailApi(String token, String timezone, String orderId
            , ApiResponseListener mApiResponseListener) {

        this.apiResponseListener = mApiResponseListener;

        try {

            // The three arguments are passed to the service in the order token, timezone, orderId.
            Call<ResponseBody> call = ApiClient.getWebApiService().orderDetail(token, timezone, orderId);
            call.enqueue(new Callback<ResponseBody>() {
                @Override
                public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {

                    // Only status 200 is treated as success. For example, 201 reaches the final
                    // branch and gets a code-based message.
                    if (response != null && response.isSuccessful()
                            && response.code() == 200) {

                        String responseBody = CommonUtils.getResponseBody(response);
                        OrderDetailApi.this.parseResponseBody(responseBody);

                    } else if (response.code() == 400
                            || response.code() == 500
                            || response.code() == 403
                            || response.code() == 404) {

                        // Reads the error body as JSON for checkJosnErrorBody, and falls back to a
                        // code-based message when the body is not JSON.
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
                    // Network or conversion failure: the cause is logged and the listener gets a
                    // generic localized message.
                    apiResponseListener.onFailure(ResourceUtils.getString(R.string.failled));
                }
            });

        } catch (Exception e) {
            // Only printed, so a failure while creating or enqueuing the call produces no listener
            // callback.
            ExceptionHandler.printStackTrace(e);
        }
    }

    public void parseResponseBody(String response) {

        Logger.w(TAG, " Response body == " + response);

        try {
            JSONObject mJsonMainObject = new JSONObject(response);
            // A missing success flag reads as false and routes the body to the error-body branch.
            if (mJsonMainObject.optBoolean("success")) {

                // get throws if data is absent, which lands in the outer JSONException handler
                // with the error1 text.
                Object mJsonData = mJsonMainObject.get("data");

                if (mJsonData == null) {
                    apiResponseListener.onFailure("null");
                    return;
                }

                // Only an object-valued data is parsed. An array or a JSON null falls to the else
                // branch and yields onFailure("").
                if (mJsonData instanceof JSONObject) {
                    JSONObject mJsonObject = (JSONObject) mJsonData;

                    if (mJsonObject == null) {
                        return;
                    }

                    // optString returns an empty string for absent keys instead of throwing, so
                    // these reads cannot fail. Any value present is kept in its string form.
                    String id = mJsonObject.optString("id");
                    String reference_id = mJsonObject.optString("reference_id");
                    String driver_image = mJsonObject.optString("driver_image");
                    String driver_name = mJsonObject.optString("driver_name");
                    String driver_id = mJsonObject.optString("driver_id");
                    String image = mJsonObject.optString("image");

                    String driver_phone_number = mJsonObject.optString("driver_number");
                    String order_type = mJsonObject.optString("order_type");
                    String pickup_address = mJsonObject.optString("pickup_address");


                    try {
                        // The inner try mainly guards the items parsing below. A JSONException
                        // there produces the error1 failure without reaching the outer handler.
                        String pickup_lat = mJsonObject.optString("pickup_lat");
                        String pickup_long = mJsonObject.optString("pickup_long");
                        // Several JSON keys differ from the variable and setter names, for example
                        // receiver_contact_no, delivery_address_lat/lng and surcharge_fees, so the
                        // mapping has to be checked key by key when renaming.
                        String reciever_name = mJsonObject.optString("receiver_name");
                        String reciever_number = mJsonObject.optString("receiver_contact_no");
                        String delivery_address = mJsonObject.optString("delivery_address");
                        String delivery_lat = mJsonObject.optString("delivery_address_lat");
                        String delivery_long = mJsonObject.optString("delivery_address_lng");
                        String price = mJsonObject.optString("price");
                        String delivery_charges = mJsonObject.optString("delivery_charges");
                        String shipping_charges = mJsonObject.optString("shipping_charges");
                        String total = mJsonObject.optString("total");
                        String order_tarcking_state = mJsonObject.optString("order_tarcking_state");
                        String detail = mJsonObject.optString("detail");
                        String estimated_price = mJsonObject.optString("estimated_price");
                        String vendor_phone_number = mJsonObject.optString("vendor_number");
                        String customer_phone_number = mJsonObject.optString("customer_phone_number");
                        String customer_name = mJsonObject.optString("customer_name");
                        String vendor_image = mJsonObject.optString("vendor_image");
                        String admin_number = mJsonObject.optString("admin_number");
                        String purchase_amount = mJsonObject.optString("purchase_amount");
                        String surcharge_fees = mJsonObject.optString("surcharge_fees");
                        // This endpoint uses the camelCase key shoppingFees, unlike the
                        // shopping_fees key read in the notification list.
                        String shoppingFees = mJsonObject.optString("shoppingFees");

                        MyOrderBean bean = new MyOrderBean();
                        // The same id fills both id and order_id, so for this bean the order id
                        // always equals the record id.
                        bean.setId(id);
                        bean.setOrder_id(id);
                        bean.setReference_id(reference_id);

                        bean.setDriver_id(driver_id);
                        bean.setImage(image);
                        bean.setDriver_image(driver_image);
                        bean.setDriver_number(driver_phone_number);
                        bean.setPickup_location(pickup_address);
                        bean.setPickup_latitude(pickup_lat);
                        bean.setPickup_longitude(pickup_long);
                        bean.setDriver_name(driver_name);
                        bean.setReceiver_name(reciever_name);
                        bean.setReceiver_contact_no(reciever_number);
                        bean.setDelivery_address(delivery_address);
                        bean.setDelivery_address_lat(delivery_lat);
                        bean.setDelivery_address_lng(delivery_long);
                        bean.setOrder_type(order_type);
                        bean.setDetail(detail);
                        bean.setEstimated_price(estimated_price);
                        bean.setPrice(price);
                        bean.setDelivery_charges(delivery_charges);
                        bean.setShipping_charges(shipping_charges);
                        bean.setTotal_amount(total);
                        bean.setOrder_tarcking_state(order_tarcking_state);
                        bean.setPurchase_amount(purchase_amount);
                        bean.setSurcharge(surcharge_fees);
                        bean.setShopping_fees(shoppingFees);

                        bean.setVendor_number(vendor_phone_number);
                        bean.setCustomer_phone_number(customer_phone_number);
                        bean.setCustomer_name(customer_name);
                        bean.setVendor_image(vendor_image);
                        // vendor_name is read inline here rather than with the other values above;
                        // it follows the same optString rule.
                        bean.setVendor_name(mJsonObject.optString("vendor_name"));
                        bean.setAdmin_number(admin_number);

                        // Without an items key, the item list is never set on the bean. When the
                        // key is present it has to hold an array, or getJSONArray throws into the
                        // inner catch.
                        if (mJsonObject.has("items")) {
                            JSONArray mJsonArray = mJsonObject.getJSONArray("items");
                            ArrayList<OrderDetailItemBean> mList = new ArrayList<>();
                            for (int mIndex = 0; mIndex < mJsonArray.length(); mIndex++) {
                                OrderDetailItemBean orderItemBean = new OrderDetailItemBean();

                                // Each field fetches the element again with getJSONObject(mIndex).
                                // A non-object element throws on the first fetch, and the whole
                                // detail then fails instead of skipping that item.
                                orderItemBean.setId(mJsonArray.getJSONObject(mIndex).optString("id"));
                                orderItemBean.setOrder_id(mJsonArray.getJSONObject(mIndex).optString("order_id"));
                                orderItemBean.setVendor_product_id(mJsonArray.getJSONObject(mIndex).optString("vendor_product_id"));
                                orderItemBean.setName(mJsonArray.getJSONObject(mIndex).optString("name"));
                                orderItemBean.setPrice(mJsonArray.getJSONObject(mIndex).optString("price"));
                                orderItemBean.setQuantity(mJsonArray.getJSONObject(mIndex).optString("quantity"));
                                orderItemBean.setTotal(mJsonArray.getJSONObject(mIndex).optString("total"));
                                orderItemBean.setOrder_info(mJsonArray.getJSONObject(mIndex).optString("order_info"));
                                orderItemBean.setAny_detail(mJsonArray.getJSONObject(mIndex).optString("any_detail"));
                                orderItemBean.setVehicle_type(mJsonArray.getJSONObject(mIndex).optString("vehicle_type"));
                                orderItemBean.setCreated_at(mJsonArray.getJSONObject(mIndex).optString("created_at"));
                                orderItemBean.setUpdated_at(mJsonArray.getJSONObject(mIndex).optString("updated_at"));
                                orderItemBean.setImage(mJsonArray.getJSONObject(mIndex).optString("image"));

                                mList.add(orderItemBean);

                            }
                            // An empty items array still sets an empty list, unlike the
                            // missing-key case, which leaves the list unset.
                            bean.setOrderItemList(mList);
                        }

                        // Called only after every item has parsed, so the bean never arrives with
                        // a partial item list.
                        apiResponseListener.onSuccess(bean);

                    } catch (JSONException e) {
                        ExceptionHandler.printStackTrace(e);
                        // Gives the same text as the outer handler. Non-JSON runtime exceptions
                        // skip this catch and reach the outer one.
                        apiResponseListener.onFailure("Json Exceptionnal error1");
                    }

                } else {
                    // Reached when data is not a JSON object, and reports an empty message.
                    apiResponseListener.onFailure("");
                }

            } else {

                // For success false, the failure text comes from the body through
                // checkJosnErrorBody.
                apiResponseListener.onFailure(ErrorUtils.checkJosnErrorBody(mJsonMainObject));

            }

        } catch (JSONException e) {
            ExceptionHandler.printStackTrace(e);
            apiResponseListener.onFailure("Json Exceptionnal error1");
        }catch (Exception e){
            ExceptionHandler.printStackTrace(e);
            // Runtime exceptions, including one thrown from the listener's onSuccess, arrive here
            // and add an onFailure callback.
            apiResponseListener.onFailure("Exceptionnal error2");
        }

    }

}
