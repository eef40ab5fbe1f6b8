/*
 * A flat summary row for one swing: club type, head speed, top shaft rotation, grip ratio,
 * bookmark, date, rating and comment. It holds only values and carries no JSON hints.
 */
package com.epson.mtgolflib.dto;

import java.io.Serializable;
import java.util.Date;

public class SwingListItem implements Serializable
{
    private static final long serialVersionUID = 1L;
    /**
     * Numeric fields start at -1 instead of 0, the bookmark at false, and the date and comment at
     * null. A row whose values were never set therefore reads back -1, which code reading it can
     * tell apart from a measured 0.
     */
    private int mSwingId = -1;
    private int mClubType = -1;
    private float mImpactHeadSpeed = -1f;
    private float mTopShaftRotation = -1f;
    private float mGripRatio = -1f;
    private boolean mBookmarkFlag = false;
    private Date mMeasuredAt = null;
    private int mRating = -1;
    private String mComment = null;

    public SwingListItem() {}

    public int getSwingId()
    {
        return mSwingId;
    }

    public void setSwingId(int mSwingId)
    {
        this.mSwingId = mSwingId;
    }

    /**
     * The club type is handled only as a raw int here, and no mapping to or from any enum happens
     * in this class.
     */
    public int getClubTypeValue()
    {
        return mClubType;
    }

    public void setClubTypeValue(int mClubType)
    {
        this.mClubType = mClubType;
    }

    public float getImpactHeadSpeed()
    {
        return mImpactHeadSpeed;
    }

    public void setImpactHeadSpeed(float mImpactHeadSpeed)
    {
        this.mImpactHeadSpeed = mImpactHeadSpeed;
    }

    public float getTopShaftRotation()
    {
        return mTopShaftRotation;
    }

    public void setTopShaftRotation(float mTopShaftRotation)
    {
        this.mTopShaftRotation = mTopShaftRotation;
    }

    public float getGripRatio()
    {
        return mGripRatio;
    }

    public void setGripRatio(float mGripRatio)
    {
        this.mGripRatio = mGripRatio;
    }

    public boolean isBookmarkFlag()
    {
        return mBookmarkFlag;
    }

    public void setBookmarkFlag(boolean mBookmarkFlag)
    {
        this.mBookmarkFlag = mBookmarkFlag;
    }

    public Date getMeasuredAt()
    {
        return mMeasuredAt;
    }

    public void setMeasuredAt(Date mMeasuredAt)
    {
        this.mMeasuredAt = mMeasuredAt;
    }

    public int getRating()
    {
        return mRating;
    }

    public void setRating(int rating)
    {
        this.mRating = rating;
    }

    public String getComment()
    {
        return mComment;
    }

    public void setComment(String comment)
    {
        this.mComment = comment;
    }

}
