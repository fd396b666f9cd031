// Stand-in for the VK SDK's activity lifecycle helper (pre-1.5 API); there is no VK service here.
package com.vk.sdk;

import android.app.Activity;
import android.content.Intent;

/**
 * Stand-in: the stand-in SDK opens no sign-in screen, so there is nothing to follow in the
 * activity's lifecycle.
 */
public class VKUIHelper {

    public static void onResume(Activity activity) {
    }

    public static void onDestroy(Activity activity) {
    }

    public static void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
    }
}
