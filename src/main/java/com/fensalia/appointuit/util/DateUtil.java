/*
 * Each helper builds its own SimpleDateFormat on every call, so no formatter is shared between
 * calls or threads. Parsing is strict, and display text is fixed to US English whatever the device
 * locale.
 */
package com.fensalia.appointuit.util;

import android.content.Context;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * Date parsing and English display formats for appointments, and the email pattern the forms
 * check (compiled case-insensitive by the callers).
 */
public class DateUtil {

    /**
     * Needs at least one allowed character before the @, a domain with a dot, and a final part of
     * at least two letters. No spaces are allowed anywhere.
     */
    public static final String REGEXP_VALIDATION_EMAIL = "^[A-Z0-9._%+-]+@[A-Z0-9.-]+\\.[A-Z]{2,}$";

    /**
     * Reads "yyyy-MM-dd HH:mm" with or without ":ss".
     */
    public static Calendar parseAppointment(String value) throws ParseException {
        // "yyyy-MM-dd HH:mm" is exactly 16 characters, so only a longer string is read with
        // seconds.
        SimpleDateFormat format = new SimpleDateFormat(
                value.length() > 16 ? "yyyy-MM-dd HH:mm:ss" : "yyyy-MM-dd HH:mm", Locale.US);
        // Non-lenient, so an impossible field such as month 13 or minute 60 throws instead of
        // rolling over.
        format.setLenient(false);
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(format.parse(value));
        return calendar;
    }

    public static boolean isToday(Calendar calendar) {
        Calendar today = Calendar.getInstance();
        // Compares year plus day of year, so any two times on the same calendar day match.
        return today.get(Calendar.YEAR) == calendar.get(Calendar.YEAR)
                && today.get(Calendar.DAY_OF_YEAR) == calendar.get(Calendar.DAY_OF_YEAR);
    }

    public static boolean isToday(Date date) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);
        return isToday(calendar);
    }

    /**
     * For example "Tuesday, 5th of March".
     */
    public static String getAppoinmentDate(Context context, Calendar calendar) {
        int day = calendar.get(Calendar.DAY_OF_MONTH);
        return String.format(Locale.US, "%s, %d%s of %s",
                new SimpleDateFormat("EEEE", Locale.US).format(calendar.getTime()),
                day, getDayOfMonthSuffix(day),
                new SimpleDateFormat("MMMM", Locale.US).format(calendar.getTime()));
    }

    /**
     * For example "9:30 AM".
     */
    public static String getAppointmentTime(Calendar calendar) {
        return new SimpleDateFormat("h:mm a", Locale.US).format(calendar.getTime());
    }

    /**
     * For example "9:30 AM - 9:50 AM".
     */
    public static String getAppointmentTimeRange(Calendar from, Calendar to) {
        return getAppointmentTime(from) + " - " + getAppointmentTime(to);
    }

    public static String getDayOfMonthSuffix(int day) {
        // 11, 12 and 13 take "th" before the last-digit rule, which would otherwise give "11st".
        // 21 gives "st", 22 "nd", 23 "rd" and 31 "st".
        if (day >= 11 && day <= 13) {
            return "th";
        }
        switch (day % 10) {
            case 1:
                return "st";
            case 2:
                return "nd";
            case 3:
                return "rd";
            default:
                return "th";
        }
    }

    /**
     * "14:30" becomes "2:30 PM"; anything that is not HH:mm throws.
     */
    public static String timeFrom24to12Format(String time) throws ParseException {
        // "00:05" becomes "12:05 AM".
        SimpleDateFormat format = new SimpleDateFormat("HH:mm", Locale.US);
        format.setLenient(false);
        return new SimpleDateFormat("h:mm a", Locale.US).format(format.parse(time));
    }
}
