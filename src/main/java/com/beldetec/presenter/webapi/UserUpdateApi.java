/*
 * Submits device, role, location and profile parts to the user update endpoint and merges the
 * reply into the stored session user. callUpdateApi saves the listener and enqueues the request;
 * the callback passes a 200 body to parseResponseBody and turns other codes or transport errors
 * into failure messages. parseResponseBody accepts two shapes of "data". One has a nested "user"
 * object and refreshes most profile fields plus the access token; a flat one with "id" refreshes
 * only name and email. Both shapes, and a data object with neither key, end in the same localized
 * success message.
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

import java.util.Map;

import okhttp3.MultipartBody;
import okhttp3.ResponseBody;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Api for Updating user info
 */
public class UserUpdateApi {
    public static final String TAG = UserUpdateApi.class.getSimpleName();
    /**
     * Set by callUpdateApi and read later by the callbacks and parseResponseBody, so overlapping
     * calls on one instance report to the last listener given.
     */
    ApiResponseListener apiResponseListener;

    public void callUpdateApi(Map<String, MultipartBody.Part> partMap, ApiResponseListener apiResponseListener) {
        this.apiResponseListener = apiResponseListener;
        try {
            // Eleven parts are taken from the map by key in this fixed argument order; a missing
            // key passes null for that part.
            ApiClient.getWebApiService().userUpdate(partMap.get("device_id"), partMap.get("device_type"), partMap.get("certification_type"), partMap.get("id"), partMap.get("name"), partMap.get("last_name"), partMap.get("email"), partMap.get("user_role"), partMap.get("latitude"), partMap.get("longitude"), partMap.get("image")).enqueue(new Callback<ResponseBody>() {
                @Override
                public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                    // Only 200 is parsed; 400, 403, 404 and 500 first try a JSON error body, and
                    // other codes fall back to getHtttpCodeError.
                    if (response != null && response.isSuccessful() && response.code() == 200) {
                        String body = CommonUtils.getResponseBody(response);
                        parseResponseBody(body);
                    } else {
                        if (response.code() == 400 || response.code() == 500 || response.code() == 403||
                                response.code() ==404) {
                            try {
                                String body = CommonUtils.getResponseBody(response);
                                JSONObject jsonObject = new JSONObject(body);
                                UserUpdateApi.this.apiResponseListener.onFailure(ErrorUtils.checkJosnErrorBody(jsonObject));
                            } catch (JSONException e) {
                                e.printStackTrace();
                                UserUpdateApi.this.apiResponseListener.onFailure(ErrorUtils.getHtttpCodeError(response.code()));
                            }
                        } else {
                            UserUpdateApi.this.apiResponseListener.onFailure(ErrorUtils.getHtttpCodeError(response.code()));
                        }
                    }

                }

                @Override
                public void onFailure(Call<ResponseBody> call, Throwable t) {
                    Logger.i(TAG, " Error == " + t.getMessage());
                    UserUpdateApi.this.apiResponseListener.onFailure(ResourceUtils
                            .getString(R.string.failled));
                }
            });
        } catch (Exception e) {
            // Build or enqueue failures are only logged, so no listener callback follows.
            ExceptionHandler.printStackTrace(e);
        }
    }

    public void parseResponseBody(String body) {
        Logger.w(TAG, " Response body == " + body);
        try {
            JSONObject mainJson = new JSONObject(body);
            if (mainJson.optBoolean("success")) {
                // Throws JSONException when "data" is absent, which is reported as "Json
                // Exceptionnal error1".
                Object dataObj = mainJson.get("data");
                if (dataObj instanceof JSONObject) {

                    JSONObject data = (JSONObject) dataObj;

                    if (data != null) {
                        // The "user" shape is checked first, so a data object having both "user"
                        // and "id" takes this branch.
                        if (data.has("user")) {
                            String device_id = data.optString("device_id");
                            String device_type = data.optString("device_type");
                            String certification_type = data.optString("certification_type");
                            // The access token comes from the outer data object, not from the
                            // nested "user".
                            String access_token = data.optString("access_token");
                            int is_loggedin = data.optInt("is_loggedin");

                            // getJSONObject throws if "user" is not an object, which the outer
                            // catch reports as "Json Exceptionnal error1".
                            JSONObject userObject = data.getJSONObject("user");
                            if (userObject != null) {
                                String userId = userObject.optString("id");
                                String email = userObject.optString("email");
                                String name = userObject.optString("name");
                                String phone_number = userObject.optString("phone_number");
                                String status = userObject.optString("status");
                                String image = userObject.optString("image");
                                String last_name = userObject.optString("last_name");

                                SessionPrefManager prefManager = SessionPrefManager.getInstance();
                                UserInfo userInfo = prefManager.getCurrentUserInfo();
                                userInfo.setUserId(userId);
                                userInfo.setEmail(email);
                                userInfo.setName(name);
                                userInfo.setLast_name(last_name);
                                userInfo.setPhone_number(phone_number);
                                userInfo.setStatus(status);
                                userInfo.setImage(image);
                                userInfo.setAccess_token(access_token);
                                // Each save through this branch sets the screen state to "3",
                                // whatever it held before.
                                userInfo.setScreen_state("3");
                                prefManager.setCurrentUserInfo(userInfo);
                            }
                        } else if (data.has("id")) {
                            // Errors in this flat branch are caught here, so the method still
                            // reports success below.
                            try {
                                String userId = data.optString("id");
                                String name = data.optString("name");
                                String email = data.optString("email");

                                SessionPrefManager prefManager = SessionPrefManager.getInstance();
                                UserInfo userInfo = prefManager.getCurrentUserInfo();
                                userInfo.setName(name);
                                userInfo.setEmail(email);
                                prefManager.setCurrentUserInfo(userInfo);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                        // Reached for every data object, including one with neither "user" nor
                        // "id", in which case nothing is saved before success is reported.
                        apiResponseListener.onSuccess(ResourceUtils
                                .getString(R.string.user_update_success));
                    }
                } else {
                    // A non-object "data" is a failure with an empty message.
                    apiResponseListener.onFailure("");
                }
            } else {
                apiResponseListener.onFailure(ErrorUtils.checkJosnErrorBody(mainJson));
            }

        } catch (JSONException e) {
            ExceptionHandler.printStackTrace(e);
            apiResponseListener.onFailure("Json Exceptionnal error1");
        } catch (Exception e) {
            ExceptionHandler.printStackTrace(e);
            apiResponseListener.onFailure("Exceptionnal error2");
        }
    }

}
