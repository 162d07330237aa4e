/*
 * Sends a post code to the server and returns the message from the first entry of the reply's data
 * array to an ApiResponseListener. callLocationManagementApi stores the listener and enqueues the
 * request. The callback passes a 200 reply to parseResponseBody and turns every other status, or a
 * transport error, into onFailure with a message. parseResponseBody checks the success flag,
 * expects data to be a JSON array and reads only its first element.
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

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;

public class LocationManagementApi {

    public static final String TAG = LocationManagementApi.class.getSimpleName();
    /**
     * Read by the callbacks when they run, so each new call on this instance replaces the listener
     * that pending replies will reach.
     */
    ApiResponseListener apiResponseListener;

    /**
     * API call for location management
     *
     * @param postCode
     * @param apiResponseListener
     */

    public void callLocationManagementApi(String postCode, ApiResponseListener apiResponseListener) {
        this.apiResponseListener = apiResponseListener;
        try {
            // The post code is passed without checking, so an empty one still sends a request.
            Call<ResponseBody> call = ApiClient.getWebApiService().locationManagement(postCode);

            call.enqueue(new Callback<ResponseBody>() {
                @Override
                public void onResponse(Call<ResponseBody> call, retrofit2.Response<ResponseBody> response) {
                    // Only exactly 200 is parsed; any other 2xx is reported by its status code in
                    // the last branch.
                    if (response != null && response.isSuccessful() && response.code() == 200) {
                        String responseBody = CommonUtils.getResponseBody(response);
                        parseResponseBody(responseBody);
                    } else if (response.code() == 400 || response.code() == 500 || response.code() == 403 || response.code() == 404) {
                        // For 400, 403, 404 and 500 the JSON error body becomes the message; if
                        // the body is not valid JSON, the code-based message is used.
                        String responseBody;
                        try {
                            JSONObject jsonObject;
                            responseBody = CommonUtils.getResponseBody(response);
                            jsonObject = new JSONObject(responseBody);
                            LocationManagementApi.this.apiResponseListener.onFailure(ErrorUtils.checkJosnErrorBody(jsonObject));
                        } catch (JSONException e) {
                            e.printStackTrace();
                            LocationManagementApi.this.apiResponseListener.onFailure(ErrorUtils.getHtttpCodeError(response.code()));
                        }
                    } else {
                        // Statuses outside those four, such as 401 or 502, get only the code-based
                        // message.
                        LocationManagementApi.this.apiResponseListener.onFailure(ErrorUtils.getHtttpCodeError(response.code()));
                    }
                }

                @Override
                public void onFailure(Call<ResponseBody> call, Throwable t) {
                    Logger.i(TAG, " Error == " + t.getMessage());
                    LocationManagementApi.this.apiResponseListener.onFailure(ResourceUtils.getString(R.string.failled));
                }
            });

        } catch (Exception ex) {
            // A failure while building the call is only logged and no listener method runs.
            ExceptionHandler.printStackTrace(ex);
        }
    }

    public void parseResponseBody(String responseBody) {
        Logger.w(TAG, " Response body == " + responseBody);
        try {
            JSONObject jsonObject = new JSONObject(responseBody);
            if (jsonObject.optBoolean("success")) {
                String adminMsg = "";
                Object object = jsonObject.get("data");
                // An object or any other non-array data fails with an empty message.
                if (object instanceof JSONArray) {
                    JSONArray result = (JSONArray) object;
                    if (result != null) {
                        // An empty array makes getJSONObject(0) throw JSONException, which reaches
                        // the catch below and reports "Json Exceptionnal error1"; entries after
                        // the first are ignored.
                        JSONObject firstEntry = result.getJSONObject(0);
                        // A missing message key yields an empty string, which is still passed to
                        // onSuccess.
                        adminMsg = firstEntry.optString("message");
                        apiResponseListener.onSuccess(adminMsg);
                    }
                } else {
                    apiResponseListener.onFailure("");
                }
            } else {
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
