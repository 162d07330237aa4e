/*
 * Sends the logout request through Retrofit and reports the outcome to an ApiResponseListener as a
 * message string. callLogoutApi stores the listener and enqueues the call. A 200 reply goes to
 * parseResponseBody, while other replies and transport errors go straight to onFailure.
 * parseResponseBody looks only at the success flag, so any data in the reply is dropped.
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

import okhttp3.ResponseBody;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;

/**
 * Signs the user out on the server for the given access token.
 */
public class LogoutApi {
    public static final String TAG = LogoutApi.class.getSimpleName();
    /**
     * Replaced by each callLogoutApi call and read when the callback fires, so one pending call
     * per instance keeps replies with the right listener.
     */
    ApiResponseListener apiResponseListener;

    /**
     * API call for Logout
     *
     * @param accessToken
     * @param apiResponseListener
     */

    public void callLogoutApi(String accessToken, ApiResponseListener apiResponseListener) {
        this.apiResponseListener = apiResponseListener;
        try {
            // The access token is the only value sent with this request.
            Call<ResponseBody> call = ApiClient.getWebApiService().logoutUser(accessToken);

            call.enqueue(new Callback<ResponseBody>() {
                @Override
                public void onResponse(Call<ResponseBody> call, retrofit2.Response<ResponseBody> response) {
                    // Only exactly 200 reaches parsing; any other 2xx is treated like an unknown
                    // status.
                    if (response != null && response.isSuccessful() && response.code() == 200) {
                        String responseBody = CommonUtils.getResponseBody(response);
                        parseResponseBody(responseBody);
                    } else if (response.code() == 400 || response.code() == 500 || response.code() == 403 || response.code() == 404) {
                        // For 400, 403, 404 and 500 the JSON error body supplies the message,
                        // falling back to the status code if the body cannot be parsed.
                        String responseBody;
                        try {
                            JSONObject jsonObject;
                            responseBody = CommonUtils.getResponseBody(response);
                            jsonObject = new JSONObject(responseBody);
                            LogoutApi.this.apiResponseListener.onFailure(ErrorUtils.checkJosnErrorBody(jsonObject));
                        } catch (JSONException e) {
                            e.printStackTrace();
                            LogoutApi.this.apiResponseListener.onFailure(ErrorUtils.getHtttpCodeError(response.code()));
                        }
                    } else {
                        // Other statuses, for example 401, get a message built from the code
                        // alone.
                        LogoutApi.this.apiResponseListener.onFailure(ErrorUtils.getHtttpCodeError(response.code()));
                    }
                }

                @Override
                public void onFailure(Call<ResponseBody> call, Throwable t) {
                    Logger.i(TAG, " Error == " + t.getMessage());
                    LogoutApi.this.apiResponseListener.onFailure(ResourceUtils.getString(R.string.failled));
                }
            });

        } catch (Exception ex) {
            // Errors while creating or enqueuing the call are only logged; the listener hears
            // nothing.
            ExceptionHandler.printStackTrace(ex);
        }
    }


    public void parseResponseBody(String responseBody) {
        Logger.w(TAG, " Response body == " + responseBody);

        try {
            JSONObject jsonObject = new JSONObject(responseBody);
            if (jsonObject.optBoolean("success")) {
                // On success the listener gets the localized signout_success text, not content
                // from the server.
                apiResponseListener.onSuccess(ResourceUtils.getString(R.string.signout_success));
            } else {
                // When success is false or absent, the whole reply goes through checkJosnErrorBody
                // to build the message.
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
}
