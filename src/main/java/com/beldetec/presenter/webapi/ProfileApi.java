/*
 * Loads the customer profile for a token and merges it into the user kept in the session.
 * callProfileApi keeps the listener and enqueues the getCustomerProfile call. A 200 body goes to
 * parseResponseBody, which copies the data fields onto the UserInfo from SessionPrefManager, saves
 * it back, and then passes that same object to onSuccess. Other statuses and transport errors
 * reach onFailure with a message, and the listener field set by callProfileApi must be in place
 * before parsing.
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

import java.net.HttpURLConnection;

import okhttp3.ResponseBody;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class ProfileApi {
    public static final String TAG = ProfileApi.class.getSimpleName();

    /**
     * Shared between callProfileApi, its Retrofit callback and parseResponseBody, so a new call
     * replaces the listener any pending reply will use.
     */
    ApiResponseListener apiResponseListener;

    public void callProfileApi(String token, ApiResponseListener apiResponseListener) {
        this.apiResponseListener = apiResponseListener;
        try {
            // The token is passed as given to getCustomerProfile, and the reply arrives later on
            // Retrofit's callback.
            Call<ResponseBody> call = ApiClient.getWebApiService().getCustomerProfile(token);
            call.enqueue(new Callback<ResponseBody>() {
                @Override
                public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                    // Exactly 200 is parsed as a profile. Any other 2xx code falls to the
                    // code-based message in the final else.
                    if (response != null && response.isSuccessful() && response.code() == HttpURLConnection.HTTP_OK) {
                        parseResponseBody(CommonUtils.getResponseBody(response));
                    } else if (response.code() == HttpURLConnection.HTTP_BAD_REQUEST ||
                            response.code() == HttpURLConnection.HTTP_INTERNAL_ERROR ||
                            response.code() == HttpURLConnection.HTTP_FORBIDDEN ||
                            response.code() == HttpURLConnection.HTTP_NOT_FOUND) {
                        // For 400, 403, 404 and 500 the JSON error body supplies the message, or
                        // the status code does if the body is not JSON.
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
                    // No HTTP response reached the client, so the generic failure string resource
                    // is reported.
                    apiResponseListener.onFailure(ResourceUtils.getString(R.string.failled));
                }
            });

        } catch (Exception ex) {
            // Errors while starting the request are only printed and never reach the listener.
            ExceptionHandler.printStackTrace(ex);
        }

    }


    /***
     * parse whole json
     */
    public void parseResponseBody(String response) {
        // the body carries credentials, so it is not logged
        Logger.w(TAG, " Response body received");
        try {
            JSONObject jsonObject = new JSONObject(response);

            // If success is missing or false, the body is read as an error reply.
            if (jsonObject.optBoolean("success")) {
                // A missing data key throws here and is reported with the first fixed JSON
                // message.
                Object dataObj = jsonObject.get("data");
                if (dataObj instanceof JSONObject) {
                    JSONObject data = (JSONObject) dataObj;
                    if (data != null) {
                        String id = data.optString("id");
                        String user_role = data.optString("user_role");
                        String name = data.optString("name");
                        String phone_number = data.optString("phone_number");
                        String email = data.optString("email");
                        String address = data.optString("address");
                        String auth_key = data.optString("auth_key");
                        String password_hash = data.optString("password_hash");
                        String password_reset_token = data.optString("password_reset_token");
                        String password = data.optString("password");
                        String temp_password = data.optString("temp_password");
                        String image = data.optString("image");
                        String admin_approved = data.optString("admin_approved");
                        String login_code = data.optString("login_code");
                        String latitude = data.optString("latitude");
                        String longitude = data.optString("longitude");
                        String status = data.optString("status");
                        String created_at = data.optString("created_at");
                        String updated_at = data.optString("updated_at");

                        String last_name = data.optString("last_name");

                        SessionPrefManager sessionPrefManager = SessionPrefManager.getInstance();

                        // The fields are set on the stored session object, not on a new one, so
                        // fields not listed here keep their saved values. Each listed field is
                        // overwritten, with empty text when the server omits the key. This also
                        // relies on getCurrentUserInfo returning an object, because a null here
                        // would end in the second fixed message.
                        UserInfo userInfo = sessionPrefManager.getCurrentUserInfo();
                        userInfo.setName(name);
                        userInfo.setPhone_number(phone_number);
                        userInfo.setEmail(email);
                        userInfo.setAddress(address);
                        userInfo.setAuth_key(auth_key);
                        userInfo.setPassword_hash(password_hash);
                        userInfo.setPassword(password);
                        userInfo.setTemp_password(temp_password);
                        userInfo.setImage(image);
                        userInfo.setAdmin_approved(admin_approved);
                        userInfo.setLast_name(last_name);
                        userInfo.setLatitude(latitude);
                        userInfo.setLongitude(longitude);
                        userInfo.setStatus(status);
                        userInfo.setCreated_at(created_at);
                        userInfo.setUpdated_at(updated_at);
                        userInfo.setPassword_reset_token(password_reset_token);

                        // Saving before onSuccess means the listener and any later reader of
                        // SessionPrefManager see the same updated profile.
                        sessionPrefManager.setCurrentUserInfo(userInfo);

                        apiResponseListener.onSuccess(userInfo);
                    }
                } else {
                    // A data value that is not an object gives a failure with empty text, and the
                    // session is left unchanged.
                    apiResponseListener.onFailure("");
                }
            } else {
                apiResponseListener.onFailure(ErrorUtils.checkJosnErrorBody(jsonObject));
            }
        } catch (JSONException e) {
            ExceptionHandler.printStackTrace(e);
            // The session is written only on the success path, so both fixed-message failures
            // leave the stored user as it was, unless the exception came from the listener after
            // saving.
            apiResponseListener.onFailure("Json Exceptionnal error1");
        } catch (Exception e) {
            ExceptionHandler.printStackTrace(e);
            apiResponseListener.onFailure("Exceptionnal error2");
        }
    }
}
