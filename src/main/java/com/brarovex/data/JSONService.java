/*
 * Keeps the JSON object a service was built from and lets subclasses fill their own fields by
 * overriding fromJSON; clone deep-copies that JSON so subclasses can re-read fields from the copy.
 */
package com.brarovex.data;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

public class JSONService implements IService, Cloneable{

	public JSONObject jsonObject = null;
	
	/**
	 * Date text form of the services' JSON, with milliseconds and no zone.
	 */
	protected static final String DATE_PATTERN = "yyyy-MM-dd'T'HH:mm:ss.SSS";
	
	public JSONService() { }
	
	/**
	 * The call reaches the subclass's override, so its fields are filled here; on a JSONException
	 * the trace is printed and the fields set before the failure stay.
	 */
	public JSONService(JSONObject json) {
		try {
			this.fromJSON(json);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	
	
	@Override
    public JSONService clone() throws CloneNotSupportedException {  
		JSONService clone = (JSONService)super.clone();
		try {
			// A text round trip gives the clone its own JSON object.
			clone.jsonObject = new JSONObject(this.jsonObject.toString());
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return clone;
    }  
	
	@Override
	public JSONService fromJSON(JSONObject json) throws JSONException {
		this.jsonObject =  json;
		return this;
	}

	/**
	 * Parses in the JVM's default time zone.
	 */
	public Date parseDate(String dateString) throws ParseException {
		return new SimpleDateFormat(DATE_PATTERN).parse(dateString);
	}
	
}
