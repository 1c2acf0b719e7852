/*
 * Is a Retrofit Callback that the caller subclasses with success and failure. The constructor
 * already shows the progress dialog when showLoading is set, so the resolver belongs next to the
 * enqueue call. onResponse and onFailure each dismiss the dialog first. They then route the result
 * either to success or, through fail, to failure after an optional error dialog.
 */
package com.mivalio.retrofit2;

import android.app.Activity;

import com.google.gson.Gson;
import com.mivalio.R;
import com.mivalio.dialog.AlertDialog;
import com.mivalio.dialog.ProgressDialog;
import com.mivalio.models.BaseModel;

import java.net.SocketTimeoutException;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Turns a call's outcome into success or failure: a body whose status is not 200 is a failure
 * with the server's status and message, and no answer at all is a failure with status 900.
 * Shows the progress dialog while the call runs and the error in a dialog, when asked to.
 */
public abstract class ResponseResolver<T> implements Callback<T> {

    private static final int STATUS_OK = 200;
    private static final int STATUS_NO_RESPONSE = 900;

    private final Activity activity;
    private final boolean showLoading;
    private final boolean showError;

    public ResponseResolver(Activity activity, boolean showLoading, boolean showError) {
        this.activity = activity;
        this.showLoading = showLoading;
        this.showError = showError;
        if (showLoading) {
            ProgressDialog.show(activity);
        }
    }

    protected abstract void success(T t);

    protected abstract void failure(APIError error);

    @Override
    public void onResponse(Call<T> call, Response<T> response) {
        dismissLoading();
        T body = response.body();
        // A 2xx reply with a body succeeds unless it is a BaseModel whose status is not 200; an
        // HTTP 200 that carries status 401 ends in failure with 401 and the server's message.
        if (response.isSuccessful() && body != null) {
            if (body instanceof BaseModel && ((BaseModel) body).getStatus() != STATUS_OK) {
                fail(new APIError(((BaseModel) body).getStatus(), ((BaseModel) body).getMessage()));
            } else {
                success(body);
            }
            return;
        }
        // For a non-2xx reply or a missing body, the error body is parsed as a BaseModel to keep
        // the server's own status and message. A null error body throws here, and an empty one
        // parses to null; either case falls back to the HTTP code with a generic message.
        BaseModel error = null;
        try {
            error = new Gson().fromJson(response.errorBody().string(), BaseModel.class);
        } catch (Exception e) {
            e.printStackTrace();
        }
        fail(error != null ? new APIError(error.getStatus(), error.getMessage())
                : new APIError(response.code(), activity.getString(R.string.something_went_wrong)));
    }

    @Override
    public void onFailure(Call<T> call, Throwable t) {
        dismissLoading();
        // A timeout gets its own message, and any other transport failure is reported as no
        // internet; both carry status 900.
        fail(new APIError(STATUS_NO_RESPONSE, activity.getString(t instanceof SocketTimeoutException
                ? R.string.socket_timeout_connection : R.string.no_internet_try_again)));
    }

    private void fail(APIError error) {
        // The dialog is skipped for a finishing activity, but failure is still called, so the
        // subclass hears every failure either way.
        if (showError && !activity.isFinishing()) {
            new AlertDialog.Builder(activity).message(error.getMessage()).build().show();
        }
        failure(error);
    }

    private void dismissLoading() {
        if (showLoading) {
            ProgressDialog.dismiss();
        }
    }
}
