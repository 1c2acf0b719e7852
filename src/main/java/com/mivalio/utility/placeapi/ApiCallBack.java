package com.mivalio.utility.placeapi;

/**
 * Receives the result of a place or address request.
 *
 * @param <T> the type of the data obtained
 */
public interface ApiCallBack<T> {

    /**
     * Called with the data once the request has succeeded.
     */
    void onDataObtained(T data);

    /**
     * Called with a readable message when the request has failed.
     */
    void onFailure(String error);
}
