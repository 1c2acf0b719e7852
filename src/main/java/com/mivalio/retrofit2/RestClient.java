/*
 * Hands out Retrofit service proxies for the app server, the country service and the maps service.
 * It caches one Retrofit instance per base URL in a static map. All instances share one
 * OkHttpClient with 30-second connect and read timeouts, built on first use, and parse replies
 * with Gson. Each getter call creates a new proxy from the cached instance.
 */
package com.mivalio.retrofit2;

import android.content.Context;

import com.mivalio.appdata.Config;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * Makes the clients of the app server, the country service and the maps service, at the base
 * URLs that Config gives.
 */
public class RestClient {

    private static final Map<String, Retrofit> RETROFITS = new HashMap<>();
    private static OkHttpClient httpClient;

    public static ApiInterface getApiInterface(Context context) {
        return getRetrofit(Config.getServerUrl(context)).create(ApiInterface.class);
    }

    public static GeoApiInterface getZohoApiInterface() {
        return getRetrofit(Config.getGeoUrl()).create(GeoApiInterface.class);
    }

    public static MapsApiInterface getJungleMapsApi() {
        return getRetrofit(Config.getMapsUrl()).create(MapsApiInterface.class);
    }

    /**
     * Synchronized so that callers on different threads asking for the same base URL get one
     * Retrofit instance and one shared client. Retrofit's builder throws for a base URL that does
     * not end in a slash.
     */
    private static synchronized Retrofit getRetrofit(String baseUrl) {
        Retrofit retrofit = RETROFITS.get(baseUrl);
        if (retrofit == null) {
            if (httpClient == null) {
                httpClient = new OkHttpClient.Builder()
                        .connectTimeout(30, TimeUnit.SECONDS)
                        .readTimeout(30, TimeUnit.SECONDS)
                        .build();
            }
            retrofit = new Retrofit.Builder()
                    .baseUrl(baseUrl)
                    .client(httpClient)
                    .addConverterFactory(GsonConverterFactory.create())
                    .build();
            RETROFITS.put(baseUrl, retrofit);
        }
        return retrofit;
    }
}
