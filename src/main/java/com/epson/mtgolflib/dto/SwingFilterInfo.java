/*
 * Holds the criteria used to filter a swing list: bookmark flag, rating, club types, target ball
 * flight and a measured-at date range. The constructor calls reset, so a new filter starts in the
 * same state that reset restores. compareFilter reports whether two filters hold the same
 * criteria, comparing them field by field.
 */
package com.epson.mtgolflib.dto;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Date;

public class SwingFilterInfo implements Serializable
{
	private static final long serialVersionUID = 1L;
	
	private boolean                  mBookmarkFlag;
	private int                      mRating;
	private ArrayList<Integer>       mClubType;
	private int                      mTargetBallFlight;
	private Date                     mFromMeasuredAt;
	private Date                     mToMeasuredAt;
	
	public SwingFilterInfo()
	{
		reset();
	}
	
	public void reset()
	{
		mBookmarkFlag = false;
		// Both int criteria restart at -1 and both dates at null. The club list is replaced by a
		// new empty list rather than cleared, so a list handed out earlier by getClubType keeps
		// its contents.
		mRating = -1;
		mClubType = new ArrayList<Integer>();
		mTargetBallFlight = -1;
		mFromMeasuredAt = null;
		mToMeasuredAt = null;
	}
	public boolean isBookmarkFlag()
	{
		return mBookmarkFlag;
	}
	
	public void setBookmarkFlag(boolean bookmarkFlag)
	{
		mBookmarkFlag = bookmarkFlag;
	}
	
	public int getRating()
	{
		return mRating;
	}
	
	public void setRating(int rating)
	{
		mRating = rating;
	}
	
	public ArrayList<Integer> getClubType()
	{
		return mClubType;
	}
	
	public void setClubType(ArrayList<Integer> clubType)
	{
		mClubType = clubType;
	}
	
	public int getTargetBallFlight()
	{
		return mTargetBallFlight;
	}
	
	public void setTargetBallFlight(int targetBallFlight)
	{
		mTargetBallFlight = targetBallFlight;
	}
	
	public Date getFromMeasuredAt()
	{
		return mFromMeasuredAt;
	}
	
	public void setFromMeasuredAt(Date fromMeasuredAt)
	{
		mFromMeasuredAt = fromMeasuredAt;
	}
	
	public Date getToMeasuredAt()
	{
		return mToMeasuredAt;
	}
	
	public void setToMeasuredAt(Date toMeasuredAt)
	{
		mToMeasuredAt = toMeasuredAt;
	}
	
	public boolean compareFilter(SwingFilterInfo swingFilter)
	{
		// Returns false for a null argument. Club lists are compared with ArrayList.equals, so
		// order matters: [1, 2] and [2, 1] differ. Each date matches when both dates are null or
		// when Date.equals holds.
		boolean result = false;
		if ((swingFilter != null) &&
				(this.isBookmarkFlag() == swingFilter.isBookmarkFlag()) &&
				(this.getRating() == swingFilter.getRating()) &&
				(this.getClubType().equals(swingFilter.getClubType())) &&
				(this.getTargetBallFlight() == swingFilter.getTargetBallFlight()) &&
				(this.getFromMeasuredAt() == null ? swingFilter.getFromMeasuredAt() == null : this.getFromMeasuredAt().equals(swingFilter.getFromMeasuredAt())) &&
				(this.getToMeasuredAt() == null ? swingFilter.getToMeasuredAt() == null : this.getToMeasuredAt().equals(swingFilter.getToMeasuredAt()))) {
			result = true;
		}
		return result;
	}
}
