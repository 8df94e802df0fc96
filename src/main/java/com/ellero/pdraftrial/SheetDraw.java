package com.ellero.pdraftrial;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.DashPathEffect;
import android.graphics.Matrix;
import android.graphics.Paint;

public class SheetDraw {
	
	private static final int gridSpacing = 16;
	public int gridColor = Color.GRAY;
	public int bgColor = Color.WHITE;
	public int bdColor = Color.BLACK;
	public int lineColor = Color.BLACK;
	private int busColor = Color.argb(0x0ff, 0, 0, 0xc8);
	private int textColor = Color.argb(0x0ff, 0x94, 0x04, 0x22);
	private int icColor = Color.argb(0x0ff, 0xff, 0xf0, 0xb4);
	private int icFrColor = Color.argb(0x0ff, 0x78, 0x28, 0x00);
	private int lineSize = 2;
	private int busSize = 6;
	private int icSize = 3;
	private int textSize = 14;
	private int textXOffset = 5;
	private int textYOffset = 5;
	public Paint gPaint;  // graphics pen
	private int xStart;  // line x1
	private int xEnd;    // line x2
	private int yStart;  // line y1
	private int yEnd;    // line y2
	
	/**
	 * Converts a touch in screen coordinates into a grid-snapped sheet position and passes it to
	 * HandleDrawing, which draws on the sheet canvas.
	 */
	public void Touch(float x, float y) {
		Canvas sCanvas = pdraftrial.sheetCanvas;  // get reference for clipping and for plotting
		int snap = gridSpacing;
		// Labels snap to a half grid of 8 px so text can sit between grid dots. Every other symbol
		// snaps to the full 16 px grid.
		if(pdraftrial.dSymbol == pdraftrial.S_TEXT) 
			snap = gridSpacing / 2; // snap to the half grid
		
		float bitSelSizeX = pdraftrial.mZoomView.mRectSrc.right - pdraftrial.mZoomView.mRectSrc.left;  // source bitmap selection size x
		float bitSelSizeY = pdraftrial.mZoomView.mRectSrc.bottom - pdraftrial.mZoomView.mRectSrc.top;  // source bitmap selection size y
		float onScrSizeX = pdraftrial.mZoomView.mRectDst.right - pdraftrial.mZoomView.mRectDst.left;   // on screen selection size x
		float onScrSizeY = pdraftrial.mZoomView.mRectDst.bottom - pdraftrial.mZoomView.mRectDst.top;  // on screen selection size y
		float fx = x - pdraftrial.mZoomView.mRectDst.left;   // onscreen drawing pos x
		float fy = y - pdraftrial.mZoomView.mRectDst.top;    // = event pos - left edge of selection
		// Maps the screen point into bitmap space by scaling its offset inside mRectDst by the
		// ratio of the source size to the screen size, then shifting by the source origin. A 2x
		// zoom halves the offset.
		float dx = (fx * bitSelSizeX)/onScrSizeX + pdraftrial.mZoomView.mRectSrc.left;
		float dy = (fy * bitSelSizeY)/onScrSizeY + pdraftrial.mZoomView.mRectSrc.top;
		// The cast applies to the quotient, so adding half a step first rounds to the nearest grid
		// point. With snap 16, dx 23.9 gives (23.9+8)/16 = 1.99, which truncates to 1 and snaps to
		// 16, while dx 24 gives 2 and snaps to 32. With snap 8, snap/2 is 4.
		int xpos = (int) ((dx+snap/2)/snap)*snap;  // snap to the grid
		int ypos = (int) ((dy+snap/2)/snap)*snap;
		pdraftrial.mSheetDraw.HandleDrawing(sCanvas, xpos, ypos); 
	}
	
	/**
	 * XOR with 0xFFFFFF inverts the RGB channels and keeps alpha, so white 0xFFFFFFFF becomes
	 * 0xFF000000. Each call inverts again, so calling it twice while theme is DARK_THEME restores the
	 * original colours.
	 */
	public void SetTheme() {
		if(pdraftrial.theme == pdraftrial.DARK_THEME) {
			gridColor = gridColor ^ 0x0ffffff;
			bgColor = bgColor ^ 0x0ffffff;
			bdColor = bdColor ^ 0x0ffffff;
			lineColor = lineColor ^ 0x0ffffff;
			busColor = busColor ^ 0x0ffffff;
			textColor = textColor ^ 0x0ffffff;
			icFrColor = icFrColor ^ 0x0ffffff;
			icColor = icColor ^ 0x0ffffff;
		}
	}
	
	/**
	 * Paints the background over the whole canvas, then grid dots every gridSpacing px up to
	 * sheetW by sheetH, then a 4 px outer border and a 2 px inner border inset by 6 px.
	 */
	public void DrawTemplate() {  // draw grid and sheet borders
		Canvas sCanvas = pdraftrial.sheetCanvas;
		int h = sCanvas.getHeight();
		int w = sCanvas.getWidth();
		gPaint = new Paint();
		gPaint.setStyle(Paint.Style.STROKE);
		gPaint.setStrokeWidth(1);
		gPaint.setStyle(Paint.Style.FILL);
		gPaint.setColor(bgColor);
		sCanvas.drawRect(0, 0, w, h, gPaint);  // sheet background
		gPaint.setColor(gridColor);
		// draw the grid
		for (int y = 0; y < pdraftrial.sheetH; y += gridSpacing) {
			for (int x = 0; x < pdraftrial.sheetW; x += gridSpacing) {
                sCanvas.drawPoint(x, y, gPaint);
            }
	    }
		gPaint.setStyle(Paint.Style.STROKE);
		gPaint.setColor(bdColor);
		gPaint.setStrokeWidth(4);
		sCanvas.drawRect(0, 0, w, h, gPaint);  // sheet border
		gPaint.setStrokeWidth(2);
		sCanvas.drawRect(6, 6, w-6, h-6, gPaint);  // component border
		
		// Later drawing code sets its own style, but the FILL expected by EraseSelection and the
		// symbol paths starts from here.
		gPaint.setStyle(Paint.Style.FILL);  // set the pen style back
	}
	
