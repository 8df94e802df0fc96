/*
 * Robolectric tests of the options menu: Open, New, Save As, Clear, Quit, Recreate Samples and
 * Help/About, each driven through Ui's menu, dialog and list helpers. They check the sheet's size
 * and pixels, the current file name, the files in the pDraft folder and when the lite notice
 * appears.
 */
package com.ellero.pdraftrial;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.webkit.WebView;
import android.widget.EditText;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.FileOutputStream;

// jobs 9 to 13, 16 and 17: the menu's file commands, samples and help
@RunWith(RobolectricTestRunner.class)
public class FileMenuTest extends Ui {

	/**
	 * New asks first, so the helper answers Yes and then picks the size by its label.
	 */
	private void newSheet(String size) {
		menu("New");
		answer(AlertDialog.BUTTON_POSITIVE);
		pickItem(size);
	}

	/**
	 * True only while the latest dialog is still showing with the lite title. It is false when no
	 * dialog exists.
	 */
	private static boolean liteNotice() {
		AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
		return d != null && d.isShowing() && "ATTENTION - LITE VERSION".equals(shadowOf(d).getTitle().toString());
	}

	@Test
	public void openMakesThePictureTheSheet() {
		menu("Open");
		pickItem("small.png");
		assertEquals(720, pdraftrial.sheetBitmap.getWidth());
		assertEquals(480, pdraftrial.sheetBitmap.getHeight());
		// The name is kept without its extension.
		assertEquals("small", pdraftrial.mCurrentFile);
		assertTrue(Color.red(sheetPixel(360, 240)) > 150 && Color.green(sheetPixel(360, 240)) < 80);
		assertTrue(isWhite(sheetPixel(10, 10)));
	}

	@Test
	public void openCapsTheSizeAndRefusesWhatIsNoPicture() throws Exception {
		menu("Open");
		dialog().cancel();
		// 2000x1200 becomes 1920x1080. Each side is capped on its own, so the shape is not kept.
		Bitmap big = Bitmap.createBitmap(2000, 1200, Bitmap.Config.ARGB_8888);
		try (FileOutputStream out = new FileOutputStream(pDraft("big.png"))) {
			big.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		menu("Open");
		pickItem("big.png");
		assertEquals(1920, pdraftrial.sheetBitmap.getWidth());
		assertEquals(1080, pdraftrial.sheetBitmap.getHeight());

		// Bytes that are no image give a toast, and the previous name and size stay.
		try (FileOutputStream out = new FileOutputStream(pDraft("bad.png"))) {
			out.write("not a picture".getBytes());
		}
		menu("Open");
		pickItem("bad.png");
		assertEquals("Error processing this schematic..", ShadowToast.getTextOfLatestToast());
		assertEquals("big", pdraftrial.mCurrentFile);
		assertEquals(1920, pdraftrial.sheetW);
		assertEquals(1080, pdraftrial.sheetH);
	}

	@Test
	public void newMakesAnEmptySheetOfTheChosenSize() {
		newSheet("SMALL:720x480");
		assertEquals(720, pdraftrial.sheetBitmap.getWidth());
		assertEquals(480, pdraftrial.sheetBitmap.getHeight());
		assertEquals("untitled", pdraftrial.mCurrentFile);
		assertTrue(isWhite(sheetPixel(300, 200)));
		assertFalse(liteNotice());

		newSheet("MEDIUM:1080x720");
		assertEquals(1080, pdraftrial.sheetBitmap.getWidth());
		assertEquals(720, pdraftrial.sheetBitmap.getHeight());
		// MEDIUM is still created, but the lite notice is shown.
		assertTrue(liteNotice());
	}

	@Test
	public void saveAsWritesSmallSheetsOnly() {
		menu("Save As");
		// The prompt is filled with the current file's name. The full-size demo sheet is refused,
		// and no file is written.
		assertEquals("demo", ((EditText) shadowOf(dialog()).getView()).getText().toString());
		type("mine");
		assertTrue(liteNotice());
		assertFalse(pDraft("mine.png").exists());

		newSheet("SMALL:720x480");
		menu("Save As");
		type("x");
		// A one-letter name is refused with a toast.
		assertEquals("Please provide valid filename", ShadowToast.getTextOfLatestToast());
		menu("Save As");
		type("mine");
		Bitmap saved = savedFile("mine.png");
		assertEquals(720, saved.getWidth());
		// (1,100) is on the template's outer border.
		assertEquals(Color.BLACK, saved.getPixel(1, 100) | 0xff000000);
		assertEquals("mine", pdraftrial.mCurrentFile);
	}

	@Test
	public void clearBringsBackTheEmptyTemplate() {
		menu("Clear");
		answer(AlertDialog.BUTTON_POSITIVE);
		assertTrue(isWhite(sheetPixel(300, 200)));
		// Yes restores the template: a white inside and a black border.
		assertEquals(Color.BLACK, sheetPixel(6, 500));
		assertEquals("Sheet cleared", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void quitYesSavesTheCurrentFileAndCloses() {
		newSheet("SMALL:720x480");
		menu("Quit");
		answer(AlertDialog.BUTTON_POSITIVE);
		// Yes writes the current file even though nothing was drawn.
		assertTrue(pDraft("untitled.png").exists());
		assertTrue(activity.isFinishing());
	}

	@Test
	public void quitNoClosesWithoutWriting() {
		newSheet("SMALL:720x480");
		// mChanged is forced true, so the test shows that No skips the write even through destroy.
		pdraftrial.mChanged = true;
		menu("Quit");
		answer(AlertDialog.BUTTON_NEGATIVE);
		assertTrue(activity.isFinishing());
		controller.pause().stop().destroy();
		assertFalse(pDraft("untitled.png").exists());
	}

	@Test
	public void recreateSamplesCopiesThemAgain() {
		// Two samples are deleted, and Recreate brings the folder back to all 13.
		assertTrue(pDraft("block.blk").delete());
		assertTrue(pDraft("small.png").delete());
		menu("Recreate Samples");
		assertEquals(13, pDraft("").list().length);
		assertEquals("Samples recreated.", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void helpLoadsTheShippedPage() throws Exception {
		menu("Help/About");
		Intent intent = shadowOf(activity).getNextStartedActivity();
		Help help = Robolectric.buildActivity(Help.class, intent).setup().get();
		// Reading a first byte shows that the asset ships with the app.
		assertEquals("file:///android_asset/help.html", shadowOf(help.browser).getLastLoadedUrl());
		assertTrue(help.getAssets().open("help.html").read() > 0);
	}
}
