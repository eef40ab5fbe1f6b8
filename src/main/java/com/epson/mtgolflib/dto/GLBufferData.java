package com.epson.mtgolflib.dto;

import java.io.Serializable;

/**
 * Data used for GLBuffer.
 */

public class GLBufferData implements Serializable {
    /**
     * Arrays are stored and returned by reference without copying. Callers share and can change
     * the same buffers.
     */
    private static final long serialVersionUID = 1L;

    private float[] mVertsData;     //!< Vertex data group
    private float[] mNormalsData;   //!< Normal line data group

    /**
     * Get vertices data.
     * @return VertsData
     */
    public float[] getVertsData() {
        return mVertsData;
    }

    /**
     * Set vertices data.
     * @param vertsData VertsData
     */
    public void setVertsData(float[] vertsData) {
        this.mVertsData = vertsData;
    }

    /**
     * Get normal vector data.
     * @return NormalsData
     */
    public float[] getNormalsData() {
        return mNormalsData;
    }

    /**
     * Set normal vector data.
     * @param normalsData NormalsData
     */
    public void setNormalsData(float[] normalsData) {
        this.mNormalsData = normalsData;
    }

}
