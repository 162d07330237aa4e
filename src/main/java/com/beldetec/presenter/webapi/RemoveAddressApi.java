/*
 * Asks the web API to remove an address and tells an ApiResponseListener whether it worked.
 * callRemoveAddressApi stores the listener and enqueues the request. A 200 reply goes through
 * parseResponseBody, while other statuses and transport errors go straight to onFailure. On
 * success the listener gets an empty string, so callers learn only that the removal went through.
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

public class RemoveAddressApi {

    public static final String TAG = RemoveAddressApi.class.getSimpleName();
    /**
     * Holds the listener for the request in flight. The callbacks read this field when they run,
     * so reusing the instance for a new call redirects them.
     */
    ApiResponseListener apiResponseListener ;

    public void callRemoveAddressApi(String token, HashMap<String, String> params, ApiResponseListener callback){

        apiResponseListener = callback;
        try
        {
            // The token and parameter map are handed unchanged to the service. Any exception while
            // creating or enqueueing the call is swallowed by the outer catch.
            Call<ResponseBody> call = ApiClient.getWebApiService().removeAddress(token, params);
            call.enqueue(new Callback<ResponseBody>() {
                @Override
                public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                    // Success handling is tied to status 200 alone. Other 2xx codes are reported
                    // through getHtttpCodeError.
                    if (response != null && response.isSuccessful() && response.code()==200) {
                        parseResponseBody(CommonUtils.getResponseBody(response));
                    } else if (response.code() == 400  || response.code() == 500 || response.code() == 403 || response.code() == 404) {
                        // The server's JSON error body is turned into a message here. A non-JSON
                        // body (an HTML error page, say) drops to the catch and the status-code
                        // message.
                        try {
                            String error_body = CommonUtils.getResponseBody(response);
                            JSONObject jsonObject = new JSONObject(error_body);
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

                    // No HTTP response arrived at all, so only the generic failed string is
                    // reported.
                    Logger.i(TAG," Error == " + t.getMessage());
                    apiResponseListener.onFailure(ResourceUtils.getString(R.string.failled));
                }
            });

        } catch (Exception e){
            ExceptionHandler.printStackTrace(e);
        }
    }

    public void parseResponseBody(String response)
    {
        Logger.w(TAG," Response body == "+response);
        try {

            JSONObject object = new JSONObject(response);
            boolean isSuccess = object.optBoolean("success");
            if(isSuccess){
                // The value of "data" is discarded, but get throws if the key is absent. A body of
                // {"success":true} without data therefore ends in the JSON catch as a failure.
                object.get("data");
                // The empty string is the whole success payload.
                apiResponseListener.onSuccess("");
            }
            else
            {
                apiResponseListener.onFailure(ErrorUtils.checkJosnErrorBody(object));
            }
        }catch(JSONException je){

            // Malformed JSON gives one fixed text and any other exception gives another, so the
            // listener can tell the two cases apart.
            ExceptionHandler.printStackTrace(je);
            apiResponseListener.onFailure("Json Exceptionnal error1");

        }catch(Exception e){
            ExceptionHandler.printStackTrace(e);
            apiResponseListener.onFailure("Exceptionnal error2");

        }
    }

}
