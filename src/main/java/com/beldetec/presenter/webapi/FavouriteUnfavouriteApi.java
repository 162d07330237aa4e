/*
 * Sends a favourite or unfavourite request and turns the reply into one string for an
 * ApiResponseListener. callFavouriteUnfavoriteApi stores the listener in a field, queues the
 * Retrofit call, and hands the body of a 200 reply to parseResponseBody. Every other outcome goes
 * straight to the listener's onFailure. The callback reads the field only when the reply arrives,
 * so a second call on the same instance before the first answers sends both outcomes to the newer
 * listener.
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

import java.util.HashMap;

import okhttp3.ResponseBody;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class FavouriteUnfavouriteApi {
    public static final String TAG = FavouriteUnfavouriteApi.class.getSimpleName();
    ApiResponseListener apiResponseListener;

    public void callFavouriteUnfavoriteApi(String token, HashMap<String, String> paramMap, ApiResponseListener responseListener) {
        this.apiResponseListener = responseListener;
        try {
            Call<ResponseBody> call = ApiClient.getWebApiService().favoriteUnfavorite(token, paramMap);
            call.enqueue(new Callback<ResponseBody>() {
                @Override
                public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                    // isSuccessful is true for any 2xx code, but only an exact 200 is parsed; a
                    // 201 or 204 reply takes the generic branch below.
                    if (response != null && response.isSuccessful() && response.code() == 200) {
                        String bodyData = CommonUtils.getResponseBody(response);
                        parseResponseBody(bodyData);


                    } else if (response.code() == 400 || response.code() == 500 || response.code() == 403 || response.code() == 404) {
                        // For 400, 403, 404 and 500 the body is read as JSON and the message comes
                        // from ErrorUtils.checkJosnErrorBody. A body that is not JSON falls back
                        // to the per-code text.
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
                    // Transport failures such as a timeout only log the exception text; the
                    // listener gets the app's generic failed string.
                    Logger.i(TAG, " Error == " + t.getMessage());
                    apiResponseListener.onFailure(ResourceUtils.getString(R.string.failled));
                }
            });
        } catch (Exception e) {
            // Errors thrown while building or queuing the call are only logged, and the listener
            // is not called.
            ExceptionHandler.printStackTrace(e);
        }
    }

    public void parseResponseBody(String response) {
        Logger.w(TAG, " Response body == " + response);
        try {
            JSONObject jObject = new JSONObject(response);
            // optBoolean gives false when "success" is missing or unreadable, so such a body takes
            // the error path.
            boolean hassuc = jObject.optBoolean("success");
            if (hassuc) {
                // get throws JSONException when "data" is absent, which ends in the "Json
                // Exceptionnal error1" failure.
                Object dataObj = jObject.get("data");
                if (dataObj instanceof JSONObject) {
                    JSONObject innerDataObj = (JSONObject) dataObj;
                    // A data object without "countData" returns without any listener call.
                    if (innerDataObj.has("countData")) {
                        String countData = innerDataObj.optString("countData");
                        apiResponseListener.onSuccess(countData);
                    }
                } else {  // it is string
                    // Any other data value, such as a message string, is passed on as its string
                    // form.
                    String dataText = jObject.optString("data");
                    apiResponseListener.onSuccess(dataText);

                }

            }else {
                String errorString = ErrorUtils.checkJosnErrorBody(jObject);
                apiResponseListener.onFailure(errorString);
            }

        } catch (JSONException j) {
            ExceptionHandler.printStackTrace(j);
            apiResponseListener.onFailure("Json Exceptionnal error1");
        } catch (Exception e) {
            ExceptionHandler.printStackTrace(e);
            apiResponseListener.onFailure("Exceptionnal error2");
        }
    }

}
