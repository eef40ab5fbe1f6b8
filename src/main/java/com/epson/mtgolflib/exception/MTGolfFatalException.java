/*
 * Base checked exception for unrecoverable SDK errors; it extends Exception directly rather than
 * MTGolfException, so the two families must be caught separately.
 */
package com.epson.mtgolflib.exception;

/**
 * SDKで回復できないExceptionのベースになる。
 */
public class MTGolfFatalException extends Exception {
    private static final long serialVersionUID = 1L;
    public MTGolfFatalException(String message) {
        super(message);
    }

    public MTGolfFatalException(Exception e) {
        super(e);
    }

    public MTGolfFatalException() {super();}
}
