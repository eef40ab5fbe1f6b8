package com.epson.mtgolflib.dto;

import java.io.Serializable;

import net.arnx.jsonic.JSONHint;

/**
 * Information of club.
 */
public class ClubInfo implements Serializable {
    /**
     * Java-serializable club entry. All properties except the category are exchanged as JSON using
     * the snake_case names given by their hints.
     */
    private static final long serialVersionUID = 1L;

    /**
     * Integer code for the club. No range is checked.
     */
    private int mClubNumber;        //!< Club number
    private int mClubType;          //!< Club type
    /**
     * Excluded from JSON in both directions, so it is held only on this side.
     */
    private int mClubCategory;      //!< Club category
    private String mClubName;       //!< Club name
    /**
     * Length and the three angle fields are floats. JSON values are read into float precision.
     */
    private float mClubLength;      //!< Club length

    private float mLoftAngle;       //!< Loft angle
    private float mLieAngle;        //!< Lie angle
    private float mFaceAngle;       //!< Face angle
    /**
     * Shaft type and hardness are int codes that are stored without validation.
     */
    private int mShaftType;         //!< Shaft type
    private int mShaftHardness;     //!< Shaft hardness

    /**
     * Mapped to "maker_id". The default is 0 when JSON omits the key.
     */
    private int mMakerId;           //!< Manufacturer ID

    /**
     * Get club number.
     * @return Club number
     */
    @JSONHint(name = "club_number")
    public int getClubNumber() {
        return mClubNumber;
    }

    /**
     * Set club number.
     * @param clubNumber Club number
     */
    @JSONHint(name = "club_number")
    public void setClubNumber(int clubNumber) {
        this.mClubNumber = clubNumber;
    }

    /**
     * Get club type.
     * @return Club type
     */
    @JSONHint(name = "club_type")
    public int getClubType() {
        return mClubType;
    }

    /**
     * Set club type.
     * @param clubType Club type
     */
    @JSONHint(name = "club_type")
    public void setClubType(int clubType) {
        this.mClubType = clubType;
    }

    /**
     * Get club category.
     * @return Club category
     */
    @JSONHint(ignore = true)
    public int getClubCategory() {
        // Ignored for JSON, so a deserialized instance always has 0 here until it is set.
        return mClubCategory;
    }

    /**
     * Set club category.
     * @param clubCategory Club category
     */
    @JSONHint(ignore = true)
    public void setClubCategory(int clubCategory) {
        this.mClubCategory = clubCategory;
    }

    /**
     * Get club name.
     * @return Club name
     */
    @JSONHint(name = "club_name")
    public String getClubName() {
        return mClubName;
    }

    /**
     * Set club name.
     * @param clubName Club name
     */
    @JSONHint(name = "club_name")
    public void setClubName(String clubName) {
        this.mClubName = clubName;
    }

    /**
     * Get club length.
     * @return Club length
     */
    @JSONHint(name = "club_length")
    public float getClubLength() {
        return mClubLength;
    }

    /**
     * Set club length.
     * @param clubLength Club length
     */
    @JSONHint(name = "club_length")
    public void setClubLength(float clubLength) {
        this.mClubLength = clubLength;
    }

    /**
     * Get loft angle.
     * @return Loft angle
     */
    @JSONHint(name = "loft_angle")
    public float getLoftAngle() {
        return mLoftAngle;
    }

    /**
     * Set loft angle.
     * @param loftAngle Loft angle
     */
    @JSONHint(name = "loft_angle")
    public void setLoftAngle(float loftAngle) {
        this.mLoftAngle = loftAngle;
    }

    /**
     * Get lie angle.
     * @return Lie angle
     */
    @JSONHint(name = "lie_angle")
    public float getLieAngle() {
        return mLieAngle;
    }

    /**
     * Set lie angle.
     * @param lieAngle Lie angle
     */
    @JSONHint(name = "lie_angle")
    public void setLieAngle(float lieAngle) {
        this.mLieAngle = lieAngle;
    }

    /**
     * Get face angle.
     * @return Face angle
     */
    @JSONHint(name = "face_angle")
    public float getFaceAngle() {
        return mFaceAngle;
    }

    /**
     * Set face angle.
     * @param faceAngle Face angle
     */
    @JSONHint(name = "face_angle")
    public void setFaceAngle(float faceAngle) {
        this.mFaceAngle = faceAngle;
    }

    /**
     * Get shaft type.
     * @return Shaft type
     */
    @JSONHint(name = "shaft_type")
    public int getShaftType() {
        return mShaftType;
    }

    /**
     * Set shaft type.
     * @param shaftType Shaft type
     */
    @JSONHint(name = "shaft_type")
    public void setShaftType(int shaftType) {
        this.mShaftType = shaftType;
    }

    /**
     * Get shaft hardness.
     * @return Shaft hardness
     */
    @JSONHint(name = "shaft_hardness")
    public int getShaftHardness() {
        return mShaftHardness;
    }

    /**
     * Set shaft hardness.
     * @param shaftHardness Shaft hardness
     */
    @JSONHint(name = "shaft_hardness")
    public void setShaftHardness(int shaftHardness) {
        this.mShaftHardness = shaftHardness;
    }

    /**
     * Get manufacturer ID.
     * @return Maker ID
     */
    @JSONHint(name = "maker_id")
    public int getMakerId() {
        return mMakerId;
    }

    /**
     * Set manufacturer ID.
     * @param makerId Maker ID
     */
    @JSONHint(name = "maker_id")
    public void setMakerId(int makerId) {
        this.mMakerId = makerId;
    }
}
