package com.selvezo.android.app.response;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.selvezo.android.app.model.ApiError;

/**
 * Envelope of every API response: the payload under "data" and, when the call failed, an
 * ApiError under "error". Subclasses bind T so Jackson knows the payload type.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class BaseResponse<T> {

    private T data;
    private ApiError error;

    public T getData() {
        return data;
    }

    public void setData(T data) {
        this.data = data;
    }

    public ApiError getError() {
        return error;
    }

    public void setError(ApiError error) {
        this.error = error;
    }
}
