/*
 * Robolectric tests of drawing: a tool is picked in the Selector grid, then placed with taps on
 * the zoom view and the ROT, FLIP, OK and CANCEL buttons, and the sheet's pixels are checked. The
 * tests also cover the lite limits, which show a notice instead of acting, and the saving of a
 * small sheet when the activity is destroyed.
 */
package com.ellero.pdraftrial;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.widget.Button;
import android.widget.GridView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

// jobs 3 to 7, 13 (saving on leaving) and 15: tools from the picker, drawn by taps and buttons
@RunWith(RobolectricTestRunner.class)
public class DrawTest extends Ui {

	/**
	 * Each channel may be off by less than 12, for colours that go through blending.
	 */
	private static boolean near(int color, int r, int g, int b) {
		return Math.abs(Color.red(color) - r) < 12 && Math.abs(Color.green(color) - g) < 12
				&& Math.abs(Color.blue(color) - b) < 12;
	}

	/**
	 * Fails unless the latest dialog is the lite notice, then returns its text for a keyword
	 * check.
	 */
	private static String liteMessage() {
		AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("ATTENTION - LITE VERSION", shadowOf(d).getTitle().toString());
		return shadowOf(d).getMessage().toString();
	}

	@Test
	public void thePickerListsEveryToolAndSetsTheChosenOne() {
		press(R.id.symbtn);
		// The picker is built from the intent the symbol button started.
		Selector selector = Robolectric.buildActivity(Selector.class,
				shadowOf(activity).getNextStartedActivity()).setup().get();
		GridView grid = (GridView) selector.findViewById(R.id.gridview);
		// Cell 40 is BUTTON, and index 1 of the compound drawables is the icon above the text.
		assertEquals(112, grid.getAdapter().getCount());
		TextView cell = (TextView) grid.getAdapter().getView(40, null, grid);
		assertEquals("BUTTON", cell.getText().toString());
		assertTrue(cell.getCompoundDrawables()[1] != null);

		pickTool("RESISTOR");
		assertEquals(pdraftrial.S_RESISTOR, pdraftrial.dSymbol);
		assertEquals(pdraftrial.START_POINT, pdraftrial.dMode);
		// After the picker finishes, the symbol button shows the chosen tool's name.
		assertEquals("RESISTOR", ((Button) activity.findViewById(R.id.symbtn)).getText().toString());
	}

	@Test
	public void twoTapsDrawALineOnTheNearestGridPointsAndOkRepeatsIt() {
		pickTool("LINE");
		// Taps snap to the nearest multiple of 16: (1003,698) becomes (1008,704), marked red, and
		// (1101,707) becomes (1104,704).
		tapSheet(1003, 698);
		assertEquals(Color.RED, sheetPixel(1008, 704));
		tapSheet(1101, 707);
		for (int x = 1010; x < 1104; x += 7) assertEquals(Color.BLACK, sheetPixel(x, 704));
		assertTrue(isWhite(sheetPixel(1050, 710)));
		// The line ends at 1104 and is one pixel thin, so 6 px below it and 8 px past its end are
		// white.
		assertTrue(isWhite(sheetPixel(1112, 704)));
		assertTrue(pdraftrial.mChanged);

		// The check 16 px below expects OK to have drawn the line again one grid step lower.
		press(R.id.okbtn);
		assertEquals(Color.BLACK, sheetPixel(1050, 720));
	}

	@Test
	public void linesStillLandOnTheGridWhenZoomed() {
		// Spread from 20 to 40... one move from a spread of 20 to 80 zooms ×4 about the view's
		// centre. The taps still snap: x 1203 becomes 1200, and y 402 to 470 becomes 400 to 464.
		pinch(pdraftrial.mZoomView.getWidth() / 2f, pdraftrial.mZoomView.getHeight() / 2f, 10, 40);
		pickTool("RED");
		tapSheet(1203, 402);
		tapSheet(1203, 470);
		assertEquals(Color.RED, sheetPixel(1200, 440));
		assertTrue(isWhite(sheetPixel(1208, 440)));
	}

