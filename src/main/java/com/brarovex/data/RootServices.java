/*
 * Fetches the root services for a system and user position and keeps them as RootService nodes.
 * initServices builds the request URL, reads the response's result object and hands it to
 * fromJSON, which rebuilds nodes; the lookups then search nodes and record the found node's
 * position in its index.
 */
package com.brarovex.data;

import com.brarovex.JsonParser;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RootServices extends JSONService {
	
	// Properties
	public ArrayList<RootService> nodes = new ArrayList<RootService>();
	
	public String defaultSystemID = "citytrondheim";
	public String URL = "http://map.webservice.example:8888/json/MapService/GetRootServices?APIKey=" + APIKey + "&SystemID=";
	
	public boolean isInit = false;
	
	@Override
	public RootServices clone() throws CloneNotSupportedException {
		RootServices clone = (RootServices)super.clone();
		clone.URL = this.URL;
		try {
			// The shallow copy shares the list with this object, so give the clone its own
			clone.nodes = new ArrayList<RootService>();
			// The clone's nodes are new RootService objects, so their index is 0 until a lookup
			// sets it.
			clone.fromJSON(clone.jsonObject);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		clone.isInit = isInit;
		return clone;
   }  
	
	@Override
	public String toString() {
		return jsonObject.toString();
	}
	
	public void initServices(double lat, double lng, String id) {
		
		// An empty id falls back to defaultSystemID; with lat 63.4 and lng 10.4 the URL ends in
		// &UserLatitude=63.4&UserLongitude=10.4.
		String sURL = (id.isEmpty())? URL + defaultSystemID : URL + id;
		sURL = sURL + "&UserLatitude=" + lat + "&UserLongitude=" + lng;
		
		try {
			String resp = new JsonParser().getJsonFromUrl(sURL);
			JSONObject json = new JSONObject(resp);
			if (json != null) {
				JSONObject resultset = json.getJSONObject("result");
				fromJSON(resultset);
				// Set only once the result object was read without a JSONException.
				isInit = true;
			}
		} catch (JSONException e) {
		
			e.printStackTrace();
		}
		
	}
	
	
	@Override
	public JSONService fromJSON(JSONObject json) throws JSONException {
		super.fromJSON(json);
		
		if (nodes == null) {
			nodes = new ArrayList<RootService>();
		}
		
		JSONArray jA = json.getJSONArray("RootServices");
		// A missing RootServices array throws before this line, leaving the old nodes in place.
		nodes.clear();
		try {
			for (int i = 0; i < jA.length(); i++) {
				JSONObject obj = jA.getJSONObject(i);
				if (obj != null){
					// The constructor catches its own field errors, so an entry missing fields is
					// still added, partly filled.
					nodes.add(new RootService(obj));
				}
			}
		} catch (JSONException e) {
			// Entries from the first malformed one onward are skipped
		}
		
		return this;
	}
	
	public RootService getRSBySystemID(String id) {
		for (int i=0;i<nodes.size();i++) {
			RootService _rs = nodes.get(i);
			if (_rs.SystemID.equals(id)){
				_rs.index = i;
				return _rs;
			}
		}
		
		return null;
	}
	
	public RootService getClosest() {
		for (int i=0;i<nodes.size();i++) {
			RootService _rs = nodes.get(i);
			// The first flagged node wins; null is returned when none is flagged.
			if (_rs.Closest){
				_rs.index = i;
				return _rs;
			}
		}
		
		return null;
	}
	
}
