package com.mivalio.listener;

/**
 * Hears how a file upload ended.
 */
public interface AWSUploadListener {
    /**
     * Called with the uploaded file's url once the upload succeeds.
     */
    void onUploaded(String url);

    void onError(String error);
}
