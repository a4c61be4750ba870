/*
 * Converts server JSON into lists of Appointment and AppointmentForPerson models. Each array
 * element is cast to JSONObject and read field by field with required getters. As a result, one
 * malformed element aborts the whole parse with an exception rather than being skipped.
 */
package com.fensalia.appointuit.model;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class AppointmentManager {


    /**
     * The output keeps the array's order, and an empty array yields an empty list. A non-object
     * element fails the cast with ClassCastException.
     */
    public static List<Appointment> parse(JSONArray jsonArray) throws Exception {
        List<Appointment> appointments = new ArrayList<Appointment>();
        for (int i = 0; i < jsonArray.length(); i++) {
            appointments.add(parse((JSONObject) jsonArray.get(i)));
        }
        return appointments;
    }

    /**
     * Every key is mandatory, and a missing one throws JSONException. "booking_length" must also
     * be convertible to an int for getInt.
     */
    public static Appointment parse(JSONObject json) throws Exception {
        Appointment appointment = new Appointment();
        appointment.setBookingId(
                json.getString("bookingID"));
        appointment.setPatientName(
                json.getString("patientName"));
        appointment.setAppointmentType(
                json.getString("appointmentType"));
        appointment.setPractitionerName(
                json.getString("practitionerName"));
        appointment.setPractitionerLocation(
                json.getString("practitionerLocation"));
        appointment.setPractitionerPhoto(
                json.getString("practitionerPhoto"));
        appointment.setBookingType(
                json.getString("booking_type"));
        appointment.setBookingLength(
                json.getInt("booking_length"));
        appointment.setDatetime(
                json.getString("datetime"));
        appointment.setDatetimeUnformatted(
                json.getString("datetime_unformatted"));
        appointment.setFirstName(
                json.getString("firstName"));
        appointment.setLastName(
                json.getString("lastName"));
        appointment.setPractitionerBranch(
                json.getString("practitionerBranch"));
        appointment.setPractitionerType(
                json.getString("practitionerType"));

        return appointment;
    }

    /**
     * Builds lightweight person entries; every element must have both "name" and "patient_id".
     */
    public static List<AppointmentForPerson> parseForPerson(JSONArray jsonArray) throws Exception {
        List<AppointmentForPerson> appointments = new ArrayList<AppointmentForPerson>();
        for (int i = 0; i < jsonArray.length(); i++) {
            JSONObject json = (JSONObject) jsonArray.get(i);
            AppointmentForPerson appointment = new AppointmentForPerson();
            appointment.setName(json.getString("name"));
            appointment.setPatientId(json.getString("patient_id"));
            appointments.add(appointment);
        }
        return appointments;
    }

}
