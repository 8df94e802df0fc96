package com.ellero.zoomview;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;

import java.util.Observable;
import java.util.Observer;

/**
 * Shows a bitmap zoomed and panned by a ZoomState, and redraws when the state notifies. mRectSrc
 * is the part of the bitmap shown and mRectDst where on the view it is drawn; both are worked out
 * again whenever the image, the state or the view's size changes, so taps can be mapped back to
 * bitmap pixels.
 */
public class ImageZoomView extends View implements Observer {

	public final Rect mRectSrc = new Rect();
	public final Rect mRectDst = new Rect();

	private final Paint mPaint = new Paint(Paint.FILTER_BITMAP_FLAG);
	private final AspectQuotient mAspectQuotient = new AspectQuotient();
	private Bitmap mBitmap;
	private ZoomState mState;

	public ImageZoomView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setImage(Bitmap bitmap) {
		mBitmap = bitmap;
		calculateRects();
		invalidate();
	}

	public void setZoomState(ZoomState state) {
		if (mState != null) mState.deleteObserver(this);
		mState = state;
		mState.addObserver(this);
		calculateRects();
		invalidate();
	}

	public AspectQuotient getAspectQuotient() {
		return mAspectQuotient;
	}

	public void update(Observable observable, Object data) {
		calculateRects();
		invalidate();
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		calculateRects();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		if (mBitmap != null && mState != null)
			canvas.drawBitmap(mBitmap, mRectSrc, mRectDst, mPaint);
	}

	private void calculateRects() {
		int viewW = getWidth(), viewH = getHeight();
		if (mBitmap == null || mState == null || viewW == 0 || viewH == 0) return;
		int bmpW = mBitmap.getWidth(), bmpH = mBitmap.getHeight();
		mAspectQuotient.updateAspectQuotient(viewW, viewH, bmpW, bmpH);
		float aq = mAspectQuotient.get();
		// view pixels per bitmap pixel, the same along both axes
		float scaleX = mState.getZoomX(aq) * viewW / bmpW;
		float scaleY = mState.getZoomY(aq) * viewH / bmpH;
		float left = mState.getPanX() * bmpW - viewW / (2 * scaleX);
		float top = mState.getPanY() * bmpH - viewH / (2 * scaleY);
		float right = left + viewW / scaleX, bottom = top + viewH / scaleY;
		float dstLeft = 0, dstTop = 0, dstRight = viewW, dstBottom = viewH;
		// where the view reaches past the bitmap, the bitmap is drawn on less of the view
		if (left < 0) { dstLeft -= left * scaleX; left = 0; }
		if (top < 0) { dstTop -= top * scaleY; top = 0; }
		if (right > bmpW) { dstRight -= (right - bmpW) * scaleX; right = bmpW; }
		if (bottom > bmpH) { dstBottom -= (bottom - bmpH) * scaleY; bottom = bmpH; }
		mRectSrc.set(Math.round(left), Math.round(top), Math.round(right), Math.round(bottom));
		mRectDst.set(Math.round(dstLeft), Math.round(dstTop), Math.round(dstRight), Math.round(dstBottom));
	}
}
