// Stand-in for the RenderScript support library (android.support.v8.renderscript); a renderer is not
// rebuilt here: this plain stand-in lets the blur code run without GPU work.
package android.support.v8.renderscript;

/**
 * Stand-in: a script with numbered variables and kernels. Values and allocations are accepted;
 * kernels do no work.
 */
public class Script {
    Script(RenderScript rs) {
    }

    public static final class FieldID {
        final int mSlot;

        FieldID(int slot) {
            mSlot = slot;
        }
    }

    public static final class KernelID {
        final int mSlot;

        KernelID(int slot) {
            mSlot = slot;
        }
    }

    public static final class LaunchOptions {
    }

    protected FieldID createFieldID(int slot, Element e) {
        return new FieldID(slot);
    }

    protected KernelID createKernelID(int slot, int sig, Element ein, Element eout) {
        return new KernelID(slot);
    }

    public void setVar(int index, int v) {
    }

    public void setVar(int index, FieldPacker v, Element e, int[] dims) {
    }

    public void bindAllocation(Allocation va, int slot) {
    }

    /**
     * Runs nothing here; the library launches the kernel over the allocations.
     */
    protected void forEach(int slot, Allocation ain, Allocation aout, FieldPacker v, LaunchOptions sc) {
    }
}
