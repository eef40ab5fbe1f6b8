/*
 * Pairs a registration flag with the user's profile, with both mapped to JSON keys. The profile
 * field is declared as the base ProfileInfo type.
 */
package com.epson.mtgolflib.dto;

import java.io.Serializable;

import net.arnx.jsonic.JSONHint;

public class ServiceInfo implements Serializable
{
	private static final long serialVersionUID = 1L;
	
	private boolean                  mRegistered;
	private ProfileInfo              mProfile;
	
	@JSONHint(name="registered")
	public boolean isRegistered() {
		return mRegistered;
	}
	
	@JSONHint(name="registered")
	public void setRegistered(boolean registered) {
		mRegistered = registered;
	}
	
	@JSONHint(name="profile")
	public ProfileInfo getProfile() {
		return mProfile;
	}
	
	@JSONHint(name="profile")
	public void setProfile(ProfileInfo profile) {
		mProfile = profile;
	}
}