	/**
	 * Snapshots the sheet into savedBitmap. The two-tap tools call this in START_POINT so RestoreCanvas
	 * can wipe red start markers and preview outlines before the next draw.
	 */
	public void SaveCanvas() {  // store the canvas
		Canvas bCanvas = new Canvas(pdraftrial.savedBitmap);  // create the buffer canvas
		bCanvas.drawBitmap(pdraftrial.sheetBitmap, 0, 0, null);  // copy bitmap to canvas
		pdraftrial.ShowSheet();
	}
	
	/**
	 * Overwrites the whole sheet with the last snapshot, which discards anything drawn since
	 * SaveCanvas, previews included.
	 */
	public void RestoreCanvas() {  // restore the canvas
		Canvas sCanvas = pdraftrial.sheetCanvas;
		sCanvas.drawBitmap(pdraftrial.savedBitmap, 0, 0, null);  // copy saved bitmap to canvas
		pdraftrial.ShowSheet();
	}
	
	/**
	 * Fills the clip rectangle with the background and redraws the grid dots inside it. Swaps the
	 * clip corners in place so start is at most end, and the swapped values stay in the shared
	 * fields.
	 */
	public void EraseSelection (int offset) {  // erase all objects inside clipping rectangle
		Canvas sCanvas = pdraftrial.sheetCanvas;
		int x, y;
		gPaint.setStyle(Paint.Style.FILL); 
		gPaint.setColor(bgColor);
		if(pdraftrial.clipStartX > pdraftrial.clipEndX) {
			x = pdraftrial.clipStartX;
			pdraftrial.clipStartX = pdraftrial.clipEndX;
			pdraftrial.clipEndX = x;
		}
		if(pdraftrial.clipStartY > pdraftrial.clipEndY) {
			y = pdraftrial.clipStartY;
			pdraftrial.clipStartY = pdraftrial.clipEndY;
			pdraftrial.clipEndY = y;
		}
		sCanvas.drawRect(pdraftrial.clipStartX, pdraftrial.clipStartY, pdraftrial.clipEndX, pdraftrial.clipEndY, gPaint);
		gPaint.setColor(gridColor);
		// redraw the grid
		for (y = pdraftrial.clipStartY + offset; y < pdraftrial.clipEndY; y += gridSpacing) {
			for (x = pdraftrial.clipStartX + offset; x < pdraftrial.clipEndX; x += gridSpacing) {
                pdraftrial.sheetCanvas.drawPoint(x, y, gPaint);
            }
	    }
	}
	
	/**
	 * Rotates about the origin and returns a new bitmap. With filtering on, sizes for angles other
	 * than multiples of 90 grow to the rotated bounds.
	 */
	public static Bitmap RotateBitmap (Bitmap source, float angle) {  // based on Bitmap source
 	      Matrix matrix = new Matrix();
 	      matrix.postRotate(angle);
 	      return Bitmap.createBitmap(source, 0, 0, source.getWidth(), source.getHeight(), matrix, true);
 	}

	/**
	 * A horizontal mirror done by scaling x by -1. createBitmap returns a new bitmap.
	 */
	private static Bitmap FlipBitmap (Bitmap source) {
		Matrix matrix = new Matrix();
		matrix.preScale(-1.0f, 1.0f);
		return Bitmap.createBitmap(source, 0, 0, source.getWidth(), source.getHeight(), matrix, true);
	}
	
	/**
	 * Inverts RGB of every sheet pixel in place and leaves alpha intact. The whole sheet is copied
	 * to an int array of width*height entries.
	 */
	public void InvertSheet() {
		int RGB_MASK = 0x00FFFFFF;
		Bitmap inversion = pdraftrial.sheetBitmap;
		int width = inversion.getWidth();
		int height = inversion.getHeight();
		int pixels = width * height;
		int pixel[] = new int[pixels];
		inversion.getPixels(pixel, 0, width, 0, 0, width, height);  // transfer pixels
		for (int i=0; i<pixels; i++) { // invert the map
			pixel[i] = pixel[i] ^ RGB_MASK;
	    }
		inversion.setPixels(pixel, 0, width, 0, 0, width, height);
	}
	
	/**
	 * Works on a mutable ARGB_8888 copy, so the decoded resource or clipboard bitmap passed in is
	 * not altered. A null input returns null.
	 */
	public Bitmap InvertBitmap (Bitmap original) {
		int RGB_MASK = 0x00FFFFFF;
		if(original != null) {
			Bitmap inversion = original.copy(Bitmap.Config.ARGB_8888, true);
			int width = inversion.getWidth();
			int height = inversion.getHeight();
			int pixels = width * height;
			int pixel[] = new int[pixels];
			inversion.getPixels(pixel, 0, width, 0, 0, width, height);  // transfer pixels
			for (int i=0; i<pixels; i++) { // invert the map
				pixel[i] = pixel[i] ^ RGB_MASK;
		    }
			inversion.setPixels(pixel, 0, width, 0, 0, width, height);
			return inversion;
		}
		else return null;
	}
	
	/**
	 * Draws a component bitmap with its top-left corner at (x, y). S_PUT_BLOCK takes the clipboard
	 * bitmap and any other value is a drawable resource id. Restoring first removes the previous preview
	 * so the symbol follows the finger.
	 */
	private void DrawSymbol(int sym, int theme, int rotate, Boolean flip, int x, int y) {
		Bitmap sBitmap = null;  // component bitmap
		RestoreCanvas();
		if(sym == pdraftrial.S_PUT_BLOCK)  // clipboard contents
			sBitmap = pdraftrial.clipBitmap;
		else sBitmap = BitmapFactory.decodeResource(pdraftrial.mZoomView.getResources(), sym);
		if(sBitmap != null) {
			// Steps run as rotate, then flip, then invert for the dark theme, so the flip mirrors
			// the already rotated image. Only positive angles rotate.
			if(rotate > 0) sBitmap = RotateBitmap(sBitmap, rotate);
			if(flip) sBitmap = FlipBitmap(sBitmap);
			if(pdraftrial.theme == pdraftrial.DARK_THEME) sBitmap = InvertBitmap(sBitmap);
			pdraftrial.sheetCanvas.drawBitmap(sBitmap, x, y, gPaint);
			// Outside SAVE_MODE this is a preview with a dashed red bounding box. In SAVE_MODE the
			// symbol is drawn without the box, and the mode goes back to START_POINT so the next touch saves
			// this state.
			if(pdraftrial.dMode != pdraftrial.SAVE_MODE) {
				gPaint.setColor(Color.RED);
				gPaint.setStrokeWidth(1);
				gPaint.setStyle(Paint.Style.STROKE);
				gPaint.setPathEffect(new DashPathEffect(new float[]{3,5}, 0));
				pdraftrial.sheetCanvas.drawRect(x, y, sBitmap.getWidth()+x, sBitmap.getHeight()+y, gPaint);
				// Interval values of zero act as the reset for dashing here, and the same pair is
				// used after every dashed draw.
				gPaint.setPathEffect(new DashPathEffect(new float[]{0,0}, 0));
			}
			if(pdraftrial.dMode != pdraftrial.SAVE_MODE) pdraftrial.dMode = pdraftrial.END_POINT;  // set mode back to begin second line
			else pdraftrial.dMode = pdraftrial.START_POINT;
			xStart = x;
			yStart = y;
		}
	}
	
