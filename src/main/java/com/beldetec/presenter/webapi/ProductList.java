/*
 * Fetches a vendor's products and groups them by category into a list of ProductBean, each holding
 * its ProductTypeBean items. callProductListApi stores the listener and enqueues the Retrofit
 * call, and the callback sends a 200 body to parseResponseBody and other outcomes to onFailure.
 * The parser expects data.items to be an array of objects whose keys are category names, each
 * mapped to an array of products, and every key becomes one ProductBean. The listener field is
 * shared by the callback and the parser, so callProductListApi must set it before any parsing, and
 * one instance should serve one request at a time.
 */
package com.beldetec.presenter.webapi;

import com.beldetec.R;
import com.beldetec.bean.ProductBean;
import com.beldetec.bean.ProductTypeBean;
import com.beldetec.presenter.ApiClient;
import com.beldetec.presenter.ApiResponseListener;
import com.beldetec.util.CommonUtils;
import com.beldetec.util.ErrorUtils;
import com.beldetec.util.ExceptionHandler;
import com.beldetec.util.Logger;
import com.beldetec.util.ResourceUtils;

import java.net.HttpURLConnection;
import java.util.ArrayList;
import java.util.Iterator;

import okhttp3.ResponseBody;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class ProductList {
    public static final String TAG = ProductList.class.getSimpleName();
    /**
     * Written by callProductListApi, and read later on Retrofit's callback and in
     * parseResponseBody.
     */
    ApiResponseListener apiResponseListener;


    /**
     * productList Call
     */
    public void callProductListApi(String token, String vendorId, ApiResponseListener apiResponseListener) {
        this.apiResponseListener = apiResponseListener;

        try {
            // token and vendorId are passed unchanged to getProductList, so the list is scoped to
            // that vendor.
            Call<ResponseBody> call = ApiClient.getWebApiService().getProductList(token, vendorId);
            call.enqueue(new Callback<ResponseBody>() {
                @Override
                public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                    // Success needs exactly 200. Other 2xx codes skip the error-body branch and
                    // get a code-based message in the last else.
                    if (response != null && response.isSuccessful() && response.code() == HttpURLConnection.HTTP_OK) {
                        parseResponseBody(CommonUtils.getResponseBody(response));
                    } else if (response.code() == HttpURLConnection.HTTP_BAD_REQUEST ||
                            response.code() == HttpURLConnection.HTTP_INTERNAL_ERROR ||
                            response.code() == HttpURLConnection.HTTP_FORBIDDEN ||
                            response.code() == HttpURLConnection.HTTP_NOT_FOUND) {

                        // For these four codes the server's JSON error text is preferred. A
                        // non-JSON body falls back to a message derived from the status code.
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
                    // Transport-level failure with no HTTP status: log the cause and report the
                    // generic string resource.
                    Logger.i(TAG, " Error == " + t.getMessage());
                    apiResponseListener.onFailure(ResourceUtils.getString(R.string.failled));
                }
            });

        } catch (Exception ex) {
            // Only printed, so a failure to create or enqueue the call never reaches the listener.
            ExceptionHandler.printStackTrace(ex);
        }

    }

    public void parseResponseBody(String response) {
        Logger.w(TAG, " Response body == " + response);
        try {
            JSONObject jsonObject = new JSONObject(response);

            // If success is absent or false, the body is passed to checkJosnErrorBody as an error
            // reply.
            if (jsonObject.optBoolean("success")) {
                JSONObject dataObject = null;
                Object objData = jsonObject.get("data");
                if (objData == null) {
                    apiResponseListener.onFailure("null");
                    return;
                }

                // A data value that is not an object ends the parse with an empty failure message.
                if (objData instanceof JSONObject) {
                    dataObject = (JSONObject) objData;
                } else {
                    apiResponseListener.onFailure("");
                    return;
                }


                if (dataObject != null) {
                    // getJSONArray throws when items is missing or not an array, which ends in the
                    // JSON catch. An empty array is reported as a failure with the text "null",
                    // not as an empty success list.
                    JSONArray jsonArray = dataObject.getJSONArray("items");
                    if (jsonArray == null || jsonArray.length() <= 0 || jsonArray.get(0) == null) {
                        apiResponseListener.onFailure("null");
                        return;
                    }

                    ArrayList<ProductBean> productList = new ArrayList<>();

                    // Each element is read on its own. One that is not an object makes
                    // getJSONObject throw; the exception is printed and resultData stays null, so
                    // the element is skipped without stopping the list.
                    for (int i = 0; i < jsonArray.length(); i++) {

                        JSONObject resultData = null;
                        try {
                            resultData = jsonArray.getJSONObject(i);
                        } catch (Exception ex) {
                            ExceptionHandler.printStackTrace(ex);
                        }

                        JSONArray subDataArray;
                        if (resultData == null) {
                            continue;
                        }

                        // each key is a category name mapped to its products
                        Iterator<String> iter = resultData.keys();
                        // Each key makes one bean. For items [{"fruit":[a,b]},{"veg":[c]}] the
                        // result holds two beans: fruit with two types and veg with one. The same
                        // key in two different elements gives two separate beans, not a merged
                        // one.
                        while (iter.hasNext()) {
                            ProductBean productBean = new ProductBean();

                            String key = iter.next();
                            // Throws when a key's value is not an array. That throw is outside the
                            // per-element try, so it aborts the whole parse with the JSON failure
                            // message.
                            subDataArray = resultData.getJSONArray(key);

                            ArrayList<ProductTypeBean> producttypeList = new ArrayList<>();

                            for (int j = 0; j < subDataArray.length(); j++) {

                                // A product entry that is not an object also throws here and
                                // aborts the whole parse, unlike a bad top-level element.
                                JSONObject object = subDataArray.getJSONObject(j);

                                String id = object.optString("id");
                                String vendor_id = object.optString("vendor_id");
                                String product_category_id = object.optString("product_category_id");
                                String name = object.optString("name");
                                String price = object.optString("price");
                                String image = object.optString("image");
                                String unit = object.optString("unit");
                                String stock_status = object.optString("stock_status");
                                String description = object.optString("description");

                                String created_at = object.optString("created_at");
                                String updated_at = object.optString("updated_at");

                                ProductTypeBean productTypeBean = new ProductTypeBean();
                                productTypeBean.setId(id);
                                productTypeBean.setVendor_id(vendor_id);
                                productTypeBean.setProduct_category_id(product_category_id);
                                productTypeBean.setName(name);
                                productTypeBean.setPrice(price);
                                productTypeBean.setImage(image);
                                productTypeBean.setUnit(unit);
                                productTypeBean.setStock_status(stock_status);
                                productTypeBean.setDescription(description);

                                productTypeBean.setCreated_at(created_at);
                                productTypeBean.setUpdated_at(updated_at);

                                // Quantity starts at 0, and totalPrice starts as one unit's price,
                                // so price "2.50" gives 2.5. An absent or non-numeric price throws
                                // NumberFormatException, which is only printed, so totalPrice is
                                // not set for that product.
                                productTypeBean.setQuantity(0);

                                try {
                                    double subTotal = Double.parseDouble(productTypeBean.getPrice());
                                    productTypeBean.setTotalPrice(subTotal);

                                } catch (NumberFormatException ex) {
                                    ExceptionHandler.printStackTrace(ex);
                                }

                                producttypeList.add(productTypeBean);

                            }
                            try {
                                // The name is capitalised via CommonUtils. If that throws, key
                                // keeps its raw value and is used as the name unchanged.
                                key = CommonUtils.uppercaseFirstLetters(key);
                            } catch (Exception ex) {
                                ex.printStackTrace();
                            }

                            productBean.setName(key);
                            productBean.setProductTypeList(producttypeList);
                            productList.add(productBean);

                        }

                    }

                    // Success is reported once, after all elements, with the full grouped list.
                    // The list can still be empty when every element was skipped or had no keys.
                    apiResponseListener.onSuccess(productList);
                }


            } else {
                apiResponseListener.onFailure(ErrorUtils.checkJosnErrorBody(jsonObject));
            }

        } catch (JSONException e) {
            ExceptionHandler.printStackTrace(e);
            // A fixed text, not the exception message, is sent. error1 marks malformed or
            // unexpected JSON, and error2 marks any other exception, including one raised by the
            // listener.
            apiResponseListener.onFailure("Json Exceptionnal error1");
        } catch (Exception e) {
            ExceptionHandler.printStackTrace(e);
            apiResponseListener.onFailure("Exceptionnal error2");
        }
    }
}
