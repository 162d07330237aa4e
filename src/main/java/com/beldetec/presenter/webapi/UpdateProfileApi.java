/*
 * Sends profile changes as multipart parts and, on success, copies the returned profile fields
 * into the stored session user. callUpdateProfileApi saves the listener, enqueues the request and
 * routes a 200 body to parseResponseBody; other codes and transport errors become failure
 * messages. parseResponseBody loads the current UserInfo from SessionPrefManager, overwrites five
 * fields, saves it back, then reports a localized success string.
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

public class UpdateProfileApi {
    public static final String TAG = UpdateProfileApi.class.getSimpleName();
    ApiResponseListener apiResponseListener;

    public void callUpdateProfileApi(String token, Map<String, MultipartBody.Part> partMap, ApiResponseListener apiResponseListener) {
        this.apiResponseListener = apiResponseListener;
        try {
            // Parts are looked up by key, and Map.get gives null for a missing key, so the request
            // is then made with null for that part.
            ApiClient.getWebApiService().updateProfile(token, partMap.get("name"), partMap.get("last_name"), partMap.get("email"), partMap.get("image")).enqueue(new Callback<ResponseBody>() {
                @Override
                public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                    // Only 200 is parsed; 400, 403, 404 and 500 first try the body as a JSON
                    // error, and other codes use getHtttpCodeError.
                    if (response != null && response.isSuccessful() && response.code() == 200) {
                        String body = CommonUtils.getResponseBody(response);
                        parseResponseBody(body);
                    } else {
                        if (response.code() == 400 || response.code() == 500 || response.code() == 403||
                                response.code() ==404) {
                            try {
                                String body = CommonUtils.getResponseBody(response);
                                JSONObject jsonObject = new JSONObject(body);
                                UpdateProfileApi.this.apiResponseListener.onFailure(ErrorUtils.checkJosnErrorBody(jsonObject));
                            } catch (JSONException e) {
                                e.printStackTrace();
                                UpdateProfileApi.this.apiResponseListener.onFailure(ErrorUtils.getHtttpCodeError(response.code()));
                            }
                        } else {
                            UpdateProfileApi.this.apiResponseListener.onFailure(ErrorUtils.getHtttpCodeError(response.code()));
                        }
                    }

                }

                @Override
                public void onFailure(Call<ResponseBody> call, Throwable t) {
                    Logger.i(TAG, " Error == " + t.getMessage());
                    UpdateProfileApi.this.apiResponseListener.onFailure(ResourceUtils
                            .getString(R.string.failled));
                }
            });
        } catch (Exception e) {
            // Failures while building or enqueuing the call are only logged; the listener is not
            // told.
            ExceptionHandler.printStackTrace(e);
        }
    }

    public void parseResponseBody(String body) {
        Logger.w(TAG, " Response body == " + body);
        try {
            JSONObject mainJson = new JSONObject(body);
            if (mainJson.optBoolean("success")) {
                // get throws JSONException if "data" is absent, which is reported as "Json
                // Exceptionnal error1".
                Object dataObj = mainJson.get("data");
                if (dataObj instanceof JSONObject) {

                    JSONObject data = (JSONObject) dataObj;

                    if (data != null) {
                        // optString yields an empty string for a missing key, so a reply lacking,
                        // say, "image" clears the stored image rather than keeping it.
                        String name = data.optString("name");
                        String last_name = data.optString("last_name");
                        String email = data.optString("email");
                        String image = data.optString("image");
                        String stripe_customer_id = data.optString("stripe_customer_id");
                        SessionPrefManager prefManager = SessionPrefManager.getInstance();
                        // If no user is stored and this returns null, the first setter below
                        // throws and the generic catch reports "Exceptionnal error2".
                        UserInfo userInfo = prefManager.getCurrentUserInfo();
                        userInfo.setName(name);
                        userInfo.setLast_name(last_name);
                        userInfo.setEmail(email);
                        userInfo.setImage(image);
                        userInfo.setcustomer_id(stripe_customer_id);
                        // Saved before onSuccess, so a listener that reads the session already
                        // sees the new values.
                        prefManager.setCurrentUserInfo(userInfo);
                        apiResponseListener.onSuccess(ResourceUtils
                                .getString(R.string.profile_update_success));
                    }
                } else {
                    // Non-object data is reported as a failure with an empty message.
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
