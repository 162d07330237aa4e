/*
 * Fetches the list of business categories, which needs no token or parameters, and delivers it as
 * an ArrayList of BusinessCategoryBean. callBusinessTypeApi keeps the listener in a field and
 * enqueues the request; a 200 reply goes to parseResponseBody, while error statuses and network
 * failures become failure messages. parseResponseBody accepts the reply only when "success" is
 * true and "data" is a JSON array, and it builds one bean per array element, in order. The
 * listener field is shared by both methods and replaced on each call, so overlapping requests on
 * one instance all report to the latest listener.
 */
package com.beldetec.presenter.webapi;

import com.beldetec.R;
import com.beldetec.bean.BusinessCategoryBean;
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

/**
 * @description : This api for Business category types
 */
public class BusinessCategoryType {

    public static final String TAG = BusinessCategoryType.class.getSimpleName();
    ApiResponseListener apiResponseListener;

    public void callBusinessTypeApi( ApiResponseListener apiResponseListener) {
        this.apiResponseListener = apiResponseListener;
        try {
            // Anything thrown synchronously while creating or enqueueing the call is logged, and
            // the listener hears nothing.
            ApiClient.getWebApiService().getBusinessCategoryType().enqueue(new Callback<ResponseBody>() {
                @Override
                public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                    // 2xx statuses other than 200 fall through to the final else and are treated
                    // as errors by their code.
                    if (response != null && response.isSuccessful() && response.code() == 200) {
                        parseResponseBody(CommonUtils.getResponseBody(response));
                    } else if (response.code() == 400 || response.code() == 500 ||
                            response.code() == 403 || response.code() == 404) {
                        String responseBody;
                        try {
                            // A JSON error body supplies the server's message; a non-JSON body
                            // falls back to a generic message for the status code.
                            responseBody = CommonUtils.getResponseBody(response);
                            JSONObject jObj = new JSONObject(responseBody);
                            BusinessCategoryType.this.apiResponseListener.onFailure(ErrorUtils.checkJosnErrorBody(jObj));
                        } catch (JSONException e) {
                            e.printStackTrace();
                            BusinessCategoryType.this.apiResponseListener.onFailure(ErrorUtils.getHtttpCodeError(response.code()));
                        }
                    } else {
                        BusinessCategoryType.this.apiResponseListener.onFailure(ErrorUtils.getHtttpCodeError(response.code()));
                    }
                }

                @Override
                public void onFailure(Call<ResponseBody> call, Throwable t) {
                    // Network-level failures carry no status; the throwable message is logged and
                    // the listener gets a fixed resource string.
                    Logger.i(TAG, " Error == " + t.getMessage());
                    BusinessCategoryType.this.apiResponseListener.onFailure(ResourceUtils.getString(R.string.failled));
                }
            });
        } catch (Exception e) {
            ExceptionHandler.printStackTrace(e);
        }
    }

    public void parseResponseBody(String responseBody) {
        Logger.w(TAG, " Response body == " + responseBody);
        try {
            JSONObject responseObject = new JSONObject(responseBody);
            boolean status = responseObject.optBoolean("success");
            if (status) {
                JSONArray dataArray = null;
                // get throws JSONException if "data" is absent, and the catch below reports that
                // as the JSON error string.
                Object dataObj = responseObject.get("data");
                // These are declared outside the loop and overwritten on each pass; each bean
                // still gets its own values because its setters run before the next element is
                // read.
                String id = "",name="",status_business="",created_at="";
                String updated_at="",type="",image="";

                // A "data" value that is an object or null is not accepted and is reported as a
                // failure through the error-body helper, even with success true.
                if (dataObj instanceof JSONArray) {
                    dataArray = (JSONArray) dataObj;
                    if (dataArray != null) {
                        // An empty array yields an empty list passed to onSuccess, not a failure.
                        ArrayList<BusinessCategoryBean> businessCategoryBeanList=new ArrayList<>();

                        for (int i = 0; i < dataArray.length(); i++) {
                            // getJSONObject throws if an element is not an object, which abandons
                            // the whole list and reports the JSON error, so no partial list is
                            // delivered.
                            JSONObject jsonObject=dataArray.getJSONObject(i);

                            id=jsonObject.optString("id");
                            name=jsonObject.optString("name");
                            status_business =jsonObject.optString("status");
                            created_at=jsonObject.optString("created_at");
                            updated_at=jsonObject.optString("updated_at");
                            type=jsonObject.optString("type");
                            image =jsonObject.optString("image");

                            BusinessCategoryBean businessCategoryBean=new BusinessCategoryBean();
                            businessCategoryBean.setId(id);
                            businessCategoryBean.setName(name);
                            businessCategoryBean.setStatus(status_business);
                            businessCategoryBean.setCreated_at(created_at);
                            businessCategoryBean.setUpdated_at(updated_at);
                            businessCategoryBean.setType(type);
                            businessCategoryBean.setImagepath(image);

                            businessCategoryBeanList.add(businessCategoryBean);
                        }


                        apiResponseListener.onSuccess(businessCategoryBeanList);
                    }
                } else {
                    apiResponseListener.onFailure(ErrorUtils.checkJosnErrorBody(responseObject));
                }

            } else {
                apiResponseListener.onFailure(ErrorUtils.checkJosnErrorBody(responseObject));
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
