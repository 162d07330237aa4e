/*
 * Registers a new user through the web API using the given map, without a token. callSignupApi
 * enqueues the request, and parseResponseBody handles a 200 body. It copies the user fields found
 * in "data" into the UserInfo held by SessionPrefManager, sets a fixed screen state and saves it.
 * Only then does it report the localized sign-in success string. Error statuses, transport
 * failures and malformed bodies are all reported through onFailure.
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

import java.util.HashMap;

import okhttp3.ResponseBody;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class SignUpApi {

    public static final String TAG = SignUpApi.class.getSimpleName();
    /**
     * Holds the caller's listener between enqueue and the asynchronous callbacks. A second call on
     * the same instance overwrites it.
     */
    ApiResponseListener apiResponseListener ;

    public void callSignupApi(HashMap<String, String> map, ApiResponseListener callback){

        apiResponseListener = callback;
        try
        {
            // The map is passed unchanged. Exceptions while creating or enqueueing the call are
            // only logged, with no listener callback.
            Call<ResponseBody> call = ApiClient.getWebApiService().signUpUser(map);
            call.enqueue(new Callback<ResponseBody>() {
                @Override
                public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                    // Only status 200 proceeds to the parser. Other 2xx codes are turned into a
                    // status-code error message.
                    if (response != null && response.isSuccessful() && response.code()==200) {
                        parseResponseBody(CommonUtils.getResponseBody(response));
                    } else if (response.code() == 400  || response.code() == 500 || response.code() == 403 || response.code() == 404) {
                        // The JSON error body is mapped to a message when it parses. Otherwise the
                        // status code decides the message.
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

                    // No HTTP response was received; the listener gets the generic failed string.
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
        // The body carries passwords and auth keys, so it is not logged
        Logger.e(TAG," Response body received");
        try {

            JSONObject object = new JSONObject(response);
            // A missing "success" reads as false, so the error branch handles it.
            boolean isSuccess = object.optBoolean("success");
            if(isSuccess){
                // get throws if "data" is absent, which ends in the JSON catch.
                Object data = object.get("data");
                // Data that is not an object, such as an array or null, is reported with an empty
                // failure message.
                if (data instanceof JSONObject) {
                    JSONObject obj = (JSONObject) data;
                    if(null != obj) {
                        // optString gives an empty string for a missing key. A field absent from
                        // the reply therefore overwrites the stored value with "".
                        String id = obj.optString("id");
                        String user_role = obj.optString("user_role");
                        String name = obj.optString("name");
                        String phone_number = obj.optString("phone_number");
                        String email = obj.optString("email");
                        String address = obj.optString("address");
                        String auth_key = obj.optString("auth_key");
                        String password_hash = obj.optString("password_hash");
                        String password_reset_token = obj.optString("password_reset_token");
                        String password = obj.optString("password");
                        String temp_password = obj.optString("temp_password");
                        String image = obj.optString("image");
                        String admin_approved = obj.optString("admin_approved");
                        String login_code = obj.optString("login_code");
                        String latitude = obj.optString("latitude") ;
                        String longitude = obj.optString("longitude") ;
                        String status = obj.optString("status") ;
                        String created_at = obj.optString("created_at") ;
                        String updated_at = obj.optString("updated_at");
                        String language = obj.optString("language");


                        // The stored user is fetched, updated and written back. Fields this method
                        // does not set keep their previous values.
                        SessionPrefManager prefManager = SessionPrefManager.getInstance();

                        // If no current user is stored and this is null, the first setter throws.
                        // The generic catch then reports the second fixed error and nothing is
                        // saved.
                        UserInfo userDetail = prefManager.getCurrentUserInfo();

                        userDetail.setUserId(id);
                        userDetail.setUser_role(user_role);
                        userDetail.setName(name);

                        userDetail.setPhone_number(phone_number);
                        userDetail.setEmail(email);
                        userDetail.setAddress(address);
                        userDetail.setAuth_key(auth_key);
                        userDetail.setPassword_hash(password_hash);
                        userDetail.setAccess_token(password_reset_token);
                        userDetail.setPassword(password);
                        userDetail.setTemp_password(temp_password);
                        userDetail.setImage(image);
                        userDetail.setAdmin_approved(admin_approved);
                        userDetail.setLogin_code(login_code);
                        userDetail.setLatitude(latitude);
                        userDetail.setLongitude(longitude);
                        userDetail.setStatus(status);
                        userDetail.setLanguage(language);
                        // Set to "1" on every successful signup, whatever the reply contains.
                        userDetail.setScreen_state("1");

                        // Saving comes before onSuccess, so the listener already sees the updated
                        // session user.
                        prefManager.setCurrentUserInfo(userDetail);

                        apiResponseListener.onSuccess(ResourceUtils.getString(R.string.signin_success));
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

            // Invalid JSON reports the first fixed text; any other exception, such as a null
            // stored user, reports the second.
            ExceptionHandler.printStackTrace(je);
            apiResponseListener.onFailure("Json Exceptionnal error1");

        }catch(Exception e){
            ExceptionHandler.printStackTrace(e);
            apiResponseListener.onFailure("Exceptionnal error2");

        }
    }
}
