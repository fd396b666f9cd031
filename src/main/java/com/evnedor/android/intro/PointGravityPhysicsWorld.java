/*
 * Extends AndEngine's fixed-step Box2D world whose built-in gravity is zero and instead applies
 * its own force each update. Callers register massive bodies with addMassiveBody and can exempt
 * bodies through removeBodyFromGravity. onUpdate first steps the world, then for every dynamic,
 * non-exempt body sums an inverse-square term from the massive bodies and applies it at the body's
 * center. Which massive body acts depends on the body's height against lines read from the
 * IntroActivity: below the top line only the one tagged topGravity, past the bottom line only
 * bottomGravity, and in between none. Because the magnitude is negated, the resulting force points
 * from the massive body toward the body.
 */
package com.evnedor.android.intro;

import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.physics.box2d.Body;
import com.badlogic.gdx.physics.box2d.BodyDef;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;

import org.andengine.extension.physics.box2d.FixedStepPhysicsWorld;

public class PointGravityPhysicsWorld extends FixedStepPhysicsWorld {
	// ===========================================================
	// Fields
	// ===========================================================

	private float gravitationalConstant;
	public final float DEFAULT_GRAVITATIONAL_CONSTANT = 0.2f;
	/**
	 * Multiplier, negated at use, for forces from the topGravity body; it can be changed with
	 * setRandomHugeGravitationalCoefficient, whereas the bottomGravity body uses a fixed factor
	 * inside onUpdate.
	 */
	private float randomHugeGravitationalCoefficient = 90000000;
	/**
	 * Zero means no distance limit; a positive value restricts the force to bodies whose distance
	 * to the massive body is below it.
	 */
	private float mMaxDistance = 0;
	private ArrayList<Body> massiveObjects = new ArrayList<Body>();
	/**
	 * Bodies in this list receive no force in onUpdate; removeBodyFromGravity adds to it and
	 * addBodyToGravity takes a body out.
	 */
	private ArrayList<Body> isNotEffectedList = new ArrayList<Body>();
	private IntroActivity activity;

	// ===========================================================
	// Constructors
	// ===========================================================
	public PointGravityPhysicsWorld(final int
                                            pStepsPerSecond, final float pGravitationalConstant,
			boolean pAllowSleep, IntroActivity context) {
		// Every constructor passes a zero gravity vector, so the only gravity-like force comes
		// from onUpdate.
		super(pStepsPerSecond, new Vector2(0, 0), pAllowSleep);
		this.gravitationalConstant = pGravitationalConstant;
		this.activity = context;
	}
	    
	    public PointGravityPhysicsWorld(final int pStepsPerSecond, final int pMaximumStepsPerUpdate,float pGravitationalConstant, final boolean pAllowSleep, IntroActivity context) {
	        super(pStepsPerSecond, pMaximumStepsPerUpdate, new Vector2(0, 0), pAllowSleep);
	        this.gravitationalConstant = pGravitationalConstant;
	        this.activity = context;
	    }

	    public PointGravityPhysicsWorld(final int pStepsPerSecond, final int pMaximumStepsPerUpdate,final float pGravitationalConstant, final boolean pAllowSleep, final int pVelocityIterations, final int pPositionIterations, IntroActivity context) {
	        super(pStepsPerSecond, pMaximumStepsPerUpdate, new Vector2(0, 0), pAllowSleep, pVelocityIterations, pPositionIterations);
	        this.gravitationalConstant = pGravitationalConstant;
	        this.activity = context;
	    }
	    
	    public PointGravityPhysicsWorld(final int pStepsPerSecond,float pGravitationalConstant, boolean pAllowSleep,int pVelocityIterations, int pPositionIterations, IntroActivity context) {
	        super(pStepsPerSecond, new Vector2(0, 0), pAllowSleep,pVelocityIterations,pPositionIterations);
	        this.gravitationalConstant = pGravitationalConstant;
	        this.activity = context;
	    }

	// ===========================================================
	// Getter & Setter
	// ===========================================================
	public boolean addMassiveBody(Body b){
		return massiveObjects.add(b);
	}
	
	public boolean addMassiveBodies(Collection<Body> bodies){
		return massiveObjects.addAll(bodies);
	}
	
	public boolean removeMassiveBody(Body b){
		return massiveObjects.remove(b);
	}
	
