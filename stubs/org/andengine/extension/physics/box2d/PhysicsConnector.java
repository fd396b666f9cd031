// Stand-in for AndEngine's Box2D extension: its physics connector, handing on to libGDX Box2D. It puts a
// shape where its body is.
package org.andengine.extension.physics.box2d;

import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.physics.box2d.Body;

import org.andengine.engine.handler.IUpdateHandler;
import org.andengine.entity.shape.IAreaShape;

/**
 * Stand-in: on each update the shape is centred on the body's position (metres times
 * {@link #PIXEL_TO_METER_RATIO_DEFAULT} pixels) and turned to the body's angle, each only while its
 * update is on.
 */
public class PhysicsConnector implements IUpdateHandler {
    public static final float PIXEL_TO_METER_RATIO_DEFAULT = 32.0f;

    private final IAreaShape mShape;
    private final Body mBody;
    private boolean mUpdatePosition;
    private boolean mUpdateRotation;

    public PhysicsConnector(IAreaShape pShape, Body pBody, boolean pUpdatePosition, boolean pUpdateRotation) {
        mShape = pShape;
        mBody = pBody;
        mUpdatePosition = pUpdatePosition;
        mUpdateRotation = pUpdateRotation;
    }

    public void setUpdatePosition(boolean pUpdatePosition) {
        mUpdatePosition = pUpdatePosition;
    }

    public void setUpdateRotation(boolean pUpdateRotation) {
        mUpdateRotation = pUpdateRotation;
    }

    @Override
    public void onUpdate(float pSecondsElapsed) {
        if (mUpdatePosition) {
            Vector2 position = mBody.getPosition();
            mShape.setPosition(position.x * PIXEL_TO_METER_RATIO_DEFAULT - mShape.getWidth() / 2,
                    position.y * PIXEL_TO_METER_RATIO_DEFAULT - mShape.getHeight() / 2);
        }
        if (mUpdateRotation) {
            mShape.setRotation(mBody.getAngle() * MathUtils.radiansToDegrees);
        }
    }
}
