// Stand-in for AndEngine's Box2D extension: its physics world, handing on to libGDX Box2D. It wraps a gdx
// World, steps it on each engine update and then moves the connected shapes to their bodies.
package org.andengine.extension.physics.box2d;

import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.physics.box2d.Body;
import com.badlogic.gdx.physics.box2d.BodyDef;
import com.badlogic.gdx.physics.box2d.ContactListener;
import com.badlogic.gdx.physics.box2d.World;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.SharedLibraryLoader;

import org.andengine.engine.handler.IUpdateHandler;

import java.util.ArrayList;
import java.util.Iterator;

public class PhysicsWorld implements IUpdateHandler {
    public static final int VELOCITY_ITERATIONS_DEFAULT = 8;
    public static final int POSITION_ITERATIONS_DEFAULT = 3;

    static {
        // Box2D's natives, from the gdx-box2d-platform jar.
        new SharedLibraryLoader().load("gdx-box2d");
    }

    private final World mWorld;
    private final int mVelocityIterations;
    private final int mPositionIterations;
    private final ArrayList<PhysicsConnector> mPhysicsConnectors = new ArrayList<PhysicsConnector>();

    public PhysicsWorld(Vector2 pGravity, boolean pAllowSleep, int pVelocityIterations, int pPositionIterations) {
        mWorld = new World(pGravity, pAllowSleep);
        mVelocityIterations = pVelocityIterations;
        mPositionIterations = pPositionIterations;
    }

    /** Steps the world by the time passed, then updates the connected shapes. */
    @Override
    public void onUpdate(float pSecondsElapsed) {
        step(pSecondsElapsed);
        updatePhysicsConnectors(pSecondsElapsed);
    }

    protected void step(float pTimeStep) {
        mWorld.step(pTimeStep, mVelocityIterations, mPositionIterations);
    }

    protected void updatePhysicsConnectors(float pSecondsElapsed) {
        for (PhysicsConnector physicsConnector : mPhysicsConnectors) {
            physicsConnector.onUpdate(pSecondsElapsed);
        }
    }

    public void registerPhysicsConnector(PhysicsConnector pPhysicsConnector) {
        mPhysicsConnectors.add(pPhysicsConnector);
    }

    public Body createBody(BodyDef pBodyDef) {
        return mWorld.createBody(pBodyDef);
    }

    public Iterator<Body> getBodies() {
        Array<Body> bodies = new Array<Body>();
        mWorld.getBodies(bodies);
        return bodies.iterator();
    }

    public void setContactListener(ContactListener pContactListener) {
        mWorld.setContactListener(pContactListener);
    }
}
