/*
 * Turns raw touch events on the zoom view into calls on a DynamicZoomControl and on the sheet
 * drawing code. onTouch keeps a small mode machine across events: ACTION_DOWN resets it to TAP, a
 * second finger switches to PINCH, and a move past the slop switches TAP to PAN. setZoomControl
 * has to be called before the first move reaches onTouch.
 */
package com.ellero.zoomview;

import android.content.Context;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;

import com.ellero.pdraftrial.pdraftrial;

/**
 * Touch handling of the zoom view: two fingers pinch-zoom about their midpoint, one finger drags
 * to pan, and a tap (down and up without moving past the touch slop) is handed to the drawing
 * code unless the app is in view mode.
 */
public class PinchZoomListener implements View.OnTouchListener {

	private enum Mode { TAP, PAN, PINCH }

	/**
	 * In pixels, scaled for the screen's density.
	 */
	private final int mTouchSlop;
	private DynamicZoomControl mZoomControl;
	private Mode mMode = Mode.TAP;
	/**
	 * mDownX and mDownY are where the gesture began, for the slop test; mX and mY are where the
	 * last pan step ended; mDistance is the finger spread at the last pinch step.
	 */
	private float mDownX, mDownY, mX, mY, mDistance;

	public PinchZoomListener(Context context) {
		mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
	}

	public void setZoomControl(DynamicZoomControl control) {
		mZoomControl = control;
	}

	public boolean onTouch(View v, MotionEvent event) {
		// Pixel positions and deltas are divided by the view's size, because DynamicZoomControl
		// works in fractions of the view.
		float w = v.getWidth(), h = v.getHeight();
		switch (event.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			mMode = Mode.TAP;
			mDownX = mX = event.getX();
			mDownY = mY = event.getY();
			break;
		case MotionEvent.ACTION_POINTER_DOWN:
			// Only the second finger starts a pinch. PINCH then lasts until the next ACTION_DOWN,
			// so lifting one finger does not resume panning.
			if (event.getPointerCount() == 2) {
				mMode = Mode.PINCH;
				mDistance = distance(event);
			}
			break;
		case MotionEvent.ACTION_MOVE:
			if (mMode == Mode.PINCH && event.getPointerCount() >= 2) {
				float distance = distance(event);
				// A zero spread would divide by zero. Each step zooms by the ratio to the previous
				// step, so spreads of 20, 40 and 80 give two steps of ×2.
				if (mDistance > 0 && distance > 0)
					mZoomControl.zoom(distance / mDistance,
							(event.getX(0) + event.getX(1)) / 2 / w, (event.getY(0) + event.getY(1)) / 2 / h);
				mDistance = distance;
			}
			else if (mMode != Mode.PINCH) {
				float x = event.getX(), y = event.getY();
				if (mMode == Mode.TAP && Math.hypot(x - mDownX, y - mDownY) > mTouchSlop)
					mMode = Mode.PAN;
				if (mMode == Mode.PAN) {
					// The delta is reversed so the sheet follows the finger: a drag of a tenth of
					// the width to the right gives dx -0.1.
					mZoomControl.pan((mX - x) / w, (mY - y) / h);
					mX = x;
					mY = y;
				}
			}
			break;
		case MotionEvent.ACTION_UP:
			// The tap is passed in view pixels.
			if (mMode == Mode.TAP && pdraftrial.dMode != pdraftrial.VIEW_MODE) {
				pdraftrial.mSheetDraw.Touch(event.getX(), event.getY());
				pdraftrial.mChanged = true;
			}
			break;
		}
		// Returning true keeps the move and up events of the gesture coming to this listener.
		return true;
	}

	private static float distance(MotionEvent event) {
		return (float) Math.hypot(event.getX(0) - event.getX(1), event.getY(0) - event.getY(1));
	}
}
