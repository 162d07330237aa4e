/*
 * Loads the list of cancel reasons and delivers it to an ApiResponseListener as an ArrayList of
 * CancelReasonBean; the request needs no token or parameters. callGetCancelReason saves the
 * listener and queues the call. A 200 reply goes to parseResponseBody, and every other outcome
 * becomes a failure message. Each array element is copied field by field into a bean, and the list
 * reaches onSuccess only after the loop ends.
 */
package com.beldetec.presenter.webapi;

import com.beldetec.R;
import com.beldetec.bean.CancelReasonBean;
import com.beldetec.presenter.ApiClient;
import com.beldetec.presenter.ApiResponseListener;
import com.beldetec.util.CommonUtils;
import com.beldetec.util.ErrorUtils;
import com.beldetec.util.ExceptionHandler;
import com.beldetec.util.Logger;
import com.beldetec.util.ResourceUtils;

import java.util.ArrayList;

import okhttp3.ResponseBody;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class GetCancelReasonApi {
    public static final String TAG = GetCancelReasonApi.class.getSimpleName();
    /**
     * Set on every call and read when the reply arrives, so overlapping calls on one instance
     * report to the last listener.
     */
    ApiResponseListener apiResponseListener;

    public void callGetCancelReason(ApiResponseListener responseListener) {
        this.apiResponseListener = responseListener;
        try {
            Call<ResponseBody> call = ApiClient.getWebApiService().getCancelReason();
            call.enqueue(new Callback<ResponseBody>() {
                @Override
                public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                    // Only an exact 200 is parsed; other 2xx codes take the generic branch.
                    if (response != null && response.isSuccessful() && response.code() == 200) {
                        String bodyData = CommonUtils.getResponseBody(response);
                        parseResponseBody(bodyData);


                    } else if (response.code() == 400 || response.code() == 500 || response.code() == 403 || response.code() == 404) {
                        // For 400, 403, 404 and 500 the server's JSON error message is used when
                        // the body parses, and the per-code text when it does not.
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
                    // A transport failure gives the listener the generic failed string and logs
                    // the cause.
                    Logger.i(TAG, " Error == " + t.getMessage());
                    apiResponseListener.onFailure(ResourceUtils.getString(R.string.failled));
                }
            });
        } catch (Exception e) {
            // Exceptions raised before the call is queued are only logged.
            ExceptionHandler.printStackTrace(e);
        }
    }

    public void parseResponseBody(String response) {
        Logger.w(TAG, " Response body == " + response);
        try {
            JSONObject jObject = new JSONObject(response);
            // A missing or unreadable "success" counts as false.
            boolean hassuc = jObject.optBoolean("success");
            if (hassuc) {
                Object dataObj= jObject.get("data");
                if (dataObj==null){
                    apiResponseListener.onFailure("null");
                    return;

                }if (dataObj instanceof JSONArray){



                   // Only an array in "data" yields reasons; any other type ends in onFailure with
                   // an empty message.
                   JSONArray jsonArr = (JSONArray) dataObj;

                        // An empty array produces an empty list, which is still reported through
                        // onSuccess.
                        ArrayList<CancelReasonBean > reasonList = new ArrayList<>();

                        for (int m = 0; m < jsonArr.length(); m++) {

                            CancelReasonBean cancelReasonBean=new CancelReasonBean();

                            // getJSONObject(m) is looked up once per field, four times per
                            // element. An element that is not an object throws JSONException and
                            // fails the whole reply with "Json Exceptionnal error1". Absent keys
                            // become "".
                            String id=jsonArr.getJSONObject(m).optString("id");
                            String reason=jsonArr.getJSONObject(m).optString("reason");
                            String created_at=jsonArr.getJSONObject(m).optString("created_at");
                            String updated_at=jsonArr.getJSONObject(m).optString("updated_at");

                            cancelReasonBean.setId(id);
                            cancelReasonBean.setReason(reason);
                            cancelReasonBean.setCreated_at(created_at);
                            cancelReasonBean.setUpdated_at(updated_at);

                            reasonList.add(cancelReasonBean);
                        }


                        // Delivered only after every element is read, so no partial list escapes.
                        apiResponseListener.onSuccess(reasonList);


                }else {
                    apiResponseListener.onFailure("");
                }


            } else {
                // When "success" is false, the error text is derived from the full response.
                String errorString = ErrorUtils.checkJosnErrorBody(jObject);
                apiResponseListener.onFailure(errorString);
            }

        } catch (JSONException j) {
            ExceptionHandler.printStackTrace(j);
            apiResponseListener.onFailure("Json Exceptionnal error1");
        } catch (Exception e) {
            ExceptionHandler.printStackTrace(e);
            apiResponseListener.onFailure("Exceptionnal error2");
        }
    }

}
