package com.evnedor.android.views.blurview;

import android.support.v8.renderscript.Element;
import android.support.v8.renderscript.RenderScript;

/**
 * Java side of the stackblur script's RadiusStruct { int radius; int div; int divsum; }, in the
 * shape of the classes the RenderScript compiler generates for a script struct (ScriptC_StackBlur
 * packs it).
 */
public class ScriptField_RadiusStruct {

    public static class Item {
        /**
         * 12 is three 4-byte ints. It must match the script's struct and the fields added below.
         */
        public static final int sizeof = 12;

        public int radius;
        public int div;
        public int divsum;

        public Item() {
        }
    }

    public static Element createElement(RenderScript rs) {
        Element.Builder builder = new Element.Builder(rs);
        // Field order and names must match the script's RadiusStruct.
        builder.add(Element.I32(rs), "radius");
        builder.add(Element.I32(rs), "div");
        builder.add(Element.I32(rs), "divsum");
        return builder.create();
    }
}
