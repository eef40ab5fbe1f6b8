/*
 * Holds one measured swing record and maps it to and from JSON through JSONHint annotations on its
 * accessors. Local-only values, the database swing id and the dirty flag, are hidden from JSON in
 * both directions; the server identifier travels as "id". Dates are kept as Date objects
 * internally but appear in JSON as strings, converted by FormatterUtil in paired getters and
 * setters. The nested profile, club, training, swing result and measurement list pass through
 * unchanged under snake_case names. local_measured_at is computed from the measured date and time
 * zone when written, and only clears the time zone when read.
 */
package com.epson.mtgolflib.dto;

import com.epson.mtgolflib.commons.util.FormatterUtil;

import java.io.Serializable;
import java.util.Date;
import java.util.List;

import net.arnx.jsonic.JSONHint;

public class SwingInfo implements Serializable
{
    private static final long serialVersionUID = 1L;
    private String  mId;
    private int     mSwingId;               // DBID
    private Date    mMeasuredAt;            // 測定日時
    private String  mTimeZone;              // タイムゾーン 計測場所
    private Date    mUpdatedAt;
    private String  mEtag;
    private ProfileBySwingInfo mProfile;    // 計測時点のプロフィール
    private ClubInfo mClub;                 // クラブ情報
    private TrainingInfo mTraining;         // トレーニング情報
    private SwingSendDataInfo mSwingResult; // スイング計測データ
    private List<MeasurementInfo> mMeasurement; // 球情報

    /**
     * Both accessors carry ignore hints, so this flag lives only in memory and in Java
     * serialization, never in the JSON payload.
     */
    private int  mDirtyFlag;                // JSON化するときには使わない フラグ用

    public SwingInfo() {}

    /**
     * The swing id is hidden from JSON in both directions; only mId is written and read as "id".
     */
    @JSONHint(ignore = true)
    public int getSwingId()
    {
        return mSwingId;
    }
    @JSONHint(ignore = true)
    public void setSwingId(int mSwingId)
    {
        this.mSwingId = mSwingId;
    }
    @JSONHint(ignore = true)
    public int getDirtyFlag()
    {
        return mDirtyFlag;
    }
    @JSONHint(ignore = true)
    public void setDirtyFlag(int mDirtyFlag)
    {
        this.mDirtyFlag = mDirtyFlag;
    }
    @JSONHint(name = "id")
    public String getId()
    {
        return mId;
    }
    @JSONHint(name = "id")
    public void setId(String mId)
    {
        this.mId = mId;
    }
    /**
     * The Date getter and setter are ignored, so JSON sees measured_at only through the string
     * pair below. Both setters write the same field, so whichever runs last decides its value.
     */
    @JSONHint(ignore = true)
    public Date getMeasuredAt()
    {
        return mMeasuredAt;
    }
    @JSONHint(name = "measured_at")
    public String getMeasuredAtForServerFormat()
    {
        return FormatterUtil.convertDate2ServerStr(mMeasuredAt);
    }
    @JSONHint(ignore = true)
    public void setMeasuredAt(Date measuredAt)
    {
        this.mMeasuredAt = measuredAt;
    }

    @JSONHint(name = "measured_at")
    public void setMeasuredAtForServerFormat(String measuredAt)
    {
        this.mMeasuredAt = FormatterUtil.convertServerStr2Date(measuredAt);
    }

    /**
     * updated_at follows the same split as measured_at: Date accessors are hidden, and string
     * accessors convert through FormatterUtil.
     */
    @JSONHint(ignore = true)
    public Date getUpdatedAt()
    {
        return mUpdatedAt;
    }
    @JSONHint(name = "updated_at")
    public String getUpdatedAtForServerFormat()
    {
        return FormatterUtil.convertDate2ServerStr(mUpdatedAt);
    }

    @JSONHint(ignore = true)
    public void setUpdatedAt(Date updatedAt)
    {
        this.mUpdatedAt = updatedAt;
    }

    @JSONHint(name = "updated_at")
    public void setUpdatedAtForServerFormat(String updatedAt)
    {
        this.mUpdatedAt = FormatterUtil.convertServerStr2Date(updatedAt);
    }

    /**
     * The time zone has no JSON name of its own. It reaches JSON only indirectly, through the
     * local_measured_at value computed below.
     */
    @JSONHint(ignore = true)
    public String getTimeZone()
    {
        return mTimeZone;
    }
    @JSONHint(ignore = true)
    public void setTimeZone(String measuredTimeZone)
    {
        this.mTimeZone = measuredTimeZone;
    }
    /**
     * Nothing is stored for this property. It is rebuilt on each call from mMeasuredAt and
     * mTimeZone, so changing either field changes the output.
     */
    @JSONHint(name = "local_measured_at")
    public String getLocalMeasuredAtForServerFormat()
    {
        return FormatterUtil.convertLocalDate(mMeasuredAt, mTimeZone);
    }
    /**
     * The incoming string is discarded. Because setTimeZone is hidden from JSON, a decoded record
     * that contains local_measured_at always ends with a null time zone, and later calls to the
     * getter above then pass null as the zone.
     */
    @JSONHint(name = "local_measured_at")
    public void setLocalMeasuredAtForServerFormat(String localMeasuredAt)
    {
        // setLocalMeasuredAtはgetLocalMeasuredAtの時とは違って　日時だけでは　タイムゾーンを特定できない　
        mTimeZone = null;
    }
    @JSONHint(name = "etag")
    public String getEtag()
    {
        return mEtag;
    }

    @JSONHint(name = "etag")
    public void setEtag(String mEtag)
    {
        this.mEtag = mEtag;
    }

    @JSONHint(name = "profile")
    public ProfileBySwingInfo getProfile()
    {
        return mProfile;
    }

    @JSONHint(name = "profile")
    public void setProfile(ProfileBySwingInfo profileBySwingInfo)
    {
        this.mProfile = profileBySwingInfo;
    }
    @JSONHint(name = "club")
    public ClubInfo getClub()
    {
        return mClub;
    }

    @JSONHint(name = "club")
    public void setClub(ClubInfo club)
    {
        this.mClub = club;
    }
    @JSONHint(name = "training")
    public TrainingInfo getTraining()
    {
        return mTraining;
    }
    @JSONHint(name = "training")
    public void setTraining(TrainingInfo training)
    {
        this.mTraining = training;
    }
    @JSONHint(name = "swing_result")
    public SwingSendDataInfo getSwingResult()
    {
        return mSwingResult;
    }
    @JSONHint(name = "swing_result")
    public void setSwingResult(SwingSendDataInfo swingResult)
    {
        this.mSwingResult = swingResult;
    }

    /**
     * The list reference is stored and returned as is, so changes made through it by a caller show
     * up in this record.
     */
    @JSONHint(name = "measurement")
    public List<MeasurementInfo> getMeasurement()
    {
        return mMeasurement;
    }
    @JSONHint(name = "measurement")
    public void setMeasurement(List<MeasurementInfo> measurement)
    {
        this.mMeasurement = measurement;
    }
}
