/*
 * Plain holder for one booking, filled field by field through its setters. Only
 * datetime_unformatted is turned into a date: getDatetimeAsCalendar parses it on every call, and
 * the calendar filter and the date comparator both rely on that. The photo, booking type,
 * formatted datetime and last name have setters but no getters.
 */
package com.fensalia.appointuit.model;

import java.text.ParseException;
import java.util.Calendar;

import com.fensalia.appointuit.util.DateUtil;

/**
 * A booked appointment as the currentbookings answer lists it.
 */
public class Appointment {

    private String mBookingId;
    private String mPatientName;
    private String mAppointmentType;
    private String mPractitionerName;
    private String mPractitionerLocation;
    private String mPractitionerPhoto;
    private String mBookingType;
    private int mBookingLength;
    /**
     * Kept as received; nothing in this class parses it.
     */
    private String mDatetime;
    /**
     * The one time field that is parsed; its format decides whether getDatetimeAsCalendar
     * succeeds.
     */
    private String mDatetimeUnformatted;
    private String mFirstName;
    private String mLastName;
    private String mPractitionerBranch;
    private String mPractitionerType;

    /**
     * Throws when datetime_unformatted is not "yyyy-MM-dd HH:mm[:ss]".
     */
    public Calendar getDatetimeAsCalendar() throws ParseException {
        // Each call builds a new Calendar in the device time zone, so changing it does not touch
        // the appointment. A null value fails with NullPointerException rather than
        // ParseException. The comparator and the calendar filter both catch Exception, so it
        // reaches them like a parse failure.
        return DateUtil.parseAppointment(mDatetimeUnformatted);
    }

    public String getBookingId() {
        return mBookingId;
    }

    public void setBookingId(String bookingId) {
        mBookingId = bookingId;
    }

    public String getPatientName() {
        return mPatientName;
    }

    public void setPatientName(String patientName) {
        mPatientName = patientName;
    }

    public String getAppointmentType() {
        return mAppointmentType;
    }

    public void setAppointmentType(String appointmentType) {
        mAppointmentType = appointmentType;
    }

    public String getPractitionerName() {
        return mPractitionerName;
    }

    public void setPractitionerName(String practitionerName) {
        mPractitionerName = practitionerName;
    }

    public String getPractitionerLocation() {
        return mPractitionerLocation;
    }

    public void setPractitionerLocation(String practitionerLocation) {
        mPractitionerLocation = practitionerLocation;
    }

    public void setPractitionerPhoto(String practitionerPhoto) {
        mPractitionerPhoto = practitionerPhoto;
    }

    public void setBookingType(String bookingType) {
        mBookingType = bookingType;
    }

    public int getBookingLength() {
        return mBookingLength;
    }

    public void setBookingLength(int bookingLength) {
        mBookingLength = bookingLength;
    }

    public void setDatetime(String datetime) {
        mDatetime = datetime;
    }

    public String getDatetimeUnformatted() {
        return mDatetimeUnformatted;
    }

    public void setDatetimeUnformatted(String datetimeUnformatted) {
        mDatetimeUnformatted = datetimeUnformatted;
    }

    public String getFirstName() {
        return mFirstName;
    }

    public void setFirstName(String firstName) {
        mFirstName = firstName;
    }

    public void setLastName(String lastName) {
        mLastName = lastName;
    }

    public String getPractitionerBranch() {
        return mPractitionerBranch;
    }

    public void setPractitionerBranch(String practitionerBranch) {
        mPractitionerBranch = practitionerBranch;
    }

    public String getPractitionerType() {
        return mPractitionerType;
    }

    public void setPractitionerType(String practitionerType) {
        mPractitionerType = practitionerType;
    }
}
