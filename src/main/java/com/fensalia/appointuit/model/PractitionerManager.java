/*
 * Converts JSON into Practitioner objects in two modes. parse accepts every element, while
 * parseNextAvailable keeps only practitioners whose nextAppointment has a non-blank date and time.
 * Both array overloads cast each element to JSONObject and stop at the first failure.
 */
package com.fensalia.appointuit.model;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class PractitionerManager {

	public static List<Practitioner> parse(JSONArray array) throws Exception {

		List<Practitioner> retval = new ArrayList<Practitioner>();

		for (int i = 0; i < array.length(); i++) {
			retval.add(parse((JSONObject) array.get(i)));
		}

		return retval;

	}

	public static Practitioner parseNextAvailable(JSONObject json)
			throws Exception {
		if (json.has("nextAppointment")) {
			JSONObject date = json.getJSONObject("nextAppointment");

			// isNull is also true for a missing key, so an absent, null or blank (e.g. "  ") date
			// or time returns null. This check also ensures both keys exist before parse reads
			// them.
			if (!date.isNull("date") && !date.isNull("time")
					&& date.getString("date").trim().length() > 0
					&& date.getString("time").trim().length() > 0) {
				return parse(json);
			} else {
				return null;
			}
		} else {
			return null;
		}
	}

	public static List<Practitioner> parseNextAvailable(JSONArray array)
			throws Exception {

		List<Practitioner> retval = new ArrayList<Practitioner>();

		for (int i = 0; i < array.length(); i++) {
			Practitioner p = parseNextAvailable((JSONObject) array.get(i));

			if (p != null) {
				retval.add(p);
			}
		}

		return retval;

	}

	public static Practitioner parse(JSONObject json) throws Exception {

		Practitioner practitioner = new Practitioner();

		if (!json.isNull("fullname")) {
			practitioner.setFullname(json.getString("fullname"));
		}

		// The ID may arrive under three spellings, tried in this order. isNull treats missing keys
		// as null, so if none of them is present the ID stays null.
		if (!json.isNull("practitionerID")) {
			practitioner.setId(json.getString("practitionerID"));
		} else if (!json.isNull("practitioner_id")) {
			practitioner.setId(json.getString("practitioner_id"));
		} else if (!json.isNull("id")) {
			practitioner.setId(json.getString("id"));
		}

		if (!json.isNull("practitionerPhoto")) {
			practitioner.setPractitionerPhoto(json
					.getString("practitionerPhoto"));
		}

		String[] professions = null;

		// A description string wins over a professions array even when both exist. It is split on
		// commas without trimming, so "GP, Dentist" yields "GP" and " Dentist".
		if (!json.isNull("description")) {
			professions = json.getString("description").split(",");
		} else if (json.has("professions")) {

			JSONArray temp = json.getJSONArray("professions");

			professions = new String[temp.length()];

			for (int i = 0; i < professions.length; i++) {
				professions[i] = temp.getJSONObject(i).getString("name");
			}

		}

		practitioner.setProfession(professions);

		// Date and time are read here without checks, so a nextAppointment missing either key
		// makes getString throw.
		if (json.has("nextAppointment")) {
			practitioner.setAppointmentDate(json.getJSONObject(
					"nextAppointment").getString("date"));
			practitioner.setAppointmentTime(json.getJSONObject(
					"nextAppointment").getString("time"));
		}

		if (json.has("practitionerType") && !json.isNull("practitionerType")) {
			practitioner.setPractitionerType(json.getString("practitionerType"));
		}

		if (json.has("practitionerBranch") && !json.isNull("practitionerBranch")) {
			practitioner.setPractitionerBranch(json
					.getString("practitionerBranch"));
		}

		if (json.has("branchID")) {
			practitioner.setPractitionerBranchID(json.getString("branchID"));
		}

		return practitioner;
	}
}
