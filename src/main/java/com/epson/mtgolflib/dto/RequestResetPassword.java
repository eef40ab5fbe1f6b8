/*
 * Carries the email address for a password reset request, exchanged with JSON under the key
 * email_address.
 */
package com.epson.mtgolflib.dto;

import java.io.Serializable;

import net.arnx.jsonic.JSONHint;

public class RequestResetPassword implements Serializable
{
	private static final long serialVersionUID = 1L;
	
	private String mEmailAddress;
	
	@JSONHint(name="email_address")
	public String getEmailAddress() {
		return mEmailAddress;
	}
	
	@JSONHint(name="email_address")
	public void setEmailAddress(String emailAddress) {
		mEmailAddress = emailAddress;
	}
}
