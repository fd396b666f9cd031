// Stand-in for AndEngine GLES2's modifier interface: a change to an item spread over a duration.
package org.andengine.util.modifier;

public interface IModifier<T> {

    void onUpdate(float pSecondsElapsed, T pItem);

    boolean isFinished();

    interface IModifierListener<T> {

        void onModifierStarted(IModifier<T> pModifier, T pItem);

        void onModifierFinished(IModifier<T> pModifier, T pItem);
    }
}
