package com.epson.mtgolflib.dto;

/**
 * Error information.
 */
public class ErrorMessage {
    /**
     * Not serializable and not mapped to JSON. It pairs an error type with a message ID.
     */
    private int mErrorType;             //!< Error type
    private int mMessageId;             //!< The message to display

    /**
     * Constructor.
     *
     * @param type   Error type
     * @param msgRes The message to display
     */
    public ErrorMessage(int type, int msgRes) {
        this.mErrorType = type;
        this.mMessageId = msgRes;
    }

    /**
     * Get error type.
     * @return Error type
     */
    public int getErrorType() {
        return mErrorType;
    }

    /**
     * Set error type.
     * @param mErrorType Error type
     */
    public void setErrorType(int mErrorType) {
        this.mErrorType = mErrorType;
    }

    /**
     * Get ID of the message to display.
     * @return ID of the message to display
     */
    public int getMessageId() {
        return mMessageId;
    }

    /**
     * Set ID of the message to display.
     * @param mMessageId ID of the message to display
     */
    public void setInch(int mMessageId) {
        // Despite its name, this sets the message ID that getMessageId returns.
        this.mMessageId = mMessageId;
    }

}
