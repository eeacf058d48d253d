package com.brarovex;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.AssetManager;

import com.brarovex.data.RootService;
import com.brarovex.data.RootServices;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Help retrieve and persist app level data.
 */
public class SBDataHelper {

	/**
	 * Fallback live-station URL with the API key and system id already filled in; the fields below
	 * are what the code actually uses.
	 */
	String defaultUrl =
			"http://stations.cyclehub.example:8888"
			+ "/json/MapService/LiveStationData?"
			+ "APIKey=YOUR_API_KEY&"
			+ "SystemID=citytrondheim";
	/**
	 * Application context.
	 */
	private Context mContext;

	/**
	 * Preferences.
	 */
	private SharedPreferences sharedpref;

	/**
	 * APIKey
	 */

	private String APIKey = "YOUR_API_KEY";

	/**
	 * Station data service URL.
	 */
	public String stationServiceURL = "http://stations.cyclehub.example:8888";
	/**
	 * System id.
	 */
	public String systemID = "citytrondheim";

	/**
	 * Should the closest root service used automatic.
	 */
	public boolean useClosestServer = true;

	/**
	 * The list of Root Services. Provided by service.
	 */
	public RootServices rootServices = null;

	/**
	 * The root service matching the current system id.
	 */
	public RootService currentRS = null;

	/**
	 * Station json.
	 */
	public JSONArray stationsJSON = null;

	/**
	 * Default root services data.
	 */
	private String _defRSData = "";

	/**
	 * Default live station data.
	 */
	private String _defLSData = "";

	/**
	 * Constructor.
	 * 
	 * @param c
	 *            Application context
	 */
	public SBDataHelper(final Context c){
		mContext = c;
		// Private preferences file "BraroVex" holds every value that readPrefs and savePrefs
		// handle.
		sharedpref = mContext.getSharedPreferences("BraroVex",
				Context.MODE_PRIVATE);
		// read default root services data
		AssetManager assetManager = mContext.getAssets();
		// Bundled assets supply defaults for when nothing has been persisted yet. If either file
		// can't be read, its default stays empty or partial and no error is reported.
		try {
			BufferedReader ims = new BufferedReader(new InputStreamReader(
					assetManager.open("rootservices.json")));
			String _s = ims.readLine();
			while (_s != null) {
				// Line breaks are dropped when lines are joined; the JSON parsers later on don't
				// need them.
				_defRSData += _s;
				_s = ims.readLine();
			}
			ims.close();
			// read default live station data
			ims = new BufferedReader(new InputStreamReader(
					assetManager.open("livestations.json")));
			_s = ims.readLine();
			while (_s != null) {
				_defLSData += _s;
				_s = ims.readLine();
			}
			ims.close();
		} catch (IOException e) {}

		// Runs after the asset defaults are loaded, so a missing stored value falls back to the
		// bundled data.
		readPrefs();
	}

	/**
	 * Read persisted preferences data.
	 */
	public void readPrefs() {
		stationServiceURL = sharedpref.getString("stationServiceURL",
				stationServiceURL);
		systemID = sharedpref.getString("systemID", systemID);
		useClosestServer = sharedpref.getBoolean("useClosestServer",
				useClosestServer);
		String _s = sharedpref.getString("stationsJSON", _defLSData);
		// An empty string means no data. A parse failure keeps the previous stationsJSON.
		if (!_s.isEmpty()) {
			try {
				stationsJSON = new JSONArray(_s);
			} catch (JSONException e) {
				
			}
		}
		// Replaced on every read, so rootServices is never null after construction. isInit is set
		// only if fromJSON completes without a JSONException.
		rootServices = new RootServices();
		_s = sharedpref.getString("RootServices", _defRSData);
		if (!_s.isEmpty()) {
			try {
				JSONObject o = new JSONObject(_s);
				rootServices.fromJSON(o);
				rootServices.isInit = true;
				// Null when no root service matches systemID.
				currentRS = rootServices.getRSBySystemID(systemID);
			} catch (JSONException e) {}
		}
	}

	/**
	 * Save preferences as persistent data.
	 */
	public void savePrefs() {
		SharedPreferences.Editor editor = sharedpref.edit();
		editor.putString("stationServiceURL", stationServiceURL);
		editor.putBoolean("useClosestServer", useClosestServer);
		editor.putString("systemID", systemID);
		editor.putString("RootServices", rootServices.toString());
		editor.putString("currentRS", (currentRS != null) ? currentRS.toString() : null);
		editor.commit();
	}

	/**
	 * Update state.
	 */
	public void update() {
		// Saves and then reloads, so currentRS and the parsed data are rebuilt from what was just
		// persisted.
		savePrefs();
		readPrefs();
	}

	/**
	 * Get the current used root service.
	 */
	public RootService getCurrentRS() {
		if (rootServices != null) {
			return rootServices.getRSBySystemID(systemID);
		}
		return null;
	}

	public String getServiceURL(){
		return stationServiceURL
				+ "/json/MapService/LiveStationData?"
				+ "APIKey="+APIKey+"&"
				+ "SystemID="+systemID;
	}

	public String getAPIKey() {
		return APIKey;
	}

	public void setAPIKey(String aPIKey) {
		APIKey = aPIKey;
	}

}
