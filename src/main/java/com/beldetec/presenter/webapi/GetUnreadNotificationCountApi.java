/*
 * Asks the server for the user's unread notification count and passes it to an ApiResponseListener
 * as a String. Along the way it stores the returned customer care number in the session
 * preferences. callApi keeps the listener in a field and enqueues an asynchronous Retrofit
 * request. The callback sorts the reply by HTTP status, and only a 200 reply reaches
 * parseResponseBody, which reads the JSON envelope's success flag and data object. Every other
 * path ends in listener.onFailure with a message string.
 */
package com.beldetec.presenter.webapi;

import com.beldetec.R;
import com.beldetec.persistence.SessionPrefManager;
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

public class GetUnreadNotificationCountApi {

    public static final String TAG = GetUnreadNotificationCountApi.class.getSimpleName();
    /**
     * Set by each callApi and read by the callbacks only when they run, so a second call on the
     * same instance before the first replies sends both results to the second listener.
     */
    ApiResponseListener apiResponseListener;

    /**
     * API call for get the unread notification count
     *
     * @param token
     * @param timezone
     * @param apiResponseListener
     */

    public void callApi(String token, String timezone, ApiResponseListener apiResponseListener) {
        this.apiResponseListener = apiResponseListener;
        try {
            // A null or empty token sends no request, and the listener then gets neither callback.
            if (token != null && !token.equals("")) {
                Call<ResponseBody> call = ApiClient.getWebApiService().getUnreadNotificationCount(token);
                call.enqueue(new Callback<ResponseBody>() {
                    @Override
                    public void onResponse(Call<ResponseBody> call, retrofit2.Response<ResponseBody> response) {

                        // Only exactly 200 is parsed; another 2xx such as 204 falls to the last
                        // branch and is reported by its code.
                        if (response != null && response.isSuccessful() && response.code() == 200) {
                            String responseBody = CommonUtils.getResponseBody(response);
                            parseResponseBody(responseBody);
                        } else if (response.code() == 400 || response.code() == 500 || response.code() == 403 || response.code() == 404) {
                            // For 400, 403, 404 and 500 the server's JSON error body becomes the
                            // message; if that body is not valid JSON, the message comes from the
                            // status code instead.
                            String responseBody;
                            try {
                                JSONObject jsonObject;
                                responseBody = CommonUtils.getResponseBody(response);
                                jsonObject = new JSONObject(responseBody);
                                GetUnreadNotificationCountApi.this.apiResponseListener.onFailure(ErrorUtils.checkJosnErrorBody(jsonObject));
                            } catch (JSONException e) {
                                e.printStackTrace();
                                GetUnreadNotificationCountApi.this.apiResponseListener.onFailure(ErrorUtils.getHtttpCodeError(response.code()));
                            }
                        } else {
                            // Any other status, for example 401 or 502, is reported from its code
                            // alone.
                            GetUnreadNotificationCountApi.this.apiResponseListener.onFailure(ErrorUtils.getHtttpCodeError(response.code()));
                        }
                    }

                    @Override
                    public void onFailure(Call<ResponseBody> call, Throwable t) {
                        // Transport failures such as no connection or a timeout land here and give
                        // the listener the generic failled string resource.
                        Logger.i(TAG, " Error == " + t.getMessage());
                        GetUnreadNotificationCountApi.this.apiResponseListener.onFailure(ResourceUtils.getString(R.string.failled));
                    }
                });
            }
        } catch (Exception ex) {
            // An exception while building or enqueuing the request is only logged; the listener is
            // not told.
            ExceptionHandler.printStackTrace(ex);
        }
    }

    public void parseResponseBody(String responseBody) {
        Logger.w(TAG, " Response body == " + responseBody);
        try {
            JSONObject jsonObject = new JSONObject(responseBody);
            // A missing success key reads as false and goes to the error branch.
            if (jsonObject.optBoolean("success")) {
                String unreadNotificationCount = "";
                Object object = jsonObject.get("data");
                if (object instanceof JSONObject) {
                    JSONObject result = (JSONObject) object;
                    if (result != null) {
                        unreadNotificationCount = result.optString("unread_notification");
                        String adminPhoneNumber = result.optString("customer_care_number");
                        // Stored before onSuccess, so the listener can already read the new
                        // number; a missing key stores an empty string.
                        SessionPrefManager.getInstance().setAdminNumber(adminPhoneNumber);
                        apiResponseListener.onSuccess(unreadNotificationCount);
                    }
                } else {
                    // A data value that is not an object, such as an array or a string, fails with
                    // an empty message.
                    apiResponseListener.onFailure("");
                }
            } else {
                apiResponseListener.onFailure(ErrorUtils.checkJosnErrorBody(jsonObject));
            }
        } catch (JSONException ex) {
            // Also covers a missing data key, since get throws where opt methods would not.
            ExceptionHandler.printStackTrace(ex);
            apiResponseListener.onFailure("Json Exceptionnal error1");
        } catch (Exception ex) {
            ExceptionHandler.printStackTrace(ex);
            apiResponseListener.onFailure("Exceptionnal error2");
        }

    }
}
