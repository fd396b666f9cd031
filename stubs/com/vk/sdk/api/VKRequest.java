// Stand-in for the VK SDK's API request; there is no VK service here.
package com.vk.sdk.api;

/**
 * Stand-in: a VK API method call. No VK service can be reached, so executing it reports an error
 * to the listener.
 */
public class VKRequest {
    public final String methodName;
    public final VKParameters parameters;

    public VKRequest(String methodName, VKParameters parameters) {
        this.methodName = methodName;
        this.parameters = parameters;
    }

    public void executeWithListener(VKRequestListener listener) {
        if (listener != null) {
            listener.onError(new VKError(VKError.SERVICE_NOT_AVAILABLE,
                    methodName + ": VK is not available (stand-in SDK)"));
        }
    }

    public static abstract class VKRequestListener {

        public void onComplete(VKResponse response) {
        }

        public void onError(VKError error) {
        }

        public void attemptFailed(VKRequest request, int attemptNumber, int totalAttempts) {
        }
    }
}
