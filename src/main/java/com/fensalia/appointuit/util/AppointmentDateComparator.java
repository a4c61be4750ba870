package com.fensalia.appointuit.util;

import com.fensalia.appointuit.model.Appointment;

import java.util.Comparator;

/**
 * Orders appointments by date and time, earliest first. An unreadable date throws, failing the
 * sort.
 */
public class AppointmentDateComparator implements Comparator<Appointment> {

    @Override
    public int compare(Appointment a, Appointment b) {
        try {
            return a.getDatetimeAsCalendar().compareTo(b.getDatetimeAsCalendar());
        } catch (Exception e) {
            // A Comparator cannot throw the checked ParseException, so it is wrapped unchecked and
            // the sort stops with it.
            throw new IllegalArgumentException(e);
        }
    }
}
