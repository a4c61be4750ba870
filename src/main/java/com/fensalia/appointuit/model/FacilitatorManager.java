/*
 * Turns JSON into Facilitator objects. The array overload passes each element to the object
 * overload, which requires an "id" and copies the other fields only when they are present. The
 * first JSONException or ClassCastException aborts the whole list, so one bad entry yields no
 * partial result.
 */
package com.fensalia.appointuit.model;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class FacilitatorManager {

	public static List<Facilitator> parse(JSONArray array) throws Exception {

		List<Facilitator> retval = new ArrayList<Facilitator>();

		for (int i = 0; i < array.length(); i++) {
			retval.add(parse((JSONObject) array.get(i)));
		}
		return retval;
		
	}

	public static Facilitator parse(JSONObject json) throws Exception {

		Facilitator f = new Facilitator();

		f.setId(json.getString("id"));
		
		if(json.has("business_name"))
			f.setTitle(json.getString("business_name"));
		
		if (json.has("business_address") && !json.isNull("business_address")) {
			f.setAddress(json.getString("business_address"));
		}

		if (json.has("distance")) {
			f.setDistance(json.getDouble("distance"));
		}
		
		if (json.has("business_email") && !json.isNull("business_email")) {
			f.setEmail(json.getString("business_email"));
		}
		
		if (json.has("business_phone") && !json.isNull("business_phone")) {
			f.setPhone(json.getString("business_phone"));
		}

		if (json.has("active")) {
			// Only a value whose string form is exactly "1" marks the facilitator active; "0",
			// "true" or anything else gives false.
			f.setActive("1".equals(json.getString("active")));
		}

	
		return f;
		
	}

}
