/*
 * Fetches a key string from the server and gives it to the listener. callPublishKeyApi takes no
 * request arguments: it stores the listener and enqueues the getpublishKey call. A 200 body goes
 * to parseResponseBody, where data must be a plain JSON string for success, and every other
 * outcome reaches onFailure.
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

import java.net.HttpURLConnection;

import okhttp3.ResponseBody;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class PublishKeyApi {
    public static final String TAG = PublishKeyApi.class.getSimpleName();
    /**
     * Set by callPublishKeyApi and read asynchronously by the callback and parser, so concurrent
     * calls on one instance share it.
     */
    ApiResponseListener apiResponseListener;


    public void callPublishKeyApi(ApiResponseListener apiResponseListener) {
        this.apiResponseListener = apiResponseListener;

        try {
            // getpublishKey takes no token or options, so this request carries nothing from the
            // caller.
            Call<ResponseBody> call = ApiClient.getWebApiService().getpublishKey();
            call.enqueue(new Callback<ResponseBody>() {
                @Override
                public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                    // Only an exact 200 is parsed. Any other status is turned into a message from
                    // the error body or the code.
                    if (response != null && response.isSuccessful() && response.code() == HttpURLConnection.HTTP_OK) {
                        parseResponseBody(CommonUtils.getResponseBody(response));
                    } else if (response.code() == HttpURLConnection.HTTP_BAD_REQUEST ||
                            response.code() == HttpURLConnection.HTTP_INTERNAL_ERROR ||
                            response.code() == HttpURLConnection.HTTP_FORBIDDEN ||
                            response.code() == HttpURLConnection.HTTP_NOT_FOUND) {

                        // For 400, 403, 404 and 500 the JSON error body gives the message. A
                        // non-JSON body falls back to the status code.
                        try {
                            String errorBody = CommonUtils.getResponseBody(response);

                            JSONObject json = new JSONObject(errorBody);

                            apiResponseListener.onFailure(ErrorUtils.checkJosnErrorBody(json));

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
                    apiResponseListener.onFailure(ResourceUtils.getString(R.string.failled));
                }
            });

        } catch (Exception ex) {
            // Only printed, so no listener callback happens if the call cannot be started.
            ExceptionHandler.printStackTrace(ex);
        }

    }

    public void parseResponseBody(String response) {
        Logger.w(TAG, " Response body == " + response);
        try {
            JSONObject jsonObject = new JSONObject(response);

            if (jsonObject.optBoolean("success")) {
                // A missing data key throws here and is reported as the first fixed JSON message.
                Object object = jsonObject.get("data");
                // Only a string data value succeeds: data "abc" gives onSuccess("abc"). A number,
                // object or array is handled like success false, through checkJosnErrorBody on the
                // whole reply.
                if (object instanceof String) {
                    String data = (String) object;
                    if (data != null) {
                        apiResponseListener.onSuccess(data);
                    }
                } else {
                    apiResponseListener.onFailure(ErrorUtils.checkJosnErrorBody(jsonObject));
                }
            } else {
                apiResponseListener.onFailure(ErrorUtils.checkJosnErrorBody(jsonObject));
            }
        } catch (JSONException e) {
            ExceptionHandler.printStackTrace(e);
            // Fixed texts separate a JSON parse failure (error1) from any other exception
            // (error2), including one thrown by the listener's onSuccess.
            apiResponseListener.onFailure("Json Exceptionnal error1");
        } catch (Exception e) {
            ExceptionHandler.printStackTrace(e);
            apiResponseListener.onFailure("Exceptionnal error2");
        }
    }

}
