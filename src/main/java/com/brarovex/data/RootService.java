/*
 * Describes one root service entry: fromJSON reads its fields from the JSON, and getStationURL
 * joins its ServiceURL, the shared API key and its SystemID into a live station data request URL.
 */
package com.brarovex.data;

import org.json.JSONException;
import org.json.JSONObject;

public class RootService extends JSONService {
	
	// Properties of Json-objects
	public String Description;
	public String ServiceURL;
	public double Latitude;
	public double Longitude;
	public String SystemID;
	public int Radius;
	public boolean UserWithinRange;
	public boolean Closest;
	
	/**
	 * Position in the owning RootServices list, set by that list's lookups; it is not read from
	 * the JSON.
	 */
	public int index;
	
	public RootService() {
		super();
	}
	
	public RootService(JSONObject json) {
				
		super(json);
		try {
			fromJSON(json);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	
	
	@Override
	public RootService fromJSON(JSONObject json) throws JSONException {
		super.fromJSON(json);
	
		Description = json.getString("Description");
		ServiceURL = json.getString("ServiceURL");
		Latitude = json.getDouble("Latitude");
		Longitude = json.getDouble("Longitude");
		SystemID = json.getString("SystemID");
		Radius = json.getInt("Radius");
		UserWithinRange = json.getBoolean("UserWithinRange");
		Closest = json.getBoolean("Closest");
		
		return this;
	}
	
	@Override
	public RootService clone() throws CloneNotSupportedException {  
		RootService clone = (RootService)super.clone();
		try {
			// Re-reads the fields from the clone's own copied JSON.
			clone.fromJSON(clone.jsonObject);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		clone.index = index;
		return clone;
   }  
	
	/**
	 * Returns null when ServiceURL was never set, for example on an object made by the empty
	 * constructor.
	 */
	public String getStationURL() {
		return (ServiceURL!= null)? 
				this.ServiceURL + "/json/MapService/LiveStationData?APIKey=" + APIKey + "&SystemID=" + SystemID:
				null;
	}
	
}
