// Stand-in for the RenderScript support library (android.support.v8.renderscript); a renderer is not
// rebuilt here: this plain stand-in lets the blur code run without GPU work.
package android.support.v8.renderscript;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

/**
 * Stand-in: packs values into bytes in the order they are added (little-endian).
 */
public class FieldPacker {
    private final ByteBuffer mBuffer;

    public FieldPacker(int len) {
        mBuffer = ByteBuffer.allocate(len).order(ByteOrder.LITTLE_ENDIAN);
    }

    public void addI32(int v) {
        mBuffer.putInt(v);
    }

    public final byte[] getData() {
        return mBuffer.array();
    }
}
