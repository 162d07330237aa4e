/*
 * Fetches the user's saved addresses and groups them by the keys of the reply's "data" object. The
 * result is an ArrayList of FavouriteAddressGroupBean, each holding FavouriteAddressChildBean
 * entries. callGetAddressApi needs only the token; it saves the listener, queues the Retrofit
 * call, and hands a 200 body to parseResponseBody, while other codes and network failures become
 * onFailure strings. The nested loops walk the keys and then each key's array, and the grouped
 * list reaches onSuccess only after every key has been read.
 */
package com.beldetec.presenter.webapi;

import com.beldetec.R;
import com.beldetec.bean.FavouriteAddressChildBean;
import com.beldetec.bean.FavouriteAddressGroupBean;
import com.beldetec.presenter.ApiClient;
import com.beldetec.presenter.ApiResponseListener;
import com.beldetec.util.CommonUtils;
import com.beldetec.util.ErrorUtils;
import com.beldetec.util.ExceptionHandler;
import com.beldetec.util.Logger;
import com.beldetec.util.ResourceUtils;

import java.util.ArrayList;
import java.util.Iterator;

import okhttp3.ResponseBody;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class GetAddressApi {
    public static final String TAG = GetAddressApi.class.getSimpleName();
    /**
     * Read by the callback and the parser when the reply arrives, so the listener passed to the
     * most recent call receives the outcome.
     */
    ApiResponseListener apiResponseListener;

    public void callGetAddressApi(String token,  ApiResponseListener responseListener) {
        this.apiResponseListener = responseListener;
        try {
            Call<ResponseBody> call = ApiClient.getWebApiService().getAddress(token);
            call.enqueue(new Callback<ResponseBody>() {
                @Override
                public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                    // Only an exact 200 reaches the parser; other 2xx codes get the per-code
                    // message.
                    if (response != null && response.isSuccessful() && response.code() == 200) {
                        String bodyData = CommonUtils.getResponseBody(response);
                        parseResponseBody(bodyData);


                    } else if (response.code() == 400 || response.code() == 500 || response.code() == 403 || response.code() == 404) {
                        // Error bodies for 400, 403, 404 and 500 are parsed for a server message.
                        // If the body is not JSON, the per-code text from ErrorUtils is used.
                        try {
                            String errorBody = CommonUtils.getResponseBody(response);
                            JSONObject jsonError = new JSONObject(errorBody);
                            apiResponseListener.onFailure(ErrorUtils.checkJosnErrorBody(jsonError));
                        } catch (JSONException e) {
                            e.printStackTrace();
                            apiResponseListener.onFailure(ErrorUtils.getHtttpCodeError(response.code()));
                        }
                    } else {
                        String error = ErrorUtils.getHtttpCodeError(response.code());  //global error according to response code
                        apiResponseListener.onFailure(error);
                    }
                }

                @Override
                public void onFailure(Call<ResponseBody> call, Throwable t) {
                    // Network failures report the generic failed string; the cause appears only in
                    // the log.
                    Logger.i(TAG, " Error == " + t.getMessage());
                    apiResponseListener.onFailure(ResourceUtils.getString(R.string.failled));
                }
            });
        } catch (Exception e) {
            // A failure while building or queuing the call is only logged, and no listener method
            // runs.
            ExceptionHandler.printStackTrace(e);
        }
    }

    public void parseResponseBody(String response) {
        Logger.w(TAG, " Response body == " + response);
        try {
            JSONObject jObject = new JSONObject(response);
            // Without a true "success", the body goes to the error branch.
            boolean hassuc = jObject.optBoolean("success");
            if (hassuc) {
                Object dataObj= jObject.get("data");
                if (dataObj==null){
                    apiResponseListener.onFailure("null");
                    return;

                }if (dataObj instanceof JSONObject){

                    // Only an object in "data" is grouped; an array or a string there ends in
                    // onFailure with an empty message.
                    JSONObject json = (JSONObject) dataObj;

                        // An empty data object leaves this list empty, and the empty list is still
                        // passed to onSuccess.
                        final ArrayList<FavouriteAddressGroupBean> groupList = new ArrayList<>();

                    // each key is an address type holding its list of addresses
                    for (Iterator<String> iter = json.keys(); iter.hasNext(); ) {
                        String key = iter.next();

                        // getJSONArray throws JSONException when a key maps to anything but an
                        // array, which discards all groups and reports "Json Exceptionnal error1".
                        JSONArray jsonArray=json.getJSONArray(key);

                        // For example, {"home":[{...},{...}],"work":[]} yields two groups: home
                        // with two children and work with none. An empty array still makes a
                        // group.
                        ArrayList<FavouriteAddressChildBean> mainArr = new ArrayList<FavouriteAddressChildBean>();

                        for (int m = 0; m < jsonArray.length(); m++) {

                            FavouriteAddressChildBean  favouriteAddressChildBean=new FavouriteAddressChildBean();
                            JSONObject mainObj = jsonArray.getJSONObject(m);

                            // optString gives "" for absent keys, so no child field from these
                            // keys is null.
                            String id=mainObj.optString("id");
                            String user_id=mainObj.optString("user_id");
                            String address=mainObj.optString("address");
                            String type=mainObj.optString("type");
                            String latitude=mainObj.optString("latitude");
                            String longitude=mainObj.optString("longitude");
                            String created_at=mainObj.optString("created_at");
                            String updated_at=mainObj.optString("updated_at");
                            String city=mainObj.optString("city");

                            favouriteAddressChildBean .setId(id);
                            favouriteAddressChildBean .setUser_id(user_id);
                            favouriteAddressChildBean .setAddress(address);
                            favouriteAddressChildBean .setType(type);
                            // The JSON "latitude" value feeds setLattitude.
                            favouriteAddressChildBean .setLattitude(latitude);
                            favouriteAddressChildBean .setLongitude(longitude);
                            favouriteAddressChildBean .setCreated_at(created_at);
                            favouriteAddressChildBean .setUpdated_at(updated_at);
                            favouriteAddressChildBean .setCity(city);

                            mainArr.add(favouriteAddressChildBean);
                        }

                        FavouriteAddressGroupBean   favouriteAddressGrouprBean=new FavouriteAddressGroupBean();
                        // The group's type is the JSON key itself, read separately from each
                        // child's own "type" field.
                        favouriteAddressGrouprBean.setType(key);
                        favouriteAddressGrouprBean.setChildList(mainArr);

                        groupList.add(favouriteAddressGrouprBean);
                    }

                        apiResponseListener.onSuccess(groupList);


                }else {
                    apiResponseListener.onFailure("");
                }


            } else {
                // When "success" is false, the message comes from the whole response object.
                String errorString = ErrorUtils.checkJosnErrorBody(jObject);
                apiResponseListener.onFailure(errorString);
            }

        } catch (JSONException j) {
            ExceptionHandler.printStackTrace(j);
            // Malformed JSON or a missing "data" key ends here with fixed text; other runtime
            // errors take the next catch.
            apiResponseListener.onFailure("Json Exceptionnal error1");
        } catch (Exception e) {
            ExceptionHandler.printStackTrace(e);
            apiResponseListener.onFailure("Exceptionnal error2");
        }
    }

}
