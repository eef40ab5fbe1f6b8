/*
 * Holds the computed results of one swing for sending to and reading from a server as JSON. Each
 * float measurement has a raw getter hidden from JSON and a "ForSend" getter that outputs the
 * value as a string with exactly eight decimals, after passing it through
 * UnitConverterUtil.roundDown. The three phase times are stored as int and exposed in JSON as
 * floats converted by UnitConverterUtil in both directions. Grip ratio is hidden from JSON
 * entirely.
 */
package com.epson.mtgolflib.dto;

import com.epson.mtgolflib.commons.util.UnitConverterUtil;

import java.io.Serializable;
import java.util.Locale;

import net.arnx.jsonic.JSONHint;

public class SwingSendDataInfo implements Serializable
{
    private static final long serialVersionUID = 1L;
    /**
     * Algorithm version is a plain string copied to and from JSON without conversion.
     */
    private String mAlgorithmVersion; // algorithm version

    private float mMaxGripSpeed;
    private float mImpactGripSpeed;
    private float mImpactHeadSpeed;

    private float mImpactFaceAngle; // Measurement
    private float mImpactAttackAngle; // Measurement
    private float mImpactClubPath; // Measurement

    private int mBackSwingTime; // Measurement
    private int mTopTime; // Measurement
    private int mDownSwingTime; // Measurement

    private float mHalfwayShaftRotation; // Measurement
    private float mTopShaftRotation; // Measurement
    private float mEstimatedCarry;

    private float mGripRatio;

    public SwingSendDataInfo() {}

    @JSONHint(name = "algorithm_version")
    public String getAlgorithmVersion()
    {
        return mAlgorithmVersion;
    }

    @JSONHint(name = "algorithm_version")
    public void setAlgorithmVersion(String mAlgorithmVersion)
    {
        this.mAlgorithmVersion = mAlgorithmVersion;
    }

    /**
     * Callers in code use this raw float, while JSON output uses the string getter below under the
     * same name.
     */
    @JSONHint(ignore = true)
    public float getMaxGripSpeed()
    {
        return mMaxGripSpeed;
    }

    /**
     * The value goes through roundDown with 8 and is then printed with "%.8f" under Locale.US, so
     * the decimal separator is always a point whatever the device locale. For example, a value of
     * 1.5 prints as "1.50000000".
     */
    @JSONHint(name = "max_grip_speed")
    public String getMaxGripSpeedForSend()
    {
        return String.format(Locale.US, "%.8f",
                UnitConverterUtil.roundDown(mMaxGripSpeed, 8));
    }

    /**
     * This JSON name pairs a String getter with a float setter. Output therefore carries a quoted
     * decimal, while input must be something JSONIC can convert to float.
     */
    @JSONHint(name = "max_grip_speed")
    public void setMaxGripSpeed(float mMaxGripSpeed)
    {
        this.mMaxGripSpeed = mMaxGripSpeed;
    }

    @JSONHint(ignore = true)
    public float getImpactGripSpeed()
    {
        return mImpactGripSpeed;
    }

    @JSONHint(name = "impact_grip_speed")
    public String getImpactGripSpeedForSend()
    {
        return String.format(Locale.US, "%.8f",
                UnitConverterUtil.roundDown(mImpactGripSpeed, 8));
    }

    @JSONHint(name = "impact_grip_speed")
    public void setImpactGripSpeed(float mImpactGripSpeed)
    {
        this.mImpactGripSpeed = mImpactGripSpeed;
    }

    /**
     * The head speed, face angle, attack angle, club path, shaft rotations and estimated carry all
     * repeat this pattern: a hidden raw getter, an eight-decimal string getter, and a float
     * setter.
     */
    @JSONHint(ignore = true)
    public float getImpactHeadSpeed()
    {
        return mImpactHeadSpeed;
    }

    @JSONHint(name = "impact_head_speed")
    public String getImpactHeadSpeedForSend()
    {
        return String.format(Locale.US, "%.8f",
                UnitConverterUtil.roundDown(mImpactHeadSpeed, 8));
    }

    @JSONHint(name = "impact_head_speed")
    public void setImpactHeadSpeed(float mImpactHeadSpeed)
    {
        this.mImpactHeadSpeed = mImpactHeadSpeed;
    }

    @JSONHint(ignore = true)
    public float getImpactFaceAngle()
    {
        return mImpactFaceAngle;
    }

    @JSONHint(name = "impact_face_angle")
    public String getImpactFaceAngleForSend()
    {
        return String.format(Locale.US, "%.8f",
                UnitConverterUtil.roundDown(mImpactFaceAngle, 8));
    }

    @JSONHint(name = "impact_face_angle")
    public void setImpactFaceAngle(float mImpactFaceAngle)
    {
        this.mImpactFaceAngle = mImpactFaceAngle;
    }

    @JSONHint(ignore = true)
    public float getImpactAttackAngle()
    {
        return mImpactAttackAngle;
    }

    @JSONHint(name = "impact_attack_angle")
    public String getImpactAttackAngleForSend()
    {
        return String.format(Locale.US, "%.8f",
                UnitConverterUtil.roundDown(mImpactAttackAngle, 8));
    }

    @JSONHint(name = "impact_attack_angle")
    public void setImpactAttackAngle(float mImpactAttackAngle)
    {
        this.mImpactAttackAngle = mImpactAttackAngle;
    }

