// Stand-in for the RenderScript support library (android.support.v8.renderscript); a renderer is not
// rebuilt here: this plain stand-in lets the blur code run without GPU work.
package android.support.v8.renderscript;

import android.graphics.Bitmap;

/**
 * Stand-in: memory a script works on. An allocation made from a bitmap keeps a copy of its pixels
 * and gives them back in copyTo; as no kernel runs, they come back unchanged.
 */
public class Allocation {
    private final Type mType;
    private final byte[] mData;
    private final int[] mPixels;

    private Allocation(Type type, byte[] data, int[] pixels) {
        mType = type;
        mData = data;
        mPixels = pixels;
    }

    public static Allocation createSized(RenderScript rs, Element e, int count) {
        return new Allocation(new Type(e, count, 0), new byte[e.getBytesSize() * count], null);
    }

    public static Allocation createFromBitmap(RenderScript rs, Bitmap b) {
        int width = b.getWidth();
        int height = b.getHeight();
        int[] pixels = new int[width * height];
        b.getPixels(pixels, 0, width, 0, 0, width, height);
        return new Allocation(new Type(Element.U8_4(rs), width, height), null, pixels);
    }

    public Type getType() {
        return mType;
    }

    public void setFromFieldPacker(int xoff, FieldPacker fp) {
        byte[] data = fp.getData();
        System.arraycopy(data, 0, mData, xoff * mType.getElement().getBytesSize(), data.length);
    }

    public void copyTo(Bitmap b) {
        int width = mType.getX();
        b.setPixels(mPixels, 0, width, 0, 0, width, mType.getY());
    }

    /**
     * Does nothing in this stub; the real destroy frees the allocation, and later use throws.
     */
    public void destroy() {
    }
}
