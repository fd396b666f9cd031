// Stand-in for AndEngine's Box2D extension: a physics world stepped at a fixed rate, handing on to libGDX
// Box2D.
package org.andengine.extension.physics.box2d;

import com.badlogic.gdx.math.Vector2;

/**
 * Stand-in: gathers the time of the engine updates and steps the world once per whole step of
 * 1/stepsPerSecond s passed (at most the maximum steps per update; the remaining time waits for the next
 * update), then updates the connected shapes.
 */
public class FixedStepPhysicsWorld extends PhysicsWorld {
    private final float mTimeStep;
    private final int mMaximumStepsPerUpdate;
    private float mSecondsElapsedAccumulator;

    public FixedStepPhysicsWorld(int pStepsPerSecond, Vector2 pGravity, boolean pAllowSleep) {
        this(pStepsPerSecond, Integer.MAX_VALUE, pGravity, pAllowSleep);
    }

    public FixedStepPhysicsWorld(int pStepsPerSecond, int pMaximumStepsPerUpdate, Vector2 pGravity, boolean pAllowSleep) {
        this(pStepsPerSecond, pMaximumStepsPerUpdate, pGravity, pAllowSleep, VELOCITY_ITERATIONS_DEFAULT,
                POSITION_ITERATIONS_DEFAULT);
    }

    public FixedStepPhysicsWorld(int pStepsPerSecond, Vector2 pGravity, boolean pAllowSleep, int pVelocityIterations,
            int pPositionIterations) {
        this(pStepsPerSecond, Integer.MAX_VALUE, pGravity, pAllowSleep, pVelocityIterations, pPositionIterations);
    }

    public FixedStepPhysicsWorld(int pStepsPerSecond, int pMaximumStepsPerUpdate, Vector2 pGravity, boolean pAllowSleep,
            int pVelocityIterations, int pPositionIterations) {
        super(pGravity, pAllowSleep, pVelocityIterations, pPositionIterations);
        mTimeStep = 1.0f / pStepsPerSecond;
        mMaximumStepsPerUpdate = pMaximumStepsPerUpdate;
    }

    @Override
    public void onUpdate(float pSecondsElapsed) {
        mSecondsElapsedAccumulator += pSecondsElapsed;
        int steps = 0;
        while (mSecondsElapsedAccumulator >= mTimeStep && steps < mMaximumStepsPerUpdate) {
            step(mTimeStep);
            mSecondsElapsedAccumulator -= mTimeStep;
            steps++;
        }
        updatePhysicsConnectors(pSecondsElapsed);
    }
}
