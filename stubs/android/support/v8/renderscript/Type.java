// Stand-in for the RenderScript support library (android.support.v8.renderscript); a renderer is not
// rebuilt here: this plain stand-in lets the blur code run without GPU work.
package android.support.v8.renderscript;

/**
 * Stand-in: the shape of an allocation, its element and its size in x and y.
 */
public class Type {
    private final Element mElement;
    private final int mX;
    private final int mY;

    Type(Element element, int x, int y) {
        mElement = element;
        mX = x;
        mY = y;
    }

    public Element getElement() {
        return mElement;
    }

    public int getX() {
        return mX;
    }

    public int getY() {
        return mY;
    }
}
