/*
 * Extends the data sent for a swing with the full analysis result. This adds per-sample sensor and
 * club trajectories as two-dimensional float arrays, event indices into those samples, and scalar
 * angles and ratios. Most members are plain accessors that store and return the given array
 * references without copying them. Three helpers read one sample. The head speed and grip speed
 * helpers return the Euclidean length of a row, and the club rotation helper returns the row's
 * second element. Each helper gives zero when the index is past the last row.
 */
package com.epson.mtgolflib.dto;

import java.io.Serializable;

public class SwingAnalysisResultInfo extends SwingSendDataInfo implements Serializable
{
	private static final long serialVersionUID = 1L;
	
	private float[][]           mSensorGyro;
	private float[][]           mSensorAcceleration;
	private float[][]           mSensorVelocity;
	private float[][]           mSensorPosition;
										
	private float[][]           mHeadPosition;
	/**
	 * Indexed by sample first, then by component: getHeadSpeed4Index treats mHeadSpeed[idx] as one
	 * vector.
	 */
	private float[][]           mHeadSpeed;
	
	private float[][]           mGripPosition;
	private float[][]           mGripSpeed;
	
	/**
	 * Each row must hold at least two values, because getClubRotation4Index reads element 1 of a
	 * row.
	 */
	private float[][]           mClubRotation;
										
	/**
	 * A single one-dimensional quaternion, unlike mQuaternion, which holds one row per entry.
	 */
	private float[]             mQuaternionAddress;
	private float[][]           mQuaternion;
	private float               mShaftLength;
	
	private int                 mSamplingRate;
										
	/**
	 * Event positions are plain ints. They are meant to be passed to the 4Index helpers, which
	 * compare them only against the row count.
	 */
	private int                 mAddressIndex;
	private int                 mTopIndex;
	private int                 mImpactIndex;
	private int                 mFinishIndex;
	private int                 mBack9Index;
	private int                 mHalfwayBackIndex;
	private int                 mMinRotationIndex;
	private int                 mMaxRotationIndex;
	private int                 mGripMaxSpeedIndex;
	private int                 mHeadMaxSpeedIndex;
										
	private float               mImpactFaceAngle;
										
	private float               mClubRotationBack9;
	private float               mClubRotationImpact;
										
	private float               mMaxFaceRotation;
	private float               mMinFaceRotation;
										
	private float               mTempoRatio;
	
	public float[][] getSensorGyro() {
		return mSensorGyro;
	}
	public void setSensorGyro(float[][] sensorGyro) {
		mSensorGyro = sensorGyro;
	}
	public float[][] getSensorAcceleration() {
		return mSensorAcceleration;
	}
	public void setSensorAcceleration(float[][] sensorAcceleration) {
		mSensorAcceleration = sensorAcceleration;
	}
	public float[][] getSensorVelocity() {
		return mSensorVelocity;
	}
	public void setSensorVelocity(float[][] sensorVelocity) {
		mSensorVelocity = sensorVelocity;
	}
	public float[][] getSensorPosition() {
		return mSensorPosition;
	}
	public void setSensorPosition(float[][] sensorPosition) {
		mSensorPosition = sensorPosition;
	}
	public float[][] getHeadPosition() {
		return mHeadPosition;
	}
	public void setHeadPosition(float[][] headPosition) {
		mHeadPosition = headPosition;
	}
	
	public float[][] getHeadSpeed() {
		return mHeadSpeed;
	}
	
	/**
	 * Sums the squares of row idx in double precision, takes the square root and casts back to
	 * float. For example, the row {3, 4, 0} gives 5.0. An idx at or past the row count returns
	 * 0.0. Callers must pass a non-negative idx and must have set mHeadSpeed first.
	 */
	public float getHeadSpeed4Index(int idx) {
		double rslt = 0.0;
		if(mHeadSpeed.length > idx)
		{
			for (int i = 0; i < mHeadSpeed[idx].length; i++) {
				rslt += mHeadSpeed[idx][i] * mHeadSpeed[idx][i];
			}
			rslt = Math.sqrt(rslt);
		}
		return (float)rslt;
	}
	
	public void setHeadSpeed(float[][] headSpeed) {
		mHeadSpeed = headSpeed;
	}
	public float[][] getGripPosition() {
		return mGripPosition;
	}
	public void setGripPosition(float[][] gripPosition) {
		mGripPosition = gripPosition;
	}
	public float[][] getGripSpeed() {
		return mGripSpeed;
	}

	/**
	 * Applies the same magnitude calculation as getHeadSpeed4Index to mGripSpeed, so the row {1,
	 * 2, 2} gives 3.0. An index past the last row gives 0.0, and the same non-negative index and
	 * non-null array preconditions apply.
	 */
	public float getGripSpeed4Index(int idx) {
		double rslt = 0.0;
		if(mGripSpeed.length > idx)
		{
			for (int i = 0; i < mGripSpeed[idx].length; i++) {
				rslt += mGripSpeed[idx][i] * mGripSpeed[idx][i];
			}
			rslt = Math.sqrt(rslt);
		}
		return (float)rslt;
	}

