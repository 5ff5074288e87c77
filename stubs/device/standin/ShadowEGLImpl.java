/*
 * Stand-in for the device's EGL driver under Robolectric, which has none (EGLImpl's native class
 * initialiser is unsatisfied). It gives a display, a config, a context and a pbuffer surface, so
 * that NativeInterfaceFactory.SetupOpenGLES can make a context current and read the GL strings.
 */
package standin;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.egl.EGLContext;
import javax.microedition.khronos.egl.EGLDisplay;
import javax.microedition.khronos.egl.EGLSurface;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

@Implements(className = "com.google.android.gles_jni.EGLImpl", isInAndroidSdk = false)
public class ShadowEGLImpl {
	private static final String PACKAGE = "com.google.android.gles_jni.";

	private static Object make(String name, long handle) {
		try {
			return ReflectionHelpers.callConstructor(Class.forName(PACKAGE + name), ClassParameter.from(long.class, handle));
		} catch (ClassNotFoundException e) {
			throw new IllegalStateException(e);
		}
	}

	@Implementation
	protected static void __staticInitializer__() {}

	@Implementation
	protected EGLDisplay eglGetDisplay(Object nativeDisplay) { return (EGLDisplay) make("EGLDisplayImpl", 1); }

	@Implementation
	protected boolean eglInitialize(EGLDisplay display, int[] majorMinor) {
		if (majorMinor != null && majorMinor.length >= 2) { majorMinor[0] = 1; majorMinor[1] = 4; }
		return true;
	}

	@Implementation
	protected boolean eglChooseConfig(EGLDisplay display, int[] attribs, EGLConfig[] configs, int size, int[] numConfig) {
		if (configs != null && size > 0) configs[0] = (EGLConfig) make("EGLConfigImpl", 1);
		if (numConfig != null) numConfig[0] = 1;
		return true;
	}

	@Implementation
	protected EGLContext eglCreateContext(EGLDisplay display, EGLConfig config, EGLContext share, int[] attribs) {
		return (EGLContext) make("EGLContextImpl", 1);
	}

	@Implementation
	protected EGLSurface eglCreatePbufferSurface(EGLDisplay display, EGLConfig config, int[] attribs) {
		return (EGLSurface) make("EGLSurfaceImpl", 1);
	}

	@Implementation
	protected boolean eglMakeCurrent(EGLDisplay display, EGLSurface draw, EGLSurface read, EGLContext context) { return true; }
}
