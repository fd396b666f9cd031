// Stand-in for AndEngine GLES2's delay modifier: changes nothing, its listener hears when the delay is over.
package org.andengine.entity.modifier;

import org.andengine.entity.IEntity;

public class DelayModifier extends EntityModifier {

    public DelayModifier(float pDuration, IEntityModifierListener pEntityModifierListener) {
        super(pDuration, pEntityModifierListener);
    }

    @Override
    protected void onManagedUpdate(float pSecondsElapsed, IEntity pItem) {
    }
}
