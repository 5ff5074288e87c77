/*
 * Stand-in for the device's EGL context (see EGLImpl): its GL answers the extensions string of a
 * plain ETC1 device and a maximum texture size; other GL calls do nothing.
 */
package com.google.android.gles_jni;

import java.lang.reflect.Proxy;

import javax.microedition.khronos.egl.EGLContext;
import javax.microedition.khronos.opengles.GL;
import javax.microedition.khronos.opengles.GL10;

public class EGLContextImpl extends EGLContext {
	long mEGLContext;

	public EGLContextImpl(long ctx) {
		mEGLContext = ctx;
	}

	@Override
	public GL getGL() {
		// Unlike the real class's native GL, every call but glGetString and glGetIntegerv does
		// nothing and returns null.
		return (GL) Proxy.newProxyInstance(GL10.class.getClassLoader(), new Class<?>[] { GL10.class }, (proxy, method, args) -> {
			switch (method.getName()) {
			case "glGetString":
				return (Integer) args[0] == GL10.GL_EXTENSIONS ? "GL_OES_compressed_ETC1_RGB8_texture GL_OES_depth24" : "standin";
			case "glGetIntegerv":
				if ((Integer) args[0] == GL10.GL_MAX_TEXTURE_SIZE && args[1] instanceof int[]) ((int[]) args[1])[(Integer) args[2]] = 2048;
				return null;
			case "hashCode":
				return System.identityHashCode(proxy);
			case "equals":
				return proxy == args[0];
			default:
				return null;
			}
		});
	}
}
