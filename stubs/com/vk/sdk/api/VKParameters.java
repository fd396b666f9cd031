// Stand-in for the VK SDK's request parameters; there is no VK service here.
package com.vk.sdk.api;

import java.util.LinkedHashMap;

/**
 * Stand-in: the named parameters of a VK API request.
 */
public class VKParameters extends LinkedHashMap<String, Object> {

    /** Builds parameters from name, value pairs. */
    public static VKParameters from(Object... nameValuePairs) {
        VKParameters parameters = new VKParameters();
        for (int i = 0; i + 1 < nameValuePairs.length; i += 2) {
            parameters.put(String.valueOf(nameValuePairs[i]), nameValuePairs[i + 1]);
        }
        return parameters;
    }
}
