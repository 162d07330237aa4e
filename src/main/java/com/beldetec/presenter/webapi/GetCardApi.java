/*
 * Fetches the user's saved payment cards and delivers them to an ApiResponseListener as an
 * ArrayList of MyCards. callGetCardApi saves the listener, queues the token call, and passes a 200
 * body to parseResponseBody; other replies end in onFailure. The parser reports success whenever
 * "success" is true, with an empty list when "data" is not an array.
 */
package com.beldetec.presenter.webapi;

import com.beldetec.R;
import com.beldetec.bean.MyCards;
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

public class GetCardApi {

    public static final String TAG = GetCardApi.class.getSimpleName();
    ApiResponseListener apiResponseListener;

    public void callGetCardApi(String token, ApiResponseListener responseListener) {
        this.apiResponseListener = responseListener;
        try {
            Call<ResponseBody> call = ApiClient.getWebApiService().getCard(token);
            call.enqueue(new Callback<ResponseBody>() {
                @Override
                public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                    // Only an exact 200 is parsed; other 2xx codes take the generic branch.
                    if (response != null && response.isSuccessful() && response.code() == 200) {
                        String bodyData = CommonUtils.getResponseBody(response);
                        parseResponseBody(bodyData);


                    } else if (response.code() == 400 || response.code() == 500 || response.code() == 403 || response.code() == 404) {
                        // For 400, 403, 404 and 500 the JSON error body supplies the message, or
                        // the per-code text if parsing fails.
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
                    // Network failures report the generic failed string and log the cause.
                    Logger.i(TAG, " Error == " + t.getMessage());
                    apiResponseListener.onFailure(ResourceUtils.getString(R.string.failled));
                }
            });
        } catch (Exception e) {
            // Exceptions while setting up the call are only logged, with no listener callback.
            ExceptionHandler.printStackTrace(e);
        }
    }

    public void parseResponseBody(String response) {
        Logger.w(TAG, " Response body == " + response);
        try {
            JSONObject jObject = new JSONObject(response);
            // A missing "success" reads as false and goes to the error branch.
            boolean hassuc = jObject.optBoolean("success");
            if (hassuc) {
                // The list is created before the type check, so data that is not an array still
                // yields onSuccess with an empty list.
                ArrayList<MyCards> cardList = new ArrayList<>();
                Object dataObj= jObject.get("data");
                if (dataObj instanceof JSONArray){
                    JSONArray jsonArr = (JSONArray) dataObj;

                    if (jsonArr != null) {

                        for (int m = 0; m < jsonArr.length(); m++) {

                            // optJSONObject returns null for an element that is not an object. The
                            // optString call below then throws NullPointerException, which is
                            // reported as "Exceptionnal error2".
                            JSONObject mainObj = jsonArr.optJSONObject(m);
                            MyCards myCards=new MyCards();

                            // The reply's "card_id" becomes the bean's id.
                            myCards.setId(mainObj.optString("card_id"));
                            myCards.setBrand(mainObj.optString("brand"));
                            myCards.setLast4(mainObj.optString("last4"));
                            myCards.setExp_month(mainObj.optString("exp_month"));
                            myCards.setExp_year(mainObj.optString("exp_year"));
                            // Every card starts unchecked, so selection state is never taken from
                            // the server.
                            myCards.setCheckstatus(false);
                            cardList.add(myCards);
                        }

                    }

                }
                apiResponseListener.onSuccess(cardList);
            } else {
                String errorString = ErrorUtils.checkJosnErrorBody(jObject);
                // When "success" is false, the message is derived from the whole response object.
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
