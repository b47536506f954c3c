/** Stand-in for Google Play services' PendingResult: the result here is always ready. */
package com.google.android.gms.common.api;

public class PendingResult<R extends Result> {
    private final R result;

    public PendingResult(R result) {
        this.result = result;
    }

    /** Calls back at once with the held result. */
    public void setResultCallback(ResultCallback<? super R> callback) {
        callback.onResult(result);
    }
}
