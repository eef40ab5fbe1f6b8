/*
 * Base checked exception for the SDK's recoverable errors, built from a message, a wrapped cause
 * or nothing; it is a separate branch from MTGolfFatalException.
 */
package com.epson.mtgolflib.exception;

/**
 * SDKで専用Exceptionのベースになる。
 */
public class MTGolfException extends Exception {
    private static final long serialVersionUID = 1L;
    public MTGolfException(String message) {
        super(message);
    }

    public MTGolfException(Exception e) {
        super(e);
    }

    public MTGolfException() {super();}
}
