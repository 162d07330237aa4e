/*
 * Asks the server about an order's lack of driver response, using the order id, and reports the
 * outcome to a listener the caller supplies. checkdriverresponse stores the listener in a field
 * and enqueues the request. The async callback sorts the result by HTTP status and sends a 200
 * body to parseResponseBody, which reads the success flag. The callback and parser both read the
 * shared listener field, so keep one request in flight per instance: a second call replaces the
 * listener that the first callback will notify.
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

public class CheckNoResponseByDriverApi {
    public static final String TAG = CheckNoResponseByDriverApi.class.getSimpleName();
    /**
     * Set on every call and read later by the callback and by parseResponseBody, so it must be
     * assigned before either runs.
     */
    ApiResponseListener apiResponseListener;
    public void checkdriverresponse(String orderId,ApiResponseListener apiResponseListener){
        this.apiResponseListener=apiResponseListener;
        try {
            ApiClient.getWebApiService().checkNoResponseByDriver(orderId).enqueue(new Callback<ResponseBody>() {
                @Override
                public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                    // Only a 200 counts as success: a 201 passes isSuccessful but falls to the
                    // last branch and is reported through getHtttpCodeError(201).
                    if(response!=null && response.isSuccessful() && (response.code()==200)){
                        parseResponseBody(CommonUtils.getResponseBody(response));
                    }else if(response.code()==400 || response.code()==500 || response.code()==403 || response.code()==404) {
                        try {
                            String errString= CommonUtils.getResponseBody(response);
                            JSONObject errResultObj=new JSONObject(errString);
                            CheckNoResponseByDriverApi.this.apiResponseListener.onFailure(ErrorUtils.checkJosnErrorBody(errResultObj));
                        } catch (JSONException e) {
                            e.printStackTrace();
                            CheckNoResponseByDriverApi.this.apiResponseListener.onFailure(ErrorUtils.getHtttpCodeError(response.code()));
                        }
                    }else {
                        CheckNoResponseByDriverApi.this.apiResponseListener.onFailure(ErrorUtils.getHtttpCodeError(response.code()));
                    }
                }
                    @Override
                    public void onFailure(Call<ResponseBody> call, Throwable t) {
                        // Reached on transport failures such as no connection or a timeout, where
                        // there is no HTTP status; only a fixed string resource reaches the
                        // listener.
                        Logger.i(TAG, " Error == " + t.getMessage());
                        CheckNoResponseByDriverApi.this.apiResponseListener.onFailure(ResourceUtils.getString(R.string.failled));
                    }
                });
            }catch (Exception e){
                ExceptionHandler.printStackTrace(e);
            }

    }
    public void parseResponseBody(String responseBody) {
        Logger.w(TAG," Response body == "+responseBody);
        try {
            JSONObject responseObject=new JSONObject(responseBody);
            // optBoolean gives false when the key is absent or not a boolean, so such a body takes
            // the error branch.
            boolean status=responseObject.optBoolean("success");
            if(status){
               // No payload is passed; the empty string only signals success.
               apiResponseListener.onSuccess("");
            }else{
                String errorMsg= ErrorUtils.checkJosnErrorBody(responseObject);
                apiResponseListener.onFailure(errorMsg);
            }
        } catch (JSONException e) {
            ExceptionHandler.printStackTrace(e);
            apiResponseListener.onFailure("Json Exceptionnal error1");
        }
        catch (Exception e){
            ExceptionHandler.printStackTrace(e);
            apiResponseListener.onFailure("Exceptionnal error2");
        }
    }
}
