// Stand-in for the VK SDK's list model; there is no VK service here.
package com.vk.sdk.api.model;

import java.util.ArrayList;

/**
 * Stand-in: a list of parsed VK API items.
 */
public class VKList<T> extends ArrayList<T> {
}
