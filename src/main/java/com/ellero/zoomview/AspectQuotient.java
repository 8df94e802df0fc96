package com.ellero.zoomview;

/**
 * The sheet's aspect ratio divided by the view's: above 1 the sheet is wider in shape than the
 * view. The view keeps it up to date, the zoom control reads it for its limits.
 */
public class AspectQuotient {

	private float mAspectQuotient = 1f;

	public float get() {
		return mAspectQuotient;
	}

	public void updateAspectQuotient(float viewWidth, float viewHeight, float contentWidth, float contentHeight) {
		mAspectQuotient = (contentWidth / contentHeight) / (viewWidth / viewHeight);
	}
}
