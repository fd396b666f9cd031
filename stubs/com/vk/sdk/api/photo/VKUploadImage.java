// Stand-in for the VK SDK's upload image; there is no VK service here.
package com.vk.sdk.api.photo;

import android.graphics.Bitmap;

/**
 * Stand-in: an image to upload with its encoding parameters.
 */
public class VKUploadImage {
    public final Bitmap image;
    public final VKImageParameters parameters;

    public VKUploadImage(Bitmap image, VKImageParameters parameters) {
        this.image = image;
        this.parameters = parameters;
    }
}
