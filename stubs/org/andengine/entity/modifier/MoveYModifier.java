// Stand-in for AndEngine GLES2's vertical move modifier: moves the entity's y linearly, keeping its x.
package org.andengine.entity.modifier;

import org.andengine.entity.IEntity;

public class MoveYModifier extends EntityModifier {
    private final float mFromY;
    private final float mToY;

    public MoveYModifier(float pDuration, float pFromY, float pToY) {
        super(pDuration, null);
        mFromY = pFromY;
        mToY = pToY;
    }

    @Override
    protected void onManagedUpdate(float pSecondsElapsed, IEntity pItem) {
        pItem.setPosition(pItem.getX(), mFromY + (mToY - mFromY) * getPercentageDone());
    }
}
