package com.epson.mtgolflib.opengl;

import java.util.ArrayList;

import javax.microedition.khronos.egl.EGL10;
import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.egl.EGLContext;
import javax.microedition.khronos.egl.EGLDisplay;
import javax.microedition.khronos.egl.EGLSurface;
import javax.microedition.khronos.opengles.GL10;

import android.content.Context;
import android.graphics.SurfaceTexture;
import android.util.AttributeSet;
import android.view.TextureView;

import com.epson.mtgolflib.commons.util.LogUtil;

/**
 * The GLSurfaceView API on a TextureView, so the GL picture is an ordinary, translucent view.
 * <p>
 * The view is its own SurfaceTextureListener. A render thread lives while a SurfaceTexture does
 * (from onSurfaceTextureAvailable to onSurfaceTextureDestroyed or detach). It makes the EGL context
 * and window surface, calls the Renderer, runs queued events and draws on request or continuously.
 * onPause drops the EGL context; after onResume the thread makes a new one and calls
 * Renderer.onSurfaceCreated again, so the renderer rebuilds its GL objects. Without a surface the
 * view only keeps its settings, requests and queued events.
 */
public class GLTextureView extends TextureView implements TextureView.SurfaceTextureListener {

    /** Draw only when requestRender is called. */
    public static final int RENDERMODE_WHEN_DIRTY = 0;
    /** Draw again and again. */
    public static final int RENDERMODE_CONTINUOUSLY = 1;

    private static final String TAG = "M-Tracer";
    private static final int EGL_CONTEXT_CLIENT_VERSION = 0x3098;

    /** Same calls as GLSurfaceView.Renderer, made on the render thread. */
    public interface Renderer {
        void onSurfaceCreated(GL10 gl, EGLConfig config);

        void onSurfaceChanged(GL10 gl, int width, int height);

        void onDrawFrame(GL10 gl);
    }

    /** Picks the EGL config for the context and the window surface. */
    public interface EGLConfigChooser {
        EGLConfig chooseConfig(EGL10 egl, EGLDisplay display);
    }

    /** Guards every field below that the render thread reads. */
    private final Object mLock = new Object();
    private final ArrayList<Runnable> mEventQueue = new ArrayList<Runnable>();
    private Renderer mRenderer;
    private EGLConfigChooser mConfigChooser;
    private int mClientVersion;
    private int mRenderMode = RENDERMODE_CONTINUOUSLY;
    private boolean mPaused;
    private boolean mRequestRender = true;
    private SurfaceTexture mSurface;
    private int mWidth;
    private int mHeight;
    private boolean mSizeChanged = true;
    private GLThread mThread;

