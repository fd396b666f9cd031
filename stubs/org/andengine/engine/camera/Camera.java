// Stand-in for AndEngine GLES2's camera; nothing is rendered here, so it only holds the visible area.
package org.andengine.engine.camera;

public class Camera {
    private float mXMin;
    private float mXMax;
    private float mYMin;
    private float mYMax;

    public Camera(float pX, float pY, float pWidth, float pHeight) {
        set(pX, pY, pX + pWidth, pY + pHeight);
    }

    public void set(float pXMin, float pYMin, float pXMax, float pYMax) {
        mXMin = pXMin;
        mYMin = pYMin;
        mXMax = pXMax;
        mYMax = pYMax;
    }
}
