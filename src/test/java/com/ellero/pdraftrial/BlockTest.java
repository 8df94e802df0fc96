/*
 * Robolectric tests of the BLOCK operations: select and copy, paste, move, delete, export and
 * import, and the toasts shown when there is no valid selection. Each test starts on the demo
 * sheet from Ui.startApp and checks the sheet's pixels, the clipboard bitmap and the written
 * files.
 */
package com.ellero.pdraftrial;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.widget.EditText;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

// job 8: block work from the BLOCK button; the demo's blue box spans (96,96)-(624,384)
@RunWith(RobolectricTestRunner.class)
public class BlockTest extends Ui {

	/**
	 * The label must match the dialog's item text exactly, or pickItem throws.
	 */
	private void block(String operation) {
		press(R.id.blockbtn);
		pickItem(operation);
	}

	private void select(int x0, int y0, int x1, int y1) {
		block("SELECT & COPY Block");
		tapSheet(x0, y0);
		tapSheet(x1, y1);
		press(R.id.okbtn);
	}

	/**
	 * Thresholds instead of an exact colour, so filtered edges of the box still count.
	 */
	private static boolean blue(int color) {
		return Color.blue(color) > 150 && Color.red(color) < 80;
	}

	@Test
	public void aSelectionIsCopiedPastedAndMoved() {
		// The corners are tapped bottom-right first, and the clip is still 688-560 = 128 by
		// 416-352 = 64.
		select(688, 416, 560, 352);
		assertEquals("Selection saved to clipboard", ShadowToast.getTextOfLatestToast());
		assertEquals(128, pdraftrial.clipBitmap.getWidth());
		assertEquals(64, pdraftrial.clipBitmap.getHeight());

		// The clip's top-left lands on the tap: (1210,618) maps back to (570,362) inside the box,
		// and (1300,650) maps to (660,394), right of it.
		block("PASTE Block");
		tapSheet(1200, 608);
		press(R.id.okbtn);
		assertTrue(blue(sheetPixel(1210, 618)));
		assertTrue(isWhite(sheetPixel(1300, 650)));
		// Pasting leaves the source in place.
		assertTrue(blue(sheetPixel(600, 370)));

		select(560, 352, 688, 416);
		block("MOVE Block");
		// MOVE erases the source as soon as it is chosen, before the target is tapped.
		assertTrue(isWhite(sheetPixel(600, 370)));
		tapSheet(1200, 800);
		press(R.id.okbtn);
		assertTrue(blue(sheetPixel(1210, 810)));
	}

	@Test
	public void deleteErasesTheArea() {
		block("DELETE Mode");
		tapSheet(96, 96);
		tapSheet(208, 208);
		press(R.id.okbtn);
		// The erased area shows the grid again: (160,160) lies on the 16 px grid and is not white,
		// while (150,150) between dots is white.
		assertTrue(isWhite(sheetPixel(150, 150)));
		assertFalse(isWhite(sheetPixel(160, 160)));
		assertTrue(blue(sheetPixel(250, 250)));
		assertEquals("Selection erased", ShadowToast.getTextOfLatestToast());

		// DELETE stays active for a second area, here with its corners given in reverse order.
		tapSheet(400, 304);
		tapSheet(304, 208);
		press(R.id.okbtn);
		assertTrue(isWhite(sheetPixel(304, 250)));
		assertFalse(isWhite(sheetPixel(320, 240)));
	}

	@Test
	public void aBlockIsExportedAndImported() {
		menu("New");
		answer(AlertDialog.BUTTON_POSITIVE);
		pickItem("SMALL:720x480");
		pickTool("THICK");
		// A THICK line along y 112 from x 112 to 176. The selection from 96 to 192 makes the block
		// 96 wide, and block pixel (40,16) is sheet pixel (136,112), on the line.
		tapSheet(112, 112);
		tapSheet(176, 112);
		select(96, 96, 192, 160);
		block("EXPORT Block");
		assertEquals("block", ((EditText) shadowOf(dialog()).getView()).getText().toString());
		type("part");
		Bitmap exported = savedFile("part.blk");
		assertEquals(96, exported.getWidth());
		assertEquals(Color.BLACK, exported.getPixel(40, 16) | 0xff000000);

		// The import is placed with its top-left at the tap, so (440,320) is block pixel (40,16).
		block("IMPORT Block");
		pickItem("part.blk");
		tapSheet(400, 304);
		press(R.id.okbtn);
		assertEquals(Color.BLACK, sheetPixel(440, 320));
		assertTrue(isWhite(sheetPixel(440, 330)));
	}

	@Test
	public void blockWorkNeedsAValidSelection() {
		// startApp clears clipBitmap, so nothing is selected yet.
		block("EXPORT Block");
		assertEquals("Please select a block first", ShadowToast.getTextOfLatestToast());
		block("PASTE Block");
		assertEquals("Please select a block first", ShadowToast.getTextOfLatestToast());
		// A zero-size selection is rejected.
		select(400, 400, 400, 400);
		assertEquals("Invalid selection..", ShadowToast.getTextOfLatestToast());
	}
}
