/*
 * Pairs one measured date with a list of SwingListItem rows. It is a plain Java-serializable bean
 * without JSON hints, and it stores the list reference as given.
 */
package com.epson.mtgolflib.dto;

import java.io.Serializable;
import java.util.Date;
import java.util.List;

public class SwingLibraryViewInfo implements Serializable
{
    private static final long serialVersionUID = 1L;
    private Date mMeasuredAt;
    private List<SwingListItem> mSwingList;

    public Date getMeasuredAt()
    {
        return mMeasuredAt;
    }

    public void setMeasuredAt(Date mMeasuredAt)
    {
        this.mMeasuredAt = mMeasuredAt;
    }

    public List<SwingListItem> getSwingList()
    {
        return mSwingList;
    }

    public void setSwingList(List<SwingListItem> mSwingList)
    {
        this.mSwingList = mSwingList;
    }
}
