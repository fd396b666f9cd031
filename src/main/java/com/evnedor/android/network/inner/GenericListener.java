package com.evnedor.android.network.inner;

/**
 * Callback for the outcome of a request or other background job; onSuccess gets the result,
 * which the caller casts to the type it expects.
 */
public interface GenericListener {

    /**
     * The type of data depends on the job that reports it.
     */
    void onSuccess(Object data);

    void onError();
}
