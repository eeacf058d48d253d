package com.brarovex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.os.Looper;

import com.brarovex.data.RootService;
import com.brarovex.data.RootServices;
import com.brarovex.stubs.RootServicesServer;

import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

/** Loading root services from the stand-in server, and the reload's error paths. */
@RunWith(RobolectricTestRunner.class)
public class RootServicesLoadTest {

	/**
	 * Tests that stop the server themselves set this to null so stopServer skips it.
	 */
	private RootServicesServer server;

	@Before
	public void startServer() throws Exception {
		// HttpServer.create throws an IOException if port 8888 is already bound, failing every
		// test here.
		server = RootServicesServer.start();
	}

	@After
	public void stopServer() {
		if (server != null) {
			server.stop();
		}
	}

	/** Clicks Reload and lets the background fetch post its result to the main looper. */
	private void reload(SettingsActivity a) throws InterruptedException {
		SettingsActivityTest.clickButton(a, "Reload");
		// Polls for up to 500 × 10 ms, about five seconds, running pending main-looper tasks each
		// round; the assert below fails the test if the dialog outlived that.
		for (int i = 0; i < 500 && a.rsProgressdialog.isShowing(); i++) {
			Thread.sleep(10);
			shadowOf(Looper.getMainLooper()).idle();
		}
		assertFalse(a.rsProgressdialog.isShowing());
	}

	private static List<String> systemIDs(SettingsActivity a) {
		List<String> ids = new ArrayList<String>();
		for (RootService r : a._rs.nodes) {
			ids.add(r.SystemID);
		}
		return ids;
	}

	@Test
	public void reloadTakesTheServersListAndItsClosestSystem() throws Exception {
		SettingsActivity a = SettingsActivityTest.open(58.97, 5.73);
		reload(a);
		// Four systems in the order the server lists them, replacing the three the activity opened
		// with.
		assertEquals(List.of("citytrondheim", "cityoslo", "citybergen", "citystavanger"), systemIDs(a));
		// The server flags Stavanger as Closest for these coordinates, so the reload is expected
		// to choose it.
		SettingsActivityTest.assertChosen(a, "City Stavanger", "citystavanger",
				"http://stavanger.cyclehub.example:8888");
	}

	@Test
	public void reloadOfflineShowsNetworkError() throws Exception {
		ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication()
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		// With no active network, ConnectionDetector.isConnectingToInternet returns false.
		shadowOf(cm).setActiveNetworkInfo(null);
		SettingsActivity a = SettingsActivityTest.open(58.97, 5.73);
		reload(a);
		assertEquals("Network error", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle());
		// The offline reload is expected to keep the three systems and the shown system unchanged.
		assertEquals(List.of("citytrondheim", "cityoslo", "citybergen"), systemIDs(a));
		assertEquals("City Trondheim", a.rsButton.getText().toString());
	}

	@Test
	public void reloadWithoutServerRestoresTheBackup() throws Exception {
		server.stop();
		// Null keeps stopServer from stopping it a second time.
		server = null;
		SettingsActivity a = SettingsActivityTest.open(58.97, 5.73);
		reload(a);
		assertEquals(List.of("citytrondheim", "cityoslo", "citybergen"), systemIDs(a));
		assertTrue(a._rs.isInit);
		// City Oslo is the same choice toggleTakesTheClosestSystem gets at Trondheim's
		// coordinates, so it does not follow these coordinates.
		SettingsActivityTest.assertChosen(a, "City Oslo", "cityoslo", "http://oslo.cyclehub.example:8888");
	}

	@Test
	public void reloadWithoutServerOrBackupShowsConnectionProblems() throws Exception {
		server.stop();
		server = null;
		// Stores an empty list under the preference key the backup is expected to come from, so
		// the failed fetch has nothing to restore.
		RuntimeEnvironment.getApplication().getSharedPreferences("BraroVex", Context.MODE_PRIVATE)
				.edit().putString("RootServices", "{\"RootServices\":[]}").commit();
		SettingsActivity a = SettingsActivityTest.open(58.97, 5.73);
		reload(a);
		assertEquals("Connection problems", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle());
		assertFalse(a._rs.isInit);
	}

	@Test
	public void secondLoadReplacesTheList() {
		RootServices rs = new RootServices();
		rs.initServices(58.97, 5.73, "");
		assertEquals("citystavanger", rs.getClosest().SystemID);
		rs.initServices(59.91, 10.75, "");
		// Four nodes, not eight: a second load replaces the list instead of appending.
		assertEquals(4, rs.nodes.size());
		assertEquals("cityoslo", rs.getClosest().SystemID);
	}
}
