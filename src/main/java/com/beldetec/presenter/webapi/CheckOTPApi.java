/*
 * Sends an OTP check built from the caller's key-value map and, on success, writes the returned
 * user data into the stored session before notifying the listener. callCheckOTPApi stores the
 * listener and enqueues the call; its callback sends 200 bodies to parseResponseBody and turns
 * other outcomes into failure messages. parseResponseBody accepts two payload shapes: a data
 * object holding a nested user object beside an access token, or a data object that is itself the
 * flat user record. Each shape updates the UserInfo taken from SessionPrefManager, saves it back,
 * and sets screen state "2" or "1" respectively. Keep one request at a time per instance, because
 * the callback reads the shared listener field.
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

public class CheckOTPApi {
    public static final String TAG = CheckOTPApi.class.getSimpleName();
    /**
     * Overwritten on every call; the callback and parseResponseBody notify whichever listener was
     * stored last.
     */
    ApiResponseListener apiResponseListener;
    /**
     * The map goes unchanged to customerCheckOtp, so its keys must match the fields that endpoint
     * expects.
     */
    public void callCheckOTPApi(HashMap<String,String> hashMap, ApiResponseListener apiResponseListener){
        this.apiResponseListener=apiResponseListener;
        try {
            ApiClient.getWebApiService().customerCheckOtp(hashMap).enqueue(new Callback<ResponseBody>() {
                @Override
                public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                    // Status 200 only; another 2xx such as 204 is reported through
                    // getHtttpCodeError.
                    if(response!=null && response.isSuccessful() && (response.code()==200)){
                        parseResponseBody(CommonUtils.getResponseBody(response));
                    }else if(response.code()==400 || response.code()==500 || response.code()==403 || response.code()==404) {
                        try {
                            String errString= CommonUtils.getResponseBody(response);
                            JSONObject errResultObj=new JSONObject(errString);
                            CheckOTPApi.this.apiResponseListener.onFailure(ErrorUtils.checkJosnErrorBody(errResultObj));
                        } catch (JSONException e) {
                            e.printStackTrace();
                            CheckOTPApi.this.apiResponseListener.onFailure(ErrorUtils.getHtttpCodeError(response.code()));
                        }
                    }else {
                        CheckOTPApi.this.apiResponseListener.onFailure(ErrorUtils.getHtttpCodeError(response.code()));
                    }
                }
                    @Override
                    public void onFailure(Call<ResponseBody> call, Throwable t) {
                        Logger.i(TAG, " Error == " + t.getMessage());
                        // Transport failures carry no server message, so a fixed string resource
                        // is sent and the throwable text is only logged.
                        CheckOTPApi.this.apiResponseListener.onFailure(ResourceUtils.getString(R.string.failled));
                    }
                });
            }catch (Exception e){
                // Only synchronous errors in building or enqueuing land here, and the listener is
                // then never called.
                ExceptionHandler.printStackTrace(e);
            }

    }

    public void parseResponseBody(String responseBody) {
        Logger.w(TAG, " Response body == " + responseBody);
        try {
            JSONObject responseObject = new JSONObject(responseBody);
            // A missing or non-boolean success key reads as false and leads to the error branch at
            // the end.
            boolean status = responseObject.optBoolean("success");
            if (status) {

                // get throws JSONException when data is missing, so the error1 catch handles it
                // and neither branch below runs.
                Object dataObj = responseObject.get("data");
                if (dataObj instanceof JSONObject) {
                    JSONObject resultObj = (JSONObject) dataObj;
                    if (resultObj != null) {
                        // The nested shape is tested first, so a payload with both user and id
                        // keys is treated as nested.
                        if(resultObj.has("user")){
                            // Failures while reading the user data are only logged; success is still reported
                            try {
                                String device_id = resultObj.optString("device_id");
                                String device_type = resultObj.optString("device_type");
                                String certification_type = resultObj.optString("certification_type");
                                // The access token comes from data itself, not from the user
                                // object; optString returns an empty string for any absent key, so
                                // missing fields overwrite stored values with "".
                                String access_token= resultObj.optString("access_token");
                                int is_loggedin = resultObj.optInt("is_loggedin");
                                // getJSONObject throws if user is not an object, and the catch
                                // below then skips every session update on this path.
                                JSONObject userObj = resultObj.getJSONObject("user");

                                if(userObj!=null){
                                    String id = userObj.optString("id");
                                    String email = userObj.optString("email");
                                    String name = userObj.optString("name");
                                    String phone_number = userObj.optString("phone_number");
                                    String status_user = userObj.optString("status");
                                    String image = userObj.optString("image");
                                    String admin_number = userObj.optString("admin_number");

                                    // The current UserInfo is edited through its setters and then
                                    // passed to setCurrentUserInfo so the changes are stored.
                                    SessionPrefManager sessionPrefManager = SessionPrefManager.getInstance();
                                    UserInfo userInfo = sessionPrefManager.getCurrentUserInfo();
                                    userInfo.setUserId(id);
                                    userInfo.setEmail(email);
                                    userInfo.setName(name);
                                    userInfo.setPhone_number(phone_number);
                                    userInfo.setStatus(status_user);
                                    userInfo.setImage(image);
                                    userInfo.setAccess_token(access_token);
                                    // The nested form sets screen state "2", while the flat form
                                    // below sets "1".
                                    userInfo.setScreen_state("2");
                                    // The admin number is stored apart from UserInfo, and only on
                                    // this nested path.
                                    sessionPrefManager.setAdminNumber(admin_number);
                                    sessionPrefManager.setCurrentUserInfo(userInfo);

                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                        else if(resultObj.has("id")){
                            try {
                                String id = resultObj.optString("id");
                                String user_role = resultObj.optString("user_role");
                                String name = resultObj.optString("name");
                                String phone_number = resultObj.optString("phone_number");
                                String email = resultObj.optString("email");
                                String address = resultObj.optString("address");
                                String auth_key = resultObj.optString("auth_key");
                                String password_hash = resultObj.optString("password_hash");
                                String password_reset_token = resultObj.optString("password_reset_token");
                                String password = resultObj.optString("password");
                                String temp_password = resultObj.optString("temp_password");
                                String image = resultObj.optString("image");
                                String admin_approved = resultObj.optString("admin_approved");
                                String login_code = resultObj.optString("login_code");
                                String latitude = resultObj.optString("latitude");
                                String longitude = resultObj.optString("longitude");
                                String status_user = resultObj.optString("status");
                                String created_date = resultObj.optString("created_at");
                                String updated_date = resultObj.optString("updated_at");
                                String user_lang = resultObj.optString("language");

                                SessionPrefManager sessionPrefManager = SessionPrefManager.getInstance();
                                UserInfo userInfo = sessionPrefManager.getCurrentUserInfo();
                                userInfo.setUserId(id);
                                userInfo.setUser_role(user_role);
                                userInfo.setName(name);
                                userInfo.setPhone_number(phone_number);
                                userInfo.setEmail(email);
                                userInfo.setAddress(address);
                                userInfo.setAuth_key(auth_key);
                                userInfo.setPassword_hash(password_hash);
                                // Read inline rather than into a local, but from the same data
                                // object as the other fields.
                                userInfo.setAccess_token(resultObj.optString("access_token"));
                                userInfo.setPassword(password);
                                userInfo.setTemp_password(temp_password);
                                userInfo.setImage(image);
                                userInfo.setAdmin_approved(admin_approved);
                                userInfo.setLogin_code(login_code);
                                userInfo.setLatitude(latitude);
                                userInfo.setLongitude(longitude);
                                userInfo.setStatus(status_user);
                                userInfo.setLanguage(user_lang);
                                userInfo.setScreen_state("1");

                                // If an exception occurs before this line, the save is skipped,
                                // but success is still reported below.
                                sessionPrefManager.setCurrentUserInfo(userInfo);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                        // Sent whenever data is a JSON object, even if it has neither user nor id
                        // and nothing was stored.
                        apiResponseListener.onSuccess(ResourceUtils.getString(R.string.user_update_success));
                    }
                }
                else{
                    // When data is present but not an object, such as an array or JSON null, the
                    // whole response goes to checkJosnErrorBody for a message.
                    String errorMsg = ErrorUtils.checkJosnErrorBody(responseObject);
                    apiResponseListener.onFailure(errorMsg);
                }
            } else {
                String errorMsg = ErrorUtils.checkJosnErrorBody(responseObject);
                apiResponseListener.onFailure(errorMsg);
            }
        } catch (JSONException e) {
            ExceptionHandler.printStackTrace(e);
            // Bodies that are not JSON, and responses with no data key, end up here.
            apiResponseListener.onFailure("Json Exceptionnal error1");
        } catch (Exception e) {
            ExceptionHandler.printStackTrace(e);
            apiResponseListener.onFailure("Exceptionnal error2");
        }
    }
}
