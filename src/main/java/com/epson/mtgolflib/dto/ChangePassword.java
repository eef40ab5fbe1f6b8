package com.epson.mtgolflib.dto;

import java.io.Serializable;

import net.arnx.jsonic.JSONHint;

/**
 * Information of ChangePassword.
 */
public class ChangePassword implements Serializable {
    /**
     * Request body for a password change. Its fields are sent as "current_password" and
     * "new_password". Neither value is checked here.
     */
    private static final long serialVersionUID = 1L;
    private String mCurrentPassword;   //!< Current password
    private String mNewPassword;       //!< New password

    /**
     * Get current password.
     * @return Current password
     */
    @JSONHint(name = "current_password")
    public String getCurrentPassword() {
        return mCurrentPassword;
    }

    /**
     * Set current password.
     * @param currentPassword Current password
     */
    @JSONHint(name = "current_password")
    public void setCurrentPassword(String currentPassword) {
        this.mCurrentPassword = currentPassword;
    }

    /**
     * Get new password.
     * @return New password
     */
    @JSONHint(name = "new_password")
    public String getNewPassword() {
        return mNewPassword;
    }

    /**
     * Set new password.
     * @param newPassword New password
     */
    @JSONHint(name = "new_password")
    public void setNewPassword(String newPassword) {
        this.mNewPassword = newPassword;
    }
}
