/*
 * A set of boolean flags whose names mirror the JSON properties of SwingInfo: id, measured_at,
 * updated_at, etag, profile, club, training, swing_result and measurement. Each flag starts false
 * and can be set singly or all together.
 */
package com.epson.mtgolflib.dto;

import java.io.Serializable;

public class SwingInfoParamFilter implements Serializable
{
    private static final long serialVersionUID = 1L;
    /**
     * Every flag starts false, so a newly built filter selects none of the properties until a
     * setter or setAll changes it.
     */
    private boolean mId = false;
    private boolean mMeasuredAt = false;
    private boolean mUpdatedAt = false;
    private boolean mEtag = false;
    private boolean mProfile = false;
    private boolean mClub = false;
    private boolean mTraining = false;
    private boolean mSwingResult = false;
    private boolean mMeasurement = false;

    public boolean isId()
    {
        return mId;
    }

    public void setId(boolean id)
    {
        this.mId = id;
    }

    public boolean isMeasuredAt()
    {
        return mMeasuredAt;
    }

    public void setMeasuredAt(boolean measuredAt)
    {
        this.mMeasuredAt = measuredAt;
    }

    public boolean isUpdatedAt()
    {
        return mUpdatedAt;
    }

    public void setUpdatedAt(boolean updatedAt)
    {
        this.mUpdatedAt = updatedAt;
    }

    public boolean isEtag()
    {
        return mEtag;
    }

    public void setEtag(boolean etag)
    {
        this.mEtag = etag;
    }

    public boolean isProfile()
    {
        return mProfile;
    }

    public void setProfile(boolean profile)
    {
        this.mProfile = profile;
    }

    public boolean isClub()
    {
        return mClub;
    }

    public void setClub(boolean club)
    {
        this.mClub = club;
    }

    public boolean isTraining()
    {
        return mTraining;
    }

    public void setTraining(boolean training)
    {
        this.mTraining = training;
    }

    public boolean isSwingResult()
    {
        return mSwingResult;
    }

    public void setSwingResult(boolean swingResult)
    {
        this.mSwingResult = swingResult;
    }

    public boolean isMeasurement()
    {
        return mMeasurement;
    }

    public void setMeasurement(boolean measurement)
    {
        this.mMeasurement = measurement;
    }

    /**
     * setAll sets the nine flags above to the same value, in an order that does not matter because
     * each setter touches only its own field. There is no flag for the time zone,
     * local_measured_at, swing id or dirty flag, so setAll cannot reach them.
     */
    public void setAll(boolean value)
    {
        setClub(value);
        setEtag(value);
        setId(value);
        setMeasuredAt(value);
        setMeasurement(value);
        setProfile(value);
        setSwingResult(value);
        setTraining(value);
        setUpdatedAt(value);
    }
}
