// Stand-in for AndEngine GLES2's font manager. There is no GL to render glyphs to: it only keeps the set of
// loaded fonts.
package org.andengine.opengl.font;

import java.util.HashSet;

public class FontManager {
    private final HashSet<Font> mFontsLoaded = new HashSet<Font>();

    public void loadFont(Font pFont) {
        mFontsLoaded.add(pFont);
    }
}
