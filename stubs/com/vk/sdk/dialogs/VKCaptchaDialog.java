// Stand-in for the VK SDK's captcha dialog; there is no VK service here.
package com.vk.sdk.dialogs;

import android.util.Log;

import com.vk.sdk.api.VKError;

/**
 * Stand-in: the stand-in SDK never asks for a captcha, so there is no captcha to show; show()
 * only logs the error it was given.
 */
public class VKCaptchaDialog {
    private final VKError mCaptchaError;

    public VKCaptchaDialog(VKError captchaError) {
        mCaptchaError = captchaError;
    }

    public void show() {
        Log.w("VKCaptchaDialog", "No captcha can be shown (stand-in SDK): " + mCaptchaError);
    }
}
