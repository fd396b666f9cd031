// Stand-in for the VK SDK's sign-in listener (pre-1.5 API); there is no VK service here.
package com.vk.sdk;

import com.vk.sdk.api.VKError;

/**
 * Stand-in: receives the outcome of {@link VKSdk#authorize(String...)}. With this stand-in the
 * outcome is always {@link #onAccessDenied(VKError)}.
 */
public abstract class VKSdkListener {

    public abstract void onCaptchaError(VKError captchaError);

    public abstract void onTokenExpired(VKAccessToken expiredToken);

    public abstract void onAccessDenied(VKError authorizationError);

    public void onReceiveNewToken(VKAccessToken newToken) {
    }
}
