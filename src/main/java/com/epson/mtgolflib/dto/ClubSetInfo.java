package com.epson.mtgolflib.dto;

import com.epson.mtgolflib.commons.util.FormatterUtil;

import java.io.Serializable;
import java.util.Date;
import java.util.List;

import net.arnx.jsonic.JSONHint;

/**
 * Information of clubset.
 */
public class ClubSetInfo implements Serializable {
    /**
     * Java-serializable club list with its sync metadata. Only the list, updated_at and etag take
     * part in JSON.
     */
    private static final long serialVersionUID = 1L;

    private List<ClubInfo> mClubset;    //!< Club list
    /**
     * Reached through two accessor pairs. The Date pair is excluded from JSON, and the string pair
     * maps "updated_at" through FormatterUtil. Both write this one field.
     */
    private Date mUpdatedAt;            //!< Date/time data was updated
    /**
     * Local-only change marker, excluded from JSON.
     */
    private int mDirtyFlag;             //!< Data change flag
    private String mEtag;               //!< Etag

    /**
     * Get information UpdatedAt.
     * @return UpdatedAt
     */
    @JSONHint(ignore = true)
    public Date getUpdatedAt() {
        return mUpdatedAt;
    }

    /**
     * Get information UpdatedAt for Server format.
     * @return UpdatedAt
     */
    @JSONHint(name = "updated_at")
    public String getUpdatedAtForServerFormat() {
        // Converts on every call, so JSON output follows the current Date value.
        return FormatterUtil.convertDate2ServerStr(mUpdatedAt);
    }

    /**
     * Set information UpdatedAt.
     * @param updatedAt UpdatedAt
     */
    @JSONHint(ignore = true)
    public void setUpdatedAt(Date updatedAt) {
        this.mUpdatedAt = updatedAt;
    }

    /**
     * Set information UpdatedAt for Server format.
     * @param updatedAt UpdatedAt
     */
    @JSONHint(name = "updated_at")
    public void setUpdatedAtForServerFormat(String updatedAt) {
        // Replaces the Date with whatever FormatterUtil parses from the server string.
        this.mUpdatedAt = FormatterUtil.convertServerStr2Date(updatedAt);
    }

    /**
     * Get Information of dirty flag.
     * @return DirtyFlag
     */
    @JSONHint(ignore = true)
    public int getDirtyFlag() {
        return mDirtyFlag;
    }

    /**
     * Set information of dirty flag.
     * @param dirtyFlag DirtyFlag
     */
    @JSONHint(ignore = true)
    public void setDirtyFlag(int dirtyFlag) {
        this.mDirtyFlag = dirtyFlag;
    }

    /**
     * Get information of Etag.
     * @return Etag
     */
    @JSONHint(name = "etag")
    public String getEtag() {
        return mEtag;
    }

    /**
     * Set information of Etag.
     * @param etag Etag
     */
    @JSONHint(name = "etag")
    public void setEtag(String etag) {
        this.mEtag = etag;
    }

    /**
     * Get information of Clubset.
     * @return Clubset
     */
    @JSONHint(name = "clubset")
    public List<ClubInfo> getClubset() {
        return mClubset;
    }

    /**
     * Set information of Clubset.
     * @param clubset Clubset
     */
    @JSONHint(name = "clubset")
    public void setClubset(List<ClubInfo> clubset) {
        // Stores the list reference as given, so later changes by the caller show up here.
        this.mClubset = clubset;
    }
}
