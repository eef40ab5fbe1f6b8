/*
 * Bundles a UserInfo with a ProfileInfo. UserInfo holds its own ProfileInfo reference, and nothing
 * here keeps the two profiles the same object or in sync.
 */
package com.epson.mtgolflib.dto;

import java.io.Serializable;

public class UserAllInfo implements Serializable
{

    private static final long serialVersionUID = 1L;
    private UserInfo mUserInfo;
    private ProfileInfo mProfileInfo;

    public UserInfo getUserInfo()
    {
        return mUserInfo;
    }

    public void setUserInfo(UserInfo info)
    {
        mUserInfo = info;
    }

    public ProfileInfo getProfileInfo()
    {
        return mProfileInfo;
    }

    public void setProfileInfo(ProfileInfo info)
    {
        mProfileInfo = info;
    }

}