    public GLTextureView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setSurfaceTextureListener(this);
    }

    public void setEGLContextClientVersion(int version) {
        mClientVersion = version;
    }

    public void setEGLConfigChooser(EGLConfigChooser configChooser) {
        mConfigChooser = configChooser;
    }

    /** Sets the renderer; the config chooser and client version must be set before. */
    public void setRenderer(Renderer renderer) {
        synchronized (mLock) {
            mRenderer = renderer;
        }
        startThread();
    }

    public void setRenderMode(int renderMode) {
        synchronized (mLock) {
            mRenderMode = renderMode;
            mLock.notifyAll();
        }
    }

    /** Asks for one frame; any thread may call it. */
    public void requestRender() {
        synchronized (mLock) {
            mRequestRender = true;
            mLock.notifyAll();
        }
    }

    /** Runs r on the render thread, with the GL context current. */
    public void queueEvent(Runnable r) {
        synchronized (mLock) {
            mEventQueue.add(r);
            mLock.notifyAll();
        }
    }

    /** To call from Activity.onResume: the GL context is made again and a frame drawn. */
    public void onResume() {
        synchronized (mLock) {
            mPaused = false;
            mRequestRender = true;
            mLock.notifyAll();
        }
    }

    /** To call from Activity.onPause: returns once the render thread has dropped the GL context. */
    public void onPause() {
        synchronized (mLock) {
            mPaused = true;
            mLock.notifyAll();
            while (mThread != null && mThread.mHasContext && Thread.currentThread() != mThread) {
                try {
                    mLock.wait();
                } catch (InterruptedException e) {
                    Thread.currentThread().interrupt();
                    return;
                }
            }
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        stopThread();
        super.onDetachedFromWindow();
    }

    @Override
    public void onSurfaceTextureAvailable(SurfaceTexture surface, int width, int height) {
        synchronized (mLock) {
            mSurface = surface;
            mWidth = width;
            mHeight = height;
            mSizeChanged = true;
            mRequestRender = true;
        }
        startThread();
    }

    @Override
    public void onSurfaceTextureSizeChanged(SurfaceTexture surface, int width, int height) {
        synchronized (mLock) {
            mWidth = width;
            mHeight = height;
            mSizeChanged = true;
            mLock.notifyAll();
        }
    }

    @Override
    public boolean onSurfaceTextureDestroyed(SurfaceTexture surface) {
        // The thread is gone before TextureView releases the SurfaceTexture.
        stopThread();
        synchronized (mLock) {
            mSurface = null;
        }
        return true;
    }

    @Override
    public void onSurfaceTextureUpdated(SurfaceTexture surface) {
        // A frame has reached the view; nothing to do here.
    }

    private void startThread() {
        synchronized (mLock) {
            if (mThread == null && mRenderer != null && mSurface != null) {
                mThread = new GLThread();
                mThread.start();
            }
        }
    }

    private void stopThread() {
        GLThread thread;
        synchronized (mLock) {
            thread = mThread;
            mThread = null;
            if (thread == null) {
                return;
            }
            thread.mExit = true;
            mLock.notifyAll();
        }
        if (thread != Thread.currentThread()) {
            try {
                thread.join();
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        }
    }

    /** One render thread per SurfaceTexture. */
    private class GLThread extends Thread {
        /** Both guarded by mLock. */
        boolean mExit;
        boolean mHasContext;

        private EGL10 mEgl;
        private EGLDisplay mDisplay;
        private EGLConfig mConfig;
        private EGLContext mContext;
        private EGLSurface mEglSurface;
        /** Set when EGL set-up failed, so the thread waits instead of trying again and again. */
        private boolean mFailed;

        GLThread() {
            super("GLTextureView");
        }

        @Override
        public void run() {
            try {
                loop();
            } catch (InterruptedException e) {
                // leaving
            } finally {
                releaseEgl();
                synchronized (mLock) {
                    mHasContext = false;
                    mLock.notifyAll();
                }
            }
        }

        private void loop() throws InterruptedException {
            while (true) {
                boolean release = false;
                boolean create = false;
                Runnable event = null;
                boolean sizeChanged = false;
                int width = 0;
                int height = 0;
                SurfaceTexture surface;
                Renderer renderer;
                synchronized (mLock) {
                    while (true) {
                        if (mExit) {
                            return;
                        }
                        if (mPaused || mSurface == null) {
                            if (mHasContext) {
                                release = true;
                                break;
                            }
                            mFailed = false;
                        } else if (!mHasContext) {
                            if (!mFailed) {
                                create = true;
                                mHasContext = true;
                                break;
                            }
                        } else if (!mEventQueue.isEmpty()) {
                            event = mEventQueue.remove(0);
                            break;
                        } else if (mSizeChanged || mRequestRender
                                || mRenderMode == RENDERMODE_CONTINUOUSLY) {
                            sizeChanged = mSizeChanged;
                            width = mWidth;
                            height = mHeight;
                            mSizeChanged = false;
                            mRequestRender = false;
                            break;
                        }
                        mLock.wait();
                    }
                    surface = mSurface;
                    renderer = mRenderer;
                }

                if (release) {
                    releaseEgl();
                    synchronized (mLock) {
                        mHasContext = false;
                        mLock.notifyAll();
                    }
                } else if (create) {
                    if (createEgl(surface)) {
                        synchronized (mLock) {
                            mSizeChanged = true;
                        }
                        renderer.onSurfaceCreated((GL10) mContext.getGL(), mConfig);
                    } else {
                        releaseEgl();
                        mFailed = true;
                        synchronized (mLock) {
                            mHasContext = false;
                            mLock.notifyAll();
                        }
                    }
                } else if (event != null) {
                    event.run();
                } else {
                    GL10 gl = (GL10) mContext.getGL();
                    if (sizeChanged) {
                        renderer.onSurfaceChanged(gl, width, height);
                    }
                    renderer.onDrawFrame(gl);
                    if (!mEgl.eglSwapBuffers(mDisplay, mEglSurface)) {
                        // Lost context or surface: drop it, the next pass makes a new one.
                        LogUtil.e(TAG, "eglSwapBuffers failed: " + mEgl.eglGetError());
                        releaseEgl();
                        synchronized (mLock) {
                            mHasContext = false;
                            mLock.notifyAll();
                        }
                    }
                }
            }
        }

        private boolean createEgl(SurfaceTexture surface) {
            mEgl = (EGL10) EGLContext.getEGL();
            mDisplay = mEgl.eglGetDisplay(EGL10.EGL_DEFAULT_DISPLAY);
            if (mDisplay == EGL10.EGL_NO_DISPLAY || !mEgl.eglInitialize(mDisplay, new int[2])) {
                LogUtil.e(TAG, "eglInitialize failed: " + mEgl.eglGetError());
                mDisplay = null;
                return false;
            }
            mConfig = mConfigChooser.chooseConfig(mEgl, mDisplay);
            int[] attribs = mClientVersion != 0
                    ? new int[] { EGL_CONTEXT_CLIENT_VERSION, mClientVersion, EGL10.EGL_NONE }
                    : null;
            mContext = mEgl.eglCreateContext(mDisplay, mConfig, EGL10.EGL_NO_CONTEXT, attribs);
            if (mContext == null || mContext == EGL10.EGL_NO_CONTEXT) {
                LogUtil.e(TAG, "eglCreateContext failed: " + mEgl.eglGetError());
                mContext = null;
                return false;
            }
            mEglSurface = mEgl.eglCreateWindowSurface(mDisplay, mConfig, surface, null);
            if (mEglSurface == null || mEglSurface == EGL10.EGL_NO_SURFACE) {
                LogUtil.e(TAG, "eglCreateWindowSurface failed: " + mEgl.eglGetError());
                mEglSurface = null;
                return false;
            }
            if (!mEgl.eglMakeCurrent(mDisplay, mEglSurface, mEglSurface, mContext)) {
                LogUtil.e(TAG, "eglMakeCurrent failed: " + mEgl.eglGetError());
                return false;
            }
            return true;
        }

        private void releaseEgl() {
            if (mDisplay == null) {
                return;
            }
            mEgl.eglMakeCurrent(mDisplay, EGL10.EGL_NO_SURFACE, EGL10.EGL_NO_SURFACE,
                    EGL10.EGL_NO_CONTEXT);
            if (mEglSurface != null) {
                mEgl.eglDestroySurface(mDisplay, mEglSurface);
                mEglSurface = null;
            }
            if (mContext != null) {
                mEgl.eglDestroyContext(mDisplay, mContext);
                mContext = null;
            }
            mEgl.eglTerminate(mDisplay);
            mDisplay = null;
        }
    }
}
