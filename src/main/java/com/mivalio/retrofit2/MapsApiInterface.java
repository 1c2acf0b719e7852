/*
 * Declares the maps service's POST endpoints; each sends its map as a JSON request body through
 * the Gson converter and answers with a BaseModel. A map from CommonParamJson.getMap fits this
 * body type.
 */
package com.mivalio.retrofit2;

import com.mivalio.models.BaseModel;

import java.util.Map;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.POST;

/**
 * The maps service: routes, distances and geocoding.
 */
public interface MapsApiInterface {

    @POST("directions")
    Call<BaseModel> getJungleMapsDirectionApi(@Body Map<String, Object> body);

    @POST("distance_matrix")
    Call<BaseModel> getJungleMapsDistanceMatrixApi(@Body Map<String, Object> body);

    @POST("matrix")
    Call<BaseModel> getJungleMapsMatrixApi(@Body Map<String, Object> body);

    @POST("reverse_geocode")
    Call<BaseModel> getJungleMapsReverseGeocodeApi(@Body Map<String, Object> body);

    @POST("autocomplete")
    Call<BaseModel> getJungleMapsAutoCompleteApi(@Body Map<String, Object> body);
}
