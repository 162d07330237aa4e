/*
 * Fetches one page of orders for an order type and turns the reply's items array into MyOrderBean
 * objects. callMyOrderApi sends the token, timezone, type, page number and limit, keeps its own
 * listener type and enqueues the call. A 200 reply goes to parseResponseBody, and every other
 * outcome reaches onFailure. parseResponseBody builds the list, reads the _meta paging values and
 * calls onSuccess once with the list followed by four strings.
 */
package com.beldetec.presenter.webapi;

import com.beldetec.R;
import com.beldetec.bean.MyOrderBean;
import com.beldetec.presenter.ApiClient;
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

/**
 * Loads one page of the user's orders of one order type, and passes the list with its paging
 * values to the listener.
 */
public class MyOrderApi {
    public static final String TAG = MyOrderApi.class.getSimpleName();

    /**
     * Held as a raw type, so onSuccess accepts any Objects. Each call replaces it, and the
     * callbacks read it only when they run.
     */
    MyOrderApiResponseListener apiResponseListener;


    /**
     * API call for My All Order List
     *
     * @param authToken
     * @param timezone
     * @param orderType
     * @param pageNumber
     * @param limit
     * @param apiResponseListener
     */
    public void callMyOrderApi(String authToken, String timezone, String orderType, String pageNumber, String limit, MyOrderApiResponseListener apiResponseListener) {
        this.apiResponseListener = apiResponseListener;
        try {
            // All five values go out as strings, page number and limit included, and none is
            // checked here.
            Call<ResponseBody> call = ApiClient.getWebApiService().myOrder(authToken, timezone, orderType, pageNumber, limit);
            call.enqueue(new Callback<ResponseBody>() {
                @Override
                public void onResponse(Call<ResponseBody> call, retrofit2.Response<ResponseBody> response) {
                    // Only exactly 200 is parsed; another 2xx is reported by its status code.
                    if (response != null && response.isSuccessful() && response.code() == 200) {
                        String responseBody = CommonUtils.getResponseBody(response);
                        parseResponseBody(responseBody);
                    } else if (response.code() == 400 || response.code() == 500 || response.code() == 403 || response.code() == 404) {
                        // For 400, 403, 404 and 500 the JSON error body supplies the message, with
                        // the code-based message used if that body is not JSON.
                        String responseBody;
                        try {
                            JSONObject jsonObject;
                            responseBody = CommonUtils.getResponseBody(response);
                            jsonObject = new JSONObject(responseBody);
                            MyOrderApi.this.apiResponseListener.onFailure(ErrorUtils.checkJosnErrorBody(jsonObject));
                        } catch (JSONException e) {
                            e.printStackTrace();
                            MyOrderApi.this.apiResponseListener.onFailure(ErrorUtils.getHtttpCodeError(response.code()));
                        }
                    } else {
                        // Statuses outside those four, for example 401, get the code-based message
                        // alone.
                        MyOrderApi.this.apiResponseListener.onFailure(ErrorUtils.getHtttpCodeError(response.code()));
                    }
                }

                @Override
                public void onFailure(Call<ResponseBody> call, Throwable t) {
                    Logger.i(TAG, " Error == " + t.getMessage());
                    MyOrderApi.this.apiResponseListener.onFailure(ResourceUtils.getString(R.string.failled));
                }
            });
        } catch (Exception ex) {
            ExceptionHandler.printStackTrace(ex);
        }
    }

