/*
 * Training settings attached to a swing, mapped one to one onto snake_case JSON names: target
 * carry, target ball flight, rating, comment and bookmark flag. The only logic is in the comment
 * getter, which replaces null with an empty string.
 */
package com.epson.mtgolflib.dto;

import java.io.Serializable;

import net.arnx.jsonic.JSONHint;

public class TrainingInfo implements Serializable
{
    private static final long serialVersionUID = 1L;
    private float mTargetCarry;
    /**
     * Target ball flight and rating are plain ints with the default of 0, and no range or meaning
     * is enforced here.
     */
    private int mTargetBallFlight;
    private int mRating;
    private String mComment;
    private boolean mBookmarkFlag;

    public TrainingInfo() {}

    @JSONHint(name = "target_carry")
    public float getTargetCarry()
    {
        return mTargetCarry;
    }
    @JSONHint(name = "target_carry")
    public void setTargetCarry(float targetCarry)
    {
        this.mTargetCarry = targetCarry;
    }
    @JSONHint(name = "target_ball_flight")
    public int getTargetBallFlight()
    {
        return mTargetBallFlight;
    }
    @JSONHint(name = "target_ball_flight")
    public void setTargetBallFlight(int targetBallFlight)
    {
        this.mTargetBallFlight = targetBallFlight;
    }
    @JSONHint(name = "rating")
    public int getRating()
    {
        return mRating;
    }
    @JSONHint(name = "rating")
    public void setRating(int rating)
    {
        this.mRating = rating;
    }
    /**
     * A null comment reads back as "", so JSON output and callers get an empty string instead of
     * null. The setter stores null as is, so the field can still be null internally.
     */
    @JSONHint(name = "comment")
    public String getComment()
    {
        String str = (mComment == null) ? "" : mComment;
        return str;
    }
    @JSONHint(name = "comment")
    public void setComment(String comment)
    {
        this.mComment = comment;
    }
    @JSONHint(name = "bookmark_flag")
    public boolean isBookmarkFlag()
    {
        return mBookmarkFlag;
    }
    @JSONHint(name = "bookmark_flag")
    public void setBookmarkFlag(boolean bookmarkFlag)
    {
        this.mBookmarkFlag = bookmarkFlag;
    }

}
