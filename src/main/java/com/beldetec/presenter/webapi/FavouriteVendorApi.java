/*
 * Fetches the user's favourite vendors and delivers them to an ApiResponseListener as an ArrayList
 * of VendorByCategoryBean. callFavouriteVendorByCatApi saves the listener, queues the Retrofit
 * call with the token and parameters, and routes a 200 reply to parseResponseBody. Other status
 * codes and transport failures reach onFailure as a message string. The parser copies each array
 * element's fields into a bean as strings, reformats the distance, and reports the list only after
 * every element has been read.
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

public class FavouriteVendorApi {
    public static final String TAG = FavouriteVendorApi.class.getSimpleName();
    /**
     * Both the callback and parseResponseBody read this at reply time, so it always points at the
     * listener from the latest call.
     */
    ApiResponseListener apiResponseListener;

    public void callFavouriteVendorByCatApi(String token, HashMap<String, String> paramMap, ApiResponseListener responseListener) {
        this.apiResponseListener = responseListener;
        try {
            Call<ResponseBody> call = ApiClient.getWebApiService().favouriteVendorList(token, paramMap);
            call.enqueue(new Callback<ResponseBody>() {
                @Override
                public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                    // Only an exact 200 is parsed; any other 2xx code falls through to the generic
                    // per-code message.
                    if (response != null && response.isSuccessful() && response.code() == 200) {
                        String bodyData = CommonUtils.getResponseBody(response);
                        parseResponseBody(bodyData);


                    } else if (response.code() == 400 || response.code() == 500 || response.code() == 403 || response.code() == 404) {
                        // For 400, 403, 404 and 500 the body is read as JSON so the server's
                        // message can reach the user. If parsing fails, the code's generic message
                        // is used instead.
                        try {
                            String errorBody = CommonUtils.getResponseBody(response);
                            JSONObject jsonError = new JSONObject(errorBody);
                            apiResponseListener.onFailure(ErrorUtils.checkJosnErrorBody(jsonError));
                        } catch (JSONException e) {
                            e.printStackTrace();
                            apiResponseListener.onFailure(ErrorUtils.getHtttpCodeError(response.code()));
                        }
                    } else {
                        String error = ErrorUtils.getHtttpCodeError(response.code());  //global error according to response code
                        apiResponseListener.onFailure(error);
                    }
                }

                @Override
                public void onFailure(Call<ResponseBody> call, Throwable t) {
                    // Network-level failures reach the listener as the localized failled string;
                    // the Throwable message is only logged.
                    Logger.i(TAG, " Error == " + t.getMessage());
                    apiResponseListener.onFailure(ResourceUtils.getString(R.string.failled));
                }
            });
        } catch (Exception e) {
            // An exception while creating or queuing the call is only logged, and the listener
            // gets no callback.
            ExceptionHandler.printStackTrace(e);
        }
    }

    public void parseResponseBody(String response) {
        Logger.w(TAG, " Response body == " + response);
        try {
            JSONObject jObject = new JSONObject(response);
            // A missing "success" flag reads as false and sends the body down the error path.
            boolean hassuc = jObject.optBoolean("success");
            if (hassuc) {
                Object dataObj= jObject.get("data");
                if (dataObj==null){
                    apiResponseListener.onFailure("null");
                    return;

                }if (dataObj instanceof JSONArray){

                    // Only an array in "data" produces a list; an object or a string there ends in
                    // onFailure with an empty message.
                    JSONArray jsonArr = (JSONArray) dataObj;
                    if (jsonArr != null) {
                        ArrayList<VendorByCategoryBean> catArr = new ArrayList<>();
                        // An empty array gives an empty list to onSuccess, which is how an empty
                        // favourites list reaches the caller.
                        for (int i = 0; i < jsonArr.length(); i++) {
                            // getJSONObject throws JSONException for an element that is not an
                            // object, so one bad element fails the whole response with "Json
                            // Exceptionnal error1".
                            JSONObject jsonObj = jsonArr.getJSONObject(i);
                            // optString returns "" for absent keys, so a missing field becomes an
                            // empty string on the bean rather than null.
                            String is_freeDelivery = jsonObj.optString("is_free_delivery");
                            String ownerName = jsonObj.optString("owner_name");
                            String restaurantDetail = jsonObj.optString("restaurant_detail");
                            // "fav_count" fills setFav_count and "isFavorite" fills setIsFavorite.
                            String favCount = jsonObj.optString("fav_count");
                            String isOpen = jsonObj.optString("is_open");
                            String image = jsonObj.optString("image");
                            String id = jsonObj.optString("id");
                            String distanceTemp = jsonObj.optString("distance");
                            String business_name = jsonObj.optString("business_name");
                            String latitude = jsonObj.optString("latitude");
                            String longitude = jsonObj.optString("longitude");
                            String address = jsonObj.optString("address");
                            String openning_time = jsonObj.optString("opening_time");
                            String closing_time = jsonObj.optString("closing_time");
                            String isFavorite = jsonObj.optString("isFavorite");
                            // The server's "store_rating" is what the bean stores as its average
                            // rating.
                            String avgRating = jsonObj.optString("store_rating");
                            String time = jsonObj.optString("time");
                            // The distance is rounded to two decimals using the default locale, so
                            // "3.14159" becomes "3.14". A missing or non-numeric distance makes
                            // parseDouble throw NumberFormatException. The generic catch turns
                            // that into "Exceptionnal error2", and no list is delivered.
                            String distance = String.format("%.2f", Double.parseDouble(distanceTemp));

                            VendorByCategoryBean catverBean = new VendorByCategoryBean();
                            catverBean.setId(id);
                            catverBean.setImage(image);
                            catverBean.setIs_free_delivery(is_freeDelivery);
                            catverBean.setOwner_name(ownerName);
                            catverBean.setRestaurant_detail(restaurantDetail);
                            catverBean.setFav_count(favCount);
                            catverBean.setIs_open(isOpen);
                            catverBean.setAverage_rating(avgRating);
                            catverBean.setDistance(distance);
                            catverBean.setBusiness_name(business_name);
                            catverBean.setLatitude(latitude);
                            catverBean.setLongitude(longitude);
                            catverBean.setAddress(address);
                            catverBean.setOpening_time(openning_time);
                            catverBean.setClosing_time(closing_time);
                            catverBean.setIsFavorite(isFavorite);
                            catverBean.setTime(time);
                            try {
                                catverBean.setLocation_hide(jsonObj.optString("location_hide"));
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            catArr.add(catverBean);
                        }

                        // The list is handed over only after the loop finishes, so the caller
                        // never receives a partial list.
                        apiResponseListener.onSuccess(catArr);
                    }


                }else {
                    apiResponseListener.onFailure("");
                }

            } else {
                // When "success" is false, the message is derived from the whole response object.
                String errorString = ErrorUtils.checkJosnErrorBody(jObject);
                apiResponseListener.onFailure(errorString);
            }

        } catch (JSONException j) {
            ExceptionHandler.printStackTrace(j);
            // Both parse failures report fixed text instead of the exception message, which is
            // only printed.
            apiResponseListener.onFailure("Json Exceptionnal error1");
        } catch (Exception e) {
            ExceptionHandler.printStackTrace(e);
            apiResponseListener.onFailure("Exceptionnal error2");
        }
    }
}
