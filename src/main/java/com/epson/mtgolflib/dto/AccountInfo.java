package com.epson.mtgolflib.dto;

import android.annotation.SuppressLint;

import java.io.Serializable;

import net.arnx.jsonic.JSONHint;

/**
 * Let the login information to end user.<br>
 * Generate the instance of this class to be used in User login.
 */
@SuppressLint("DefaultLocale")
public class AccountInfo implements Serializable {
    /**
     * Lint's default-locale check is suppressed for the whole class, which covers the toLowerCase
     * call in setCountry.
     */
    private static final long serialVersionUID = 1L;
    /**
     * Same pattern that setDateOfBirth produces when it pads a bare year, e.g. "1990" becomes
     * "1990-00-00".
     */
    public static final String DATE_FORMAT_FOR_SETTING = "yyyy-MM-dd";

    private String mUserId;             //!< User ID
    private String mEmailAddress;       //!< Mail address
    private String mPassword;           //!< Password
    private String mLanguage;           //!< Language
    private String mTimeZone;           //!< Time Zone
    private String mDateTimeFormat;     //!< Date format
    private String mEtag;               //!< Etag
    /**
     * Always held in lower case because setCountry converts it. It is excluded from JSON in both
     * directions.
     */
    private String mCountry;            //!< Country code (lower case)

    /**
     * The JSON "sex" key reads and writes this raw value through getSexNoRound and setSex. getSex
     * clamps it.
     */
    private int mSex;                   //!< Gender
    private String mDateOfBirth;        //!< Date of birth

    /**
     * Local-only state, excluded from JSON.
     */
    private int mDirtyFlag;
    private boolean mEmailAddressVerified;      //!< Mail verification state
    private boolean mRegistrationCompleted;     //!< Whether registration of user information is complete
    /**
     * JSON can set this through "sensing_id", but the getter is ignored, so it is never written
     * back out.
     */
    private boolean mSensingIdEnable;           //!< Whether set user id to sensor

    private String mDateOfMigrationMessageShow;      //!< Date of migration message show
    /**
     * Local-only flag, excluded from JSON in both directions.
     */
    private boolean mIsSexSend;


    /**
     * Get user id.
     * @return UserId
     */
    @JSONHint(name = "id")
    public String getUserId() {
        return mUserId;
    }

    /**
     * Set user id.
     * @param userId UserId
     */
    @JSONHint(name = "id")
    public void setUserId(String userId) {
        this.mUserId = userId;
    }

    /**
     * Get E-mail address.
     * @return E-mail address
     */
    @JSONHint(name = "email_address")
    public String getEmailAddress() {
        return mEmailAddress;
    }

    /**
     * Set E-mail address.
     * @param emailAddress E-mail address
     */
    @JSONHint(name = "email_address")
    public void setEmailAddress(String emailAddress) {
        this.mEmailAddress = emailAddress;
    }

    /**
     * Get password.
     * @return Password
     */
    @JSONHint(name = "password")
    public String getPassword() {
        return mPassword;
    }

    /**
     * Set password.
     * @param pass Password
     */
    @JSONHint(name = "password")
    public void setPassword(String pass) {
        this.mPassword = pass;
    }


    /**
     * Get language.
     * @return Language
     */
    @JSONHint(name = "language")
    public String getLanguage() {
        return mLanguage;
    }

    /**
     * Set language.
     * @param language Language
     */
    @JSONHint(name = "language")
    public void setLanguage(String language) {
        this.mLanguage = language;
    }

    /**
     * Get time zone.
     * @return TimeZone
     */
    @JSONHint(name = "time_zone")
    public String getTimeZone() {
        return mTimeZone;
    }
    /**
     * Set time zone.
     * @param timeZone Time zone
     */
    @JSONHint(name = "time_zone")
    public void setTimeZone(String timeZone) {
        this.mTimeZone = timeZone;
    }

    /**
     * Get format of Date and Time.
     * @return Format of Date and Time
     */
    @JSONHint(name = "date_time_format")
    public String getDateTimeFormat() {
        return mDateTimeFormat;
    }

    /**
     * Set format of Date and Time.
     * @param dateTimeFormat Format of Date and Time
     */
    @JSONHint(name = "date_time_format")
    public void setDateTimeFormat(String dateTimeFormat) {
        this.mDateTimeFormat = dateTimeFormat;
    }

    /**
     * Get country of origin.
     * @return Country of origin
     */
    @JSONHint(ignore = true)
    public String getCountry() {
        return mCountry;
    }

    /**
     * Set country of origin.
     * @param country Country of origin
     */
    @JSONHint(ignore = true)
    public void setCountry(String country) {
        // Null passes through unchanged. Any other value is lowercased with the default locale,
        // e.g. "JP" becomes "jp".
        if (null != country) {
            country = country.toLowerCase();
        }
        this.mCountry = country;
    }

