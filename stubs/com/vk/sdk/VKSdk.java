// Stand-in for the VK SDK entry point (pre-1.5 API); there is no VK service here.
package com.vk.sdk;

import com.vk.sdk.api.VKError;

/**
 * Stand-in: keeps the listener and the token it is given; authorization cannot reach VK, so it
 * reports access denied to the listener.
 */
public class VKSdk {
    private static VKSdkListener sListener;
    private static VKAccessToken sAccessToken;

    public static void initialize(VKSdkListener listener, String appId, VKAccessToken token) {
        sListener = listener;
        sAccessToken = token;
    }

    public static void authorize(String... scope) {
        if (sListener != null) {
            sListener.onAccessDenied(new VKError(VKError.SERVICE_NOT_AVAILABLE,
                    "VK sign-in is not available (stand-in SDK)"));
        }
    }

    public static VKAccessToken getAccessToken() {
        return sAccessToken;
    }
}