	public void setGripSpeed(float[][] gripSpeed) {
		mGripSpeed = gripSpeed;
	}
	public float[][] getClubRotation() {
		return mClubRotation;
	}
	/**
	 * Reads only the second element of row idx, so the row {10, 35, 0} returns 35. An index past
	 * the last row returns 0.0f. A non-negative index and a non-null array are required.
	 */
	public float getClubRotation4Index(int idx) {
		float rslt = 0.0f;
		if(mClubRotation.length > idx)
		{
			rslt = mClubRotation[idx][1];
		}
		return rslt;
	}
	public void setClubRotation(float[][] clubRotation) {
		mClubRotation = clubRotation;
	}
	public float[][] getQuaternion() {
		return mQuaternion;
	}
	public void setQuaternion(float[][] quaternion) {
		mQuaternion = quaternion;
	}
	public int getAddressIndex() {
		return mAddressIndex;
	}
	public void setAddressIndex(int addressIndex) {
		mAddressIndex = addressIndex;
	}
	public int getTopIndex() {
		return mTopIndex;
	}
	public void setTopIndex(int topIndex) {
		mTopIndex = topIndex;
	}
	public int getImpactIndex() {
		return mImpactIndex;
	}
	public void setImpactIndex(int impactIndex) {
		mImpactIndex = impactIndex;
	}
	public int getFinishIndex() {
		return mFinishIndex;
	}
	public void setFinishIndex(int finishIndex) {
		mFinishIndex = finishIndex;
	}
	public int getBack9Index() {
		return mBack9Index;
	}
	public void setBack9Index(int back9Index) {
		mBack9Index = back9Index;
	}
	public int getHalfwayBackIndex() {
		return mHalfwayBackIndex;
	}
	public void setHalfwayBackIndex(int halfwayBackIndex) {
		mHalfwayBackIndex = halfwayBackIndex;
	}
	public int getMinRotationIndex() {
		return mMinRotationIndex;
	}
	public void setMinRotationIndex(int minRotationIndex) {
		mMinRotationIndex = minRotationIndex;
	}
	public int getMaxRotationIndex() {
		return mMaxRotationIndex;
	}
	public void setMaxRotationIndex(int maxRotationIndex) {
		mMaxRotationIndex = maxRotationIndex;
	}
	public int getGripMaxSpeedIndex() {
		return mGripMaxSpeedIndex;
	}
	public void setGripMaxSpeedIndex(int gripMaxSpeedIndex) {
		mGripMaxSpeedIndex = gripMaxSpeedIndex;
	}
	public int getHeadMaxSpeedIndex() {
		return mHeadMaxSpeedIndex;
	}
	public void setHeadMaxSpeedIndex(int headMaxSpeedIndex) {
		mHeadMaxSpeedIndex = headMaxSpeedIndex;
	}
	/**
	 * Overrides the parent's accessor and keeps the value in this class's own field. Reads and
	 * writes through an instance of this class therefore use mImpactFaceAngle.
	 */
	@Override
	public float getImpactFaceAngle() {
		return mImpactFaceAngle;
	}
	@Override
	public void setImpactFaceAngle(float impactFaceAngle) {
		mImpactFaceAngle = impactFaceAngle;
	}
	public float getClubRotationBack9() {
		return mClubRotationBack9;
	}
	public void setClubRotationBack9(float clubRotationBack9) {
		mClubRotationBack9 = clubRotationBack9;
	}
	public float getClubRotationImpact() {
		return mClubRotationImpact;
	}
	public void setClubRotationImpact(float clubRotationImpact) {
		mClubRotationImpact = clubRotationImpact;
	}
	public float getMaxFaceRotation() {
		return mMaxFaceRotation;
	}
	public void setMaxFaceRotation(float maxFaceRotation) {
		mMaxFaceRotation = maxFaceRotation;
	}
	public float getMinFaceRotation() {
		return mMinFaceRotation;
	}
	public void setMinFaceRotation(float minFaceRotation) {
		mMinFaceRotation = minFaceRotation;
	}
	public float getTempoRatio() {
		return mTempoRatio;
	}
	public void setTempoRatio(float tempoRatio) {
		mTempoRatio = tempoRatio;
	}
	public int getSamplingRate() {
		return mSamplingRate;
	}
	public void setSamplingRate(int samplingRate) {
		mSamplingRate = samplingRate;
	}
	public float getShaftLength()
	{
		return mShaftLength;
	}
	public void setShaftLength(float shaftLength)
	{
		mShaftLength = shaftLength;
	}
	
	/**
	 * Returns the stored array itself, so writes into it change this object's state.
	 */
	public float[] getQuaternionAddress()
	{
		return mQuaternionAddress;
	}
	
	public void setQuaternionAddress(float[] quaternionAddress)
	{
		mQuaternionAddress = quaternionAddress;
	}
	
}
