/*
 * Stand-in for the device's GL driver under Robolectric: the extensions string of a plain ETC1
 * device and a maximum texture size.
 */
package standin;

import javax.microedition.khronos.opengles.GL10;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(className = "com.google.android.gles_jni.GLImpl", isInAndroidSdk = false)
public class ShadowGLImpl {
	@Implementation
	protected static void __staticInitializer__() {}

	@Implementation
	protected String glGetString(int name) {
		return name == GL10.GL_EXTENSIONS ? "GL_OES_compressed_ETC1_RGB8_texture GL_OES_depth24" : "standin";
	}

	@Implementation
	protected void glGetIntegerv(int pname, int[] params, int offset) {
		if (pname == GL10.GL_MAX_TEXTURE_SIZE) params[offset] = 2048;
	}
}
