/*
 * Posts a new-time confirmation for one order and reports the outcome to an ApiResponseListener.
 * callNewtimeConfirmApi stores the listener in a field and enqueues the request. The asynchronous
 * callback then sends a 200 body to parseResponseBody, and turns other status codes and transport
 * failures into failure messages.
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
 * Sends a new-time confirmation for one order. The outcome reaches the listener only as a
 * localized message, never as parsed data.
 */
public class NewTimeOrderConfirmationApi {

    public static final String TAG = NewTimeOrderConfirmationApi.class.getSimpleName();
    /**
     * Overwritten on every call and read later by the asynchronous callback, so overlapping calls
     * on one instance all report to the listener passed last.
     */
    ApiResponseListener apiResponseListener;

    public void callNewtimeConfirmApi(String token, HashMap<String,String> postParams
            ,ApiResponseListener mApiResponseListener) {

        this.apiResponseListener = mApiResponseListener;

        try {

            Call<ResponseBody> call = ApiClient.getWebApiService().newTimeConfirmation(token,postParams);

            call.enqueue(new Callback<ResponseBody>() {
                @Override
                public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {

                    // Only exactly 200 counts as success: a 201 passes isSuccessful but falls to
                    // the final branch and is reported through getHtttpCodeError(201).
                    if (response != null && response.isSuccessful()
                            && response.code() == 200) {

                        String responseBody = CommonUtils.getResponseBody(response);

                        NewTimeOrderConfirmationApi.this.parseResponseBody(responseBody);

                    } else if (response.code() == 400
                            || response.code() == 500
                            || response.code() == 403
                            || response.code() == 404) {

                        // For these four codes the error body is read as a JSON object for
                        // checkJosnErrorBody. A body that is not JSON, such as an HTML error page,
                        // falls back to the code-based message.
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
                    // The throwable's message goes only to the log, and the listener gets a
                    // generic localized text.
                    apiResponseListener.onFailure(ResourceUtils.getString(R.string.failled));
                }
            });

        } catch (Exception e) {
            // Exceptions while building or enqueuing the call are only printed, and the listener
            // then receives no callback at all.
            ExceptionHandler.printStackTrace(e);
        }
    }

    /**
     * Success depends only on the boolean success flag. A missing flag counts as false, so the
     * body goes to checkJosnErrorBody.
     */
    public void parseResponseBody(String response) {
        Logger.w(TAG, " Response body == " + response);
        try {
            JSONObject mJsonMainObject = new JSONObject(response);
            if (mJsonMainObject.optBoolean("success")) {

                apiResponseListener.onSuccess(ResourceUtils.getString(R.string.order_confirm_accept));

            } else  {

                apiResponseListener.onFailure(ErrorUtils.checkJosnErrorBody(mJsonMainObject));

            }

        } catch (JSONException e) {
            ExceptionHandler.printStackTrace(e);
            // These handlers also enclose the listener calls, so an exception thrown from
            // onSuccess is reported again through onFailure.
            apiResponseListener.onFailure("Json Exceptionnal error1");
        } catch (Exception e) {
            ExceptionHandler.printStackTrace(e);
            apiResponseListener.onFailure("Exceptionnal error2");
        }
    }

}