	@Test
	public void theSameTapTwiceGivesADot() {
		pickTool("THICK");
		// Both taps on one point give a dot that reaches 2 px but not 8 px to the right.
		tapSheet(1008, 800);
		tapSheet(1008, 800);
		assertEquals(Color.BLACK, sheetPixel(1010, 800));
		assertTrue(isWhite(sheetPixel(1016, 800)));
	}

	@Test
	public void twoCornersDrawAFilledIcFrame() {
		pickTool("I.C");
		tapSheet(1200, 608);
		tapSheet(1296, 688);
		// The frame's edge has one colour and the inside another; outside the corners the sheet is
		// white.
		assertTrue(near(sheetPixel(1200, 640), 0x78, 0x28, 0x00));
		assertTrue(near(sheetPixel(1248, 640), 0xff, 0xf0, 0xb4));
		assertTrue(isWhite(sheetPixel(1300, 640)));
	}

	@Test
	public void aSymbolIsPreviewedMovedTurnedFlippedAndCommitted() {
		pickTool("RESISTOR");
		// The first tap previews the symbol with a red mark at its point. The second tap moves the
		// preview and clears the old spot.
		tapSheet(1008, 608);
		assertFalse(isWhite(sheetPixel(1012, 636)));
		assertEquals(Color.RED, sheetPixel(1009, 608));
		tapSheet(1200, 608);
		assertTrue(isWhite(sheetPixel(1012, 636)));
		press(R.id.rotbtn);
		press(R.id.flipbtn);
		press(R.id.okbtn);
		// the right triangle, 48x32, turned a quarter clockwise (32x48), then mirrored
		assertFalse(isWhite(sheetPixel(1227, 628)));
		assertTrue(isWhite(sheetPixel(1204, 628)));
		assertFalse(isWhite(sheetPixel(1227, 648)));
		// After commit, the red mark is gone along the whole left side.
		for (int y = 609; y < 656; y++) assertTrue(sheetPixel(1200, y) != Color.RED);

		tapSheet(1008, 800);
		// CANCEL drops the new preview but keeps the committed symbol.
		press(R.id.cancelbtn);
		assertTrue(isWhite(sheetPixel(1012, 828)));
		assertFalse(isWhite(sheetPixel(1227, 628)));
	}

	@Test
	public void aLabelIsWrittenWhereTappedWithAnOverline() {
		pickTool("LABEL");
		tapSheet(1000, 700);
		press(R.id.okbtn);
		// The leading minus is expected to become the overline checked at y 793 above the letters,
		// while y 780 stays white.
		type("-RESET");
		tapSheet(1000, 800);
		press(R.id.okbtn);
		dialog().dismiss();
		int text = 0;
		for (int x = 1005; x < 1060; x++)
			for (int y = 792; y < 806; y++)
				if (near(sheetPixel(x, y), 0x94, 0x04, 0x22)) text++;
		assertTrue(text > 20);
		assertFalse(isWhite(sheetPixel(1030, 793)));
		assertTrue(isWhite(sheetPixel(1030, 780)));
	}

	@Test
	public void aDrawnSmallSheetIsSavedOnLeaving() {
		menu("New");
		answer(AlertDialog.BUTTON_POSITIVE);
		pickItem("SMALL:720x480");
		pickTool("LINE");
		tapSheet(100, 100);
		tapSheet(300, 100);
		// Destroying the activity writes untitled.png. The line tapped at y 100 snapped to 96.
		// OR-ing in full alpha ignores the file's alpha.
		controller.pause().stop().destroy();
		Bitmap saved = savedFile("untitled.png");
		assertEquals(Color.BLACK, saved.getPixel(200, 96) | 0xff000000);
	}

	@Test
	public void fullVersionFeaturesOnlyShowTheLiteNotice() {
		// A copy of the sheet from before, to prove that the CUSTOM tool and OK change nothing.
		Bitmap before = pdraftrial.sheetBitmap.copy(Bitmap.Config.RGB_565, false);
		pickTool("CUSTOM");
		assertTrue(liteMessage().contains("custom symbols"));
		tapSheet(1000, 600);
		press(R.id.okbtn);
		assertTrue(before.sameAs(pdraftrial.sheetBitmap));
		menu("Share schematic");
		assertTrue(liteMessage().contains("share"));
		menu("Export to Camera roll");
		assertTrue(liteMessage().contains("export"));
	}
}
