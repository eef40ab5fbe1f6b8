/*
 * Hosts the speed analysis view: it supplies an AnalysisDetailSpeedSurfaceRenderer as its renderer
 * and passes past swing results straight to it.
 */
package com.epson.mtgolflib.opengl;

import android.content.Context;
import android.util.AttributeSet;

import com.epson.mtgolflib.dto.SwingAnalysisResultInfo;

public class AnalysisDetailSpeedGLSurfaceView extends MTGolfBaseGLSurfaceView {

    @Override
    protected MTGolfBaseSurfaceRenderer getRendererInstance() {
        return new AnalysisDetailSpeedSurfaceRenderer( getContext() );
    }

    public AnalysisDetailSpeedGLSurfaceView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setPastSwingDataInfos( SwingAnalysisResultInfo[] pastSwingDataInfos ){
        // The cast holds only while getRenderer returns the renderer made by getRendererInstance.
        AnalysisDetailSpeedSurfaceRenderer renderer = (AnalysisDetailSpeedSurfaceRenderer)this.getRenderer();
        renderer.setPastSwingDataInfos( pastSwingDataInfos );
    }
}
