/*
 * Sends a cancel-order request and, on success, gives the listener a localized confirmation string
 * rather than any data from the reply. callCancelOrderApi saves the listener in an instance field
 * and enqueues the call asynchronously. The callback sends 200 bodies to parseResponseBody and
 * turns other statuses and network failures into failure messages. Because parseResponseBody reads
 * that same field, the field must be set before the method runs, and a newer call on the same
 * instance captures the replies of older ones.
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

/**
 * @description : Calls the cancel order api
 */
public class CancelOrderApi {

    public static final String TAG = CancelOrderApi.class.getSimpleName();
    ApiResponseListener apiResponseListener;

    public void callCancelOrderApi(String token, HashMap<String, String> map, ApiResponseListener apiResponseListener) {
        this.apiResponseListener = apiResponseListener;
        try {
            // If creating or enqueueing the call throws, the error is logged and no listener
            // method runs.
            ApiClient.getWebApiService().cancelOrder(token, map).enqueue(new Callback<ResponseBody>() {
                @Override
                public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                    // Only status 200 is parsed; other 2xx codes end in the last else as
                    // code-based errors.
                    if (response != null && response.isSuccessful() && response.code() == 200) {
                        parseResponseBody(CommonUtils.getResponseBody(response));
                    } else if (response.code() == 400 || response.code() == 500 ||
                            response.code() == 403 || response.code() == 404) {
                        String responseBody;
                        try {
                            // A JSON error body yields the server's message; if it cannot be
                            // parsed, the status code decides the message instead.
                            responseBody = CommonUtils.getResponseBody(response);
                            JSONObject jObj = new JSONObject(responseBody);
                            CancelOrderApi.this.apiResponseListener.onFailure(ErrorUtils.checkJosnErrorBody(jObj));
                        } catch (JSONException e) {
                            e.printStackTrace();
                            CancelOrderApi.this.apiResponseListener.onFailure(ErrorUtils.getHtttpCodeError(response.code()));
                        }
                    } else {
                        CancelOrderApi.this.apiResponseListener.onFailure(ErrorUtils.getHtttpCodeError(response.code()));
                    }
                }

                @Override
                public void onFailure(Call<ResponseBody> call, Throwable t) {
                    Logger.i(TAG, " Error == " + t.getMessage());
                    CancelOrderApi.this.apiResponseListener.onFailure(ResourceUtils.getString(R.string.failled));
                }
            });
        } catch (Exception e) {
            ExceptionHandler.printStackTrace(e);
        }
    }

    /**
     * @param responseBody
     * @description: Parsing response
     */
    public void parseResponseBody(String responseBody) {
        Logger.w(TAG, " Response body == " + responseBody);
        try {
            JSONObject responseObject = new JSONObject(responseBody);
            // A missing or non-boolean "success" reads as false and goes to the error branch,
            // where the message is taken from the body.
            boolean status = responseObject.optBoolean("success");
            if (status) {
                apiResponseListener.onSuccess(ResourceUtils.getString(R.string.cancel_order_submit_success));
            } else {
                apiResponseListener.onFailure(ErrorUtils.checkJosnErrorBody(responseObject));
            }

        } catch (JSONException e) {
            // Malformed JSON and other exceptions produce two different fixed strings for the
            // listener.
            ExceptionHandler.printStackTrace(e);
            apiResponseListener.onFailure("Json Exceptionnal error1");
        } catch (Exception e) {
            ExceptionHandler.printStackTrace(e);
            apiResponseListener.onFailure("Exceptionnal error2");
        }
    }

}
