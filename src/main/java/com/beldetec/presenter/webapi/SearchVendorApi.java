/*
 * Runs a vendor search against the web API and delivers the results as a list of
 * VendorByCategoryBean. callSearchVendorApi enqueues the request and hands a 200 body to
 * parseResponseBody. That method walks the "data" array and copies each entry's fields into a
 * bean. It reformats distance to two decimals and stores store_rating as the average rating. Any
 * problem along the way, from HTTP errors to a single malformed entry, produces one onFailure call
 * instead of a partial list.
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

import okhttp3.ResponseBody;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class SearchVendorApi {

    public static final String TAG = SearchVendorApi.class.getSimpleName();
    /**
     * Stored per call for the callbacks to use later. Calling again on the same instance replaces
     * it before earlier callbacks run.
     */
    ApiResponseListener apiResponseListener ;

    public void callSearchVendorApi(String token, HashMap<String, String> params, ApiResponseListener callback){

        apiResponseListener = callback;
        try
        {
            // Exceptions while preparing or enqueueing are only logged by the outer catch; the
            // listener gets no callback.
            Call<ResponseBody> call = ApiClient.getWebApiService().searchVendor(token, params);
            call.enqueue(new Callback<ResponseBody>() {
                @Override
                public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                    // Exactly 200 is needed to parse results. A 204 skips the next branch and is
                    // reported via getHtttpCodeError.
                    if (response != null && response.isSuccessful() && response.code()==200) {
                        parseResponseBody(CommonUtils.getResponseBody(response));
                    } else if (response.code() == 400  || response.code() == 500 || response.code() == 403 || response.code() == 404) {
                        // For 400, 403, 404 and 500 the error body is expected to be JSON.
                        // Otherwise the catch reports the message for the status code.
                        try {
                            String error_body = CommonUtils.getResponseBody(response);
                            JSONObject jsonObject = new JSONObject(error_body);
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

                    // Transport-level failure with no HTTP response; the listener gets the generic
                    // failed string.
                    Logger.i(TAG," Error == " + t.getMessage());
                    apiResponseListener.onFailure(ResourceUtils.getString(R.string.failled));
                }
            });

        } catch (Exception e){
            ExceptionHandler.printStackTrace(e);
        }
    }

    public void parseResponseBody(String response)
    {
        Logger.w(TAG," Response body == "+response);
        try {

            JSONObject object = new JSONObject(response);
            // A missing or non-boolean "success" reads as false and goes to the error branch.
            boolean isSuccess = object.optBoolean("success");
            if(isSuccess){
                // get throws if "data" is absent, so such a body ends in the JSON catch.
                Object data = object.get("data");
                // Data that is not an array, for example an object or null, is reported with an
                // empty failure message.
                if (data instanceof JSONArray) {
                    JSONArray array = (JSONArray) data;
                    if(null != array)
                    {
                        // An empty array gives an empty list, which is still delivered through
                        // onSuccess.
                        ArrayList<VendorByCategoryBean> vendorByCategoryList = new ArrayList<>();
                        for(int i = 0; i < array.length() ; i++)
                        {
                            // getJSONObject throws if an element is not an object. That abandons
                            // the whole list and reports the JSON error.
                            JSONObject obj = array.getJSONObject(i);
                            VendorByCategoryBean bean = new VendorByCategoryBean();
                            // optString yields an empty string for any missing key, so absent text
                            // fields become "" on the bean.
                            String id = obj.optString("id");
                            String image = obj.optString("image");
                            String is_free_delivery = obj.optString("is_free_delivery");
                            String owner_name = obj.optString("owner_name");
                            String restaurant_detail = obj.optString("restaurant_detail");
                            String fav_count = obj.optString("fav_count");
                            String is_open = obj.optString("is_open");
                            String distance_string = obj.optString("distance");
                            // A missing distance reads as "", and parseDouble then throws
                            // NumberFormatException. The generic catch reports the second fixed
                            // error and no list is delivered.
                            Double distance_d = Double.parseDouble(distance_string);
                            // Rounds to two decimals using the default locale: 3.14159 becomes
                            // "3.14", and 2 becomes "2.00". In a locale with a decimal comma the
                            // result is "3,14".
                            String distance = String.format("%.2f", distance_d);
                            String business_name = obj.optString("business_name");
                            String latitude = obj.optString("latitude");
                            String longitude = obj.optString("longitude");
                            String address = obj.optString("address");
                            String opening_time = obj.optString("opening_time");
                            String closing_time = obj.optString("closing_time");
                            String isFavorite = obj.optString("isFavorite");
                            String time = obj.optString("time");
                            String store_rating = obj.optString("store_rating");

                            bean.setId(id);
                            bean.setImage(image);
                            bean.setIs_free_delivery(is_free_delivery);
                            bean.setOwner_name(owner_name);
                            bean.setRestaurant_detail(restaurant_detail);
                            bean.setFav_count(fav_count);
                            bean.setIs_open(is_open);
                            bean.setDistance(distance);
                            // The server's store_rating is what fills the bean's average rating.
                            bean.setAverage_rating(store_rating);
                            bean.setBusiness_name(business_name);
                            bean.setLatitude(latitude);
                            bean.setLongitude(longitude);
                            bean.setAddress(address);
                            bean.setOpening_time(opening_time);
                            bean.setClosing_time(closing_time);
                            bean.setIsFavorite(isFavorite);
                            bean.setTime(time);

                            try{
                                // optString does not throw for a missing key, so location_hide
                                // simply becomes "" when absent.
                                String location_hide = obj.optString("location_hide");
                                bean.setLocation_hide(location_hide);
                            }catch (Exception e){
                                e.printStackTrace();
                            }

                            vendorByCategoryList.add(bean);
                        }
                        // The payload is an ArrayList rather than a String, so the listener must
                        // accept an object result.
                        apiResponseListener.onSuccess(vendorByCategoryList);
                    }

                } else {
                    apiResponseListener.onFailure("");

                }
            }
            else
            {
                apiResponseListener.onFailure(ErrorUtils.checkJosnErrorBody(object));
            }
        }catch(JSONException je){

            // A bad entry anywhere in the array sends the whole search to one of these two fixed
            // failures.
            ExceptionHandler.printStackTrace(je);
            apiResponseListener.onFailure("Json Exceptionnal error1");

        }catch(Exception e){
            ExceptionHandler.printStackTrace(e);
            apiResponseListener.onFailure("Exceptionnal error2");

        }
    }
}
