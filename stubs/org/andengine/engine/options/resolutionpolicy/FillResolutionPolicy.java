// Stand-in for AndEngine GLES2's "fill the view" resolution policy; with no GL surface to size, there is
// nothing for it to compute.
package org.andengine.engine.options.resolutionpolicy;

public class FillResolutionPolicy {
}
