// Stand-in for AndEngine GLES2's rotate-by modifier: turns the entity by the given degrees over the duration,
// on top of whatever else sets its rotation meanwhile.
package org.andengine.entity.modifier;

import org.andengine.entity.IEntity;

public class RotationByModifier extends EntityModifier {
    private final float mRotation;

    public RotationByModifier(float pDuration, float pRotation) {
        super(pDuration, null);
        mRotation = pRotation;
    }

    @Override
    protected void onManagedUpdate(float pSecondsElapsed, IEntity pItem) {
        pItem.setRotation(pItem.getRotation() + mRotation * pSecondsElapsed / getDuration());
    }
}
