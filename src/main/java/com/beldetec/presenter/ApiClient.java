/*
 * Creates the backend client lazily and shares it: the synchronized getter builds the Retrofit
 * instance only on the first call, keeps the generated WebApiService in a static field, and
 * returns that same object to every later caller.
 */
package com.beldetec.presenter;

import android.os.Handler;
import android.os.Looper;

import com.beldetec.util.ServerAddress;

import okhttp3.OkHttpClient;

import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * Builds the one Retrofit client for the backend on first use and hands out its WebApiService.
 * Request bodies (the @Body maps) go out as JSON through Gson. The base URL is
 * WebApiService.BASEURL read through ServerAddress. Answers come back on the main thread, as the
 * callers update their views.
 */
public class ApiClient {

    private static WebApiService webApiService;

    public static synchronized WebApiService getWebApiService() {
        if (webApiService == null) {
            Retrofit retrofit = new Retrofit.Builder()
                    .baseUrl(ServerAddress.of(WebApiService.BASEURL))
                    .client(new OkHttpClient())
                    .addConverterFactory(GsonConverterFactory.create())
                    .callbackExecutor(new Handler(Looper.getMainLooper())::post)
                    .build();
            webApiService = retrofit.create(WebApiService.class);
        }
        return webApiService;
    }
}
