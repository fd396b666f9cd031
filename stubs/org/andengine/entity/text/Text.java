// Stand-in for AndEngine GLES2's text entity (never drawn: there is no renderer); it takes the size its
// font measures for the text.
package org.andengine.entity.text;

import org.andengine.entity.shape.RectangularShape;
import org.andengine.opengl.font.Font;
import org.andengine.opengl.vbo.VertexBufferObjectManager;

public class Text extends RectangularShape {
    private final Font mFont;
    private final CharSequence mText;

    public Text(float pX, float pY, Font pFont, CharSequence pText, VertexBufferObjectManager pVertexBufferObjectManager) {
        super(pX, pY, pFont.measureText(pText), pFont.getLineHeight());
        mFont = pFont;
        mText = pText;
    }
}
