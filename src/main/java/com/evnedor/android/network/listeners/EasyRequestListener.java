/*
 * Adapts a RoboSpice RequestListener to requests that return an ApiResponse. On success it passes
 * the parsed data to the subclass's onSuccess, then the raw JSON to onSuccessRawData, then the
 * data to each extra GenericListener. On failure it calls onFailure and then onError on each extra
 * listener. Subclasses must implement onSuccess and onFailure, and may override onSuccessRawData
 * to parse the raw payload themselves.
 */
package com.evnedor.android.network.listeners;

import android.content.Context;

import com.evnedor.android.network.inner.GenericListener;
import com.evnedor.android.network.models.ApiResponse;
import com.octo.android.robospice.persistence.exception.SpiceException;
import com.octo.android.robospice.request.listener.RequestListener;

import java.util.ArrayList;

import org.json.JSONObject;

public abstract class EasyRequestListener<T> implements RequestListener<ApiResponse<T>> {

    private Context mContext;
    private GenericListener[] mListeners = null;


    public EasyRequestListener(Context context) {
        mContext = context;
    }


    @SuppressWarnings({"rawtypes", "unchecked"})
    public EasyRequestListener setListeners(ArrayList<GenericListener> listeners) {
        // Copies the list into an array, so later changes to the caller's list do not change who
        // is notified; returns this so it can be chained after the constructor.
        mListeners = listeners.toArray(new GenericListener[listeners.size()]);
        return this;
    }


    public Context getContext() {
        return mContext;
    }


    @Override
    public void onRequestSuccess(ApiResponse<T> tApiResponse) {
        onSuccess(tApiResponse.data);
        onSuccessRawData(tApiResponse.rawData);
        // Stays null until setListeners is called, and null entries in the array are skipped.
        if (mListeners != null) {
            for (GenericListener listener : mListeners) {
                if (listener != null) {
                    listener.onSuccess(tApiResponse.data);
                }
            }
        }
    }


    @Override
    public void onRequestFailure(SpiceException e) {
        onFailure(e);
        if (mListeners != null) {
            for (GenericListener listener : mListeners) {
                if (listener != null) {
                    listener.onError();
                }
            }
        }
    }


    public abstract void onSuccess(T response);

    public abstract void onFailure(SpiceException e);


    /**
     * Does nothing by default; subclasses that read the raw JSON instead of the typed data
     * override this.
     */
    public void onSuccessRawData(JSONObject response) {
    }
    
}
