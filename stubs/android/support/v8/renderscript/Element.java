// Stand-in for the RenderScript support library (android.support.v8.renderscript); a renderer is not
// rebuilt here: this plain stand-in lets the blur code run without GPU work.
package android.support.v8.renderscript;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in: the type of one item of an allocation, a basic type or a struct of named elements.
 * Two elements are compatible when they describe the same data.
 */
public class Element {
    private final String mKind;
    private final int mBytesSize;

    private Element(String kind, int bytesSize) {
        mKind = kind;
        mBytesSize = bytesSize;
    }

    public static Element I32(RenderScript rs) {
        return new Element("I32", 4);
    }

    public static Element U8(RenderScript rs) {
        return new Element("U8", 1);
    }

    public static Element U8_4(RenderScript rs) {
        return new Element("U8_4", 4);
    }

    public int getBytesSize() {
        return mBytesSize;
    }

    /**
     * Structs built apart with equal fields match here; in the real library a struct matches only
     * itself.
     */
    public boolean isCompatible(Element e) {
        return this == e || mKind.equals(e.mKind);
    }

    public static class Builder {
        private final List<Element> mElements = new ArrayList<Element>();
        private final List<String> mNames = new ArrayList<String>();

        public Builder(RenderScript rs) {
        }

        public Builder add(Element element, String name) {
            mElements.add(element);
            mNames.add(name);
            return this;
        }

        public Element create() {
            StringBuilder kind = new StringBuilder("struct{");
            int size = 0;
            for (int i = 0; i < mElements.size(); i++) {
                kind.append(mElements.get(i).mKind).append(' ').append(mNames.get(i)).append(';');
                size += mElements.get(i).mBytesSize;
            }
            return new Element(kind.append('}').toString(), size);
        }
    }
}
