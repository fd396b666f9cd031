// Stand-in for AndEngine GLES2's vertex buffer object manager. There is no GL here, so there are no vertex
// buffers to manage; entities only take it in their constructors as AndEngine's do.
package org.andengine.opengl.vbo;

public class VertexBufferObjectManager {
}
