// Stand-in for AndEngine GLES2's font: no glyphs are rendered into its texture here; it measures text with
// an android Paint set to its typeface and size.
package org.andengine.opengl.font;

import android.graphics.Paint;
import android.graphics.Typeface;

import org.andengine.opengl.texture.ITexture;

public class Font {
    private final ITexture mTexture;
    private final Paint mPaint = new Paint();

    public Font(ITexture pTexture, Typeface pTypeface, float pSize, boolean pAntiAlias) {
        mTexture = pTexture;
        mPaint.setTypeface(pTypeface);
        mPaint.setTextSize(pSize);
        mPaint.setAntiAlias(pAntiAlias);
    }

    /** Width in pixels of the text on one line. */
    public float measureText(CharSequence pText) {
        return mPaint.measureText(pText, 0, pText.length());
    }

    /** Height in pixels of a line, from the ascent to the descent. */
    public float getLineHeight() {
        Paint.FontMetricsInt fontMetrics = mPaint.getFontMetricsInt();
        return fontMetrics.descent - fontMetrics.ascent;
    }
}
