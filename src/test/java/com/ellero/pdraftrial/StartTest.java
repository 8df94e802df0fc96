/*
 * Checks the state right after a launcher start: the 1920x1080 sheet with its grid dots, double
 * border and demo picture; the 13 samples copied into the pDraft folder; the zoom view showing the
 * sheet; and the seven button labels. Pixels are read from the sheet bitmap, and the zoom view is
 * drawn into a bitmap of its own size.
 */
package com.ellero.pdraftrial;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.widget.Button;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

// job 1: the launcher start
@RunWith(RobolectricTestRunner.class)
public class StartTest extends Ui {

	@Test
	public void firstStartShowsTemplateWithDemoAndCopiesSamples() {
		assertEquals(1920, pdraftrial.sheetBitmap.getWidth());
		assertEquals(1080, pdraftrial.sheetBitmap.getHeight());
		// grid dots every 16 px, nothing between them
		assertFalse(isWhite(sheetPixel(800, 640)));
		assertTrue(isWhite(sheetPixel(808, 640)));
		assertTrue(isWhite(sheetPixel(800, 648)));
		// outer border, gap, inner border
		assertEquals(Color.BLACK, sheetPixel(1, 500));
		assertTrue(isWhite(sheetPixel(3, 500)));
		assertEquals(Color.BLACK, sheetPixel(6, 500));
		// The inner border near the bottom edge, at y 1073.
		assertEquals(Color.BLACK, sheetPixel(1000, 1073));
		// the demo picture drawn as file "demo"
		assertEquals("demo", pdraftrial.mCurrentFile);
		// A point inside the demo's blue box.
		assertTrue(Color.blue(sheetPixel(300, 200)) > 150 && Color.red(sheetPixel(300, 200)) < 80);
		String[] samples = {"palmdraft.pdf", "demo.png", "large.png", "CPU6502.sym", "FLIPFLOP.sym",
			"block.blk", "legend.png", "analog.png", "electric.png", "network.png", "small.png",
			"medium.png", "symbols.zip"};
		for (String sample : samples) assertTrue(sample, pDraft(sample).length() > 0);
		// With a count of 13, nothing else is in the folder.
		assertEquals(13, pDraft("").list().length);

		// the zoom view shows the sheet: demo blue where it lies, white sheet elsewhere
		Bitmap screen = Bitmap.createBitmap(pdraftrial.mZoomView.getWidth(), pdraftrial.mZoomView.getHeight(),
				Bitmap.Config.ARGB_8888);
		pdraftrial.mZoomView.draw(new Canvas(screen));
		// toView maps through the zoom view's rectangles, so these points hold at any zoom and
		// view size.
		float[] demo = toView(360, 240), empty = toView(1400, 800);
		assertTrue(Color.blue(screen.getPixel((int) demo[0], (int) demo[1])) > 150
				&& Color.red(screen.getPixel((int) demo[0], (int) demo[1])) < 80);
		assertTrue(isWhite(screen.getPixel((int) empty[0], (int) empty[1])));

		int[] ids = {R.id.mnubtn, R.id.symbtn, R.id.flipbtn, R.id.rotbtn, R.id.blockbtn, R.id.cancelbtn, R.id.okbtn};
		// The symbol button starts with an empty label.
		String[] labels = {"MENU", "", "FLIP", "ROT", "BLOCK", "CANCEL", "OK"};
		for (int i = 0; i < ids.length; i++)
			assertEquals(labels[i], ((Button) activity.findViewById(ids[i])).getText().toString());
	}
}
