// Stand-in for the portrait analytics library's entry point; no such service is reachable here.
package com.quettra.portraitlib;

import android.content.Context;

/**
 * Stand-in: there is no portrait service to ask, so every request answers through onFail.
 */
public class QuettraPortrait {
    public static final int ERROR_SERVICE_NOT_AVAILABLE = -1;

    public static void getPortrait(Context context, String appId, String secret, GetPortraitListener listener) {
        listener.onFail(ERROR_SERVICE_NOT_AVAILABLE, "Portrait service is not available (stand-in)");
    }
}
