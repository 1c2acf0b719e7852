package com.mivalio.retrofit2;

import com.mivalio.models.BaseModel;

import retrofit2.Call;
import retrofit2.http.GET;

/**
 * The service that tells the caller's country from its address.
 */
public interface GeoApiInterface {

    /**
     * Parsed into BaseModel like the app server's replies.
     */
    @GET("country_code")
    Call<BaseModel> getCountryCode();
}
