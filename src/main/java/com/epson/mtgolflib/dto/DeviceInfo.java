package com.epson.mtgolflib.dto;

import java.io.Serializable;

import net.arnx.jsonic.JSONHint;

/**
 * Device information.
 */
public class DeviceInfo implements Serializable {

    /**
     * Java-serializable description of device and app, sent with the "device_model", "os_type",
     * "os_version", "app_type" and "app_version" keys.
     */
    private static final long serialVersionUID = 1L;

    private String mDeviceModel;            //!< Device model
    private String mOsType;                 //!< OS type
    /**
     * Held as a free-form string, with no format check.
     */
    private String mOsVersion;              //!< OS version
    private String mAppType;                //!< App type
    private String mAppVersion;             //!< App version

    /**
     * Get device model.
     * @return DeviceModel
     */
    @JSONHint(name = "device_model")
    public String getDeviceModel() {
        return mDeviceModel;
    }

    /**
     * Set device model.
     * @param deviceModel the Device model
     */
    @JSONHint(name = "device_model")
    public void setDeviceModel(String deviceModel) {
        this.mDeviceModel = deviceModel;
    }

    /**
     * Get OS type.
     * @return OS type
     */
    @JSONHint(name = "os_type")
    public String getOsType() {
        return mOsType;
    }

    /**
     * Set OS type.
     * @param os the OS type
     */
    @JSONHint(name = "os_type")
    public void setOsType(String os) {
        this.mOsType = os;
    }

    /**
     * Get OS version.
     * @return OS version
     */
    @JSONHint(name = "os_version")
    public String getOsVersion() {
        return mOsVersion;
    }

    /**
     * Set OS version.
     * @param osVersion the OS version
     */
    @JSONHint(name = "os_version")
    public void setOSVersion(String osVersion) {
        // Named setOSVersion while the getter is getOsVersion. The matching JSONHint name binds
        // both to "os_version".
        this.mOsVersion = osVersion;
    }

    /**
     * Get application type.
     * @return App type
     */
    @JSONHint(name = "app_type")
    public String getAppType() {
        return mAppType;
    }

    /**
     * Set application type.
     * @param appType the App type
     */
    @JSONHint(name = "app_type")
    public void setAppType(String appType) {
        this.mAppType = appType;
    }

    /**
     * Get application version.
     * @return App version
     */
    @JSONHint(name = "app_version")
    public String getAppVersion() {
        return mAppVersion;
    }

    /**
     * Set Application version.
     * @param appVersion the App version
     */
    @JSONHint(name = "app_version")
    public void setAppVersion(String appVersion) {
        this.mAppVersion = appVersion;
    }
}
