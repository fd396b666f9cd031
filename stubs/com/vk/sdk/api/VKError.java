// Stand-in for the VK SDK's error object; there is no VK service here.
package com.vk.sdk.api;

/**
 * Stand-in: the error that the stand-in SDK reports for every sign-in and request.
 */
public class VKError {
    /** No VK service can be reached from this build. */
    public static final int SERVICE_NOT_AVAILABLE = -1;

    public final int errorCode;
    public final String errorMessage;

    public VKError(int errorCode, String errorMessage) {
        this.errorCode = errorCode;
        this.errorMessage = errorMessage;
    }

    @Override
    public String toString() {
        return "VKError " + errorCode + ": " + errorMessage;
    }
}
