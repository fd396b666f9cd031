// Stand-in for AndEngine GLES2's texture options; nothing is rendered here, so they only hold the GL filters.
package org.andengine.opengl.texture;

import android.opengl.GLES20;

public class TextureOptions {
    public static final TextureOptions DEFAULT = new TextureOptions(GLES20.GL_NEAREST, GLES20.GL_NEAREST);
    public static final TextureOptions BILINEAR = new TextureOptions(GLES20.GL_LINEAR, GLES20.GL_LINEAR);

    private final int mMinFilter;
    private final int mMagFilter;

    private TextureOptions(int pMinFilter, int pMagFilter) {
        mMinFilter = pMinFilter;
        mMagFilter = pMagFilter;
    }
}
