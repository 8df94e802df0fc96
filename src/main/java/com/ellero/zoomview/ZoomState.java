package com.ellero.zoomview;

import java.util.Observable;

/**
 * Pan and zoom of the zoom view. panX and panY are the sheet point at the centre of the view, as
 * fractions of the sheet's width and height; zoom 1 shows the whole sheet. Observers (the view)
 * are told of a change by notifyObservers.
 */
public class ZoomState extends Observable {

	private float mPanX, mPanY, mZoom;

	public float getPanX() {
		return mPanX;
	}

	public float getPanY() {
		return mPanY;
	}

	public float getZoom() {
		return mZoom;
	}

	public void setPanX(float panX) {
		if (panX != mPanX) {
			mPanX = panX;
			setChanged();
		}
	}

	public void setPanY(float panY) {
		if (panY != mPanY) {
			mPanY = panY;
			setChanged();
		}
	}

	public void setZoom(float zoom) {
		if (zoom != mZoom) {
			mZoom = zoom;
			setChanged();
		}
	}

	/**
	 * Zoom along x relative to the view's width: at zoom 1 a sheet that is wider in shape than the
	 * view just fills its width (1), a narrower one fills less of it (the aspect quotient).
	 */
	public float getZoomX(float aspectQuotient) {
		return mZoom * Math.min(1f, aspectQuotient);
	}

	public float getZoomY(float aspectQuotient) {
		return mZoom * Math.min(1f, 1f / aspectQuotient);
	}
}
