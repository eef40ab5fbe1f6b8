package com.epson.mtgolflib.dto;

import java.io.Serializable;

import net.arnx.jsonic.JSONHint;

/**
 * Information of AuthorizationPayloadInfo.
 */
public class AuthorizationPayloadInfo implements Serializable {
    /**
     * Claims decoded from an ID token, mapped from short JSON keys such as "iss", "sub" and "exp".
     */
    private static final long serialVersionUID = 1L;

    private String mISS;           //!< ISS
    private String mSub;           //!< Subject
    private String mAud;           //!< Audience
    /**
     * Held as int, so values are limited to the 32-bit signed range.
     */
    private int mExp;              //!< Exp
    private int mIAt;              //!< IAt
    private String mAcr;           //!< Acr
    private String mSid;           //!< SId

    /**
     * Get ISS.
     * @return ISS
     */
    @JSONHint(name = "iss")
    public String getISS() {
        return mISS;
    }

    /**
     * Set ISS.
     * @param mISS ISS
     */
    @JSONHint(name = "iss")
    public void setISS(String mISS) {
        this.mISS = mISS;
    }

    /**
     * Get subject.
     * @return Subject
     */
    @JSONHint(name = "sub")
    public String getSub() {
        return mSub;
    }

    /**
     * Set subject.
     * @param mSub Subject
     */
    @JSONHint(name = "sub")
    public void setSub(String mSub) {
        this.mSub = mSub;
    }

    /**
     * Get User Id (the part of the subject after the first ':').
     * @return UserId
     */
    public String getUserId() {
        // A limit of -1 keeps trailing empty parts, so "a:" gives "" rather than failing. mSub
        // must be non-null and contain at least one ':'. Otherwise this throws.
        String[] sub = mSub.split(":", -1);
        // Only the second part is returned, e.g. "x:123:y" gives "123".
        return sub[1];
    }

    /**
     * Get Audience.
     * @return Audience
     */
    @JSONHint(name = "aud")
    public String getAud() {
        return mAud;
    }

    /**
     * Set Audience.
     * @param mAud Audience
     */
    @JSONHint(name = "aud")
    public void setAud(String mAud) {
        this.mAud = mAud;
    }

    /**
     * Get exp.
     * @return exp
     */
    @JSONHint(name = "exp")
    public int getExp() {
        return mExp;
    }

    /**
     * Set exp.
     * @param mExp Exp
     */
    @JSONHint(name = "exp")
    public void setExp(int mExp) {
        this.mExp = mExp;
    }

    /**
     * Get IAt.
     * @return IAt
     */
    @JSONHint(name = "iat")
    public int getIAt() {
        return mIAt;
    }

    /**
     * Set Iat
     * @param mIAt IAt
     */
    @JSONHint(name = "iat")
    public void setIAt(int mIAt) {
        this.mIAt = mIAt;
    }

    /**
     * Get Acr.
     * @return Acr
     */
    @JSONHint(name = "acr")
    public String getAcr() {
        return mAcr;
    }

    /**
     * Set Acr.
     * @param mAcr Acr
     */
    @JSONHint(name = "acr")
    public void setAcr(String mAcr) {
        this.mAcr = mAcr;
    }

    /**
     * Get Sid.
     * @return Sid
     */
    @JSONHint(name = "sid")
    public String getSId() {
        return mSid;
    }

    /**
     * Set Sid.
     * @param mSid Sid
     */
    @JSONHint(name = "sid")
    public void setSId(String mSid) {
        this.mSid = mSid;
    }

}
