/*
 * Holds a length as separate whole feet and inches, both mutable ints that start at zero.
 */
package com.epson.mtgolflib.dto;

public class FeetInch {
    private int mFeet = 0;
    private int mInch = 0;

    public int getFeet() {
        return mFeet;
    }

    public void setFeet(int feet) {
        this.mFeet = feet;
    }

    public int getInch() {
        return mInch;
    }

    /**
     * Stored as given, so an inch value of 12 or more is not carried into feet.
     */
    public void setInch(int inch) {
        this.mInch = inch;
    }

}
