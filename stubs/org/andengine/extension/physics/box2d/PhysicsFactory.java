// Stand-in for AndEngine's Box2D extension: its body factory, handing on to libGDX Box2D. Shapes are in
// pixels, bodies in metres (PhysicsConnector.PIXEL_TO_METER_RATIO_DEFAULT pixels each).
package org.andengine.extension.physics.box2d;

import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.physics.box2d.Body;
import com.badlogic.gdx.physics.box2d.BodyDef;
import com.badlogic.gdx.physics.box2d.EdgeShape;
import com.badlogic.gdx.physics.box2d.FixtureDef;
import com.badlogic.gdx.physics.box2d.PolygonShape;

import org.andengine.entity.primitive.Line;
import org.andengine.entity.shape.IAreaShape;

public class PhysicsFactory {
    private static final float RATIO = PhysicsConnector.PIXEL_TO_METER_RATIO_DEFAULT;

    public static FixtureDef createFixtureDef(float pDensity, float pElasticity, float pFriction) {
        FixtureDef fixtureDef = new FixtureDef();
        fixtureDef.density = pDensity;
        fixtureDef.restitution = pElasticity;
        fixtureDef.friction = pFriction;
        return fixtureDef;
    }

    /** A body with one box fixture covering the shape, centred and turned as the shape is. */
    public static Body createBoxBody(PhysicsWorld pPhysicsWorld, IAreaShape pShape, BodyDef.BodyType pBodyType,
            FixtureDef pFixtureDef) {
        float halfWidth = pShape.getWidth() / 2;
        float halfHeight = pShape.getHeight() / 2;

        BodyDef boxBodyDef = new BodyDef();
        boxBodyDef.type = pBodyType;
        boxBodyDef.position.set((pShape.getX() + halfWidth) / RATIO, (pShape.getY() + halfHeight) / RATIO);
        boxBodyDef.angle = pShape.getRotation() * MathUtils.degreesToRadians;
        Body boxBody = pPhysicsWorld.createBody(boxBodyDef);

        PolygonShape boxShape = new PolygonShape();
        boxShape.setAsBox(halfWidth / RATIO, halfHeight / RATIO);
        pFixtureDef.shape = boxShape;
        boxBody.createFixture(pFixtureDef);
        boxShape.dispose();
        return boxBody;
    }

    /** A static body with one edge fixture along the line. */
    public static Body createLineBody(PhysicsWorld pPhysicsWorld, Line pLine, FixtureDef pFixtureDef) {
        BodyDef lineBodyDef = new BodyDef();
        lineBodyDef.type = BodyDef.BodyType.StaticBody;
        Body lineBody = pPhysicsWorld.createBody(lineBodyDef);

        EdgeShape lineShape = new EdgeShape();
        lineShape.set(pLine.getX1() / RATIO, pLine.getY1() / RATIO, pLine.getX2() / RATIO, pLine.getY2() / RATIO);
        pFixtureDef.shape = lineShape;
        lineBody.createFixture(pFixtureDef);
        lineShape.dispose();
        return lineBody;
    }
}
