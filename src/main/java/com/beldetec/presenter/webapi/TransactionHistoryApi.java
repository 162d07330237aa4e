/*
 * Fetches the transaction history for a token and timezone and turns the JSON reply into
 * TransactionBean objects plus a wallet amount. callApi stores the listener in a field and
 * enqueues the request. Its callback either hands a 200 body to parseResponseBody or maps the
 * error to a message. parseResponseBody reads the stored listener, so it depends on callApi having
 * set it first. Results go to onSuccess or onFailure on that listener, except when building or
 * enqueuing the request throws, which is only logged.
 */
package com.beldetec.presenter.webapi;

import com.beldetec.R;
import com.beldetec.bean.TransactionBean;
import com.beldetec.presenter.ApiClient;
import com.beldetec.util.CommonUtils;
import com.beldetec.util.ErrorUtils;
import com.beldetec.util.ExceptionHandler;
import com.beldetec.util.Logger;
import com.beldetec.util.ResourceUtils;

import java.util.ArrayList;
import java.util.List;

import okhttp3.ResponseBody;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class TransactionHistoryApi {
    public static final String TAG = TransactionHistoryApi.class.getSimpleName();
    /**
     * Read from the field when the reply arrives rather than captured per call, so a second
     * callApi on the same instance before the first reply lands sends both results to the newer
     * listener.
     */
    MyOrderApiResponseListener apiResponseListener;

    public void callApi(String token, String timezone, MyOrderApiResponseListener apiResponseListener) {
        this.apiResponseListener = apiResponseListener;
        try {
            ApiClient.getWebApiService().getTransactionHistory(token, timezone).enqueue(new Callback<ResponseBody>() {
                @Override
                public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                    // Only a successful 200 is parsed; another 2xx such as 201 falls to the else
                    // branch and is reported through getHtttpCodeError.
                    if (response != null && response.isSuccessful() && response.code() == 200) {
                        String body = CommonUtils.getResponseBody(response);
                        parseResponseBody(body);
                    } else {
                        // For these four codes the body is first tried as a JSON error; any other
                        // code goes straight to the code-based message.
                        if (response.code() == 400 || response.code() == 500 || response.code() == 403 || response.code() == 404) {
                            try {
                                String body = CommonUtils.getResponseBody(response);
                                JSONObject jsonObject = new JSONObject(body);
                                TransactionHistoryApi.this.apiResponseListener.onFailure(ErrorUtils.checkJosnErrorBody(jsonObject));
                            } catch (JSONException e) {
                                e.printStackTrace();
                                // Reached when the error body is not JSON, so the message is built
                                // from the status code alone.
                                TransactionHistoryApi.this.apiResponseListener.onFailure(ErrorUtils.getHtttpCodeError(response.code()));
                            }
                        } else {
                            TransactionHistoryApi.this.apiResponseListener.onFailure(ErrorUtils.getHtttpCodeError(response.code()));
                        }
                    }

                }

                @Override
                public void onFailure(Call<ResponseBody> call, Throwable t) {
                    // Transport failures such as no connection or a timeout all get the same
                    // localized string; the throwable is only logged.
                    Logger.i(TAG, " Error == " + t.getMessage());
                    TransactionHistoryApi.this.apiResponseListener.onFailure(ResourceUtils
                            .getString(R.string.failled));
                }
            });
        } catch (Exception e) {
            // Exceptions while building or enqueuing the call are only logged, so the listener
            // hears nothing in that case.
            ExceptionHandler.printStackTrace(e);
        }
    }

    public void parseResponseBody(String body) {
        Logger.w(TAG, " Response body == " + body);
        try {
            JSONObject mainJson = new JSONObject(body);
            // optBoolean gives false when "success" is absent or not a boolean, so such replies
            // take the error branch at the end.
            if (mainJson.optBoolean("success")) {
                Object dataObj = mainJson.get("data");
                if (dataObj == null) {
                    apiResponseListener.onFailure("null");
                    return;
                }

                if (dataObj instanceof JSONObject) {

                    JSONObject data = (JSONObject) dataObj;

                    if (data != null) {
                        String wallet_amount = data.optString("wallet_amount");

                        // getJSONArray throws if "list" is missing or not an array, which lands in
                        // the JSONException catch as "Json Exceptionnal error1"; the optString
                        // fields instead become empty strings when absent.
                        JSONArray transactionArray = data.getJSONArray("list");
                        if (transactionArray != null && transactionArray.length() > 0) {
                            List<TransactionBean> list = new ArrayList<>();
                            for (int i = 0; i < transactionArray.length(); i++) {
                                JSONObject dataObject = transactionArray.getJSONObject(i);
                                String transactionId = dataObject.optString("transaction_id");
                                String rechargeMessage = dataObject.optString("recharge_message");
                                String amount = dataObject.optString("amount");
                                String type = dataObject.optString("type");
                                String date = dataObject.optString("date");

                                TransactionBean transactionBean = new TransactionBean();
                                transactionBean.setTransaction_id(transactionId);
                                transactionBean.setRecharge_message(rechargeMessage);
                                transactionBean.setAmount(amount);
                                transactionBean.setType(type);
                                transactionBean.setDate(date);

                                String description = dataObject.optString("description");
                                transactionBean.setDescription(description);

                                list.add(transactionBean);
                            }
                            // Varargs call: the listener receives data[0] as the list and data[1]
                            // as the wallet amount string, e.g. two rows give a data[0] of size 2.
                            apiResponseListener.onSuccess(list, wallet_amount);
                            return;
                        }
                        // An empty list is reported as a failure with the text "null", not as an
                        // empty success.
                        apiResponseListener.onFailure("null");
                        return;
                    }
                } else {
                    // A "data" that is an array or a primitive is a failure with an empty message.
                    apiResponseListener.onFailure("");
                    return;
                }
            } else {
                apiResponseListener.onFailure(ErrorUtils.checkJosnErrorBody(mainJson));
                return;
            }

        } catch (JSONException e) {
            ExceptionHandler.printStackTrace(e);
            apiResponseListener.onFailure("Json Exceptionnal error1");
        } catch (Exception e) {
            ExceptionHandler.printStackTrace(e);
            apiResponseListener.onFailure("Exceptionnal error2");
        }
    }


    public interface MyOrderApiResponseListener<T> {
        void onSuccess(T... data);

        void onFailure(String errorMsg);
    }


}
