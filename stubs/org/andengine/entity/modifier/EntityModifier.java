// Stand-in for AndEngine GLES2's base entity modifier: runs for a duration on the entity it is registered on.
package org.andengine.entity.modifier;

import org.andengine.entity.IEntity;

/**
 * Stand-in: counts the seconds of the entity's updates up to the duration, hands each update's share to
 * {@link #onManagedUpdate(float, IEntity)}, and tells the listener when it starts (first update) and
 * finishes (duration reached).
 */
public abstract class EntityModifier implements IEntityModifier {
    private final float mDuration;
    private final IEntityModifierListener mEntityModifierListener;
    private float mSecondsElapsed;
    private boolean mStarted;
    private boolean mFinished;

    /**
     * One listener only, fixed here; AndEngine's modifiers keep a list that listeners can be added
     * to.
     */
    protected EntityModifier(float pDuration, IEntityModifierListener pEntityModifierListener) {
        mDuration = pDuration;
        mEntityModifierListener = pEntityModifierListener;
    }

    @Override
    public void onUpdate(float pSecondsElapsed, IEntity pItem) {
        if (mFinished) {
            return;
        }
        if (!mStarted) {
            mStarted = true;
            onModifierStarted(pItem);
        }
        float secondsUsed = Math.min(pSecondsElapsed, mDuration - mSecondsElapsed);
        mSecondsElapsed += secondsUsed;
        onManagedUpdate(secondsUsed, pItem);
        if (mSecondsElapsed >= mDuration) {
            mFinished = true;
            onModifierFinished(pItem);
        }
    }

    @Override
    public boolean isFinished() {
        return mFinished;
    }

    protected float getDuration() {
        return mDuration;
    }

    /** The part of the duration passed so far, from 0 to 1. */
    protected float getPercentageDone() {
        return mSecondsElapsed / mDuration;
    }

    protected abstract void onManagedUpdate(float pSecondsElapsed, IEntity pItem);

    protected void onModifierStarted(IEntity pItem) {
        if (mEntityModifierListener != null) {
            mEntityModifierListener.onModifierStarted(this, pItem);
        }
    }

    protected void onModifierFinished(IEntity pItem) {
        if (mEntityModifierListener != null) {
            mEntityModifierListener.onModifierFinished(this, pItem);
        }
    }
}
