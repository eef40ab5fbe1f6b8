package com.epson.mtgolflib.dto;

import java.io.Serializable;

import net.arnx.jsonic.JSONHint;

/**
 * Information of ErrorInfo.
 */
public class ErrorInfo implements Serializable {
    /**
     * Error body from JSON. Both the "error" and "code" values are kept as strings, so a numeric
     * code is not parsed.
     */
    private static final long serialVersionUID = 1L;
    private String mError;    //!< Error information
    private String mCode;     //!< Return code

    /**
     * Get information of Error.
     * @return Error
     */
    @JSONHint(name = "error")
    public String getError() {
        return mError;
    }

    /**
     * Set information of Error.
     * @param error Error
     */
    @JSONHint(name = "error")
    public void setError(String error) {
        this.mError = error;
    }

    /**
     * Get information of Code.
     * @return Code
     */
    @JSONHint(name = "code")
    public String getCode() {
        return mCode;
    }

    /**
     * Set information of Code.
     * @param code Code
     */
    @JSONHint(name = "code")
    public void setCode(String code) {
        this.mCode = code;
    }
}
