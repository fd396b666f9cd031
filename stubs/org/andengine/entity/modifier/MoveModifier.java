// Stand-in for AndEngine GLES2's move modifier: moves the entity linearly from one point to another.
package org.andengine.entity.modifier;

import org.andengine.entity.IEntity;

/**
 * Moves only linearly; AndEngine also takes an ease function or a listener.
 */
public class MoveModifier extends EntityModifier {
    private final float mFromX;
    private final float mToX;
    private final float mFromY;
    private final float mToY;

    public MoveModifier(float pDuration, float pFromX, float pToX, float pFromY, float pToY) {
        super(pDuration, null);
        mFromX = pFromX;
        mToX = pToX;
        mFromY = pFromY;
        mToY = pToY;
    }

    @Override
    protected void onManagedUpdate(float pSecondsElapsed, IEntity pItem) {
        float percentageDone = getPercentageDone();
        pItem.setPosition(mFromX + (mToX - mFromX) * percentageDone, mFromY + (mToY - mFromY) * percentageDone);
    }
}
