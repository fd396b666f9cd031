// Stand-in for the VK SDK's city model; there is no VK service here.
package com.vk.sdk.api.model;

/**
 * Stand-in: a city as the VK API names it.
 */
public class VKApiCity {
    public long id;
    public String title;
}
