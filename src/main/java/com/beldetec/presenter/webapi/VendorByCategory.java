/*
 * Requests vendors for a category using a token and query parameters, then maps each entry of the
 * "data" array to a VendorByCategoryBean. callGetVendorByCatApi saves the listener and enqueues
 * the call. Its callback sends a 200 body to parseResponseBody and turns other codes and transport
 * errors into failure messages. parseResponseBody builds the whole list before reporting, so one
 * bad entry fails the full reply instead of being skipped.
 */
package com.beldetec.presenter.webapi;

import com.beldetec.R;
import com.beldetec.bean.VendorByCategoryBean;
import com.beldetec.presenter.ApiClient;
import com.beldetec.presenter.ApiResponseListener;
import com.beldetec.util.CommonUtils;
import com.beldetec.util.ErrorUtils;
import com.beldetec.util.ExceptionHandler;
import com.beldetec.util.Logger;
import com.beldetec.util.ResourceUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import okhttp3.ResponseBody;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class VendorByCategory {
    public static final String TAG = VendorByCategory.class.getSimpleName();
    /**
     * Stored per call and read when the reply arrives, so overlapping calls on one instance report
     * to the last listener passed in.
     */
    ApiResponseListener apiResponseListener;

    public void callGetVendorByCatApi(String token,HashMap<String,String> params, ApiResponseListener apiResponseListener) {
        this.apiResponseListener = apiResponseListener;
        try {
            ApiClient.getWebApiService().getVendorByCategory(token,params).enqueue(new Callback<ResponseBody>() {
                @Override
                public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                    // Only 200 is parsed; 400, 403, 404 and 500 try the body as a JSON error
                    // first, and other codes use getHtttpCodeError.
                    if (response != null && response.isSuccessful() && response.code() == 200) {
                        String body = CommonUtils.getResponseBody(response);
                        parseResponseBody(body);
                    } else {
                        if (response.code() == 400 || response.code() == 500 || response.code() == 403||
                                response.code() ==404) {
                            try {
                                String body = CommonUtils.getResponseBody(response);
                                JSONObject jsonObject = new JSONObject(body);
                                VendorByCategory.this.apiResponseListener.onFailure(ErrorUtils.checkJosnErrorBody(jsonObject));
                            } catch (JSONException e) {
                                e.printStackTrace();
                                VendorByCategory.this.apiResponseListener.onFailure(ErrorUtils.getHtttpCodeError(response.code()));
                            }
                        } else {
                            VendorByCategory.this.apiResponseListener.onFailure(ErrorUtils.getHtttpCodeError(response.code()));
                        }
                    }

                }

                @Override
                public void onFailure(Call<ResponseBody> call, Throwable t) {
                    Logger.i(TAG, " Error == " + t.getMessage());
                    VendorByCategory.this.apiResponseListener.onFailure(ResourceUtils
                            .getString(R.string.failled));
                }
            });
        } catch (Exception e) {
            // Exceptions while building or enqueuing the call are only logged; the listener gets
            // no callback.
            ExceptionHandler.printStackTrace(e);
        }
    }

    public void parseResponseBody(String body) {
        Logger.w(TAG, " Response body == " + body);
        try {
            JSONObject mainJson = new JSONObject(body);
            // A missing or non-boolean "success" reads as false and goes to the error branch.
            if (mainJson.optBoolean("success")) {
                Object dataObj = mainJson.get("data");

                if(dataObj == null) {
                    apiResponseListener.onFailure("null");
                    return;
                }

                // An array is the only accepted shape; an empty array still yields onSuccess with
                // an empty list.
                if (dataObj instanceof JSONArray) {

                    JSONArray dataArray = (JSONArray) dataObj;

                    if (dataArray != null) {
                        List<VendorByCategoryBean> list = new ArrayList<>();
                        for (int j = 0; j < dataArray.length(); j++) {
                            // getJSONObject throws if an element is not an object, and the whole
                            // reply is then reported as "Json Exceptionnal error1".
                            JSONObject dataObject = dataArray.getJSONObject(j);
                            String id = dataObject.optString("id");
                            String image = dataObject.optString("image");
                            String is_free_delivery = dataObject.optString("is_free_delivery");
                            String owner_name = dataObject.optString("owner_name");
                            String restaurant_detail = dataObject.optString("restaurant_detail");
                            String fav_count = dataObject.optString("fav_count");
                            String is_open = dataObject.optString("is_open");
                            // The distance is parsed and rounded to two decimals, e.g. "3.14159"
                            // becomes "3.14" and "2" becomes "2.00". A missing or non-numeric
                            // distance gives an empty or bad string, parseDouble throws
                            // NumberFormatException, and the generic catch reports "Exceptionnal
                            // error2". String.format uses the default locale, so the decimal
                            // separator can be a comma.
                            String distance = String.format("%.2f", Double.parseDouble(dataObject.optString("distance")));
                            String business_name = dataObject.optString("business_name");
                            String latitude = dataObject.optString("latitude");
                            String longitude = dataObject.optString("longitude");
                            String address = dataObject.optString("address");
                            String opening_time = dataObject.optString("opening_time");
                            String closing_time = dataObject.optString("closing_time");
                            String isFavorite = dataObject.optString("isFavorite");
                            String time = dataObject.optString("time");
                            String store_rating = dataObject.optString("store_rating");

                            VendorByCategoryBean bean = new VendorByCategoryBean();
                            bean.setId(id);
                            bean.setImage(image);
                            bean.setIs_free_delivery(is_free_delivery);
                            bean.setOwner_name(owner_name);
                            bean.setRestaurant_detail(restaurant_detail);
                            bean.setFav_count(fav_count);
                            bean.setIs_open(is_open);
                            bean.setDistance(distance);
                            // The reply's store_rating is stored as the bean's average rating.
                            bean.setAverage_rating(store_rating);
                            bean.setBusiness_name(business_name);
                            bean.setLatitude(latitude);
                            bean.setLongitude(longitude);
                            bean.setAddress(address);
                            bean.setOpening_time(opening_time);
                            bean.setClosing_time(closing_time);
                            bean.setIsFavorite(isFavorite);
                            bean.setTime(time);
                            try {
                                // optString returns an empty string when location_hide is absent.
                                String location_hide = dataObject.optString("location_hide");
                                bean.setLocation_hide(location_hide);
                            }catch (Exception e){
                                e.printStackTrace();
                            }

                            list.add(bean);
                        }
                        // Single varargs argument: the listener gets the list as data[0].
                        apiResponseListener.onSuccess(list);
                        return;
                    }
                } else {
                    // With success true but "data" not an array, the failure message is still
                    // built from the top-level JSON by checkJosnErrorBody.
                    apiResponseListener.onFailure(ErrorUtils.checkJosnErrorBody(mainJson));
                    return;
                }
            } else {
                apiResponseListener.onFailure(ErrorUtils.checkJosnErrorBody(mainJson));
            }
            return;

        } catch (JSONException e) {
            // Covers a missing "data" key and elements that are not objects.
            ExceptionHandler.printStackTrace(e);
            apiResponseListener.onFailure("Json Exceptionnal error1");
        } catch (Exception e) {
            ExceptionHandler.printStackTrace(e);
            apiResponseListener.onFailure("Exceptionnal error2");
        }
    }

}
