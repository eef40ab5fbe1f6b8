/*
 * Holds a golfer's profile for JSON exchange with a server, mapping each getter and setter pair to
 * one snake_case key. Display unit and update time are stored locally as an int and a Date. They
 * are sent and read as strings through the ForServerFormat pairs, which convert through
 * UnitConverterUtil and FormatterUtil. Their raw accessors are hidden from JSON, so each key has
 * only one representation. The dirty flag never appears in JSON and is only set through its local
 * accessors.
 */
package com.epson.mtgolflib.dto;

import android.annotation.SuppressLint;

import com.epson.mtgolflib.commons.util.FormatterUtil;
import com.epson.mtgolflib.commons.util.UnitConverterUtil;

import java.io.Serializable;
import java.util.Date;

import net.arnx.jsonic.JSONHint;

@SuppressLint("DefaultLocale")
public class ProfileInfo implements Serializable
{
	private static final long serialVersionUID = 1L;
	
	private String                   mName;
	private int                      mHeight;
	private int                      mGolfSwingType;
	private int                      mGolfAverageScore;
	private int                      mGolfPlayerType;
	private String                   mCountry;
	/**
	 * Kept in the local int form; the unit_system JSON key sees only the converted string form.
	 */
	private int                      mDispUnit;
	private Date                     mUpdatedAt;
	private String                   mEtag;
	/**
	 * Excluded from JSON in both directions, so its value never travels to or from the server.
	 */
	private int                      mDirtyFlag;
	
	@JSONHint(name="name")
	public String getName() {
		return mName;
	}
	
	@JSONHint(name="name")
	public void setName(String name) {
		mName = name;
	}
	
	@JSONHint(name="height")
	public int getHeight() {
		return mHeight;
	}
	
	@JSONHint(name="height")
	public void setHeight(int height) {
		mHeight = height;
	}
	
	@JSONHint(name="golf_swing_type")
	public int getGolfSwingType() {
		return mGolfSwingType;
	}
	
	@JSONHint(name="golf_swing_type")
	public void setGolfSwingType(int golfSwingType) {
		mGolfSwingType = golfSwingType;
	}
	
	@JSONHint(name="golf_average_score")
	public int getGolfAverageScore() {
		return mGolfAverageScore;
	}
	
	@JSONHint(name="golf_average_score")
	public void setGolfAverageScore(int golfAverageScore) {
		mGolfAverageScore = golfAverageScore;
	}
	
	@JSONHint(name="golf_player_type")
	public int getGolfPlayerType() {
		return mGolfPlayerType;
	}
	
	@JSONHint(name="golf_player_type")
	public void setGolfPlayerType(int golfPlayerType) {
		mGolfPlayerType = golfPlayerType;
	}
	
	@JSONHint(name="country")
	public String getCountry() {
		return mCountry;
	}
	
	@JSONHint(name="country")
	public void setCountry(String country) {
		// Lower-cases with the default locale, so "US" is stored as "us"; a null input is stored
		// as null.
		mCountry = country != null ? country.toLowerCase() : null;
	}
	
	@JSONHint(ignore=true)
	public int getDispUnit() {
		return mDispUnit;
	}
	
	@JSONHint(ignore=true)
	public void setDispUnit(int dispUnit) {
		mDispUnit = dispUnit;
	}
	
	@JSONHint(name="unit_system")
	public String getDispUnitForServerFormat() {
		// Converts the stored local code on every read, so mDispUnit stays the single source for
		// both forms.
		return UnitConverterUtil.convertDispUnitLocalToServer(mDispUnit);
	}
	
	@JSONHint(name="unit_system")
	public void setDispUnitForServerFormat(String dispUnit) {
		mDispUnit = UnitConverterUtil.convertDispUnitServerToLocal(dispUnit);
	}
	
	@JSONHint(ignore=true)
	public Date getUpdatedAt() {
		return mUpdatedAt;
	}
	
	@JSONHint(name="updated_at")
	public String getUpdatedAtForServerFormat() {
		// Formats on every call, so a Date set through setUpdatedAt appears in the next JSON
		// write.
		return FormatterUtil.convertDate2ServerStr(mUpdatedAt);
	}
	
	@JSONHint(ignore=true)
	public void setUpdatedAt(Date updatedAt) {
		mUpdatedAt = updatedAt;
	}
	
	@JSONHint(name="updated_at")
	public void setUpdatedAtForServerFormat(String updatedAt) {
		// Replaces the stored Date with whatever FormatterUtil parses from the server string.
		mUpdatedAt = FormatterUtil.convertServerStr2Date(updatedAt);
	}
	
	@JSONHint(name="etag")
	public String getEtag() {
		return mEtag;
	}
	
	@JSONHint(name="etag")
	public void setEtag(String etag) {
		mEtag = etag;
	}
	
	@JSONHint(ignore=true)
	public int getDirtyFlag() {
		return mDirtyFlag;
	}
	
	@JSONHint(ignore=true)
	public void setDirtyFlag(int dirtyFlag) {
		mDirtyFlag = dirtyFlag;
	}
	
}
