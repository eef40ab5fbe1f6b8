package com.epson.mtgolflib.dto;

import java.io.Serializable;

import net.arnx.jsonic.JSONHint;

/**
 * Login OneTimeKey information.
 */
public class LoginOneTimeKey implements Serializable {
    /**
     * Java-serializable holder exchanged as JSON under "login_onetime_key". The value is not
     * checked.
     */
    private static final long serialVersionUID = 1L;
    private String mOneTimeKey;

    /**
     * Get Login OneTimeKey.
     * @return OneTimeKey
     */
    @JSONHint(name = "login_onetime_key")
    public String getOneTimeKey() {
        return mOneTimeKey;
    }

    /**
     * Set login OneTimeKey.
     * @param oneTimeKey OneTimeKey
     */
    @JSONHint(name = "login_onetime_key")
    public void setOneTimeKey(String oneTimeKey) {
        this.mOneTimeKey = oneTimeKey;
    }
}
