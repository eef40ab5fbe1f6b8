/*
 * Groups one measurement's swing data type code, its measurement data and the sensor that recorded
 * it. Each getter and setter pair carries the same JSONIC name, so the object reads and writes a
 * single JSON object with the keys swing_data_type, measurement_data and sensor.
 */
package com.epson.mtgolflib.dto;

import java.io.Serializable;

import net.arnx.jsonic.JSONHint;

public class MeasurementInfo implements Serializable
{
	private static final long serialVersionUID = 1L;
	
	private int                       mSwingDataType;
	private MeasurementDataInfo       mMeasurementData;
	private SensorInfo                mSensor;
	
	@JSONHint(name="swing_data_type")
	public int getSwingDataType()
	{
		return mSwingDataType;
	}
	
	@JSONHint(name="swing_data_type")
	public void setSwingDataType(int swingDataType)
	{
		mSwingDataType = swingDataType;
	}
	
	@JSONHint(name="measurement_data")
	public MeasurementDataInfo getMeasurementData()
	{
		return mMeasurementData;
	}
	
	@JSONHint(name="measurement_data")
	public void setMeasurementData(MeasurementDataInfo measurementData)
	{
		mMeasurementData = measurementData;
	}
	
	@JSONHint(name="sensor")
	public SensorInfo getSensor() {
		return mSensor;
	}
	
	@JSONHint(name="sensor")
	public void setSensor(SensorInfo sensor) {
		this.mSensor = sensor;
	}

}
