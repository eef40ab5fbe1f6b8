/*
 * Hosts an OpenGL ES 2.0 renderer in a texture-backed view and passes swing display settings to
 * it. Construction runs initInstance, which makes the view non-opaque, installs MainChooser to
 * pick the EGL configuration and obtains the renderer from the subclass's getRendererInstance.
 * Every setter and getter afterwards delegates to that single renderer instance. On older
 * platforms transparency is set up in two steps, with a near-one alpha until the first frame
 * arrives.
 */
package com.epson.mtgolflib.opengl;

import android.content.Context;
import android.graphics.SurfaceTexture;
import android.os.Build;
import android.util.AttributeSet;

import com.epson.mtgolflib.commons.CommonParameter;
import com.epson.mtgolflib.dto.SwingAnalysisResultInfo;

public abstract class MTGolfBaseGLSurfaceView extends GLTextureView {

    private MTGolfBaseSurfaceRenderer mRenderer = null;
    /**
     * True only on the older-platform path until the first frame is delivered;
     * onSurfaceTextureUpdated then clears it, so the alpha switch happens once.
     */
    private boolean mNeedsSetNoAlpha;

    public MTGolfBaseGLSurfaceView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initInstance();
    }

    protected void initInstance() {
        // Up to API 15 an alpha of 0.999 keeps the view composited as translucent, and the final
        // settings are applied on the first frame. On newer platforms setOpaque(false) is posted
        // instead, so it runs on the UI thread after the constructor returns.
        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1) {
            setAlpha(0.999f);
            this.mNeedsSetNoAlpha = true;
        } else {
            post(new Runnable() {
                @Override
                public void run() {
                    setOpaque(false);
                }
            });
        }
        setEGLContextClientVersion(2);
        setEGLConfigChooser(new MainChooser());
        // getRendererInstance is reached from the superclass constructor, so a subclass must not
        // rely on its own instance fields being initialised when it builds the renderer.
        mRenderer = getRendererInstance();
        setRenderer(mRenderer);
        // render only when requested
        setRenderMode(0);
    }

    @Override
    public void onSurfaceTextureUpdated(SurfaceTexture surfaceTexture) {
        super.onSurfaceTextureUpdated(surfaceTexture);
        // Runs once: replaces the temporary 0.999 alpha with full alpha and marks the view
        // non-opaque.
        if (this.mNeedsSetNoAlpha) {
            setOpaque(false);
            setAlpha(1.0f);
            this.mNeedsSetNoAlpha = false;
        }
    }

    protected abstract MTGolfBaseSurfaceRenderer getRendererInstance();

    protected MTGolfBaseSurfaceRenderer getRenderer() {
        return this.mRenderer;
    }

    public void setSwingHand(boolean isRight){
        mRenderer.setSwingHand(isRight);
    }

    public void setClubLength(float clubLenth){
        mRenderer.setClubLength(clubLenth);
    }

    public void setTargetClubLength(float clubLength){
        mRenderer.setTargetClubLength(clubLength);
    }

    public void setClubType(int type){
        mRenderer.setClubType(type);
    }

    public void setTargetClubType(int type){
        mRenderer.setTargetClubType(type);
    }

    public void setShaftType(int type){
        mRenderer.setShaftType(type);
    }

    public void setTargetShaftType(int type){
        mRenderer.setTargetShaftType(type);
    }

    public void setSwingDataInfo(SwingAnalysisResultInfo swingDataInfo){
        mRenderer.setSwingDataInfo(swingDataInfo);
    }

    public void setSwingIndex(int index){
        mRenderer.setSwingIndex(index);
    }

    public int getSwingIndex(){
        return mRenderer.getSwingIndex();
    }

    public boolean isDrawFinish(){
        // True when the renderer's current swing index equals the index it reports as the last one
        // to draw.
        return getSwingIndex() == drawFinishIndex();
    }

    public void setCompared(boolean isCompare){
        mRenderer.setCompare(isCompare);
    }

    public void setTargetSwingDataInfo(SwingAnalysisResultInfo swingDataInfo){
        mRenderer.setTargetSwingDataInfo(swingDataInfo);
    }

    public int drawFinishIndex(){
        return mRenderer.drawFinishIndex();
    }

    public void setFocus(CommonParameter.FOCUS_SWING focus) {
        mRenderer.setFocus(focus);
    }

    public void setINotifyProcessState(MTGolfBaseSurfaceRenderer.INotifyProcessState iNotify){
        mRenderer.setINotifyProcessState(iNotify);
    }

    public int getSrcOffset(){
        return mRenderer.getSrcOffset();
    }

    public int getTargetOffset(){
        return mRenderer.getTargetOffset();
    }

    public void requestRecreateDrawObject() {
        // Queued rather than called directly, so the recreation runs on the view's rendering
        // thread with its GL context instead of on the caller's thread.
        this.queueEvent(new Runnable() {
            @Override
            public void run() {
                mRenderer.recreateDrawObject();
            }
        });
    }
}
