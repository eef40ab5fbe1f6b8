/*
 * Creates an AnalysisDetailFaceSurfaceRenderer as its renderer and gives callers a way to set the
 * club type and to set or read the face viewpoint. Each setter or getter reads the renderer back,
 * casts it to the face renderer and calls the matching method on it, so the view itself keeps no
 * state.
 */
package com.epson.mtgolflib.opengl;

import android.content.Context;
import android.util.AttributeSet;

import com.epson.mtgolflib.commons.CommonParameter;

public class AnalysisDetailFaceGLSurfaceView extends MTGolfBaseGLSurfaceView {
    //--------------------------------------------------------------------------------------------------
    // override method
    //--------------------------------------------------------------------------------------------------
    public AnalysisDetailFaceGLSurfaceView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void setTargetClubType(int clubType) {
        // Pass the club type on to the renderer
        AnalysisDetailFaceSurfaceRenderer render = (AnalysisDetailFaceSurfaceRenderer) getRenderer();
        // The cast only holds while the renderer is the one built by getRendererInstance.
        render.setTargetClubType(clubType);
    }

    //--------------------------------------------------------------------------------------------------
    // public method
    //--------------------------------------------------------------------------------------------------
    public void setViewPoint(CommonParameter.VIEW_POINT_FACE viewPoint) {
        // The new viewpoint is read by the renderer on the next frame, both for the camera and to
        // choose which indicator set is drawn.
        AnalysisDetailFaceSurfaceRenderer render = (AnalysisDetailFaceSurfaceRenderer) getRenderer();
        render.setViewPoint(viewPoint);
    }

    public CommonParameter.VIEW_POINT_FACE getViewPoint() {
        AnalysisDetailFaceSurfaceRenderer render = (AnalysisDetailFaceSurfaceRenderer) getRenderer();
        return render.getViewPoint();
    }

    //--------------------------------------------------------------------------------------------------
    // protected method
    //--------------------------------------------------------------------------------------------------
    @Override
    protected MTGolfBaseSurfaceRenderer getRendererInstance() {
        // Builds the face renderer with this view's context; the casts in the other methods depend
        // on this being the type returned.
        return new AnalysisDetailFaceSurfaceRenderer(getContext());
    }
}
