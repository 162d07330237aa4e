/*
 * Submits a rating to the web API and reports the outcome to an ApiResponseListener. callRatingApi
 * stores the listener and enqueues an asynchronous Retrofit call. Its callback sends a 200 body to
 * parseResponseBody and routes every other status or transport failure to onFailure. A successful
 * body yields a localized confirmation string; no server data is passed on.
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

public class RatingApi {

    public static final String TAG = RatingApi.class.getSimpleName();
    /**
     * Set on each call and read later by the callbacks and parseResponseBody. A second call on the
     * same instance replaces the listener the pending callbacks will use.
     */
    ApiResponseListener apiResponseListener ;

    public void callRatingApi(String token, HashMap<String, String> params, ApiResponseListener callback){

        apiResponseListener = callback;
        try
        {
            // Building and enqueueing sit inside the try, so a failure here is only logged and the
            // listener never hears back.
            Call<ResponseBody> call = ApiClient.getWebApiService().rating(token, params);
            call.enqueue(new Callback<ResponseBody>() {
                @Override
                public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                    // Only exactly 200 reaches the parser. A 204, for example, passes isSuccessful
                    // but fails this test. It skips the next branch and ends in the final else as
                    // getHtttpCodeError(204).
                    if (response != null && response.isSuccessful() && response.code()==200) {
                        parseResponseBody(CommonUtils.getResponseBody(response));
                    } else if (response.code() == 400  || response.code() == 500 || response.code() == 403 || response.code() == 404) {
                        // For 400, 403, 404 and 500 the body is read as a JSON error description.
                        // If it does not parse, the catch falls back to the message for the status
                        // code.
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

                    // Reached on connection or I/O failure. The throwable's message is only
                    // logged, and the listener gets the generic failed string.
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
            // optBoolean gives false when "success" is missing or not boolean-like, so such a body
            // takes the failure branch.
            boolean isSuccess = object.optBoolean("success");
            if(isSuccess){
                // The reply carries no server data, only the localized confirmation text.
                apiResponseListener.onSuccess(ResourceUtils.getString(R.string.rating_submit_success));

            }
            else
            {
                apiResponseListener.onFailure(ErrorUtils.checkJosnErrorBody(object));
            }
        }catch(JSONException je){

            // A 200 body that is not valid JSON lands here. Any other exception is caught below
            // with a different fixed message, so a parse problem still reaches the listener as a
            // failure.
            ExceptionHandler.printStackTrace(je);
            apiResponseListener.onFailure("Json Exceptionnal error1");

        }catch(Exception e){
            ExceptionHandler.printStackTrace(e);
            apiResponseListener.onFailure("Exceptionnal error2");

        }
    }

}
