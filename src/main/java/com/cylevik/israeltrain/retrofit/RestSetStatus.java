/*
 * Builds one shared Retrofit setup when the class loads. It uses an OkHttp client with 50-second
 * connect and read timeouts and no HTTP cache, converts JSON with Gson, and creates the station
 * service from it.
 */
package com.cylevik.israeltrain.retrofit;

import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;

import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

public class RestSetStatus {
    /**
     * Retrofit requires the base URL to end with "/"; relative endpoint paths resolve against it.
     */
    public static final String BASE_URL = "http://api.example/";
    private static OkHttpClient okHttpClient = new OkHttpClient().newBuilder()
            .connectTimeout(50, TimeUnit.SECONDS)
            .readTimeout(50, TimeUnit.SECONDS)
            .cache(null)
            .build();

    public static Retrofit retrofit = new Retrofit.Builder()
            .baseUrl(BASE_URL)
            .addConverterFactory(GsonConverterFactory.create())
            .client(okHttpClient)
            .build();
    /**
     * Package-private, so only classes in this package, such as Request, reach the service.
     */
    static RetrofitGetEcommerceSetStatusService stationsService = retrofit.create(RetrofitGetEcommerceSetStatusService.class);

}
