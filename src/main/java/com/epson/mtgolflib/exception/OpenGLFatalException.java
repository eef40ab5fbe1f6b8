/*
 * Unrecoverable 3D-rendering error under MTGolfFatalException; it has only message and no-argument
 * constructors, so no cause can be passed in.
 */
package com.epson.mtgolflib.exception;

/**
 * 3D描画関連で発生する回復できないException。
 */
public class OpenGLFatalException extends MTGolfFatalException {
    private static final long serialVersionUID = 1L;

    public OpenGLFatalException(String message) {
        super(message);
    }

    public OpenGLFatalException() {super();}
}
