/*
 * Holds one pending request per endpoint object and sends it: subclasses set a request and
 * optionally a dedicated listener, callers add GenericListeners, and execute() hands everything to
 * ApiManager and then resets the fields. Because this state lives in fields of a shared object,
 * one build-and-execute sequence must finish before the next builder call on the same endpoint.
 */
package com.evnedor.android.network.api;

import android.app.Activity;
import android.content.Context;

import com.evnedor.android.network.inner.GenericListener;
import com.evnedor.android.network.listeners.EasyRequestListener;
import com.evnedor.android.network.requests.EasyApiRequest;
import com.octo.android.robospice.request.listener.RequestListener;

import java.util.ArrayList;

public class ApiEndpoints {

    private EasyApiRequest mSpiceRequest;
    private EasyRequestListener mRequestListener;
    /**
     * Listeners added by callers before execute(); cleared after each send.
     */
    private ArrayList<GenericListener> mListeners;
    private ApiManager mApiManager;


    public ApiEndpoints(ApiManager apiManager) {
        mApiManager = apiManager;
        mListeners = new ArrayList<>();
    }

    public Context getContext() {
        return mApiManager.getContext();
    }

    public Activity getActivity() {
        return mApiManager.getActivity();
    }

    protected void setSpiceRequest(EasyApiRequest spiceRequest) {
        mSpiceRequest = spiceRequest;
    }

    protected void setRequestListener(EasyRequestListener requestListener) {
        mRequestListener = requestListener;
    }

    public ApiEndpoints addListener(GenericListener listener) {
        mListeners.add(listener);
        return this;
    }

    public void execute() {
        // With no request set, as after a skipped push, nothing is sent and the added listeners
        // stay in place for the next call.
        if (mSpiceRequest != null) {
            // Without a dedicated listener, the request supplies its own empty listener, which is
            // given the collected listeners.
            if (mRequestListener == null) { // No custom requestListener
                execute(mSpiceRequest, mListeners);
            } else {
                mRequestListener.setListeners(mListeners);
                execute(mSpiceRequest, mRequestListener);
            }
            // The reset runs even when ApiManager skips the request for lack of an activity, so
            // listeners and the request never carry over to the next build.
            mListeners.clear();
            mSpiceRequest = null;
            mRequestListener = null;
        }
    }

    private void execute(EasyApiRequest spiceRequest, RequestListener requestListener) {
        mApiManager.execute(spiceRequest, requestListener);
    }

    private void execute(EasyApiRequest spiceRequest, ArrayList<GenericListener> listeners) {
        mApiManager.execute(spiceRequest, spiceRequest.getEmptyRequestListener().setListeners(listeners));
    }
}
