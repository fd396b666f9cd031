// Stand-in for AndEngine GLES2's screen orientation option.
package org.andengine.engine.options;

import android.content.pm.ActivityInfo;

/**
 * AndEngine also has landscape and sensor orientations, absent here.
 */
public enum ScreenOrientation {
    PORTRAIT_FIXED(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

    private final int mActivityInfoScreenOrientation;

    ScreenOrientation(int pActivityInfoScreenOrientation) {
        mActivityInfoScreenOrientation = pActivityInfoScreenOrientation;
    }

    public int getActivityInfoScreenOrientation() {
        return mActivityInfoScreenOrientation;
    }
}
