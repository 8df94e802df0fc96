/*
 * Tests that a choice made on the preference screen takes effect on the next start.
 * setPreferenceAndRestart opens Prefs from the menu, clicks the row with the given key, closes the
 * screen, destroys the main activity and runs Ui.startApp again, which builds a new activity that
 * reads the preferences afresh.
 */
package com.ellero.pdraftrial;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.preference.Preference;
import android.widget.ListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

// job 14: the preference screen, then a new start
@RunWith(RobolectricTestRunner.class)
public class PrefsTest extends Ui {

	private void setPreferenceAndRestart(String key) {
		menu("Prefs");
		EditPreferences prefs = Robolectric.buildActivity(EditPreferences.class,
				shadowOf(activity).getNextStartedActivity()).setup().get();
		ListView list = prefs.getListView();
		// The row is clicked through the list as a finger would, so the preference stores its new
		// value itself.
		for (int i = 0; i < list.getAdapter().getCount(); i++)
			if (key.equals(((Preference) list.getAdapter().getItem(i)).getKey()))
				list.performItemClick(list.getAdapter().getView(i, null, list), i, i);
		prefs.finish();
		// The whole lifecycle is run so the next activity starts from scratch.
		controller.pause().stop().destroy();
		startApp();
	}

	@Test
	public void darkThemeInvertsTheScreenButSavesLightFiles() {
		setPreferenceAndRestart("theme");
		// In the dark theme, the empty sheet is black in memory.
		assertEquals(Color.BLACK, sheetPixel(1500, 900));
		menu("New");
		answer(AlertDialog.BUTTON_POSITIVE);
		pickItem("SMALL:720x480");
		menu("Save As");
		type("dark");
		// The saved file is still white where the sheet in memory is black.
		assertTrue(isWhite(savedFile("dark.png").getPixel(300, 200)));
		assertEquals(Color.BLACK, sheetPixel(300, 200));
	}

	@Test
	public void landscapeIsRequested() {
		setPreferenceAndRestart("landscape");
		// The landscape preference is applied as a requested orientation.
		assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, activity.getRequestedOrientation());
	}
}
