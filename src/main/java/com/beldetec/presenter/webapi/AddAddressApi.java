/*
 * Sends an add-address request with an auth token and form fields, then turns the reply into
 * either a FavouriteAddressChildBean or an error message for the caller's listener.
 * callAddAddressApi stores the listener in an instance field and enqueues an asynchronous Retrofit
 * call. The callback sends HTTP 200 bodies to parseResponseBody and turns other statuses or
 * transport failures into onFailure strings. Both methods report through that one shared field, so
 * it must be set before parseResponseBody runs. A second call on the same instance before the
 * first replies sends the first reply to the newer listener.
 */
package com.beldetec.presenter.webapi;

import com.beldetec.R;
import com.beldetec.bean.FavouriteAddressChildBean;
import com.beldetec.presenter.ApiClient;
import com.beldetec.presenter.ApiResponseListener;
import com.beldetec.util.CommonUtils;
import com.beldetec.util.ErrorUtils;
import com.beldetec.util.ExceptionHandler;
import com.beldetec.util.Logger;
import com.beldetec.util.ResourceUtils;

import java.util.HashMap;

import okhttp3.ResponseBody;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * @description : Calls the add address api
 */
public class AddAddressApi {

    public static final String TAG = AddAddressApi.class.getSimpleName();
    ApiResponseListener apiResponseListener;

    public void callAddAddressApi(String token, HashMap<String, String> map, ApiResponseListener apiResponseListener) {
        this.apiResponseListener = apiResponseListener;
        try {
            // If building or enqueueing the call throws, the catch below only logs the exception
            // and the listener is never called.
            ApiClient.getWebApiService().addAddress(token, map).enqueue(new Callback<ResponseBody>() {
                @Override
                public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                    // Only a 200 goes to the success parser; any other 2xx status, such as 201,
                    // falls to the final else and is reported as an HTTP code error.
                    if (response != null && response.isSuccessful() && response.code() == 200) {
                        parseResponseBody(CommonUtils.getResponseBody(response));
                    } else if (response.code() == 400 || response.code() == 500 ||
                            response.code() == 403 || response.code() == 404) {
                        String responseBody;
                        try {
                            // For 400, 403, 404 and 500 a JSON error body supplies the server's
                            // message through ErrorUtils; a body that is not JSON, for example an
                            // HTML error page, throws JSONException and falls back to a message
                            // chosen from the status code alone.
                            responseBody = CommonUtils.getResponseBody(response);
                            JSONObject jObj = new JSONObject(responseBody);
                            AddAddressApi.this.apiResponseListener.onFailure(ErrorUtils.checkJosnErrorBody(jObj));
                        } catch (JSONException e) {
                            e.printStackTrace();
                            AddAddressApi.this.apiResponseListener.onFailure(ErrorUtils.getHtttpCodeError(response.code()));
                        }
                    } else {
                        AddAddressApi.this.apiResponseListener.onFailure(ErrorUtils.getHtttpCodeError(response.code()));
                    }
                }

                @Override
                public void onFailure(Call<ResponseBody> call, Throwable t) {
                    // Reached on transport failures such as no connection or a timeout, where
                    // there is no HTTP status; the throwable's message only goes to the log and
                    // the caller gets a fixed string resource.
                    Logger.i(TAG, " Error == " + t.getMessage());
                    AddAddressApi.this.apiResponseListener.onFailure(ResourceUtils.getString(R.string.failled));
                }
            });
        } catch (Exception e) {
            ExceptionHandler.printStackTrace(e);
        }
    }

    public void parseResponseBody(String responseBody) {
        Logger.w(TAG, " Response body == " + responseBody);
        try {
            JSONObject responseObject = new JSONObject(responseBody);
            // optBoolean yields false when "success" is absent or cannot be read as a boolean, so
            // such bodies go to the error branch.
            boolean status = responseObject.optBoolean("success");

            if (status) {
                JSONObject jo = null;
                // get throws JSONException when "data" is missing, which the catch below reports
                // as the generic JSON error even though success was true.
                Object dataObj = responseObject.get("data");

                String address = "";
                String lattitude = "";
                String longitude = "";
                String city = "";
                String user_id="";
                String type="";
                String id = "";

                // The bean is created before the type check, so when "data" is not an object (an
                // array or JSON null, say) the listener still receives a bean on which none of the
                // setters ran.
                FavouriteAddressChildBean bean = new FavouriteAddressChildBean();
                if (dataObj instanceof JSONObject) {
                    jo = (JSONObject) dataObj;
                    // optString returns "" for an absent key, so a missing field is stored as an
                    // empty string rather than null.
                    address = jo.optString("address");
                    lattitude = jo.optString("latitude");
                    longitude = jo.optString("longitude");
                    city = jo.optString("city");
                    id=jo.optString("id");
                    user_id=jo.optString("user_id");
                    type =jo.optString("type");

                    bean.setId(id);
                    bean.setUser_id(user_id);
                    bean.setAddress(address);
                    bean.setType(type);
                    bean.setLattitude(lattitude);
                    bean.setLongitude(longitude);
                    bean.setCity(city);

                }
                apiResponseListener.onSuccess(bean);

            } else {
                apiResponseListener.onFailure(ErrorUtils.checkJosnErrorBody(responseObject));
            }

        } catch (JSONException e) {
            // Malformed JSON and any other exception are reported with two distinct fixed strings.
            ExceptionHandler.printStackTrace(e);
            apiResponseListener.onFailure("Json Exceptionnal error1");
        } catch (Exception e) {
            ExceptionHandler.printStackTrace(e);
            apiResponseListener.onFailure("Exceptionnal error2");
        }
    }
}
