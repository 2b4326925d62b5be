// Stand-in for Fast Android Networking's ANResponse: the outcome of a synchronous request, either a
// result or an ANError.
package com.androidnetworking.common;

import com.androidnetworking.error.ANError;

public class ANResponse<T> {

    private final T result;
    private final ANError error;

    public ANResponse(T result, ANError error) {
        this.result = result;
        this.error = error;
    }

    public boolean isSuccess() {
        return error == null;
    }

    public T getResult() {
        return result;
    }

    public ANError getError() {
        return error;
    }
}
