// Stand-in for AndEngine GLES2's texture manager. There is no GL to upload textures to: it only keeps the
// set of loaded textures.
package org.andengine.opengl.texture;

import java.util.HashSet;

public class TextureManager {
    private final HashSet<ITexture> mTexturesLoaded = new HashSet<ITexture>();

    /** Returns true if the texture was not loaded before. */
    public boolean loadTexture(ITexture pTexture) {
        return mTexturesLoaded.add(pTexture);
    }
}
