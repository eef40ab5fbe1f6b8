/*
 * Unrecoverable database failure that wraps its cause; it sits under MTGolfFatalException, so a
 * handler catching MTGolfException does not catch it.
 */
package com.epson.mtgolflib.exception;

/**
 * MTGolfSDK API内のDB関連で回復できないエラーが発生した場合のException。
 */
public class DBAccessFatalException extends MTGolfFatalException {
    private static final long serialVersionUID = 1L;

    public DBAccessFatalException (Exception e) {
        super(e);
    }
}
