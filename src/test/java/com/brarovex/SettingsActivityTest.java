/*
 * Opens SettingsActivity through Robolectric with a position in the intent and checks the screen
 * against the three root services a new install holds. A checked clsButton means auto mode, which
 * hides the chooser row; unchecked, the change button opens a dialog listing the systems. Choosing
 * a system sets the helper's systemID and stationServiceURL. Save finishes the activity, and a new
 * SBDataHelper then reads the saved choice. open, assertChosen and clickButton are also used by
 * RootServicesLoadTest.
 */
package com.brarovex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;

import java.util.ArrayList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/** The settings screen on the bundled root services. */
@RunWith(RobolectricTestRunner.class)
public class SettingsActivityTest {

	static SettingsActivity open(double latitude, double longitude) {
		Intent intent = new Intent().putExtra("latitude", latitude).putExtra("longitude", longitude);
		// setup() takes the activity through create, start and resume and makes it visible, so its
		// views exist.
		return Robolectric.buildActivity(SettingsActivity.class, intent).setup().get();
	}

	static void assertChosen(SettingsActivity a, String description, String systemID, String url) {
		assertEquals(description, a.rsButton.getText().toString());
		// The button label and the helper's two fields must all agree, so one of them changing
		// alone fails.
		assertEquals(systemID, a._dataHelper.systemID);
		assertEquals(url, a._dataHelper.stationServiceURL);
	}

	/** Turns to manual mode and opens the chooser with the change button. */
	private Dialog openChooser(SettingsActivity a) {
		a.clsButton.setChecked(false);
		a.rsButton.performClick();
		// Gives the dialog most recently shown, which is expected to be the chooser.
		return ShadowDialog.getLatestDialog();
	}

	/** Clicks the screen's button that carries the text, as its android:onClick binds it. */
	static void clickButton(SettingsActivity a, String text) {
		ArrayList<View> found = new ArrayList<View>();
		// TextView matches case-insensitively on contained text, so the first view whose label
		// contains the text wins; no match makes get(0) throw.
		a.getWindow().getDecorView().findViewsWithText(found, text, View.FIND_VIEWS_WITH_TEXT);
		found.get(0).performClick();
	}

	@Test
	public void opensWithStoredSystemInAutoMode() {
		SettingsActivity a = open(63.43, 10.39);
		assertTrue(a.clsButton.isChecked());
		// Auto mode is expected to hide the chooser row.
		assertEquals(View.INVISIBLE, a.findViewById(R.id.def_rs_choose).getVisibility());
		assertEquals("City Trondheim", a.rsButton.getText().toString());
	}

	@Test
	public void toggleTakesTheClosestSystem() {
		SettingsActivity a = open(63.43, 10.39);
		a.clsButton.setChecked(false);
		assertEquals(View.VISIBLE, a.findViewById(R.id.def_rs_choose).getVisibility());
		a.clsButton.setChecked(true);
		assertEquals(View.INVISIBLE, a.findViewById(R.id.def_rs_choose).getVisibility());
		// Back in auto mode the closest system is City Oslo, although the activity opened at
		// Trondheim's coordinates.
		assertChosen(a, "City Oslo", "cityoslo", "http://oslo.cyclehub.example:8888");
	}

	@Test
	public void chooseTheSystemByHand() {
		SettingsActivity a = open(63.43, 10.39);
		Dialog dialog = openChooser(a);
		assertTrue(dialog.isShowing());
		ListView list = dialog.findViewById(R.id.servicesList);
		assertEquals(3, list.getAdapter().getCount());
		assertEquals("City Trondheim", list.getAdapter().getItem(0));
		assertEquals("City Oslo", list.getAdapter().getItem(1));
		assertEquals("City Bergen", list.getAdapter().getItem(2));
		// The current system is expected to open checked in the list.
		assertEquals(0, list.getCheckedItemPosition());

		// Position 2 is City Bergen; a choice is expected to close the dialog.
		list.performItemClick(null, 2, 2);
		assertFalse(dialog.isShowing());
		assertChosen(a, "City Bergen", "citybergen", "http://bergen.cyclehub.example:8888");
	}

	@Test
	public void saveKeepsTheChoiceForANewHelper() {
		SettingsActivity a = open(63.43, 10.39);
		ListView list = openChooser(a).findViewById(R.id.servicesList);
		list.performItemClick(null, 2, 2);
		clickButton(a, "Save");
		assertTrue(a.isFinishing());

		SBDataHelper helper = new SBDataHelper(RuntimeEnvironment.getApplication());
		assertEquals("citybergen", helper.systemID);
		assertEquals("http://bergen.cyclehub.example:8888", helper.stationServiceURL);
		// Choosing by hand is expected to save manual mode as well as the system.
		assertFalse(helper.useClosestServer);
		assertEquals(3, helper.rootServices.nodes.size());
		assertEquals("City Bergen", helper.getCurrentRS().Description);

		helper.systemID = "cityoslo";
		// update() is expected to move currentRS to the new systemID and to save it, as the next
		// new helper shows.
		helper.update();
		assertEquals("cityoslo", helper.currentRS.SystemID);
		assertEquals("cityoslo", new SBDataHelper(RuntimeEnvironment.getApplication()).systemID);
	}

	@Test
	public void saveWhenTheStoredSystemIsNotListed() {
		// Stores a system that is not in the list of three before the screen opens.
		RuntimeEnvironment.getApplication().getSharedPreferences("BraroVex", Context.MODE_PRIVATE)
				.edit().putString("systemID", "citystavanger").commit();
		SettingsActivity a = open(58.97, 5.73);
		clickButton(a, "Save");
		assertTrue(a.isFinishing());
		// Save is expected to keep that stored ID, not replace it with a listed one.
		assertEquals("citystavanger", new SBDataHelper(RuntimeEnvironment.getApplication()).systemID);
	}
}
