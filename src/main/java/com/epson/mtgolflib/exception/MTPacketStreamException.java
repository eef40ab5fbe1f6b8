/*
 * Stream failure exception that carries only a type code from an enum whose single value is
 * ERROR_FAILURE; it uses MTGolfException's no-argument constructor, so it has no message or cause.
 */
package com.epson.mtgolflib.exception;

/**
 * パケットのStreamを介するときに発生するException。
 */
public class MTPacketStreamException extends MTGolfException {
    private static final long serialVersionUID = 1L;

    private MTPacketStreamExceptionType mType;
    /**
     * A null code leaves the type null, since setType stores whatever it receives.
     */
    public MTPacketStreamException(MTPacketStreamExceptionType code) {
        this.setType(code);
    }

    public enum MTPacketStreamExceptionType{
        ERROR_FAILURE;
    }

    public MTPacketStreamExceptionType getType() {
        return mType;
    }

    public void setType(MTPacketStreamExceptionType type) {
        this.mType = type;
    }
}
