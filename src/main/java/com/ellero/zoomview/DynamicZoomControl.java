package com.ellero.zoomview;

/**
 * Changes the zoom state for gestures: zoom about a point of the view and pan, keeping the zoom
 * between MIN_ZOOM and MAX_ZOOM and the sheet in view (no empty margin is panned into view while
 * the sheet is larger than the view, and a sheet smaller than the view stays centred).
 */
public class DynamicZoomControl {

	public static final float MIN_ZOOM = 1f, MAX_ZOOM = 16f;

	private final ZoomState mState = new ZoomState();
	private AspectQuotient mAspectQuotient = new AspectQuotient();

	public ZoomState getZoomState() {
		return mState;
	}

	public void setAspectQuotient(AspectQuotient aspectQuotient) {
		mAspectQuotient = aspectQuotient;
	}

	/** Multiplies the zoom by f; x and y (fractions of the view's size) keep the sheet point under them. */
	public void zoom(float f, float x, float y) {
		float aq = mAspectQuotient.get();
		float prevZoomX = mState.getZoomX(aq), prevZoomY = mState.getZoomY(aq);
		mState.setZoom(Math.max(MIN_ZOOM, Math.min(MAX_ZOOM, mState.getZoom() * f)));
		float zoomX = mState.getZoomX(aq), zoomY = mState.getZoomY(aq);
		mState.setPanX(mState.getPanX() + (x - .5f) * (1f / prevZoomX - 1f / zoomX));
		mState.setPanY(mState.getPanY() + (y - .5f) * (1f / prevZoomY - 1f / zoomY));
		limitPan();
		mState.notifyObservers();
	}

	/** Moves the view by dx and dy, fractions of the view's size. */
	public void pan(float dx, float dy) {
		float aq = mAspectQuotient.get();
		mState.setPanX(mState.getPanX() + dx / mState.getZoomX(aq));
		mState.setPanY(mState.getPanY() + dy / mState.getZoomY(aq));
		limitPan();
		mState.notifyObservers();
	}

	private void limitPan() {
		float aq = mAspectQuotient.get();
		mState.setPanX(limit(mState.getPanX(), mState.getZoomX(aq)));
		mState.setPanY(limit(mState.getPanY(), mState.getZoomY(aq)));
	}

	// half the view, in sheet fractions, must stay on the sheet on either side of the pan
	private static float limit(float pan, float zoom) {
		float half = .5f / zoom;
		if (half >= .5f) return .5f;
		return Math.max(half, Math.min(1f - half, pan));
	}
}
