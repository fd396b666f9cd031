// Stand-in for the VK SDK's request response; there is no VK service here.
package com.vk.sdk.api;

import org.json.JSONObject;

/**
 * Stand-in: the answer of a VK API request. The stand-in SDK never produces one, as every
 * request ends in {@link VKRequest.VKRequestListener#onError(VKError)}.
 */
public class VKResponse {
    public JSONObject json;
    public Object parsedModel;
}
