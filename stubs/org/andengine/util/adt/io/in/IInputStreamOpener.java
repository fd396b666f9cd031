// Stand-in for AndEngine GLES2's input stream opener (the source of a bitmap texture).
package org.andengine.util.adt.io.in;

import java.io.IOException;
import java.io.InputStream;

public interface IInputStreamOpener {

    InputStream open() throws IOException;
}
