// Stand-in for AndEngine GLES2's update handler: called on every engine tick with the seconds passed.
package org.andengine.engine.handler;

public interface IUpdateHandler {

    /**
     * Only onUpdate exists here; AndEngine's interface also declares reset().
     */
    void onUpdate(float pSecondsElapsed);
}
