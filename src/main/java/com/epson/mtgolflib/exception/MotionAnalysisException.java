/*
 * Checked exception that reports why motion analysis failed through a type code; it extends
 * Exception directly, outside the MTGolfException family, and carries no message or cause.
 */
package com.epson.mtgolflib.exception;

/**
 * Motionの解析に失敗した場合のException。失敗の原因を呼び出し側に通達する。
 */
public class MotionAnalysisException extends Exception {
    private static final long serialVersionUID = 1L;

    /**
     * The NONE default is always overwritten, because the field initializer runs before the
     * constructor body calls setType; a null code therefore leaves the type null rather than NONE.
     */
    private MotionAnalysisExceptionType mType = MotionAnalysisExceptionType.NONE;

    public MotionAnalysisException(MotionAnalysisExceptionType code) {
        this.setType(code);
    }

    public enum MotionAnalysisExceptionType{

        /**
         * MotionAnalysis直接関連なし
         */
        NONE,

        /**
         * スイング時の不正なセンサーデータ。
         */
        BAD_SWING_DATA;
    }

    public MotionAnalysisExceptionType getType() {
        return mType;
    }
    public void setType(MotionAnalysisExceptionType type) {
        this.mType = type;
    }
}