    public void parseResponseBody(String responseBody) {
        Logger.w(TAG, " Response body == " + responseBody);
        try {
            JSONObject jsonObject = new JSONObject(responseBody);
            // A missing success key reads as false and goes to the checkJosnErrorBody branch.
            if (jsonObject.optBoolean("success")) {
                JSONObject result;
                Object object = jsonObject.get("data");
                if (object == null) {
                    apiResponseListener.onFailure("null");
                } else {
                    if (object instanceof JSONObject) {
                        result = (JSONObject) object;
                        if (result != null) {
                            // getJSONArray throws when items is missing or is not an array, which
                            // ends in the JSONException catch.
                            JSONArray jsonArray = result.getJSONArray("items");
                            // An empty items array is reported as onFailure("null"), so callers
                            // see an empty page as a failure and not as an empty list.
                            if (jsonArray != null && jsonArray.length() > 0) {
                                ArrayList<MyOrderBean> myOrderList = new ArrayList<MyOrderBean>();
                                JSONObject orderObject;
                                MyOrderBean myOrderBean;
                                for (int i = 0; i < jsonArray.length(); i++) {
                                    orderObject = jsonArray.getJSONObject(i);
                                    String id = orderObject.optString("id");
                                    // reference_id fills both order_id and reference_id in the
                                    // bean, and the server's id key goes to id.
                                    String order_id = orderObject.optString("reference_id");
                                    String totalAmount = orderObject.optString("total_amount");
                                    String orderType = orderObject.optString("order_type");
                                    String vendorName = orderObject.optString("vendor_name");
                                    // The date key fills both created_at and date, and each absent
                                    // key becomes an empty string.
                                    String createdAt = orderObject.optString("date");
                                    String isDriverAssigned = orderObject.optString("is_driver_assigned");
                                    String orderStatus = orderObject.optString("order_status");

                                    myOrderBean = new MyOrderBean();
                                    myOrderBean.setId(id);
                                    myOrderBean.setOrder_id(order_id);
                                    myOrderBean.setReference_id(order_id);
                                    myOrderBean.setTotal_amount(totalAmount);
                                    myOrderBean.setOrder_type(orderType);
                                    myOrderBean.setVendor_name(vendorName);
                                    myOrderBean.setCreated_at(createdAt);
                                    myOrderBean.setDate(createdAt);
                                    myOrderBean.setIs_driver_assigned(isDriverAssigned);
                                    myOrderBean.setOrder_status(orderStatus);

                                    myOrderList.add(myOrderBean);
                                }

                                // These are the defaults when _meta is absent: a reply without it
                                // gives onSuccess(list, "0", "0", "0", "").
                                String totalCount, pageCount, currentPage, perPage = "";
                                totalCount = pageCount = currentPage = "0";

                                // When _meta is present, any key absent from it becomes an empty
                                // string instead of keeping the "0" default; a _meta that is not
                                // an object throws JSONException.
                                if (result.has("_meta")) {
                                    JSONObject jsonObjectPageCount = result.getJSONObject("_meta");
                                    totalCount = jsonObjectPageCount.optString("totalCount");
                                    pageCount = jsonObjectPageCount.optString("pageCount");
                                    currentPage = jsonObjectPageCount.optString("currentPage");
                                    perPage = jsonObjectPageCount.optString("perPage");
                                }

                                // The listener receives these in this order as obj[0] to obj[4]:
                                // the list, then totalCount, pageCount, currentPage and perPage.
                                apiResponseListener.onSuccess(myOrderList, totalCount, pageCount, currentPage, perPage);
                            } else {
                                apiResponseListener.onFailure("null");

                            }
                        }
                    } else {
                        // A data value that is an array or a string fails with an empty message.
                        apiResponseListener.onFailure("");
                    }
                }
            } else {
                apiResponseListener.onFailure(ErrorUtils.checkJosnErrorBody(jsonObject));
            }
        } catch (JSONException ex) {
            ExceptionHandler.printStackTrace(ex);
            apiResponseListener.onFailure("Json Exceptionnal error1");
        } catch (Exception ex) {
            ExceptionHandler.printStackTrace(ex);
            apiResponseListener.onFailure("Exceptionnal error2");
        }
    }

    /**
     * onSuccess takes any number of values so the list and its paging strings arrive in one call;
     * onFailure always gets a single message string.
     */
    public interface MyOrderApiResponseListener<T2> {
        void onSuccess(T2... obj);

        void onFailure(String error);
    }
}
