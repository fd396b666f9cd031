// Stand-in for the VK SDK's upload image parameters; there is no VK service here.
package com.vk.sdk.api.photo;

import android.graphics.Bitmap;

/**
 * Stand-in: how an image is encoded for upload.
 */
public class VKImageParameters {
    public final Bitmap.CompressFormat format;
    public final float quality;

    private VKImageParameters(Bitmap.CompressFormat format, float quality) {
        this.format = format;
        this.quality = quality;
    }

    public static VKImageParameters jpgImage(float quality) {
        return new VKImageParameters(Bitmap.CompressFormat.JPEG, quality);
    }
}
