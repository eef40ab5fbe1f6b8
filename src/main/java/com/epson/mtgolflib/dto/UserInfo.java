/*
 * Pairs an AccountInfo with a ProfileInfo as stored references, with no JSON hints or copying.
 * UserAllInfo keeps a separate ProfileInfo alongside this one.
 */
package com.epson.mtgolflib.dto;

import java.io.Serializable;

public class UserInfo implements Serializable
{

    private static final long serialVersionUID = 1L;
    private AccountInfo mAccountInfo;
    private ProfileInfo mProfileInfo;

    public AccountInfo getAccountInfo()
    {
        return mAccountInfo;
    }

    public void setAccountInfo(AccountInfo accountInfo)
    {
        this.mAccountInfo = accountInfo;
    }

    public ProfileInfo getProfileInfo()
    {
        return mProfileInfo;
    }

    public void setProfileInfo(ProfileInfo profileInfo)
    {
        this.mProfileInfo = profileInfo;
    }
}
