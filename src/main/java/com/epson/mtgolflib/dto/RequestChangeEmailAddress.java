/*
 * Carries the new email address for an address change request, exchanged with JSON under the key
 * new_email_address.
 */
package com.epson.mtgolflib.dto;

import java.io.Serializable;

import net.arnx.jsonic.JSONHint;

public class RequestChangeEmailAddress implements Serializable
{
	private static final long serialVersionUID = 1L;
	
	private String mEmailAddress;
	
	@JSONHint(name="new_email_address")
	public String getEmailAddress() {
		return mEmailAddress;
	}
	
	@JSONHint(name="new_email_address")
	public void setEmailAddress(String emailAddress) {
		mEmailAddress = emailAddress;
	}
}