    @JSONHint(ignore = true)
    public float getImpactClubPath()
    {
        return mImpactClubPath;
    }

    @JSONHint(name = "impact_club_path")
    public String getImpactClubPathForSend()
    {
        return String.format(Locale.US, "%.8f",
                UnitConverterUtil.roundDown(mImpactClubPath, 8));
    }

    @JSONHint(name = "impact_club_path")
    public void setImpactClubPath(float mImpactClubPath)
    {
        this.mImpactClubPath = mImpactClubPath;
    }

    /**
     * Phase times are held as int. Their raw accessors are hidden, so JSON only ever sees the
     * converted float forms below.
     */
    @JSONHint(ignore = true)
    public int getBackSwingTime()
    {
        return mBackSwingTime;
    }
    @JSONHint(ignore = true)
    public void setBackSwingTime(int mBackSwingTime)
    {
        this.mBackSwingTime = mBackSwingTime;
    }
    /**
     * The stored int is converted by UnitConverterUtil.milliSec2Sec on each call and returned as a
     * float; no converted value is kept.
     */
    @JSONHint(name = "back_swing_time")
    public float getBackSwingTimeForSecound()
    {

        return UnitConverterUtil.milliSec2Sec(mBackSwingTime);
    }
    /**
     * The (int) cast discards any fractional part of the converted value. Reading a value and
     * writing it back can therefore lose precision below one stored unit.
     */
    @JSONHint(name = "back_swing_time")
    public void setBackSwingTimeForSecound(float backSwingTime)
    {
        this.mBackSwingTime = (int) UnitConverterUtil.sec2MilliSec(backSwingTime);
    }

    @JSONHint(ignore = true)
    public int getTopTime()
    {
        return mTopTime;
    }

    @JSONHint(ignore = true)
    public void setTopTime(int mTopTime)
    {
        this.mTopTime = mTopTime;
    }

    /**
     * top_time uses the same int-to-float conversion in both directions as back_swing_time.
     */
    @JSONHint(name = "top_time")
    public float getTopTimeForSecond()
    {
        return UnitConverterUtil.milliSec2Sec(mTopTime);
    }

    /**
     * The same (int) cast as setBackSwingTimeForSecound applies, with the same loss of any
     * fraction.
     */
    @JSONHint(name = "top_time")
    public void setTopTimeForSecond(float topTime)
    {
        this.mTopTime = (int) UnitConverterUtil.sec2MilliSec(topTime);
    }

    @JSONHint(ignore = true)
    public int getDownSwingTime()
    {
        return mDownSwingTime;
    }

    @JSONHint(ignore = true)
    public void setDownSwingTime(int mDownSwingTime)
    {
        this.mDownSwingTime = mDownSwingTime;
    }

    /**
     * down_swing_time repeats the conversion pair used for the other two phase times.
     */
    @JSONHint(name = "down_swing_time")
    public float getDownSwingTimeForSecond()
    {
        return UnitConverterUtil.milliSec2Sec(mDownSwingTime);
    }

    @JSONHint(name = "down_swing_time")
    public void setDownSwingTimeForSecond(float downSwingTime)
    {
        this.mDownSwingTime = (int) UnitConverterUtil.sec2MilliSec(downSwingTime);
    }

    @JSONHint(ignore = true)
    public float getHalfwayShaftRotation()
    {
        return mHalfwayShaftRotation;
    }

    @JSONHint(name = "halfway_shaft_rotation")
    public String getHalfwayShaftRotationForSend()
    {
        return String.format(Locale.US, "%.8f",
                UnitConverterUtil.roundDown(mHalfwayShaftRotation, 8));
    }

    /**
     * The parameter name differs from the field, but the value is written to
     * mHalfwayShaftRotation.
     */
    @JSONHint(name = "halfway_shaft_rotation")
    public void setHalfwayShaftRotation(float mHalfwayRotationShaft)
    {
        this.mHalfwayShaftRotation = mHalfwayRotationShaft;
    }

    @JSONHint(ignore = true)
    public float getTopShaftRotation()
    {
        return mTopShaftRotation;
    }

    @JSONHint(name = "top_shaft_rotation")
    public String getTopShaftRotationForSend()
    {
        return String.format(Locale.US, "%.8f",
                UnitConverterUtil.roundDown(mTopShaftRotation, 8));
    }

    @JSONHint(name = "top_shaft_rotation")
    public void setTopShaftRotation(float mTopRotationShaft)
    {
        this.mTopShaftRotation = mTopRotationShaft;
    }

    @JSONHint(ignore = true)
    public float getEstimatedCarry()
    {
        return mEstimatedCarry;
    }

    @JSONHint(name = "estimated_carry")
    public String getEstimatedCarryForSend()
    {
        return String.format(Locale.US, "%.8f",
                UnitConverterUtil.roundDown(mEstimatedCarry, 8));
    }

    @JSONHint(name = "estimated_carry")
    public void setEstimatedCarry(float mEstimatedCarry)
    {
        this.mEstimatedCarry = mEstimatedCarry;
    }

    /**
     * Grip ratio is hidden for both reading and writing, so it never appears in the JSON payload
     * and only travels through Java serialization or direct calls.
     */
    @JSONHint(ignore = true)
    public float getGripRatio()
    {
        return mGripRatio;
    }

    @JSONHint(ignore = true)
    public void setGripRatio(float mGripRatio)
    {
        this.mGripRatio = mGripRatio;
    }
}
