package com.evnedor.android.views.blurview;

import android.support.v8.renderscript.Element;
import android.support.v8.renderscript.RenderScript;

/**
 * Java side of the stackblur script's SizeStruct { int width; int height; }, in the shape of the
 * classes the RenderScript compiler generates for a script struct (ScriptC_StackBlur packs it).
 */
public class ScriptField_SizeStruct {

    public static class Item {
        /**
         * 8 is two 4-byte ints. It must match the script's struct and the fields added below.
         */
        public static final int sizeof = 8;

        public int width;
        public int height;

        public Item() {
        }
    }

    public static Element createElement(RenderScript rs) {
        Element.Builder builder = new Element.Builder(rs);
        // Field order and names must match the script's SizeStruct.
        builder.add(Element.I32(rs), "width");
        builder.add(Element.I32(rs), "height");
        return builder.create();
    }
}
