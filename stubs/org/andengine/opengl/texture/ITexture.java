// Stand-in for AndEngine GLES2's texture interface: an image of known size that can be "loaded" (there is
// no GL to upload it to).
package org.andengine.opengl.texture;

public interface ITexture {

    int getWidth();

    int getHeight();

    void load();
}
