package com.epson.mtgolflib.dto;

import java.io.Serializable;

/**
 * Query options of the server's swing calls: which SwingInfo fields come back, and the paging of
 * the swing list.
 */
public class SwingInfoParam implements Serializable
{
    private static final long serialVersionUID = 1L;
    private SwingInfoParamFilter mFilter;
    private int mLimit = -1;
    private int mOffset = 0;

    public SwingInfoParamFilter getFilter()
    {
        return mFilter;
    }

    public void setFilter(SwingInfoParamFilter filter)
    {
        this.mFilter = filter;
    }

    public int getLimit()
    {
        return mLimit;
    }

    public void setLimit(int limit)
    {
        this.mLimit = limit;
    }

    public int getOffset()
    {
        return mOffset;
    }

    public void setOffset(int offset)
    {
        this.mOffset = offset;
    }
}
