/*
 * Submits a new card for the token's user and reports a localized success string or an error
 * message to the listener; no card data from the reply is passed on. callAddCardApi stores the
 * listener in a field and enqueues the request asynchronously. The callback either hands a 200
 * body to parseResponseBody or converts the status code or network failure into a failure message.
 * parseResponseBody relies on that field being set, and reusing one instance for overlapping
 * requests sends every reply to the last listener given.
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

public class AddCardApi {

    public static final String TAG = AddCardApi.class.getSimpleName();
    ApiResponseListener apiResponseListener;

    public void callAddCardApi(String token, HashMap<String, String> map, ApiResponseListener apiResponseListener) {
        this.apiResponseListener = apiResponseListener;
        try {
            // An exception thrown while creating or queueing the request is logged here and never
            // reaches the listener.
            ApiClient.getWebApiService().addCard(token, map).enqueue(new Callback<ResponseBody>() {
                @Override
                public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                    // A 2xx other than 200, such as 201, skips parsing and is reported through the
                    // final else as a status-code error.
                    if (response != null && response.isSuccessful() && response.code() == 200) {
                        parseResponseBody(CommonUtils.getResponseBody(response));
                    } else if (response.code() == 400 || response.code() == 500 ||
                            response.code() == 403 || response.code() == 404) {
                        String responseBody;
                        try {
                            responseBody = CommonUtils.getResponseBody(response);
                            // Error statuses are expected to carry a JSON body with the server's
                            // message; if it fails to parse, the status code alone picks the
                            // message.
                            JSONObject jObj = new JSONObject(responseBody);
                            AddCardApi.this.apiResponseListener.onFailure(ErrorUtils.checkJosnErrorBody(jObj));
                        } catch (JSONException e) {
                            e.printStackTrace();
                            AddCardApi.this.apiResponseListener.onFailure(ErrorUtils.getHtttpCodeError(response.code()));
                        }
                    } else {
                        AddCardApi.this.apiResponseListener.onFailure(ErrorUtils.getHtttpCodeError(response.code()));
                    }
                }

                @Override
                public void onFailure(Call<ResponseBody> call, Throwable t) {
                    // No HTTP status exists here, so the listener gets a fixed resource string and
                    // the throwable's message only goes to the log.
                    Logger.i(TAG, " Error == " + t.getMessage());
                    AddCardApi.this.apiResponseListener.onFailure(ResourceUtils.getString(R.string.failled));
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
            // Only the "success" flag is read; a body like {"success":true} with no "data" still
            // counts as a successful add.
            boolean status = responseObject.optBoolean("success");
            if (status) {
                apiResponseListener.onSuccess(ResourceUtils.getString(R.string.card_add_success));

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
}
