/*
 * Models one station's live state, filled from a station JSON object by fromJSON, either directly
 * or through the JSON constructor. Each field is read by key, so a missing or wrongly typed key
 * throws a JSONException and stops filling at that field.
 */
package com.brarovex.data;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimeZone;

import org.json.JSONException;
import org.json.JSONObject;

public class LiveStationService extends JSONService {
	public String Address;
	public boolean Online;
	public String StationName;
	public double Latitude;
	public double Longitude;
	public int AvailableSlotCount;
	public int AvailableBikeCount;
	public Date LastContactUTC;
	public Date LastContact;
	public int MinAvailableSlots;
	public int MinAvailableBikes;
	public int StationID;
	public int SlotCount;
	
	public LiveStationService() {
		super();
	}
	
	public LiveStationService(JSONObject json) {
		
		super(json);
	}
	
	@Override
	public LiveStationService fromJSON(JSONObject json) throws JSONException {
		super.fromJSON(json);
		
		this.Address = json.getString("Address");
		this.Online = json.getBoolean("Online");
		this.StationName = json.getString("StationName");
		this.Latitude = json.getDouble("Latitude");
		this.Longitude = json.getDouble("Longitude");
		this.AvailableSlotCount = json.getInt("AvailableSlotCount");
		this.AvailableBikeCount = json.getInt("AvailableBikeCount");
		// A ParseException skips the rest of this block, so a bad LastContactUTC also leaves
		// LastContact unset, but the counts below are still read.
		try {
			DateFormat utcFormat = new SimpleDateFormat(DATE_PATTERN);
			// LastContactUTC is read as UTC, while LastContact goes through parseDate in the JVM
			// default zone.
			utcFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
			this.LastContactUTC = utcFormat.parse(json.getString("LastContactUTC"));
			this.LastContact = parseDate(json.getString("LastContact"));
		} catch (ParseException e1) {
			e1.printStackTrace();
		}
		this.MinAvailableSlots = json.getInt("MinAvailableSlots");
		this.MinAvailableBikes = json.getInt("MinAvailableBikes");
		this.StationID = json.getInt("StationID");
		this.SlotCount = json.getInt("SlotCount");
		
		
		
		return this;
	}  
	
	
	
}
