package com.evnedor.android;

import android.app.Activity;

import com.octo.android.robospice.SpiceManager;

/**
 * What ApiManager needs from the screen it sends requests through: the SpiceManager that runs
 * them and the activity behind it.
 */
public interface SpiceInterface {

    /**
     * Despite the name this is the RoboSpice SpiceManager, not ApiManager.
     */
    SpiceManager getApiManager();

    Activity getActivity();
}
