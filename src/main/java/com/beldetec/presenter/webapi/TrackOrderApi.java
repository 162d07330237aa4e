/*
 * Fetches tracking details for one order from the web API. callTrackOrderApi sends the token and
 * order id and enqueues the call. A 200 body goes to parseResponseBody, which joins three fields
 * of the "data" object into one string for the listener. All other outcomes reach onFailure with a
 * message.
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

public class TrackOrderApi {

    public static final String TAG = TrackOrderApi.class.getSimpleName();
    /**
     * Assigned on each call and read when the callbacks run, so one instance should carry one
     * pending request.
     */
    ApiResponseListener apiResponseListener ;

    public void callTrackOrderApi(String token, String order_id, ApiResponseListener callback){

        apiResponseListener = callback;
        try
        {
            // The order id travels as a plain string next to the token. A failure building or
            // enqueueing the call is only logged.
            Call<ResponseBody> call = ApiClient.getWebApiService().trackOrder(token, order_id);
            call.enqueue(new Callback<ResponseBody>() {
                @Override
                public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                    // Parsing happens for status 200 only. Another 2xx code is reported through
                    // getHtttpCodeError.
                    if (response != null && response.isSuccessful() && response.code()==200) {
                        parseResponseBody(CommonUtils.getResponseBody(response));
                    } else if (response.code() == 400  || response.code() == 500 || response.code() == 403 || response.code() == 404) {
                        // For 400, 403, 404 and 500 the error body is parsed as JSON. A non-JSON
                        // body falls back to the status-code message.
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

                    // Transport failure without an HTTP response; the listener gets the generic
                    // failed string.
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
            // Absent or non-boolean "success" counts as false.
            boolean isSuccess = object.optBoolean("success");
            if(isSuccess){
                // get throws if "data" is missing, so such a body ends in the JSON catch.
                Object data = object.get("data");
                // Data that is not an object yields an empty failure message.
                if (data instanceof JSONObject) {
                    JSONObject obj = (JSONObject) data;
                    if(null != obj)
                    {
                        // Result is passed as "latitude:longitude:tracking_order_state"
                        String val = obj.optString("latitude") + ":" +
                                obj.optString("longitude") + ":" +
                                obj.optString("tracking_order_state");
                        // With latitude 12.5, longitude 77.6 and state 2 the value is
                        // "12.5:77.6:2". Missing keys give empty parts, so no data fields at all
                        // yields "::". Splitting on ':' gives exactly three parts only while no
                        // value contains a colon.
                        apiResponseListener.onSuccess(val);
                    }

                } else {
                    apiResponseListener.onFailure("");

                }
            }
            else
            {
                apiResponseListener.onFailure(ErrorUtils.checkJosnErrorBody(object));
            }
        }catch(JSONException je){

            // Malformed JSON reports the first fixed text; other exceptions report the second.
            ExceptionHandler.printStackTrace(je);
            apiResponseListener.onFailure("Json Exceptionnal error1");

        }catch(Exception e){
            ExceptionHandler.printStackTrace(e);
            apiResponseListener.onFailure("Exceptionnal error2");

        }
    }

}
