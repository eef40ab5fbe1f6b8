/*
 * Two flags, for sex and for date of birth, that both start false and are set independently. It is
 * a plain Java-serializable bean with no JSON hints.
 */
package com.epson.mtgolflib.dto;

import java.io.Serializable;

public class UpdataFilterForAccountInfo implements Serializable
{
    private static final long serialVersionUID = 1L;
    private boolean mIsSexUpdata;
    private boolean mIsDateOfBirthUpdata;

    public boolean getIsSexUpdata()
    {
        return mIsSexUpdata;
    }

    public void setIsSexUpdata(boolean isUpdata)
    {
        mIsSexUpdata = isUpdata;
    }

    public boolean getIsDateOfBirthUpdata()
    {
        return mIsDateOfBirthUpdata;
    }

    public void setIsDateOfBirthUpdata(boolean isUpdata)
    {
        mIsDateOfBirthUpdata = isUpdata;
    }
}
