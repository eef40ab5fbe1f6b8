package com.epson.mtgolflib.dto;

import java.io.Serializable;

/**
 * Data of AnalysisSwingData.
 */
public class AnalysisSwingData implements Serializable {
    /**
     * Arrays are stored and returned by reference without copying, so callers share them with this
     * object.
     */
    private static final long serialVersionUID = 1L;

    /**
     * Null until set. No length or content is checked.
     */
    private byte[] mAddressData;       //!< Address data
    private byte[] mImpactData;        //!< Impact data
    private byte[] mLowSwingData;      //!< Low swing data

    /**
     * Get address data.
     * @return Address data
     */
    public byte[] getAddressData() {
        return mAddressData;
    }

    /**
     * Set address data.
     * @param addressData Address data
     */
    public void setAddressData(byte[] addressData) {
        this.mAddressData = addressData;
    }

    /**
     * Get impact data.
     * @return Impact data
     */
    public byte[] getImpactData() {
        return mImpactData;
    }

    /**
     * Set impact data.
     * @param impactData Impact data
     */
    public void setImpactData(byte[] impactData) {
        this.mImpactData = impactData;
    }

    /**
     * Get low swing data.
     * @return Low swing data
     */
    public byte[] getLowSwingData() {
        return mLowSwingData;
    }

    /**
     * Set low swing data.
     * @param lowSwingData Low swing data
     */
    public void setLowSwingData(byte[] lowSwingData) {
        this.mLowSwingData = lowSwingData;
    }

}
