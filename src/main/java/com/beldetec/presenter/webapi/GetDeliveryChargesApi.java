/*
 * Asks the server for delivery charges using the given parameter map and delivers the
 * "deliveryCharges" value to an ApiResponseListener as a string. getDeliveryCharges sends no
 * token; it saves the listener and queues the call. A 200 body goes to parseResponseBody, and
 * other outcomes become onFailure messages.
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

public class GetDeliveryChargesApi {
    public static final String TAG = GetDeliveryChargesApi.class.getSimpleName();
    ApiResponseListener apiResponseListener;

    public void getDeliveryCharges(HashMap<String, String> hashMap, ApiResponseListener responseListener) {
        this.apiResponseListener = responseListener;
        try {
            Call<ResponseBody> call = ApiClient.getWebApiService().GetDeliveryCharges(hashMap);
            call.enqueue(new Callback<ResponseBody>() {
                @Override
                public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                    // Only an exact 200 is parsed; other 2xx codes get the generic per-code
                    // message.
                    if (response != null && response.isSuccessful() && response.code() == 200) {
                        String bodyData = CommonUtils.getResponseBody(response);
                        parseResponseBody(bodyData);


                    } else if (response.code() == 400 || response.code() == 500 || response.code() == 403 || response.code() == 404) {
                        // For 400, 403, 404 and 500 the JSON error body gives the message, falling
                        // back to the per-code text when the body is not JSON.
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
                    // A transport failure reports the generic failed string and only logs the
                    // exception.
                    Logger.i(TAG, " Error == " + t.getMessage());
                    apiResponseListener.onFailure(ResourceUtils.getString(R.string.failled));
                }
            });
        } catch (Exception e) {
            // Errors thrown before queuing are only logged.
            ExceptionHandler.printStackTrace(e);
        }
    }

    public void parseResponseBody(String response) {
        Logger.w(TAG, " Response body == " + response);
        try {
            JSONObject jObject = new JSONObject(response);
            boolean hassuc = jObject.optBoolean("success");
            if (hassuc) {

                // get throws JSONException if "data" is absent, which ends in "Json Exceptionnal
                // error1".
                Object dataObj = jObject.get("data");
                String charges = "";
                if (dataObj instanceof JSONObject) {

                    JSONObject json = (JSONObject) dataObj;


                    // A missing "deliveryCharges" gives "" and is still reported as success. A
                    // numeric value arrives as its string form, so 2.5 becomes "2.5".
                    charges = json.optString("deliveryCharges");
                    apiResponseListener.onSuccess(charges);



                } else {
                    // Even when "success" is true, data that is not an object is a failure, with
                    // the message drawn from the whole response.
                    apiResponseListener.onFailure(ErrorUtils.checkJosnErrorBody(jObject));
                }
            } else {
                // When "success" is false, the error string also comes from the whole response
                // object.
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
