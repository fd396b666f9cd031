// Stand-in for the portrait analytics library's result listener; no such service is reachable here.
package com.quettra.portraitlib;

/**
 * Stand-in: receives the answer of {@link QuettraPortrait#getPortrait}.
 */
public interface GetPortraitListener {

    void onSuccess(Portrait response);

    void onFail(int code, String message);
}
