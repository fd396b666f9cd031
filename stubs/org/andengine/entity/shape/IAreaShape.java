// Stand-in for AndEngine GLES2's area shape interface: an entity with a width and a height (in pixels).
package org.andengine.entity.shape;

import org.andengine.entity.IEntity;

public interface IAreaShape extends IEntity {

    float getWidth();

    float getHeight();
}
