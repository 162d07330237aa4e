/*
 * Asks the server to switch the user's language and reports success to the listener with an empty
 * string. Nothing from the reply body is read besides the success flag and the error text.
 * callChangeLanguage stores the listener, passes the token and the lang value to the service and
 * enqueues the call. A 200 body goes to parseResponseBody, and other outcomes become failure
 * messages. The listener field is shared by both methods and overwritten by each call, so
 * parseResponseBody needs it already set.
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
import retrofit2.Response;

public class ChangeLanguageApi {
    public static final String TAG = ChangeLanguageApi.class.getSimpleName();
    ApiResponseListener apiResponseListener;

    public void callChangeLanguage(String token,String lang, ApiResponseListener apiResponseListener) {
        this.apiResponseListener = apiResponseListener;
        try {
            // Any exception raised before the request is queued is caught below and only logged,
            // leaving the listener uncalled.
            ApiClient.getWebApiService().changeLanguage(token,lang).enqueue(new Callback<ResponseBody>() {
                @Override
                public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                    // A 201 or any other non-200 success code is not parsed; it ends in the last
                    // else as a status-code error.
                    if (response != null && response.isSuccessful() && response.code() == 200) {
                        parseResponseBody(CommonUtils.getResponseBody(response));
                    } else if (response.code() == 400 || response.code() == 500
                            || response.code() == 403 || response.code() == 404) {
                        String responseBody;
                        try {
                            responseBody = CommonUtils.getResponseBody(response);
                            // For 400, 403, 404 and 500 the server's JSON error message is used
                            // when the body parses; otherwise the message is chosen from the code.
                            JSONObject jObj = new JSONObject(responseBody);
                            ChangeLanguageApi.this.apiResponseListener.onFailure(ErrorUtils.checkJosnErrorBody(jObj));
                        } catch (JSONException e) {
                            e.printStackTrace();
                            ChangeLanguageApi.this.apiResponseListener.onFailure(ErrorUtils.getHtttpCodeError(response.code()));
                        }
                    } else {
                        ChangeLanguageApi.this.apiResponseListener.onFailure(ErrorUtils.getHtttpCodeError(response.code()));
                    }
                }

                @Override
                public void onFailure(Call<ResponseBody> call, Throwable t) {
                    // With no HTTP response there is no code to map, so a fixed resource string is
                    // sent and the cause goes only to the log.
                    Logger.i(TAG, " Error == " + t.getMessage());
                    ChangeLanguageApi.this.apiResponseListener.onFailure(ResourceUtils.getString(R.string.failled));
                }
            });
        } catch (Exception e) {
            ExceptionHandler.printStackTrace(e);
        }
    }

    /**
     * @param responseBody
     * @description: Parsing change language response
     */
    public void parseResponseBody(String responseBody) {
        Logger.w(TAG, " Response body == " + responseBody);
        try {
            JSONObject responseObject = new JSONObject(responseBody);
            boolean status = responseObject.optBoolean("success");
            if (status) {
                // The empty string is the whole success payload, so the listener has to treat the
                // onSuccess call itself as the signal.
                apiResponseListener.onSuccess("");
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
