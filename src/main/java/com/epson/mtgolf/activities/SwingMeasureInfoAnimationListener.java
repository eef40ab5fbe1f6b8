/*
 * Writes a swing's measurement time into its SwingMeasureInfo text view once an animation ends,
 * using AnalysisMainActivity's shared date format. Start and repeat events are ignored, so the
 * text stays as it was while the animation plays.
 */
package com.epson.mtgolf.activities;

import android.view.animation.Animation;

import java.util.Date;

class SwingMeasureInfoAnimationListener implements Animation.AnimationListener {

	final AnalysisMainActivity.SwingMeasureInfo swingMeasureInfo;
	private final Date measuredAt;

	SwingMeasureInfoAnimationListener(
			final AnalysisMainActivity.SwingMeasureInfo swingMeasureInfo, final Date measuredAt) {
		this.swingMeasureInfo = swingMeasureInfo;
		this.measuredAt = measuredAt;
	}

	@Override
	public void onAnimationStart(Animation animation) {
		// do nothing.
	}

	@Override
	public void onAnimationRepeat(Animation animation) {
		// do nothing.
	}

	@Override
	public void onAnimationEnd(Animation animation) {
		swingMeasureInfo.mMeasuredAtTextView.setText(AnalysisMainActivity.MEASURED_AT_DATE_FORMAT
				.format(measuredAt));
	}

}
