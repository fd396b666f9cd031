// Stand-in for the VK SDK's API method factory; there is no VK service here.
package com.vk.sdk.api;

import com.vk.sdk.api.methods.VKApiUsers;
import com.vk.sdk.api.methods.VKApiWall;
import com.vk.sdk.api.photo.VKUploadImage;

/**
 * Stand-in: builds the VK API requests the app makes.
 */
public class VKApi {

    public static VKApiUsers users() {
        return new VKApiUsers();
    }

    public static VKApiWall wall() {
        return new VKApiWall();
    }

    public static VKRequest uploadWallPhotoRequest(VKUploadImage image, long userId, int groupId) {
        // The image is ignored here; the library uploads it first.
        return new VKRequest("photos.saveWallPhoto", VKParameters.from("user_id", userId, "group_id", groupId));
    }
}
