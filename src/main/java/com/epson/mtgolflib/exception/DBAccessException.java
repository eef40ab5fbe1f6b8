/*
 * Checked SDK exception that wraps a database-related failure as its cause, within the
 * MTGolfException family.
 */
package com.epson.mtgolflib.exception;

/**
 * MTGolfSDK API内のDB関連でエラーが発生した場合のException。
 */
public class DBAccessException extends MTGolfException {
    private static final long serialVersionUID = 1L;

    public DBAccessException (Exception e) {
        super(e);
    }
}
