/*
 * Describes the sensor that took a measurement as four strings: model name, firmware version,
 * serial number and IMU name. Each string is mapped by its getter and setter to one snake_case
 * JSON key. MeasurementInfo holds one of these as its sensor, and the class has no logic beyond
 * its accessors.
 */
package com.epson.mtgolflib.dto;

import java.io.Serializable;

import net.arnx.jsonic.JSONHint;

public class SensorInfo implements Serializable
{
	private static final long serialVersionUID = 1L;
	private String mModelName;    // Sensor model no
	private String mFirmwareVersion; // Firmware Version
	private String mSerialNo; 	   // Sensor serial
	private String mImuName;    // IMU name
	
	/**
	 * Getter and setter carry the same name, so model_name is used for both JSON output and input.
	 */
	@JSONHint(name = "model_name")
	public String getModelName() {
		return mModelName;
	}
	
	@JSONHint(name= "model_name")
	public void setModelName (String modelName) {
		this.mModelName = modelName;
	}
	
	@JSONHint(name = "firmware_version")
	public String getFirmwareVersion() {
		return mFirmwareVersion;
	}
	
	@JSONHint(name = "firmware_version")
	public void setFirmwareVersion (String firmwareVersion) {
		this.mFirmwareVersion = firmwareVersion;
	}
	
	@JSONHint(name = "serial_no")
	public String getSerialNo() {
		return mSerialNo;
	}
	
	@JSONHint(name = "serial_no")
	public void setSerialNo (String serialNo) {
		this.mSerialNo = serialNo;
	}

	@JSONHint(name = "imu_name")
	public String getImuName() {
		return mImuName;
	}

	@JSONHint(name = "imu_name")
	public void setImuName(String imuName) {
		this.mImuName = imuName;
	}

}
