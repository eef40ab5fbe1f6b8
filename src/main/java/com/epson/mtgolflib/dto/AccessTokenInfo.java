package com.epson.mtgolflib.dto;

import java.io.Serializable;
import java.util.Date;

import net.arnx.jsonic.JSONHint;

/**
 * Information of AccessTokenInfo.
 */
public class AccessTokenInfo implements Serializable {
    /**
     * Instances are Java-serializable. Keeping this UID fixed lets previously serialized instances
     * still be read after fields change.
     */
    private static final long serialVersionUID = 1L;
    private String mAccessToken;            //!< Access token
    private String mTokenType;              //!< The type of access token
    /**
     * Validity period in seconds, mapped from "expires_in". It is stored as given, with no check
     * for zero or negative values.
     */
    private int mExpiresIn;                 //!< Valid period of token
    /**
     * Excluded from JSON mapping, so the token response never sets it and it is never written back
     * out. The holder of the instance has to fill it in.
     */
    private Date mTokenIssueDate;           //!< Token issuance date
    private String mRefreshToken;           //!< Refresh Token

    private String mSubjectType;            //!< Subject(user) type
    private String mSubjectId;              //!< Subject(user) ID

    private String mIdToken;                //!< Id Token
    /**
     * This field and mPayload carry no JSONHint names, unlike the token fields above, so they are
     * not tied to a snake_case key.
     */
    private String mAuthorizationCode;      //!< Authorization Code
    /**
     * Decoded ID token content. It is kept separately from mIdToken, and no shown code keeps the
     * two in step.
     */
    private AuthorizationPayloadInfo mPayload;      //!< ID token info

    /**
     * Get access token.
     * @return AccessToken
     */
    @JSONHint(name = "access_token")
    public String getAccessToken() {
        return mAccessToken;
    }

    /**
     * Set access token.
     * @param accessToken AccessToken
     */
    @JSONHint(name = "access_token")
    public void setAccessToken(String accessToken) {
        this.mAccessToken = accessToken;
    }

    /**
     * Get token type.
     * @return TokenType
     */
    @JSONHint(name = "token_type")
    public String getTokenType() {
        return mTokenType;
    }

    /**
     * Set token type.
     * @param tokenType TokenType
     */
    @JSONHint(name = "token_type")
    public void setTokenType(String tokenType) {
        this.mTokenType = tokenType;
    }

    /**
     * Get Token valid time (seconds).
     * @return ExpiresIn
     */
    @JSONHint(name = "expires_in")
    public int getExpiresIn() {
        return mExpiresIn;
    }

    /**
     * Set Token valid time (seconds).
     * @param expiresIn ExpiresIn
     */
    @JSONHint(name = "expires_in")
    public void setExpiresIn(int expiresIn) {
        this.mExpiresIn = expiresIn;
    }

    /**
     * Get issue day.
     * @return TokenIssueDate
     */
    @JSONHint(ignore = true)
    public Date getTokenIssueDate() {
        // Returns the stored Date reference itself, so changes made through it change this object.
        return mTokenIssueDate;
    }

    /**
     * Set issue day.
     * @param tokenIssueDate TokenIssueDate
     */
    @JSONHint(ignore = true)
    public void setTokenIssueDate(Date tokenIssueDate) {
        this.mTokenIssueDate = tokenIssueDate;
    }

    /**
     * Get refresh token.
     * @return RefreshToken
     */
    @JSONHint(name = "refresh_token")
    public String getRefreshToken() {
        return mRefreshToken;
    }

    /**
     * Set refresh token.
     * @param refreshToken RefreshToken
     */
    @JSONHint(name = "refresh_token")
    public void setRefreshToken(String refreshToken) {
        this.mRefreshToken = refreshToken;
    }

    /**
     * Get user type.
     * @return SubjectType
     */
    @JSONHint(name = "subject_type")
    public String getSubjectType() {
        return mSubjectType;
    }

    /**
     * Set user type.
     * @param subjectType SubjectType
     */
    @JSONHint(name = "subject_type")
    public void setSubjectType(String subjectType) {
        this.mSubjectType = subjectType;
    }

    /**
     * Get user id.
     * @return SubjectId
     */
    @JSONHint(name = "subject_id")
    public String getSubjectId() {
        return mSubjectId;
    }

    /**
     * Set user id.
     * @param subjectId SubjectId
     */
    @JSONHint(name = "subject_id")
    public void setSubjectId(String subjectId) {
        this.mSubjectId = subjectId;
    }

    /**
     * Get Authorization code.
     * @return AuthorizationCode
     */
    public String getAuthorizationCode() {
        return mAuthorizationCode;
    }

    /**
     * Set Authorization code.
     * @param authorizationCode AuthorizationCode
     */
    public void setAuthorizationCode(String authorizationCode) {
        this.mAuthorizationCode = authorizationCode;
    }

    /**
     * Get id token.
     * @return IdToken
     */
    @JSONHint(name = "id_token")
    public String getIdToken() {
        return mIdToken;
    }

    /**
     * Set id token.
     * @param idToken IdToken
     */
    @JSONHint(name = "id_token")
    public void setIdToken(String idToken) {
        this.mIdToken = idToken;
    }

    /**
     * Get payload.
     * @return Payload
     */
    public AuthorizationPayloadInfo getPayload() {
        return mPayload;
    }

    /**
     * Set payload
     * @param mPayload Payload
     */
    public void setPayload(AuthorizationPayloadInfo mPayload) {
        // Replaces the payload object without checking it against mIdToken.
        this.mPayload = mPayload;
    }

}
