package com.selvezo.android.app.api;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.widget.Toast;

import com.octo.android.robospice.persistence.exception.SpiceException;
import com.octo.android.robospice.request.listener.RequestListener;
import com.selvezo.android.app.R;
import com.selvezo.android.app.application.SelveZoApp;
import com.selvezo.android.app.model.ApiError;
import com.selvezo.android.app.response.BaseResponse;
import com.selvezo.android.app.util.log.Analytics;

import org.springframework.web.client.HttpStatusCodeException;

/**
 * Listener of the app's API requests. A response without error goes to onSuccess; a failed
 * request (SpiceException), a response whose error is set, or a null response (the requests
 * return null after an HTTP client error, and a cache miss yields null too) goes to notifyFailure
 * with an ApiError and the resource id of a fallback message. beforeProcessing runs first in both
 * cases.
 * <p>
 * It implements the raw RequestListener, so one listener typed on BaseResponse can serve
 * requests of any response class (SettingsActivity uses one for settings and email updates).
 */
@SuppressWarnings({"rawtypes", "unchecked"})
public abstract class BaseRequestListener<T extends BaseResponse> implements RequestListener {

    private static final String TAG = "BASE_REQUEST_LISTENER";

    private final Fragment fragment;

    public BaseRequestListener() {
        this(null);
    }

    /**
     * With a fragment, results that arrive once it is no longer added to an activity are dropped,
     * and failure messages are shown in its activity.
     */
    public BaseRequestListener(Fragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onRequestFailure(SpiceException spiceException) {
        if (isFragmentGone()) {
            return;
        }
        beforeProcessing();
        onRequestError(spiceException);
    }

    @Override
    public void onRequestSuccess(Object result) {
        if (isFragmentGone()) {
            return;
        }
        beforeProcessing();
        T response = (T) result;
        if (response == null) {
            notifyFailure(R.string.error_request_failed, new ApiError(0, null));
        } else if (response.getError() != null) {
            notifyFailure(R.string.error_request_failed, response.getError());
        } else {
            onSuccess(response);
        }
    }

    public abstract void onSuccess(T response);

    /**
     * Runs before any result, success or failure, is handled.
     */
    public void beforeProcessing() {
        Analytics.logDebug(TAG, "result for " + getClass().getName());
    }

    /**
     * The request failed without a response (network, server error, parsing). The ApiError code
     * is the HTTP status when there was one, else 0.
     */
    public void onRequestError(SpiceException spiceException) {
        Analytics.logDebugError(TAG, spiceException.getMessage(), spiceException);
        Throwable cause = spiceException.getCause();
        int code = cause instanceof HttpStatusCodeException ? ((HttpStatusCodeException) cause).getStatusCode().value() : 0;
        notifyFailure(R.string.error_no_connection, new ApiError(code, null));
    }

    /**
     * Shows the error's message, or the text of resId when the error has none.
     */
    public void notifyFailure(int resId, ApiError error) {
        Context context = fragment != null && fragment.getActivity() != null ? fragment.getActivity() : SelveZoApp.getInstance();
        String message = error != null && error.getMsg() != null && !error.getMsg().isEmpty() ? error.getMsg() : context.getString(resId);
        Analytics.logDebug(TAG, "failure " + (error != null ? error.getCode() : 0) + ": " + message);
        Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
    }

    private boolean isFragmentGone() {
        return fragment != null && !fragment.isAdded();
    }
}