    /**
     * Get gender.
     * @return Gender (1 or 2; any other stored value is returned as 1)
     */
    @JSONHint(ignore = true)
    public int getSex() {
        // Any value other than 1 or 2, including the default 0, is reported as 1. Use
        // getSexNoRound for the stored value.
        if (1 == mSex || 2 == mSex) {
            return mSex;
        } else {
            return 1;
        }
    }

    /**
     * Get gender(no format).
     * @return Gender as stored
     */
    @JSONHint(name = "sex")
    public int getSexNoRound() {
        // This getter, not getSex, supplies the "sex" JSON value, so an unset 0 is sent as 0.
        return mSex;
    }

    /**
     * Set gender.
     * @param sex Gender
     */
    @JSONHint(name = "sex")
    public void setSex(int sex) {
        this.mSex = sex;
    }

    /**
     * Get Date of birth.
     * @return Date of birth
     */
    @JSONHint(name = "date_of_birth")
    public String getDateOfBirth() {
        return mDateOfBirth;
    }

    /**
     * Set date of birth.
     * @param dateOfBirth Date of birth
     */
    @JSONHint(name = "date_of_birth")
    public void setDateOfBirth(String dateOfBirth) {
        // yyyy
        if (null != dateOfBirth && dateOfBirth.length() == 4) {
            // A 4-character value is taken as a bare year and padded to the yyyy-MM-dd shape with
            // zero month and day, e.g. "1985" becomes "1985-00-00". Null, empty and other lengths
            // are stored unchanged.
            this.mDateOfBirth = dateOfBirth + "-00-00";
        } else {
            this.mDateOfBirth = dateOfBirth;
        }
    }

    /**
     * Get Etag information.
     * @return Etag
     */
    @JSONHint(ignore = true)
    public String getEtag() {
        // Etag is excluded from JSON here, unlike in ClubSetInfo.
        return mEtag;
    }

    /**
     * Set Etag.
     * @param etag Etag
     */
    @JSONHint(ignore = true)
    public void setEtag(String etag) {
        this.mEtag = etag;
    }

    /**
     * Get dirty flag.
     * @return DirtyFlag
     */
    @JSONHint(ignore = true)
    public int getDirtyFlag() {
        return mDirtyFlag;
    }

    /**
     * Set dirty flag.
     * @param dirtyFlag the dirty flag
     */
    @JSONHint(ignore = true)
    public void setDirtyFlag(int dirtyFlag) {
        this.mDirtyFlag = dirtyFlag;
    }

    /**
     * Check if mail authentication has been completed.
     * @return check result
     */
    @JSONHint(name = "email_address_verified")
    public boolean isEmailAddressVerified() {
        return mEmailAddressVerified;
    }

    /**
     * Set whether mail address authentication has been completed.
     * @param emailAddressVerified whether mail address authentication has been completed
     */
    @JSONHint(name = "email_address_verified")
    public void setEmailAddressVerified(boolean emailAddressVerified) {
        this.mEmailAddressVerified = emailAddressVerified;
    }

    /**
     * Check if member registration.
     * @return check result
     */
    @JSONHint(name = "registration_completed")
    public boolean isRegistrationCompleted() {
        return mRegistrationCompleted;
    }

    /**
     * Set whether member registration has been completed.
     * @param registrationCompleted whether member registration has been completed
     */
    @JSONHint(name = "registration_completed")
    public void setRegistrationCompleted(boolean registrationCompleted) {
        this.mRegistrationCompleted = registrationCompleted;
    }

    /**
     * Check if have set user id to sensor.
     * @return check result
     */
    @JSONHint(ignore = true)
    public boolean isSensingIdEnable() {
        return mSensingIdEnable;
    }

    /**
     * Set whether set user id to sensor
     * @param sensingOk whether have set user id to sensor
     */
    @JSONHint(name = "sensing_id")
    public void setSensingIdEnable(boolean sensingOk) {
        this.mSensingIdEnable = sensingOk;
    }

    /**
     * Get Date of migration message show.
     * @return Date of migration message show
     */
    @JSONHint(ignore = true)
    public String getDateOfMigrationMessageShow() {
        return mDateOfMigrationMessageShow;
    }

    /**
     * Set Date of migration message show to store
     * @param dateOfMigrationMessageShow Date of migration message show
     */
    @JSONHint(ignore = true)
    public void setDateOfMigrationMessageShow(String dateOfMigrationMessageShow) {
        this.mDateOfMigrationMessageShow = dateOfMigrationMessageShow;
    }

    /**
     * Get check result judge whether submit
     * @return IsSexSend
     */
    @JSONHint(ignore = true)
    public boolean getIsSexSend() {
        return mIsSexSend;
    }

    /**
     * Set check result judge whether submit
     * @param isSexSend IsSexSend
     */
    @JSONHint(ignore = true)
    public void setIsSexSend(boolean isSexSend) {
        this.mIsSexSend = isSexSend;
    }

}
