/*
 * Creates one instance of each endpoint group, all sharing this manager's Context, and forwards
 * their requests to the RoboSpice SpiceManager of the currently attached screen. The static
 * getters reach the groups through EvneDorApplication.apiManager, so that field must be set before
 * any getter is used. setActivity must be called with a live SpiceInterface before execute() can
 * send anything.
 */
package com.evnedor.android.network.api;

import android.app.Activity;
import android.content.Context;

import com.evnedor.android.EvneDorApplication;
import com.evnedor.android.SpiceInterface;
import com.octo.android.robospice.SpiceManager;
import com.octo.android.robospice.request.SpiceRequest;
import com.octo.android.robospice.request.listener.RequestListener;

public class ApiManager {
    // Store endpoint api's
    public ApiUser userApi;
    public ApiCoupon couponApi;
    public ApiEventProgress eventProgressApi;
    public ApiEventUser eventUserApi;
    public ApiEventStatistics eventStatisticsApi;
    public ApiDictionary dictionaryApi;

    private Context context;
    /**
     * Supplies both the SpiceManager and the Activity; null until setActivity is called.
     */
    private SpiceInterface activity;

    private SpiceManager getApiManager() {
        // Returns null while no activity is attached, which makes execute skip requests.
        return activity == null ? null : activity.getApiManager();
    }

    public void setActivity(SpiceInterface activity) {
        this.activity = activity;
    }

    public Context getContext() {
        return context;
    }

    public Activity getActivity() {
        // Assumes setActivity was called with a non-null value; with none attached this call
        // throws.
        return activity.getActivity();
    }

    public ApiManager(Context context) {
        this.context = context;
        initialize();
    }

    // Initialize api modules
    private void initialize() {
        userApi = new ApiUser(this);
        couponApi = new ApiCoupon(this);
        eventProgressApi = new ApiEventProgress(this);
        eventUserApi = new ApiEventUser(this);
        eventStatisticsApi = new ApiEventStatistics(this);
        dictionaryApi = new ApiDictionary(this);
    }

    protected void execute(SpiceRequest spiceRequest, RequestListener requestListener) {
        // With no SpiceManager the request is skipped and its listener is never called.
        if (getApiManager() != null) {
            // RoboSpice runs the request in the background and reports the outcome to the
            // listener.
            getApiManager().execute(spiceRequest, requestListener);
            System.out.println("E10P: Executing " + spiceRequest.getClass().getName());
        }
    }

    // Static accessors for the api modules

    public static ApiUser getUserApi() {
        // The application-wide manager is read on each call, so replacing it takes effect on the
        // next call.
        return EvneDorApplication.apiManager.userApi;
    }

    public static ApiCoupon getCouponApi() {
        return EvneDorApplication.apiManager.couponApi;
    }

    public static ApiEventProgress getEventProgressApi() {
        return EvneDorApplication.apiManager.eventProgressApi;
    }

    public static ApiEventUser getEventUserApi() {
        return EvneDorApplication.apiManager.eventUserApi;
    }

    public static ApiEventStatistics getEventStatisticsApi() {
        return EvneDorApplication.apiManager.eventStatisticsApi;
    }

    public static ApiDictionary getDictionaryApi() {
        return EvneDorApplication.apiManager.dictionaryApi;
    }

}
