// Stand-in for AndEngine GLES2's scene: the root entity the engine ticks.
package org.andengine.entity.scene;

import org.andengine.entity.Entity;
import org.andengine.entity.scene.background.Background;

public class Scene extends Entity {
    private Background mBackground;

    public Scene() {
        super(0, 0);
    }

    public void setBackground(Background pBackground) {
        mBackground = pBackground;
    }
}
