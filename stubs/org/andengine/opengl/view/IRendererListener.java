// Stand-in for AndEngine GLES2's renderer listener: told when the render surface is ready.
package org.andengine.opengl.view;

public interface IRendererListener {

    void onSurfaceCreated();
}
