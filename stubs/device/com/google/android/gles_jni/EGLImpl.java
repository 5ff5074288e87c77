/*
 * Stand-in for the device's EGL driver. Robolectric never instruments javax.* classes, so
 * EGLContext.getEGL() builds this class outside the sandbox, where the real one's native class
 * initialiser is unsatisfied and no shadow can reach it; this test-scope copy comes first on the
 * class path. It gives a display, a config, a context and a pbuffer surface, so that
 * NativeInterfaceFactory.SetupOpenGLES can make a context current and read the GL strings.
 */
package com.google.android.gles_jni;

import javax.microedition.khronos.egl.EGL10;
import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.egl.EGLContext;
import javax.microedition.khronos.egl.EGLDisplay;
import javax.microedition.khronos.egl.EGLSurface;

public class EGLImpl implements EGL10 {
	private EGLContext mContext = EGL_NO_CONTEXT;
	private EGLDisplay mDisplay = EGL_NO_DISPLAY;
	private EGLSurface mSurface = EGL_NO_SURFACE;

	/**
	 * Unlike the real native EGLImpl, every call here succeeds whatever its arguments, and
	 * eglGetError always reports EGL_SUCCESS.
	 */
	public boolean eglInitialize(EGLDisplay display, int[] majorMinor) {
		if (majorMinor != null && majorMinor.length >= 2) { majorMinor[0] = 1; majorMinor[1] = 4; }
		return true;
	}
	public boolean eglChooseConfig(EGLDisplay display, int[] attribs, EGLConfig[] configs, int size, int[] numConfig) {
		if (configs != null && size > 0) configs[0] = new EGLConfig() {};
		if (numConfig != null) numConfig[0] = 1;
		return true;
	}
	public boolean eglGetConfigs(EGLDisplay display, EGLConfig[] configs, int size, int[] numConfig) {
		return eglChooseConfig(display, null, configs, size, numConfig);
	}
	public boolean eglGetConfigAttrib(EGLDisplay display, EGLConfig config, int attribute, int[] value) { value[0] = 0; return true; }
	public EGLContext eglCreateContext(EGLDisplay display, EGLConfig config, EGLContext share, int[] attribs) { return new EGLContextImpl(1); }
	public EGLSurface eglCreatePbufferSurface(EGLDisplay display, EGLConfig config, int[] attribs) { return new EGLSurfaceImpl(1); }
	public EGLSurface eglCreatePixmapSurface(EGLDisplay display, EGLConfig config, Object pixmap, int[] attribs) { return new EGLSurfaceImpl(1); }
	public EGLSurface eglCreateWindowSurface(EGLDisplay display, EGLConfig config, Object window, int[] attribs) { return new EGLSurfaceImpl(1); }
	public boolean eglDestroyContext(EGLDisplay display, EGLContext context) { return true; }
	public boolean eglDestroySurface(EGLDisplay display, EGLSurface surface) { return true; }
	public synchronized EGLDisplay eglGetDisplay(Object nativeDisplay) { return new EGLDisplayImpl(1); }
	public synchronized EGLContext eglGetCurrentContext() { return mContext; }
	public synchronized EGLDisplay eglGetCurrentDisplay() { return mDisplay; }
	public synchronized EGLSurface eglGetCurrentSurface(int readdraw) { return mSurface; }
	public int eglGetError() { return EGL_SUCCESS; }
	/**
	 * Only records the three objects for the eglGetCurrent calls; unlike the real call, nothing is
	 * bound to the calling thread.
	 */
	public synchronized boolean eglMakeCurrent(EGLDisplay display, EGLSurface draw, EGLSurface read, EGLContext context) {
		mDisplay = display; mSurface = draw; mContext = context;
		return true;
	}
	public boolean eglQueryContext(EGLDisplay display, EGLContext context, int attribute, int[] value) { value[0] = 0; return true; }
	/**
	 * Every attribute reads 400, where the real call answers per attribute, such as the surface's
	 * own width and height.
	 */
	public boolean eglQuerySurface(EGLDisplay display, EGLSurface surface, int attribute, int[] value) { value[0] = 400; return true; }
	public String eglQueryString(EGLDisplay display, int name) { return "standin"; }
	public boolean eglSwapBuffers(EGLDisplay display, EGLSurface surface) { return true; }
	public boolean eglTerminate(EGLDisplay display) { return true; }
	public boolean eglCopyBuffers(EGLDisplay display, EGLSurface surface, Object pixmap) { return true; }
	public boolean eglReleaseThread() { return true; }
	public boolean eglWaitGL() { return true; }
	public boolean eglWaitNative(int engine, Object bindTarget) { return true; }
}
