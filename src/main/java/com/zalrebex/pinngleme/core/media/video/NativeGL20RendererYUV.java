/*
 * A GLSurfaceView that serves as its own OpenGL ES 2.0 renderer and hands all GL work to
 * GLRendererWrapper. The wrapper keys its work by this view's id, clamped to slots 0 to 4.
 * onSurfaceCreated stores the program handle that the wrapper returns, and each onDrawFrame passes
 * that handle back along with the slot and view size. Frames are drawn only on request: drawFrame
 * triggers a render and can tell a callback to hide the member avatar for this slot.
 * surfaceDestroyed and clearFrame release or clear the slot's state.
 */
package com.zalrebex.pinngleme.core.media.video;

import android.content.Context;
import android.opengl.GLSurfaceView;
import android.util.AttributeSet;
import android.view.SurfaceHolder;

import com.zalrebex.pinngleme.core.utils.LordedexMeLog;
import com.zalrebex.pinngleme.core.wrapper.GLRendererWrapper;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

public class NativeGL20RendererYUV extends GLSurfaceView implements GLSurfaceView.Renderer {
    private static final String TAG = NativeGL20RendererYUV.class.getCanonicalName();
    /**
     * Static, so onDrawFrame calls from every instance run one at a time; onSurfaceChanged and
     * surfaceDestroyed lock on the instance instead.
     */
    private static Object monitor = new Object();
    /**
     * Handle from GLRendererWrapper.initOpenGl, set on the GL thread and passed back on each
     * onDrawFrame.
     */
    int program;
    private boolean isAvatarVisible=false;

    private CheckAvatarVisibility checkAvatarVisibility;

    public NativeGL20RendererYUV(Context context) {
        super(context);
        setEGLContextClientVersion(2);
        setRenderer(this);
        // Draws happen only after requestRender, which drawFrame calls, rather than continuously.
        setRenderMode(GLSurfaceView.RENDERMODE_WHEN_DIRTY);
    }

    public NativeGL20RendererYUV(Context context, AttributeSet attrs) {
        super(context, attrs);
        setEGLContextClientVersion(2);
        setRenderer(this);
        setRenderMode(GLSurfaceView.RENDERMODE_WHEN_DIRTY);
    }

    @Override
    public void onSurfaceCreated(GL10 unused, EGLConfig config) {
        program = GLRendererWrapper.initOpenGl(getId());
        LordedexMeLog.d(TAG, "onSurfaceCreated program- " + program);
    }

    @Override
    public void onDrawFrame(GL10 unused) {
        synchronized (monitor) {
            int id = getId();
            // Ids outside 0 to 4 fall back to slot 0; for example, a view with no id set
            // (View.NO_ID, -1) draws into slot 0.
            if (id < 0 || id> 4) {
                id = 0;
            }
            GLRendererWrapper.onDrawFrame(program, id, getWidth(), getHeight());
        }
    }
    public void setAvatarVisible(boolean f) {
        this.isAvatarVisible = f;
    }
    public void drawFrame(YUVFrame frame) {
        requestRender();


        // The flag is not cleared here, so showMemberAvatar(id, false) fires on every drawn frame
        // until setAvatarVisible(false) is called.
        if (isAvatarVisible && checkAvatarVisibility != null) {
            checkAvatarVisibility.showMemberAvatar(getId(), false);
        }
    }

    @Override
    public void onSurfaceChanged(GL10 unused, int width, int height) {
        synchronized (this) {
            int id = getId();
            if (id < 0 || id> 4) {
                id = 0;
            }
            GLRendererWrapper.onSurfaceChanged(width, height, id);
        }
    }

    public void clearFrame() {
        int id = getId();
        if (id < 0 || id> 4) {
            id = 0;
        }

        GLRendererWrapper.clearFrame(id);
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        super.surfaceDestroyed(holder);
        synchronized (this) {
            int id = getId();
            if (id < 0 || id> 4) {
                id = 0;
            }

            LordedexMeLog.d(TAG, "Destroy Preview");
            GLRendererWrapper.destroy(id);
        }
    }

    public CheckAvatarVisibility getCheckAvatarVisibility() {
        return checkAvatarVisibility;
    }

    public void setCheckAvatarVisibility(CheckAvatarVisibility checkAvatarVisibility) {
        this.checkAvatarVisibility = checkAvatarVisibility;
    }

    public interface CheckAvatarVisibility{
        void showMemberAvatar(int id, boolean state);
    }

}
