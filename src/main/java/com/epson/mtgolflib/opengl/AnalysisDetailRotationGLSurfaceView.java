package com.epson.mtgolflib.opengl;

import android.content.Context;
import android.util.AttributeSet;

/**
 * Draw 3D graphics of swing detailed information on GLSurfaceView screen
 */
public class AnalysisDetailRotationGLSurfaceView extends MTGolfBaseGLSurfaceView {
    //--------------------------------------------------------------------------------------------------
    // public method
    //--------------------------------------------------------------------------------------------------

    public AnalysisDetailRotationGLSurfaceView(Context context, AttributeSet attrs) {
        // All setup is done by the base surface view.
        super(context, attrs);
    }

    //--------------------------------------------------------------------------------------------------
    // protected method
    //--------------------------------------------------------------------------------------------------
    /**
     * Instance generated for SurfaceRenderer class
     *
     * @return instance
     */
    @Override
    protected MTGolfBaseSurfaceRenderer getRendererInstance() {
        // Chooses the renderer this view uses; each call returns a new instance.
        return new AnalysisDetailRotationSurfaceRenderer(getContext());
    }
}
