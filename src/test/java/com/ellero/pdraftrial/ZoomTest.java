/*
 * Robolectric tests that pinch, drag and tap the zoom view, then check its source rectangle on a
 * 1920 by 1080 sheet: it shrinks about the point under the fingers, panning stays inside the
 * sheet, and zoom is clamped between the full sheet and MAX_ZOOM. A tap in view mode must leave
 * the sheet bitmap and the changed flag untouched.
 */
package com.ellero.pdraftrial;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Rect;
import android.view.MotionEvent;

import com.ellero.zoomview.DynamicZoomControl;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

// job 2: pinch, drag and taps on the zoom view
@RunWith(RobolectricTestRunner.class)
public class ZoomTest extends Ui {

	/**
	 * Sends one move, so the whole offset arrives as a single step before the release.
	 */
	private static void drag(float x, float y, float dx, float dy) {
		touch(MotionEvent.ACTION_DOWN, x, y);
		touch(MotionEvent.ACTION_MOVE, x + dx, y + dy);
		touch(MotionEvent.ACTION_UP, x + dx, y + dy);
		idle();
	}

	/**
	 * Maps a view x to sheet x via the dst-to-src scale: src 0..1920 shown in dst 0..960 turns
	 * view x 240 into 480.
	 */
	private static float sheetX(float viewX) {
		Rect src = pdraftrial.mZoomView.mRectSrc, dst = pdraftrial.mZoomView.mRectDst;
		return src.left + (viewX - dst.left) * src.width() / dst.width();
	}

	@Test
	public void pinchZoomsAboutTheFingersAndDragPansWithinLimits() {
		Rect src = pdraftrial.mZoomView.mRectSrc;
		assertEquals(new Rect(0, 0, 1920, 1080), src);
		float x = pdraftrial.mZoomView.getWidth() / 4f, y = pdraftrial.mZoomView.getHeight() / 2f;
		float under = sheetX(x);
		pinch(x, y, 20, 60);
		// 640 is a third of the full 1920 width.
		assertEquals(640, src.width(), 2);
		assertEquals(under, sheetX(x), 4);

		int left = src.left;
		drag(x, y, -30, 0);
		// Dragging left 30 view pixels shifts the source right by 30 scaled to sheet pixels, in
		// integer arithmetic.
		assertEquals(left + 30 * 640 / pdraftrial.mZoomView.getWidth(), src.left, 2);
		// An oversized drag must stop with the source flush against the sheet's far edges.
		drag(x, y, -3000, -3000);
		assertEquals(1920, src.right);
		assertEquals(1080, src.bottom);
		drag(x, y, 3000, 3000);
		assertEquals(0, src.left);
		assertEquals(0, src.top);

		// Extreme pinches test both clamps: the smallest width, then the full sheet.
		pinch(x, y, 2, 150);
		assertEquals(1920 / DynamicZoomControl.MAX_ZOOM, src.width(), 2);
		pinch(x, y, 150, 1);
		assertEquals(new Rect(0, 0, 1920, 1080), src);
	}

	@Test
	public void aTapInViewModeDrawsNothing() {
		// A snapshot is needed because sheetBitmap itself may be drawn on in place.
		Bitmap before = pdraftrial.sheetBitmap.copy(Bitmap.Config.RGB_565, false);
		tapSheet(1000, 600);
		assertTrue(before.sameAs(pdraftrial.sheetBitmap));
		assertFalse(pdraftrial.mChanged);
	}
}
