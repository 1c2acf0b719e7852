package com.mivalio.fcm;

/**
 * Receives the push token, or learns that none could be had.
 */
public interface FCMTokenInterface {
    /**
     * Given only a non-empty token.
     */
    void onTokenReceived(String deviceToken);

    /**
     * Also called when fetching threw.
     */
    void onFailure();
}
