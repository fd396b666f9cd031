// Stand-in for AndEngine GLES2's scene background; nothing is drawn here, so it only holds its colour.
package org.andengine.entity.scene.background;

import org.andengine.util.color.Color;

public class Background {
    private final Color mColor;

    public Background(Color pColor) {
        mColor = pColor;
    }
}
