package com.brarovex.data;

import org.json.JSONException;
import org.json.JSONObject;

public interface IService {

	/**
	 * Implicitly public static final; RootService and RootServices append it to their request
	 * URLs.
	 */
	String APIKey = "YOUR_API_KEY";
	
	// Initiate service from a JSONObject
	 IService fromJSON(JSONObject json) throws JSONException;
	
}
