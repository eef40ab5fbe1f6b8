/*
 * One page of swing records as JSON carries it: "total" and "items" map onto the two fields. The
 * total is set independently, so nothing here ties it to the size of the items list.
 */
package com.epson.mtgolflib.dto;

import java.io.Serializable;
import java.util.List;

import net.arnx.jsonic.JSONHint;

public class SwingInfoList implements Serializable
{
    private static final long serialVersionUID = 1L;
    private int mTotal;
    private List<SwingInfo> mItems;

    public SwingInfoList() {}

    @JSONHint(name = "total")
    public int getTotal()
    {
        return mTotal;
    }
    @JSONHint(name = "total")
    public void setTotal(int total)
    {
        this.mTotal = total;
    }

    @JSONHint(name = "items")
    public List<SwingInfo> getItems()
    {
        return mItems;
    }

    @JSONHint(name = "items")
    public void setItems(List<SwingInfo> items)
    {
        this.mItems = items;
    }
}
