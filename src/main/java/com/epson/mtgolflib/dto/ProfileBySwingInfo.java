/*
 * Extends the base profile with country, sex, birth year and language for JSON exchange. Birth
 * year is written as a four-digit year string through the annotated getter. It is read back
 * through a string setter that parses the year. The Date setter is hidden from JSON, so that the
 * birth_year key has one input path.
 */
package com.epson.mtgolflib.dto;

import android.annotation.SuppressLint;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

import net.arnx.jsonic.JSONHint;

@SuppressLint({"SimpleDateFormat", "DefaultLocale"})
public class ProfileBySwingInfo extends ProfileInfo
{
	private static final long serialVersionUID = 1L;
	
	private String                   mCountry;
	private int                      mSex;
	private Date                     mBirthYear;
	private String                   mLanguage;
	
	@Override
	@JSONHint(name="country")
	public String getCountry()
	{
		return mCountry;
	}
	
	@Override
	@JSONHint(name="country")
	public void setCountry(String country)
	{
		// A null country stays null, and any other value is stored in lower case, so "JP" becomes
		// "jp". This class keeps its own field, so this call leaves the base class's country field
		// unset.
		mCountry = country != null ? country.toLowerCase() : null;
	}
	
	@JSONHint(name="sex")
	public int getSex()
	{
		return mSex;
	}
	
	@JSONHint(name="sex")
	public void setSex(int sex)
	{
		mSex = sex;
	}
	
	@JSONHint(name="birth_year", format="yyyy")
	public Date getBirthYear()
	{
		return mBirthYear;
	}
	
	@JSONHint(ignore=true)
	public void setBirthYear(Date birthYear)
	{
		mBirthYear = birthYear;
	}
	
	@JSONHint(name="birth_year")
	public void setBirthYearForString(String birthYear)
	{
		// A new formatter is built on every call. Parsing "1990" gives 1 January 1990 at midnight
		// in the default time zone. On a parse failure the field becomes null rather than keeping
		// its old value.
		SimpleDateFormat format = new SimpleDateFormat("yyyy");
		Date buff = null;
		try {
			buff = format.parse(birthYear);
		} catch (ParseException e) {
			//Do nothing
		}
		mBirthYear = buff;
	}
	
	@JSONHint(name="language")
	public String getLanguage()
	{
		return mLanguage;
	}
	
	@JSONHint(name="language")
	public void setLanguage(String language)
	{
		mLanguage = language;
	}
}
