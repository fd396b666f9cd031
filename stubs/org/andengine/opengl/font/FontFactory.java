// Stand-in for AndEngine GLES2's font factory.
package org.andengine.opengl.font;

import android.content.res.AssetManager;
import android.graphics.Typeface;

import org.andengine.opengl.texture.ITexture;

public class FontFactory {

    /**
     * A font of the typeface in the asset. The colour is that of the glyphs AndEngine would render into
     * the texture; nothing is rendered here.
     */
    public static Font createFromAsset(FontManager pFontManager, ITexture pTexture, AssetManager pAssetManager, String pAssetPath,
            float pSize, boolean pAntiAlias, int pColorARGBPackedInt) {
        // Ignores the font manager, unlike AndEngine's.
        return new Font(pTexture, Typeface.createFromAsset(pAssetManager, pAssetPath), pSize, pAntiAlias);
    }
}
