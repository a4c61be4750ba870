/*
 * Builds Patient objects from JSON, passing each array element in order through the single-object
 * parse. Only "id" is required. A nested "facilitator" object is parsed by FacilitatorManager, so
 * it must carry its own "id" or the whole patient fails.
 */
package com.fensalia.appointuit.model;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class PatientManager {

	public static List<Patient> parse(JSONArray array) throws Exception {

		List<Patient> retval = new ArrayList<Patient>();

		for (int i = 0; i < array.length(); i++) {
			retval.add(parse((JSONObject) array.get(i)));
		}
		return retval;
		
	}

	public static Patient parse(JSONObject json) throws Exception {

		Patient patient = new Patient();

		patient.setId(json.getString("id"));

		if (json.has("email")) {
			patient.setEmail(json.getString("email"));
		}
	
		if (json.has("first_name")) {
			patient.setFirstName(json.getString("first_name"));
		}
		
		if (json.has("last_name")) {
			patient.setLastName(json.getString("last_name"));
		}
		
		if (json.has("registered")) {
			patient.setRegistered(json.getBoolean("registered"));
		}

		if (json.has("facilitator")) {
			patient.setFacilitator(FacilitatorManager.parse(json
					.getJSONObject("facilitator")));
		}
		
		return patient;
		
	}
}