	public boolean removeMassiveBodies(Collection<Body> bodies){
		return massiveObjects.removeAll(bodies);
	}
	
	public boolean removeBodyFromGravity(Body b){
		// Checks contains first so repeated calls do not add the body twice, returning true when
		// it is already exempt.
		return isNotEffectedList.contains(b) ? true : isNotEffectedList.add(b);
	}
	
	public boolean addBodyToGravity(Body b){
		return isNotEffectedList.remove(b);
	}
	
	public boolean removeBodiesFromGravity(Collection<Body> bodies){
		// Unlike the single-body method this adds without a duplicate check; addBodiesToGravity's
		// removeAll still clears every copy.
		return isNotEffectedList.addAll(bodies);
	}
	
	public boolean addBodiesToGravity(Collection<Body> bodies){
		return isNotEffectedList.removeAll(bodies);
	}
	
	public void setMaximumGravitationDistance(float maxDist){
		this.mMaxDistance = maxDist;
	}

	public void setGravitationalConstant(float pGravitationalConstant)
	{
		this.gravitationalConstant = pGravitationalConstant;
	}

	// ===========================================================
	// Methods for/from SuperClass/Interfaces
	// ===========================================================

	@Override
	public void onUpdate(final float pSecondsElapsed)
	{
		// The world is stepped before forces are computed, so the force applied below takes effect
		// on the following step.
		super.onUpdate(pSecondsElapsed);

		for(Iterator<Body> bodies = this.getBodies(); bodies.hasNext();) {

			Body b = bodies.next();

			// Only dynamic bodies respond to forces, so static and kinematic bodies are skipped.
			if(b.getType() != BodyDef.BodyType.DynamicBody) continue;
			if(isNotEffectedList.contains(b)) 		continue;

			Vector2 bodyPos = b.getWorldCenter();
			// Accumulates the contributions of all acting massive bodies for this one body.
			Vector2 force = new Vector2(0f, 0f);

			for(final Body mass : massiveObjects){

				// dont attract to yourself...
				if(mass.equals(b))
					continue;

				// Uses the body's origin position rather than its center, scaled by 32 so it can
				// be compared with the activity's gravity lines and camera height.
				float pos = b.getPosition().y * 32;

				if(pos < activity.getTopGravityLine()) {
					// Every massive body reaching this point must carry non-null user data, since
					// equals is called on it.
					if(!mass.getUserData().equals("topGravity")) continue;
				} else if(pos > activity.getCameraHeight() - activity.getHeadHeight() - activity.getBottomGravityLine()) {
					if(!mass.getUserData().equals("bottomGravity")) continue;
				} else break;

				Vector2 massPos = mass.getWorldCenter();
				Vector2 dir = massPos.sub(bodyPos);


				// Squared distance, used directly in the inverse-square term; only the limit check
				// takes the square root.
				float dist = dir.len2();
				// consider the maximum distance somthing is able to exert this force...
				if(Math.sqrt(dist) < this.mMaxDistance || this.mMaxDistance == 0){

					dir = dir.nor();

					mass.getMass();
					// Example: with constant 0.2 and squared distance 100, magnitude is 0.2 * 1000
					// / 100 = 2 before the multipliers below.
					float magnitude = gravitationalConstant * (1000f / dist);

					// Both branches make magnitude negative while dir points from the body to the
					// massive body, so the scaled vector points away from the massive body.
					if(mass.getUserData().equals("topGravity")) {
						magnitude *= -randomHugeGravitationalCoefficient;
					} else {
						magnitude *= -90000000;
						// For camera heights above 1500 the bottom force grows by a further 15,
						// turning the 2 above into -2 * 90000000 * 15 = -2.7e9.
						if(activity.getCameraHeight() > 1500) magnitude *= 15;
					}

					force = force.add(dir.scl(magnitude));
				}
			}

			// Applied at the world center with wake set to true, so a sleeping body is woken on
			// every update it reaches this line.
			b.applyForce(force, bodyPos, true);
		}
	}

	// ===========================================================
	// Methods
	// ===========================================================

    public void setRandomHugeGravitationalCoefficient(float randomHugeGravitationalCoefficient) {
        this.randomHugeGravitationalCoefficient = randomHugeGravitationalCoefficient;
    }
}
