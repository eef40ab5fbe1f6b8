package com.epson.mtgolflib.dto;

import java.io.Serializable;

import net.arnx.jsonic.JSONHint;

/**
 * Measurement data information.
 */
public class MeasurementDataInfo implements Serializable {
    /**
     * Java-serializable pair exchanged as JSON under "data_type" and "data_id". The type defaults
     * to 0 and the ID to null when missing.
     */
    private static final long serialVersionUID = 1L;

    private int mDataType;              //!< Data type
    private String mDataId;             //!< Data ID

    /**
     * Get data type.
     * @return Data type
     */
    @JSONHint(name = "data_type")
    public int getDataType() {
        return mDataType;
    }

    /**
     * Set data type.
     * @param dataType Data type
     */
    @JSONHint(name = "data_type")
    public void setDataType(int dataType) {
        this.mDataType = dataType;
    }

    /**
     * Get data ID.
     * @return Data ID
     */
    @JSONHint(name = "data_id")
    public String getDataId() {
        return mDataId;
    }

    /**
     * Set data ID.
     * @param dataId Data ID
     */
    @JSONHint(name = "data_id")
    public void setDataId(String dataId) {
        this.mDataId = dataId;
    }

}
