/*
 * Builds an EGL rendering setup with an OpenGL ES 2 context and makes it current on the calling
 * thread, then tears it down. Callers set the public config fields first: surface kind g, native
 * object h, channel sizes and share context o. Next, a(width, height) fills a through f in order:
 * display, config, surface, context, then GL. b() releases what that call created, so it needs
 * those fields to be set.
 */
package com.baidu.xclient.gdid.e;

import android.opengl.EGL14;

import javax.microedition.khronos.egl.EGL10;
import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.egl.EGLContext;
import javax.microedition.khronos.egl.EGLDisplay;
import javax.microedition.khronos.egl.EGLSurface;
import javax.microedition.khronos.opengles.GL10;

/**
 * 初始化、启动或销毁 EGL
 *
 */
public class f {

    /**
     * 要创建的 surface 类型：1 pbuffer，2 pixmap，3 window
     */
    public int g = 1;

    /**
     * 设置 egl config 筛选值
     */
    public int i = 8;   // red
    public int j = 8;   // green
    public int k = 8;   // blue
    public int l = 8;   // alpha
    public int m = 16;  // depth

    public int n = EGL14.EGL_OPENGL_ES2_BIT;

    /**
     * 共享的 egl context
     */
    public EGLContext o = EGL10.EGL_NO_CONTEXT;

    /**
     * native window / pixmap
     */
    public Object h;

    /**
     * egl 相关对象
     */
    public EGL10 a;
    public EGLDisplay b;
    public EGLConfig c;
    public EGLContext e;
    public EGLSurface d;
    public GL10 f;

    /**
     * 根据创建类型创建 eglSurface
     */
    public final EGLSurface a(int[] attr) {
        EGLSurface retSurface;
        // Any g other than 2 or 3 falls back to a pbuffer. The pixmap and window cases need h set
        // to a native object beforehand.
        switch (g) {
            case 1:
                retSurface = a.eglCreatePbufferSurface(b, c, attr);
                break;
            case 2:
                retSurface = a.eglCreatePixmapSurface(b, c, h, attr);
                break;
            case 3:
                retSurface = a.eglCreateWindowSurface(b, c, h, attr);
                break;
            default:
                retSurface = a.eglCreatePbufferSurface(b, c, attr);
        }
        return retSurface;
    }

    /**
     * Binds surface d as both draw and read target with context e, then caches the GL interface
     * from e. It needs b, d and e already filled by a(width, height).
     */
    public void a() {
        a.eglMakeCurrent(b, d, d, e);
        f = (GL10) e.getGL();
    }

    public boolean a(int width, int height) {
        boolean retValue = false;
        // 准备 EglConfig 筛选参数
        int[] attr = new int[]{
                EGL10.EGL_RED_SIZE, i,
                EGL10.EGL_GREEN_SIZE, j,
                EGL10.EGL_BLUE_SIZE, k,
                EGL10.EGL_ALPHA_SIZE, l,
                EGL10.EGL_DEPTH_SIZE, m,
                EGL10.EGL_RENDERABLE_TYPE, n,
                EGL10.EGL_NONE
        };
        a = (EGL10) EGLContext.getEGL();
        // 创建 display
        b = a.eglGetDisplay(EGL10.EGL_DEFAULT_DISPLAY);

        // 初始化 display
        int[] version = new int[2];
        a.eglInitialize(b, version);
        // 创建 egl config
        int[] numConfig = new int[1];
        // This first call passes no array; it only learns how many configs match attr.
        a.eglChooseConfig(b, attr, null, 0, numConfig);

        // When nothing matches, the method returns false. The display stays initialized and c, d
        // and e are left untouched.
        if (numConfig[0] != 0) {
            EGLConfig[] configs = new EGLConfig[numConfig[0]];
            a.eglChooseConfig(b, attr, configs, numConfig[0], numConfig);
            // 取第一个满足要求的 config
            c = configs[0];

            // 创建 egl surface
            attr = new int[]{
                    EGL10.EGL_WIDTH, width,
                    EGL10.EGL_HEIGHT, height,
                    EGL10.EGL_NONE
            };
            // The surface is built from config c, so this must follow config selection and precede
            // context creation.
            d = a(attr);

            // 创建 egl context
            attr = new int[]{
                    EGL14.EGL_CONTEXT_CLIENT_VERSION, 2,
                    EGL10.EGL_NONE
            };
            // The context shares objects with o; the default EGL_NO_CONTEXT means no sharing.
            // Client version 2 matches the ES2 renderable bit in n.
            e = a.eglCreateContext(b, c, o, attr);

            // makecurrent
            a();

            retValue = true;
        }
        return retValue;
    }


    /**
     * Unbinds the current surface and context before destroying them, then terminates the display.
     * It uses the b, d and e set by a(width, height).
     */
    public void b() {

        a.eglMakeCurrent(b, EGL10.EGL_NO_SURFACE, EGL10.EGL_NO_SURFACE, EGL10.EGL_NO_CONTEXT);
        a.eglDestroySurface(b, d);
        a.eglDestroyContext(b, e);
        a.eglTerminate(b);

    }
}
