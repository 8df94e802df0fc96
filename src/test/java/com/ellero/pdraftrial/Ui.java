/*
 * Base of the app's Robolectric tests. Each test gets a freshly built pdraftrial activity, drives
 * it through the entry points a user reaches, and reads results from the static sheet bitmap and
 * from files under pDraft. Helpers that click run the main looper afterwards, so posted work and
 * dialogs settle before the next check. Sheet points are mapped to view points through the zoom
 * view's mRectSrc and mRectDst, so a tap hits the intended sheet pixel at any zoom.
 */
package com.ellero.pdraftrial;

import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;

import org.junit.After;
import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;

/** Drives the app as a user does: launcher start, buttons, menu, dialogs, picker and taps. */
public abstract class Ui {

	/**
	 * Kept so tests can drive pause, stop, restart and destroy.
	 */
	protected ActivityController<pdraftrial> controller;
	protected pdraftrial activity;

	@Before
	public void startApp() {
		// static state of an earlier test's activity, as a fresh process would have it
		pdraftrial.sheetW = 1920;
		// These statics survive from test to test in one JVM. Without this reset, an earlier
		// test's sheet size, flags, text or clipboard would leak into the next one.
		pdraftrial.sheetH = 1080;
		pdraftrial.mChanged = false;
		pdraftrial.mCustomFlag = false;
		pdraftrial.mText = "";
		pdraftrial.clipBitmap = null;
		// setup runs create, start and resume.
		controller = Robolectric.buildActivity(pdraftrial.class).setup();
		activity = controller.get();
	}

	@After
	public void leaveApp() {
		// Skips tests that already destroyed the activity themselves.
		if (!activity.isDestroyed()) controller.pause().stop().destroy();
	}

	protected static File pDraft(String name) {
		// The folder on external storage that holds the samples and saved files.
		return new File(Environment.getExternalStorageDirectory(), "pDraft/" + name);
	}

	protected static void idle() {
		// Runs the main looper's pending tasks.
		shadowOf(Looper.getMainLooper()).idle();
	}

	protected void menu(String title) {
		RoboMenu menu = new RoboMenu(activity);
		// The menu is rebuilt on every call, and each item whose title matches is selected.
		activity.onCreateOptionsMenu(menu);
		for (int i = 0; i < menu.size(); i++) {
			MenuItem item = menu.getItem(i);
			if (title.equals(item.getTitle().toString())) activity.onOptionsItemSelected(item);
		}
		idle();
	}

	protected void press(int buttonId) {
		((Button) activity.findViewById(buttonId)).performClick();
		idle();
	}

	protected static AlertDialog dialog() {
		return (AlertDialog) ShadowAlertDialog.getLatestDialog();
	}

	protected static void answer(int which) {
		dialog().getButton(which).performClick();
		idle();
	}

	protected static void pickItem(String text) {
		AlertDialog d = dialog();
		// Items are matched by their toString text. If none matches, an AssertionError is thrown.
		for (int i = 0; i < d.getListView().getCount(); i++)
			if (text.equals(d.getListView().getItemAtPosition(i).toString())) {
				shadowOf(d).clickOnItem(i);
				idle();
				return;
			}
		throw new AssertionError("no item " + text);
	}

	/** Types into the text prompt and presses OK. */
	protected static void type(String text) {
		AlertDialog d = dialog();
		((EditText) shadowOf(d).getView()).setText(text);
		answer(AlertDialog.BUTTON_POSITIVE);
	}

	/** The symbol button, the picker and a tap on the named cell, with the lifecycle around it. */
	protected void pickTool(String name) {
		press(R.id.symbtn);
		Intent intent = shadowOf(activity).getNextStartedActivity();
		// The main activity is paused and stopped as a real launch would do. It is restarted and
		// resumed only after the picker has finished, so onResume sees the new tool.
		controller.pause().stop();
		Selector selector = Robolectric.buildActivity(Selector.class, intent).setup().get();
		GridView grid = (GridView) selector.findViewById(R.id.gridview);
		// A name missing from symname gives -1 here, and getView then fails.
		int position = java.util.Arrays.asList(pdraftrial.symname).indexOf(name);
		grid.performItemClick(grid.getAdapter().getView(position, null, grid), position, position);
		if (!selector.isFinishing()) throw new AssertionError("picker still open");
		controller.restart().resume();
		idle();
	}

	/** A finger down and up on the zoom view where sheet pixel (x, y) is shown. */
	protected void tapSheet(float x, float y) {
		float[] v = toView(x, y);
		// Down and up at one point never pass the slop, so PinchZoomListener stays in TAP and
		// passes the tap on unless in view mode.
		touch(MotionEvent.ACTION_DOWN, v[0], v[1]);
		touch(MotionEvent.ACTION_UP, v[0], v[1]);
		idle();
	}

	protected float[] toView(float x, float y) {
		// A linear map from sheet to view. With src 0..1920 and dst 0..960, sheet x 1000 becomes
		// view x 500.
		android.graphics.Rect src = pdraftrial.mZoomView.mRectSrc, dst = pdraftrial.mZoomView.mRectDst;
		return new float[] {
			dst.left + (x - src.left) * dst.width() / src.width(),
			dst.top + (y - src.top) * dst.height() / src.height() };
	}

	protected static void touch(int action, float x, float y) {
		long t = SystemClock.uptimeMillis();
		MotionEvent e = MotionEvent.obtain(t, t, action, x, y, 0);
		pdraftrial.mZoomView.dispatchTouchEvent(e);
		e.recycle();
	}

	protected static void twoFingers(int action, float x0, float y0, float x1, float y1) {
		MotionEvent.PointerProperties[] p = {new MotionEvent.PointerProperties(), new MotionEvent.PointerProperties()};
		MotionEvent.PointerCoords[] c = {new MotionEvent.PointerCoords(), new MotionEvent.PointerCoords()};
		// The second finger needs its own id; the first keeps the default.
		p[1].id = 1;
		c[0].x = x0; c[0].y = y0; c[1].x = x1; c[1].y = y1;
		long t = SystemClock.uptimeMillis();
		// A two-pointer event with precision 1 and no meta state, buttons or flags.
		MotionEvent e = MotionEvent.obtain(t, t, action, 2, p, c, 0, 0, 1, 1, 0, 0, 0, 0);
		pdraftrial.mZoomView.dispatchTouchEvent(e);
		e.recycle();
	}

	protected static void pinch(float x, float y, float from, float to) {
		// One finger goes down, the second goes down with pointer index 1 in the action, and one
		// move changes the spread from 2*from to 2*to, so the zoom changes by to/from. Both
		// fingers are then lifted.
		touch(MotionEvent.ACTION_DOWN, x - from, y);
		twoFingers(MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), x - from, y, x + from, y);
		twoFingers(MotionEvent.ACTION_MOVE, x - to, y, x + to, y);
		twoFingers(MotionEvent.ACTION_POINTER_UP | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), x - to, y, x + to, y);
		touch(MotionEvent.ACTION_UP, x - to, y);
		idle();
	}

	protected static int sheetPixel(int x, int y) {
		// Full alpha is forced, so pixels compare equal to Color constants.
		return pdraftrial.sheetBitmap.getPixel(x, y) | 0xff000000;
	}

	protected static boolean isWhite(int color) {
		return Color.red(color) > 240 && Color.green(color) > 240 && Color.blue(color) > 240;
	}

	protected static Bitmap savedFile(String name) {
		// BitmapFactory returns null when the file is missing or cannot be decoded.
		return android.graphics.BitmapFactory.decodeFile(pDraft(name).getPath());
	}
}