	/**
	 * Two-tap state machine: START_POINT saves the sheet and records a start point, END_POINT
	 * restores and draws the finished object, and SAVE_MODE commits a symbol, label or clip box.
	 */
	public void HandleDrawing(Canvas sCanvas, int x, int y) {  // handle pen drawing of all draft objects
		String txt = pdraftrial.mText;
		int penColor = lineColor;  // pen color
		if(pdraftrial.dMode == pdraftrial.START_POINT) SaveCanvas();
		// S_REFRESH replays the last start point, so the current object is redrawn in place, for
		// example after rotate or flip has changed.
		if(x == pdraftrial.S_REFRESH) {
			x = xStart;
			y = yStart;
		}
		// S_REPEAT draws a copy of the last line one grid step away. A vertical line shifts right,
		// and any other line shifts down. END_POINT makes the switch below finish it as a second
		// point.
		if(x == pdraftrial.S_REPEAT) {
			if(xStart == xEnd) {
				xStart += gridSpacing;
				x = xEnd + gridSpacing;
				y = yEnd;
			}
			else if(yStart == yEnd) {
				yStart += gridSpacing;
				y = yEnd + gridSpacing;
				x = xEnd;
			}
			else {
				yStart += gridSpacing;
				x = xEnd;
				y = yEnd + gridSpacing;
			}
			pdraftrial.dMode = pdraftrial.END_POINT;  // set mode back to begin second line
		}
		gPaint.setColor(lineColor);
		gPaint.setStyle(Paint.Style.STROKE);
		gPaint.setStrokeWidth(lineSize);
		gPaint.setAntiAlias(false);
		switch(pdraftrial.dSymbol) {  // select current symbol

		case pdraftrial.S_LINE: case pdraftrial.S_RED: case pdraftrial.S_GREEN: case pdraftrial.S_BLUE: case pdraftrial.S_YELLOW: case pdraftrial.S_MAGENTA: case pdraftrial.S_CYAN: 
			// draw line, plain or coloured
			if(pdraftrial.dMode == pdraftrial.START_POINT) {
				gPaint.setStyle(Paint.Style.STROKE);  // mark the start point in red
				gPaint.setStrokeWidth(5);
				gPaint.setColor(Color.RED);
				sCanvas.drawPoint(x, y, gPaint);
				pdraftrial.dMode = pdraftrial.END_POINT;  // set mode back to begin second line
				xStart = x;
				yStart = y;
			}
			else if(pdraftrial.dMode == pdraftrial.END_POINT) {
				if(pdraftrial.dSymbol == pdraftrial.S_RED) penColor = Color.RED;
				if(pdraftrial.dSymbol == pdraftrial.S_GREEN) penColor = Color.GREEN;
				if(pdraftrial.dSymbol == pdraftrial.S_BLUE) penColor = Color.BLUE;
				if(pdraftrial.dSymbol == pdraftrial.S_YELLOW) penColor = Color.YELLOW;
				if(pdraftrial.dSymbol == pdraftrial.S_MAGENTA) penColor = Color.MAGENTA;
				if(pdraftrial.dSymbol == pdraftrial.S_CYAN) penColor = Color.CYAN;
				RestoreCanvas();
				gPaint.setStrokeWidth(lineSize);
				gPaint.setColor(penColor);
				gPaint.setStrokeCap(Paint.Cap.ROUND);
				// A zero-length line has nothing to stroke, so a 6 px round dot marks the point
				// instead.
				if(xStart == x && yStart == y) {
					gPaint.setStrokeWidth(6);
					sCanvas.drawPoint(x, y, gPaint);
					gPaint.setStrokeWidth(1);
				}
				else if(xStart > 0 && yStart > 0) sCanvas.drawLine(xStart, yStart, x, y, gPaint);
				gPaint.setStrokeCap(Paint.Cap.BUTT);  // reset drawing
				pdraftrial.dMode = pdraftrial.START_POINT;
				xEnd = x;
				yEnd = y;
			}
			break;
		case pdraftrial.S_DOTTED:
			// draw line style dotted
			if(pdraftrial.dMode == pdraftrial.START_POINT) {
				gPaint.setStyle(Paint.Style.STROKE);  // mark the start point in red
				gPaint.setStrokeWidth(5);
				gPaint.setColor(Color.RED);
				sCanvas.drawPoint(x, y, gPaint);
				pdraftrial.dMode = pdraftrial.END_POINT;  // set mode back to begin second line
				xStart = x;
				yStart = y;
			}
			else if(pdraftrial.dMode == pdraftrial.END_POINT) {
				RestoreCanvas();
				gPaint.setStrokeWidth(lineSize);
				gPaint.setColor(lineColor);
				gPaint.setStrokeCap(Paint.Cap.ROUND);
				// The 3 on, 5 off dash pattern gives the dotted style. It must be cleared after
				// use because gPaint is shared by every later draw.
				gPaint.setPathEffect(new DashPathEffect(new float[]{3,5}, 0));
				if(xStart == x && yStart == y) {
					gPaint.setStrokeWidth(6);
					sCanvas.drawPoint(x, y, gPaint);
					gPaint.setStrokeWidth(1);
				}
				else if(xStart > 0 && yStart > 0) sCanvas.drawLine(xStart, yStart, x, y, gPaint);
				gPaint.setPathEffect(new DashPathEffect(new float[]{0,0}, 0));  // reset path effect
				gPaint.setStrokeCap(Paint.Cap.BUTT);  // reset drawing
				pdraftrial.dMode = pdraftrial.START_POINT;
				xEnd = x;
				yEnd = y;
			}
			break;
		case pdraftrial.S_THICK_LINE:
			// draw line style bold
			if(pdraftrial.dMode == pdraftrial.START_POINT) {
				gPaint.setStyle(Paint.Style.STROKE);  // mark the start point in red
				gPaint.setStrokeWidth(5);
				gPaint.setColor(Color.RED);
				sCanvas.drawPoint(x, y, gPaint);
				pdraftrial.dMode = pdraftrial.END_POINT;  // set mode back to begin second line
				xStart = x;
				yStart = y;
			}
			else if(pdraftrial.dMode == pdraftrial.END_POINT) {
				RestoreCanvas();
				gPaint.setStrokeWidth(6);
				gPaint.setColor(lineColor);
				gPaint.setStrokeCap(Paint.Cap.ROUND);
				if(xStart == x && yStart == y) {
					gPaint.setStrokeWidth(6);
					sCanvas.drawPoint(x, y, gPaint);
					gPaint.setStrokeWidth(1);
				}
				else if(xStart > 0 && yStart > 0) sCanvas.drawLine(xStart, yStart, x, y, gPaint);
				gPaint.setStrokeCap(Paint.Cap.BUTT);  // reset drawing
				pdraftrial.dMode = pdraftrial.START_POINT;
				xEnd = x;
				yEnd = y;
			}
			break;
		case pdraftrial.S_BUS:
			// draw bus line
			if(pdraftrial.dMode == pdraftrial.START_POINT) {
				gPaint.setStrokeWidth(5);
				gPaint.setColor(Color.RED);
				sCanvas.drawPoint(x, y, gPaint);
				pdraftrial.dMode = pdraftrial.END_POINT;  // set mode back to begin second line
				xStart = x;
				yStart = y;
			}
			else if(pdraftrial.dMode == pdraftrial.END_POINT) {
				RestoreCanvas();
				gPaint.setStrokeWidth(busSize);
				gPaint.setColor(busColor);
				gPaint.setStrokeCap(Paint.Cap.ROUND);
				if(xStart > 0 && yStart > 0) sCanvas.drawLine(xStart, yStart, x, y, gPaint);
				gPaint.setStrokeCap(Paint.Cap.BUTT);
				pdraftrial.dMode = pdraftrial.START_POINT;
				xEnd = x;
				yEnd = y;
			}
			break;
		case pdraftrial.S_ICFRM:
			// draw I/C 
			if(pdraftrial.dMode == pdraftrial.START_POINT) {
				gPaint.setStyle(Paint.Style.STROKE);  // mark the start point in red
				gPaint.setStrokeWidth(5);
				gPaint.setColor(Color.RED);
				sCanvas.drawPoint(x, y, gPaint);
				pdraftrial.dMode = pdraftrial.END_POINT;  // set mode back to begin second line
				xStart = x;
				yStart = y;
			}
			else if(pdraftrial.dMode == pdraftrial.END_POINT) {
				RestoreCanvas();
				gPaint.setStrokeWidth(icSize);
				gPaint.setColor(icFrColor);
				// The frame is drawn with STROKE at icSize. The fill is then inset by icSize on
				// the top and left and by icSize-1 on the bottom and right, so it sits inside the
				// frame without covering it.
				pdraftrial.sheetCanvas.drawRect(xStart, yStart, x, y, gPaint);
				gPaint.setStyle(Paint.Style.FILL);  // fill colored box
				gPaint.setColor(icColor);
				if(xStart > 0 && yStart > 0) 
					pdraftrial.sheetCanvas.drawRect(xStart+icSize, yStart+icSize, x-icSize+1, y-icSize+1, gPaint);
				pdraftrial.dMode = pdraftrial.START_POINT;
				xEnd = x;
				yEnd = y;
			}
			break;
		case pdraftrial.S_GROUND:
			// draw ground
			DrawSymbol(R.drawable.ground, pdraftrial.theme, pdraftrial.vRotate, pdraftrial.vFlip, x, y);
			break;
		case pdraftrial.S_NEGATE:
			// draw negate
			DrawSymbol(R.drawable.negate, pdraftrial.theme, pdraftrial.vRotate, pdraftrial.vFlip, x, y);
			break;
		case pdraftrial.S_CONNECTOR:
			// draw connector
			DrawSymbol(R.drawable.connector, pdraftrial.theme, pdraftrial.vRotate, pdraftrial.vFlip, x, y);
			break;
		case pdraftrial.S_PORT:
			// draw port
			DrawSymbol(R.drawable.port, pdraftrial.theme, pdraftrial.vRotate, pdraftrial.vFlip, x, y);
			break;
		case pdraftrial.S_ARROW:
			// draw arrow
			DrawSymbol(R.drawable.arrow, pdraftrial.theme, pdraftrial.vRotate, pdraftrial.vFlip, x, y);
			break;
		case pdraftrial.S_RESISTOR:
			// draw resistor
			DrawSymbol(R.drawable.resistor, pdraftrial.theme, pdraftrial.vRotate, pdraftrial.vFlip, x, y);
			break;
		case pdraftrial.S_VARESISTOR:
			// draw varesistor
			DrawSymbol(R.drawable.varesistor, pdraftrial.theme, pdraftrial.vRotate, pdraftrial.vFlip, x, y);
			break;
		case pdraftrial.S_CAPACITOR:
			// draw capacitor
			DrawSymbol(R.drawable.capacitor, pdraftrial.theme, pdraftrial.vRotate, pdraftrial.vFlip, x, y);
			break;
		case pdraftrial.S_ELECTROLYTIC:
			// draw electrolytic
			DrawSymbol(R.drawable.electrolytic, pdraftrial.theme, pdraftrial.vRotate, pdraftrial.vFlip, x, y);
			break;
		case pdraftrial.S_DIODE:
			// draw diode
			DrawSymbol(R.drawable.diode, pdraftrial.theme, pdraftrial.vRotate, pdraftrial.vFlip, x, y);
			break;
		case pdraftrial.S_ZENER:
			// draw zener
			DrawSymbol(R.drawable.zener, pdraftrial.theme, pdraftrial.vRotate, pdraftrial.vFlip, x, y);
			break;
		case pdraftrial.S_BRIDGE:
			// draw bridge
			DrawSymbol(R.drawable.bridge, pdraftrial.theme, pdraftrial.vRotate, pdraftrial.vFlip, x, y);
			break;
		case pdraftrial.S_LED:
			// draw led
			DrawSymbol(R.drawable.led, pdraftrial.theme, pdraftrial.vRotate, pdraftrial.vFlip, x, y);
			break;
		case pdraftrial.S_NPN:
			// draw npn transistor
			DrawSymbol(R.drawable.npn, pdraftrial.theme, pdraftrial.vRotate, pdraftrial.vFlip, x, y);
			break;
		case pdraftrial.S_PNP:
			// draw pnp transistor
			DrawSymbol(R.drawable.pnp, pdraftrial.theme, pdraftrial.vRotate, pdraftrial.vFlip, x, y);
			break;
		case pdraftrial.S_NPNIC:
			// draw npnic
			DrawSymbol(R.drawable.npnic, pdraftrial.theme, pdraftrial.vRotate, pdraftrial.vFlip, x, y);
			break;
		case pdraftrial.S_PNPIC:
			// draw pnpic
			DrawSymbol(R.drawable.pnpic, pdraftrial.theme, pdraftrial.vRotate, pdraftrial.vFlip, x, y);
			break;
		case pdraftrial.S_NMOSFET:
			// draw n-channel mosfet
			DrawSymbol(R.drawable.nmosfet, pdraftrial.theme, pdraftrial.vRotate, pdraftrial.vFlip, x, y);
			break;
		case pdraftrial.S_PMOSFET:
			// draw p-channel mosfet
			DrawSymbol(R.drawable.pmosfet, pdraftrial.theme, pdraftrial.vRotate, pdraftrial.vFlip, x, y);
			break;
		case pdraftrial.S_SCR:
			// draw scr
			DrawSymbol(R.drawable.scr, pdraftrial.theme, pdraftrial.vRotate, pdraftrial.vFlip, x, y);
			break;
		case pdraftrial.S_TRIAC:
			// draw triac
			DrawSymbol(R.drawable.triac, pdraftrial.theme, pdraftrial.vRotate, pdraftrial.vFlip, x, y);
			break;
		case pdraftrial.S_COIL:
			// draw coil
			DrawSymbol(R.drawable.coil, pdraftrial.theme, pdraftrial.vRotate, pdraftrial.vFlip, x, y);
			break;
		case pdraftrial.S_BATTERY:
			// draw battery
			DrawSymbol(R.drawable.battery, pdraftrial.theme, pdraftrial.vRotate, pdraftrial.vFlip, x, y);
			break;
		case pdraftrial.S_FUSE:
			// draw fuse
			DrawSymbol(R.drawable.fuse, pdraftrial.theme, pdraftrial.vRotate, pdraftrial.vFlip, x, y);
			break;
		case pdraftrial.S_OPAMP:
			// draw opamp
			DrawSymbol(R.drawable.opamp, pdraftrial.theme, pdraftrial.vRotate, pdraftrial.vFlip, x, y);
			break;
		case pdraftrial.S_SWITCH:
			// draw psw
			DrawSymbol(R.drawable.psw, pdraftrial.theme, pdraftrial.vRotate, pdraftrial.vFlip, x, y);
			break;
		case pdraftrial.S_PUSHBUTTON:
			// draw pushbutton
			DrawSymbol(R.drawable.pushbutton, pdraftrial.theme, pdraftrial.vRotate, pdraftrial.vFlip, x, y);
			break;
		case pdraftrial.S_CRYSTAL:
			// draw crystal
			DrawSymbol(R.drawable.crystal, pdraftrial.theme, pdraftrial.vRotate, pdraftrial.vFlip, x, y);
			break;
		case pdraftrial.S_ACSOURCE:
			// draw acsource
			DrawSymbol(R.drawable.acsource, pdraftrial.theme, pdraftrial.vRotate, pdraftrial.vFlip, x, y);
			break;
		case pdraftrial.S_DCSOURCE:
			// draw dcsource
			DrawSymbol(R.drawable.dcsource, pdraftrial.theme, pdraftrial.vRotate, pdraftrial.vFlip, x, y);
			break;
		case pdraftrial.S_MOTOR:
			// draw motor
			DrawSymbol(R.drawable.motor, pdraftrial.theme, pdraftrial.vRotate, pdraftrial.vFlip, x, y);
			break;
			case pdraftrial.S_PHONO:
				// draw phono
				DrawSymbol(R.drawable.phono, pdraftrial.theme, pdraftrial.vRotate, pdraftrial.vFlip, x, y);
				break;
			case pdraftrial.S_SPEAKER:
				// draw speaker
				DrawSymbol(R.drawable.speaker, pdraftrial.theme, pdraftrial.vRotate, pdraftrial.vFlip, x, y);
				break;
			case pdraftrial.S_TRIODE:
				// draw triode
				DrawSymbol(R.drawable.triode, pdraftrial.theme, pdraftrial.vRotate, pdraftrial.vFlip, x, y);
				break;
			case pdraftrial.S_TETRODE:
				// draw tetrode
				DrawSymbol(R.drawable.tetrode, pdraftrial.theme, pdraftrial.vRotate, pdraftrial.vFlip, x, y);
				break;
			case pdraftrial.S_PENTODE:
				// draw pentode
				DrawSymbol(R.drawable.pentode, pdraftrial.theme, pdraftrial.vRotate, pdraftrial.vFlip, x, y);
				break;
			case pdraftrial.S_HALFTRIODE:
				// draw halftriode
				DrawSymbol(R.drawable.halftriode, pdraftrial.theme, pdraftrial.vRotate, pdraftrial.vFlip, x, y);
				break;
			case pdraftrial.S_HALFTETRODE:
				// draw halftetrode
				DrawSymbol(R.drawable.halftetrode, pdraftrial.theme, pdraftrial.vRotate, pdraftrial.vFlip, x, y);
				break;
			case pdraftrial.S_HALFPENTODE:
				// draw halfpentode
				DrawSymbol(R.drawable.halfpentode, pdraftrial.theme, pdraftrial.vRotate, pdraftrial.vFlip, x, y);
				break;
			case pdraftrial.S_AMP:
				// draw amp
				DrawSymbol(R.drawable.amp, pdraftrial.theme, pdraftrial.vRotate, pdraftrial.vFlip, x, y);
				break;
			case pdraftrial.S_BIMETALNC:
				// draw bimetalnc
				DrawSymbol(R.drawable.bimetalnc, pdraftrial.theme, pdraftrial.vRotate, pdraftrial.vFlip, x, y);
				break;
			case pdraftrial.S_BIMETALNO:
				// draw bimetalno
				DrawSymbol(R.drawable.bimetalno, pdraftrial.theme, pdraftrial.vRotate, pdraftrial.vFlip, x, y);
				break;
			case pdraftrial.S_BRAKER:
				// draw braker
				DrawSymbol(R.drawable.braker, pdraftrial.theme, pdraftrial.vRotate, pdraftrial.vFlip, x, y);
				break;
			case pdraftrial.S_BULB:
				// draw bulb
				DrawSymbol(R.drawable.bulb, pdraftrial.theme, pdraftrial.vRotate, pdraftrial.vFlip, x, y);
				break;
			case pdraftrial.S_FLOATNC:
				// draw floatnc
				DrawSymbol(R.drawable.floatnc, pdraftrial.theme, pdraftrial.vRotate, pdraftrial.vFlip, x, y);
				break;
			case pdraftrial.S_FLOATNO:
				// draw floatno
				DrawSymbol(R.drawable.floatno, pdraftrial.theme, pdraftrial.vRotate, pdraftrial.vFlip, x, y);
				break;
			case pdraftrial.S_LIMITNC:
				// draw limitnc
				DrawSymbol(R.drawable.limitnc, pdraftrial.theme, pdraftrial.vRotate, pdraftrial.vFlip, x, y);
				break;
			case pdraftrial.S_LIMITNO:
				// draw limitno
				DrawSymbol(R.drawable.limitno, pdraftrial.theme, pdraftrial.vRotate, pdraftrial.vFlip, x, y);
				break;
			case pdraftrial.S_LOCKNC:
				// draw locknc
				DrawSymbol(R.drawable.locknc, pdraftrial.theme, pdraftrial.vRotate, pdraftrial.vFlip, x, y);
				break;
			case pdraftrial.S_LOCKNO:
				// draw lockno
				DrawSymbol(R.drawable.lockno, pdraftrial.theme, pdraftrial.vRotate, pdraftrial.vFlip, x, y);
				break;
			case pdraftrial.S_MOTORAC:
				// draw motorac
				DrawSymbol(R.drawable.motorac, pdraftrial.theme, pdraftrial.vRotate, pdraftrial.vFlip, x, y);
				break;
			case pdraftrial.S_MOTORDC:
				// draw motordc
				DrawSymbol(R.drawable.motordc, pdraftrial.theme, pdraftrial.vRotate, pdraftrial.vFlip, x, y);
				break;
			case pdraftrial.S_NC:
				// draw nc
				DrawSymbol(R.drawable.nc, pdraftrial.theme, pdraftrial.vRotate, pdraftrial.vFlip, x, y);
				break;
			case pdraftrial.S_NO:
				// draw no
				DrawSymbol(R.drawable.no, pdraftrial.theme, pdraftrial.vRotate, pdraftrial.vFlip, x, y);
				break;
			case pdraftrial.S_TWOWAY:
				// draw two-way
				DrawSymbol(R.drawable.twoway, pdraftrial.theme, pdraftrial.vRotate, pdraftrial.vFlip, x, y);
				break;
			case pdraftrial.S_POLE:
				// draw pole
				DrawSymbol(R.drawable.pole, pdraftrial.theme, pdraftrial.vRotate, pdraftrial.vFlip, x, y);
				break;
			case pdraftrial.S_PRESSNC:
				// draw press off
				DrawSymbol(R.drawable.pressnc, pdraftrial.theme, pdraftrial.vRotate, pdraftrial.vFlip, x, y);
				break;
			case pdraftrial.S_PRESSNO:
				// draw press on
				DrawSymbol(R.drawable.pressno, pdraftrial.theme, pdraftrial.vRotate, pdraftrial.vFlip, x, y);
				break;
			case pdraftrial.S_PUSHNC:
				// draw push off
				DrawSymbol(R.drawable.pushnc, pdraftrial.theme, pdraftrial.vRotate, pdraftrial.vFlip, x, y);
				break;
			case pdraftrial.S_PUSHNO:
				// draw push on
				DrawSymbol(R.drawable.pushno, pdraftrial.theme, pdraftrial.vRotate, pdraftrial.vFlip, x, y);
				break;
			case pdraftrial.S_RELAY:
				// draw relay
				DrawSymbol(R.drawable.relay, pdraftrial.theme, pdraftrial.vRotate, pdraftrial.vFlip, x, y);
				break;
			case pdraftrial.S_RES:
				// draw res
				DrawSymbol(R.drawable.res, pdraftrial.theme, pdraftrial.vRotate, pdraftrial.vFlip, x, y);
				break;
			case pdraftrial.S_ROLLNC:
				// draw roll off
				DrawSymbol(R.drawable.rollnc, pdraftrial.theme, pdraftrial.vRotate, pdraftrial.vFlip, x, y);
				break;
			case pdraftrial.S_ROLLNO:
				// draw roll on
				DrawSymbol(R.drawable.rollno, pdraftrial.theme, pdraftrial.vRotate, pdraftrial.vFlip, x, y);
				break;
			case pdraftrial.S_TEMP:
				// draw temp
				DrawSymbol(R.drawable.temp, pdraftrial.theme, pdraftrial.vRotate, pdraftrial.vFlip, x, y);
				break;
			case pdraftrial.S_VALVE:
				// draw valve
				DrawSymbol(R.drawable.valve, pdraftrial.theme, pdraftrial.vRotate, pdraftrial.vFlip, x, y);
				break;
			case pdraftrial.S_VOLT:
				// draw volt
				DrawSymbol(R.drawable.volt, pdraftrial.theme, pdraftrial.vRotate, pdraftrial.vFlip, x, y);
				break;
			case pdraftrial.S_AND:
				// draw and
				DrawSymbol(R.drawable.and, pdraftrial.theme, pdraftrial.vRotate, pdraftrial.vFlip, x, y);
				break;
			case pdraftrial.S_NAND:
				// draw nand
				DrawSymbol(R.drawable.nand, pdraftrial.theme, pdraftrial.vRotate, pdraftrial.vFlip, x, y);
				break;
			case pdraftrial.S_OR:
				// draw or
				DrawSymbol(R.drawable.or, pdraftrial.theme, pdraftrial.vRotate, pdraftrial.vFlip, x, y);
				break;
			case pdraftrial.S_NOR:
				// draw nor
				DrawSymbol(R.drawable.nor, pdraftrial.theme, pdraftrial.vRotate, pdraftrial.vFlip, x, y);
				break;
			case pdraftrial.S_XOR:
				// draw xor
				DrawSymbol(R.drawable.xor, pdraftrial.theme, pdraftrial.vRotate, pdraftrial.vFlip, x, y);
				break;
			case pdraftrial.S_BUFFER:
				// draw buffer
				DrawSymbol(R.drawable.buffer, pdraftrial.theme, pdraftrial.vRotate, pdraftrial.vFlip, x, y);
				break;
			case pdraftrial.S_INVERTER:
				// draw inverter
				DrawSymbol(R.drawable.inverter, pdraftrial.theme, pdraftrial.vRotate, pdraftrial.vFlip, x, y);
				break;
			case pdraftrial.S_APPLETV:
				// draw appletv
				DrawSymbol(R.drawable.appletv, pdraftrial.theme, pdraftrial.vRotate, pdraftrial.vFlip, x, y);
				break;
			case pdraftrial.S_BLURAY:
				// draw bluray
				DrawSymbol(R.drawable.bluray, pdraftrial.theme, pdraftrial.vRotate, pdraftrial.vFlip, x, y);
				break;
			case pdraftrial.S_CAMERA:
				// draw camera
				DrawSymbol(R.drawable.camera, pdraftrial.theme, pdraftrial.vRotate, pdraftrial.vFlip, x, y);
				break;
			case pdraftrial.S_CLOUD:
				// draw cloud
				DrawSymbol(R.drawable.cloud, pdraftrial.theme, pdraftrial.vRotate, pdraftrial.vFlip, x, y);
				break;
			case pdraftrial.S_FIREWALL:
				// draw firewall
				DrawSymbol(R.drawable.firewall, pdraftrial.theme, pdraftrial.vRotate, pdraftrial.vFlip, x, y);
				break;
			case pdraftrial.S_GAME:
				// draw game
				DrawSymbol(R.drawable.game, pdraftrial.theme, pdraftrial.vRotate, pdraftrial.vFlip, x, y);
				break;
			case pdraftrial.S_INTERNET:
				// draw internet
				DrawSymbol(R.drawable.internet, pdraftrial.theme, pdraftrial.vRotate, pdraftrial.vFlip, x, y);
				break;
			case pdraftrial.S_LAPTOP:
				// draw laptop
				DrawSymbol(R.drawable.laptop, pdraftrial.theme, pdraftrial.vRotate, pdraftrial.vFlip, x, y);
				break;
			case pdraftrial.S_MEDIARCV:
				// draw mediarcv
				DrawSymbol(R.drawable.mediarcv, pdraftrial.theme, pdraftrial.vRotate, pdraftrial.vFlip, x, y);
				break;
			case pdraftrial.S_MEDIASVR:
				// draw mediasvr
				DrawSymbol(R.drawable.mediasvr, pdraftrial.theme, pdraftrial.vRotate, pdraftrial.vFlip, x, y);
				break;
			case pdraftrial.S_MODEM:
				// draw modem
				DrawSymbol(R.drawable.modem, pdraftrial.theme, pdraftrial.vRotate, pdraftrial.vFlip, x, y);
				break;
			case pdraftrial.S_PC:
				// draw pc
				DrawSymbol(R.drawable.pc, pdraftrial.theme, pdraftrial.vRotate, pdraftrial.vFlip, x, y);
				break;
			case pdraftrial.S_PHONE:
				// draw phone
				DrawSymbol(R.drawable.phone, pdraftrial.theme, pdraftrial.vRotate, pdraftrial.vFlip, x, y);
				break;
			case pdraftrial.S_PRINTER:
				// draw printer
				DrawSymbol(R.drawable.printer, pdraftrial.theme, pdraftrial.vRotate, pdraftrial.vFlip, x, y);
				break;
			case pdraftrial.S_PROJECTOR:
				// draw projector
				DrawSymbol(R.drawable.projector, pdraftrial.theme, pdraftrial.vRotate, pdraftrial.vFlip, x, y);
				break;
			case pdraftrial.S_ROUTER:
				// draw router
				DrawSymbol(R.drawable.router, pdraftrial.theme, pdraftrial.vRotate, pdraftrial.vFlip, x, y);
				break;
			case pdraftrial.S_SCANNER:
				// draw scanner
				DrawSymbol(R.drawable.scanner, pdraftrial.theme, pdraftrial.vRotate, pdraftrial.vFlip, x, y);
				break;
			case pdraftrial.S_SERVER:
				// draw server
				DrawSymbol(R.drawable.server, pdraftrial.theme, pdraftrial.vRotate, pdraftrial.vFlip, x, y);
				break;
			case pdraftrial.S_SPHONE:
				// draw sphone
				DrawSymbol(R.drawable.sphone, pdraftrial.theme, pdraftrial.vRotate, pdraftrial.vFlip, x, y);
				break;
			case pdraftrial.S_STORAGE:
				// draw storage
				DrawSymbol(R.drawable.storage, pdraftrial.theme, pdraftrial.vRotate, pdraftrial.vFlip, x, y);
				break;
			case pdraftrial.S_SWITCHER:
				// draw switcher
				DrawSymbol(R.drawable.switcher, pdraftrial.theme, pdraftrial.vRotate, pdraftrial.vFlip, x, y);
				break;
			case pdraftrial.S_TABLET:
				// draw tablet
				DrawSymbol(R.drawable.tablet, pdraftrial.theme, pdraftrial.vRotate, pdraftrial.vFlip, x, y);
				break;
			case pdraftrial.S_TV:
				// draw tv
				DrawSymbol(R.drawable.tv, pdraftrial.theme, pdraftrial.vRotate, pdraftrial.vFlip, x, y);
				break;
			case pdraftrial.S_WIFI:
				// draw wifi
				DrawSymbol(R.drawable.wifi, pdraftrial.theme, pdraftrial.vRotate, pdraftrial.vFlip, x, y);
				break;
		// Falls through to S_DELETE. Both mark a start, then on the second tap store a dashed
		// rectangle into the clip fields and enter SAVE_MODE.
		case pdraftrial.S_SELECT:
			// draw or Erase clipping
		case pdraftrial.S_DELETE:
			// clear box
			if(pdraftrial.dMode == pdraftrial.START_POINT) {  // mark the start point in red
				RestoreCanvas();
				gPaint.setStyle(Paint.Style.STROKE);
				gPaint.setStrokeWidth(5);
				gPaint.setColor(Color.RED);
				sCanvas.drawPoint(x, y, gPaint);
				pdraftrial.dMode = pdraftrial.END_POINT;  // set mode back to begin second line
				xStart = x;
				yStart = y;
			}
			else if(pdraftrial.dMode == pdraftrial.END_POINT) {
				RestoreCanvas();
				gPaint.setStrokeWidth(1);
				gPaint.setColor(Color.RED);
				pdraftrial.dMode = pdraftrial.SAVE_MODE;
				xEnd = x;
				yEnd = y;
				// A clear box grows 3 px on each side so that erasing covers strokes that lie
				// exactly on its edges, whichever corner it starts from. The dashed outline still
				// uses the touched point, not the grown end.
				if(pdraftrial.dSymbol == pdraftrial.S_DELETE) {
					int padX = (xStart <= xEnd) ? 3 : -3;
					int padY = (yStart <= yEnd) ? 3 : -3;
					xStart -= padX;
					xEnd += padX;
					yStart -= padY;
					yEnd += padY;
				}
				gPaint.setPathEffect(new DashPathEffect(new float[]{3,5}, 0));
				pdraftrial.sheetCanvas.drawRect(xStart, yStart, x, y, gPaint);
				gPaint.setPathEffect(new DashPathEffect(new float[]{0,0}, 0));
				pdraftrial.clipStartX = xStart;
				pdraftrial.clipStartY = yStart;
				pdraftrial.clipEndX = xEnd;
				pdraftrial.clipEndY = yEnd;
			}
			break;
		case pdraftrial.S_TEXT:
			// draw or Erase label
			int len;
			// Every tap before SAVE_MODE redraws a red preview at the new point. Only a tap in SAVE_MODE
			// writes the label in textColor and returns to START_POINT.
			if(pdraftrial.dMode != pdraftrial.SAVE_MODE) {
				RestoreCanvas();
				gPaint.setStrokeWidth(1);
				gPaint.setStyle(Paint.Style.FILL);
			    gPaint.setTextSize(pdraftrial.mLabelSize);
				gPaint.setColor(Color.RED);
				gPaint.setAntiAlias(true);
		   		// Save and restore keep the rotation about (x, y) confined to this text, so later
		   		// draws are not rotated.
		   		sCanvas.save();
				sCanvas.rotate(pdraftrial.vRotate, x, y);  // rotate the text
				// A leading "-" means overline. The dash is stripped and the bar width is
				// estimated at 8 px per character, so "-RESET" gives 5 characters and a 40 px
				// line, drawn 7 px above y.
				if(pdraftrial.mText.startsWith("-")) {  // overline
					txt = pdraftrial.mText.substring(1);
					len = txt.length();
					len = len * 8;
					sCanvas.drawLine(textXOffset+x, y  - 7, (textXOffset+x+len), y - 7, gPaint); // overline 
				}
				sCanvas.drawText(txt, textXOffset+x, textYOffset+y, gPaint);  // output the text
				sCanvas.restore();
				pdraftrial.dMode = pdraftrial.END_POINT;
				xStart = x;
				yStart = y;
			}
			else if(pdraftrial.dMode == pdraftrial.SAVE_MODE) {
				gPaint.setStrokeWidth(1);
				gPaint.setStyle(Paint.Style.FILL);
			    gPaint.setTextSize(pdraftrial.mLabelSize);
				gPaint.setColor(textColor);
				gPaint.setAntiAlias(true);
		   		sCanvas.save();
				sCanvas.rotate(pdraftrial.vRotate, x, y);  // rotate the text
				if(pdraftrial.mText.startsWith("-")) {  // overline 
					txt = pdraftrial.mText.substring(1);
					len = txt.length();
					len = len * 8;
					sCanvas.drawLine(textXOffset+x, y  - 7, (textXOffset+x+len), y - 7, gPaint); // overline 
				}
				sCanvas.drawText(txt, textXOffset+x, textYOffset+y, gPaint);  // output the text
				sCanvas.restore();
				pdraftrial.dMode = pdraftrial.START_POINT;
				xEnd = x;
				yEnd = y;
			}
			break;
		case pdraftrial.S_PUT_BLOCK:
			// draw clipping rectangle contents
			DrawSymbol(pdraftrial.S_PUT_BLOCK, pdraftrial.theme, pdraftrial.vRotate, pdraftrial.vFlip, x, y);
			// After pasting, the clip rectangle is zeroed so a later erase does not reuse the old
			// area.
			pdraftrial.clipStartX = 0;
			pdraftrial.clipStartY = 0;
			pdraftrial.clipEndX = 0;
			pdraftrial.clipEndY = 0;
			break;
		}
		// The sheet is shown once after every branch, including those that changed nothing.
		pdraftrial.ShowSheet();
	}

}
