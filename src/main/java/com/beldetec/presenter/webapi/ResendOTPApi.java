/*
 * Requests a fresh verification code from the web API without an auth token, sending only the
 * given map. callResendOTPApi enqueues the call, and parseResponseBody handles a 200 body. If the
 * "data" object holds a non-blank login_code, that code is written into the stored UserInfo
 * through SessionPrefManager before the listener hears of success. Error statuses, transport
 * failures and unexpected body shapes all end in onFailure with a message.
 */
package com.beldetec.presenter.webapi;

import com.beldetec.R;
import com.beldetec.bean.UserInfo;
import com.beldetec.persistence.SessionPrefManager;
import com.beldetec.presenter.ApiClient;
import com.beldetec.presenter.ApiResponseListener;
import com.beldetec.util.CommonUtils;
import com.beldetec.util.ErrorUtils;
import com.beldetec.util.ExceptionHandler;
import com.beldetec.util.Logger;
import com.beldetec.util.ResourceUtils;
import com.beldetec.util.Validation;

import java.util.HashMap;

import okhttp3.ResponseBody;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class ResendOTPApi {

    public static final String TAG = ResendOTPApi.class.getSimpleName();
    /**
     * Assigned per call and read later by the asynchronous callbacks, so one instance serves one
     * pending request at a time.
     */
    ApiResponseListener apiResponseListener ;

    public void callResendOTPApi(HashMap<String, String> map, ApiResponseListener callback){

        apiResponseListener = callback;
        try
        {
            // Only the map is sent; no token accompanies this request.
            Call<ResponseBody> call = ApiClient.getWebApiService().resendOTP(map);
            call.enqueue(new Callback<ResponseBody>() {
                @Override
                public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                    // Nothing but a 200 reaches the parser. Any other code, including another 2xx,
                    // becomes an error message.
                    if (response != null && response.isSuccessful() && response.code()==200) {
                        parseResponseBody(CommonUtils.getResponseBody(response));
                    } else if (response.code() == 400  || response.code() == 500 || response.code() == 403 || response.code() == 404) {
                        // These four statuses are expected to carry a JSON error. An unparseable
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

                    // Called for failures before any HTTP status exists, such as no network. Only
                    // the generic failed string reaches the listener.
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
        // The body carries the login code, so it is not logged
        Logger.w(TAG," Response body received");
        try {

            JSONObject object = new JSONObject(response);
            boolean isSuccess = object.optBoolean("success");
            if(isSuccess){
                // get throws when "data" is missing, which sends the flow to the JSON catch.
                Object data = object.get("data");
                // An array, a plain value or JSON null here is treated as failure. The message
                // comes from the whole body via checkJosnErrorBody.
                if (data instanceof JSONObject) {
                    JSONObject obj = (JSONObject) data;
                    if(null != obj)
                    {
                        // optString returns an empty string for a missing key. A missing or blank
                        // code leaves the stored user unchanged, yet success is still reported.
                        if(!Validation.isStringNullOrBlank(obj.optString("login_code"))) {


                            // Read, change and write back, so the other stored user fields
                            // survive. If no current user is stored and this returns null, the
                            // resulting exception is caught as the second fixed error.
                            UserInfo userDetail = SessionPrefManager.getInstance().getCurrentUserInfo();
                            userDetail.setLogin_code(obj.optString("login_code"));
                            SessionPrefManager.getInstance().setCurrentUserInfo(userDetail);
                        }
                        // Fixed English text rather than a string resource.
                        apiResponseListener.onSuccess("Verification code resent");

                    }
                } else {
                    apiResponseListener.onFailure(ErrorUtils.checkJosnErrorBody(object));
                }
            }
            else
            {
                apiResponseListener.onFailure(ErrorUtils.checkJosnErrorBody(object));
            }
        }catch(JSONException je){

            // Unparseable JSON reports the first fixed error; every other exception reports the
            // second.
            ExceptionHandler.printStackTrace(je);
            apiResponseListener.onFailure("Json Exceptionnal error1");

        }catch(Exception e){
            ExceptionHandler.printStackTrace(e);
            apiResponseListener.onFailure("Exceptionnal error2");

        }
    }

}
