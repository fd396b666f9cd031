// Stand-in for AndEngine GLES2's bitmap texture: reads the image's size from its stream (bounds only; there
// is no GL to upload the pixels to).
package org.andengine.opengl.texture.bitmap;

import android.graphics.BitmapFactory;

import org.andengine.opengl.texture.ITexture;
import org.andengine.opengl.texture.TextureManager;
import org.andengine.opengl.texture.TextureOptions;
import org.andengine.util.adt.io.in.IInputStreamOpener;

import java.io.IOException;
import java.io.InputStream;

public class BitmapTexture implements ITexture {
    private final TextureManager mTextureManager;
    private final TextureOptions mTextureOptions;
    private final int mWidth;
    private final int mHeight;

    public BitmapTexture(TextureManager pTextureManager, IInputStreamOpener pInputStreamOpener) throws IOException {
        this(pTextureManager, pInputStreamOpener, TextureOptions.DEFAULT);
    }

    public BitmapTexture(TextureManager pTextureManager, IInputStreamOpener pInputStreamOpener, TextureOptions pTextureOptions)
            throws IOException {
        mTextureManager = pTextureManager;
        mTextureOptions = pTextureOptions;

        BitmapFactory.Options decodeOptions = new BitmapFactory.Options();
        decodeOptions.inJustDecodeBounds = true;
        InputStream in = pInputStreamOpener.open();
        try {
            BitmapFactory.decodeStream(in, null, decodeOptions);
        } finally {
            in.close();
        }
        mWidth = decodeOptions.outWidth;
        mHeight = decodeOptions.outHeight;
    }

    @Override
    public int getWidth() {
        return mWidth;
    }

    @Override
    public int getHeight() {
        return mHeight;
    }

    @Override
    public void load() {
        // Only adds this texture to the manager's set; AndEngine's manager would also queue it so
        // its pixels are decoded and uploaded on the GL thread.
        mTextureManager.loadTexture(this);
    }
}
