// Stand-in for the VK SDK's wall methods; there is no VK service here.
package com.vk.sdk.api.methods;

import com.vk.sdk.api.VKParameters;
import com.vk.sdk.api.VKRequest;

/**
 * Stand-in: requests of the wall section of the VK API.
 */
public class VKApiWall {

    public VKRequest post(VKParameters parameters) {
        return new VKRequest("wall.post", parameters);
    }
}
