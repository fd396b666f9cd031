// Stand-in for AndEngine GLES2's texture region interface: a part of a texture, of a known size.
package org.andengine.opengl.texture.region;

public interface ITextureRegion {

    float getWidth();

    float getHeight();
}
