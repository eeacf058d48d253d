/*
 * Checks under Robolectric how SBDataHelper builds live-station URLs, how LiveStationService reads
 * station records, including one whose local timestamp will not parse, and how RootServices parses
 * and clones a root services list. Each test starts from a new helper or list, so its expectations
 * rest only on what those constructors load from the application.
 */
package com.brarovex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;

import com.brarovex.data.LiveStationService;
import com.brarovex.data.RootService;
import com.brarovex.data.RootServices;

import java.time.Instant;
import java.util.GregorianCalendar;

import org.json.JSONException;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The live-station URL and records, and the parsing rules that the root services list rests on. */
@RunWith(RobolectricTestRunner.class)
public class DataTest {

	/**
	 * A single root-service record that the parsing and clone tests splice into arrays; the
	 * parsing test expects getClosest to return this system, whose Closest is true.
	 */
	private static final String TRONDHEIM = "{\"Description\":\"City Trondheim\","
			+ "\"ServiceURL\":\"http://stations.cyclehub.example:8888\",\"Latitude\":63.43,"
			+ "\"Longitude\":10.39,\"SystemID\":\"citytrondheim\",\"Radius\":15000,"
			+ "\"UserWithinRange\":false,\"Closest\":true}";

	@Test
	public void liveStationURLs() {
		SBDataHelper helper = new SBDataHelper(RuntimeEnvironment.getApplication());
		helper.setAPIKey("key42");
		// The helper's URL is ServiceURL + "/json/MapService/LiveStationData?APIKey=" + key +
		// "&SystemID=" + SystemID, with the key set just above.
		assertEquals("http://stations.cyclehub.example:8888/json/MapService/LiveStationData?"
				+ "APIKey=key42&SystemID=citytrondheim", helper.getServiceURL());
		// The current root service's own URL is expected to carry YOUR_API_KEY, not the helper's
		// key.
		assertEquals("http://stations.cyclehub.example:8888/json/MapService/LiveStationData?"
				+ "APIKey=YOUR_API_KEY&SystemID=citytrondheim", helper.getCurrentRS().getStationURL());
		// A RootService with no fields set is expected to give null rather than a partial URL.
		assertNull(new RootService().getStationURL());
	}

	@Test
	public void liveStationRecords() throws JSONException {
		SBDataHelper helper = new SBDataHelper(RuntimeEnvironment.getApplication());
		// A new helper is expected to hold two station records without any fetch.
		assertEquals(2, helper.stationsJSON.length());
		LiveStationService[] stations = new LiveStationService[helper.stationsJSON.length()];
		for (int i = 0; i < stations.length; i++) {
			stations[i] = new LiveStationService(helper.stationsJSON.getJSONObject(i));
			assertNotNull(stations[i].LastContactUTC);
			assertNotNull(stations[i].LastContact);
		}
		LiveStationService first = stations[0];
		assertEquals("Torvet", first.StationName);
		assertEquals(12, first.AvailableBikeCount);
		assertEquals(8, first.AvailableSlotCount);
		assertEquals(20, first.SlotCount);
		assertEquals(101, first.StationID);
		// LastContactUTC is expected as an exact UTC instant, milliseconds included.
		assertEquals(Instant.parse("2026-12-16T09:15:30.250Z").toEpochMilli(),
				first.LastContactUTC.getTime());
		// GregorianCalendar months are zero-based and its time is in the JVM's default zone, so
		// LastContact is compared as local wall-clock time; 250 is added because that constructor
		// takes no milliseconds.
		assertEquals(new GregorianCalendar(2026, 11, 16, 10, 15, 30).getTimeInMillis() + 250,
				first.LastContact.getTime());

		// JSONObject.put returns the same object, so this also rewrites record 0 inside
		// helper.stationsJSON; the new LastContact has no seconds.
		JSONObject bad = helper.stationsJSON.getJSONObject(0).put("LastContact", "2026-12-16 10:15");
		LiveStationService malformed = new LiveStationService(bad);
		assertNotNull(malformed.LastContactUTC);
		// Only the unparseable local time is expected to be null; the UTC time and the counts
		// below are still read.
		assertNull(malformed.LastContact);
		assertEquals(2, malformed.MinAvailableSlots);
		assertEquals(20, malformed.SlotCount);
	}

	@Test
	public void rootServicesParsing() throws JSONException {
		RootServices rs = new RootServices();
		// The bare 5 is not an object and the record appears twice, yet one node is expected.
		rs.fromJSON(new JSONObject("{\"RootServices\":[" + TRONDHEIM + ",5," + TRONDHEIM + "]}"));
		assertEquals(1, rs.nodes.size());
		assertEquals("citytrondheim", rs.getClosest().SystemID);

		// A list under any other key than RootServices is expected to throw JSONException.
		assertThrows(JSONException.class,
				() -> new RootServices().fromJSON(new JSONObject("{\"Services\":[]}")));
	}

	@Test
	public void cloneHoldsItsOwnNodes() throws Exception {
		RootServices rs = new RootServices();
		rs.fromJSON(new JSONObject("{\"RootServices\":[" + TRONDHEIM + "]}"));
		RootServices clone = rs.clone();
		// The clone must hold copies of the nodes, not the same objects, and a list that clearing
		// the original leaves intact.
		assertNotSame(rs.nodes.get(0), clone.nodes.get(0));
		rs.nodes.clear();
		assertEquals("citytrondheim", clone.nodes.get(0).SystemID);
	}
}
