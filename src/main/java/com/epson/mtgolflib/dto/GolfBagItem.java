package com.epson.mtgolflib.dto;

import java.io.Serializable;

/**
 * Golf bag item information.
 */
public class GolfBagItem implements Serializable {
    /**
     * Java-serializable bag entry. The club type is held as a string here, unlike the int club
     * type in ClubInfo. There are no JSON hints.
     */
    private static final long serialVersionUID = 1L;

    private String mClubType;
    private String mClubName;

    /**
     * Constructor.
     * @param clubType Golf bag club type
     * @param clubName Golf bag club name
     */
    public GolfBagItem(String clubType, String clubName) {
        // Both values are stored as given. Null is accepted.
        this.mClubType = clubType;
        this.mClubName = clubName;
    }

    /**
     * Get club type.
     * @return ClubType
     */
    public String getClubType() {
        return mClubType;
    }

    /**
     * Set club type.
     * @param clubType ClubType
     */
    public void setClubType(String clubType) {
        this.mClubType = clubType;
    }

    /**
     * Get name of club.
     * @return Name of club
     */
    public String getClubName() {
        return mClubName;
    }

    /**
     * Set name of club.
     * @param clubName Name of club
     */
    public void setClubName(String clubName) {
        this.mClubName = clubName;
    }

}
