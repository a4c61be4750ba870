/*
 * Turns server availability JSON into BookingTimes lists, attaching a calendar date to each group
 * of time strings by its position. parseMonth dates element i as the given day plus i days.
 * parseDays and parseToday read fixed keys and date them from the device's current time.
 */
package com.fensalia.appointuit.model;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class BookingTimesManager {

    public static List<BookingTimes> parseMonth(JSONArray jsonArray, Calendar today) throws Exception {
        List<BookingTimes> list = new ArrayList<BookingTimes>();
        Calendar calendar = Calendar.getInstance();
        for (int i = 0; i < jsonArray.length(); i++) {

            BookingTimes day = new BookingTimes();

            // Reset from today on each pass, so the offset is i days and not a running sum: with
            // today the 10th, i = 2 gives the 12th. The caller's calendar is never changed.
            calendar.setTime(today.getTime());
            calendar.add(Calendar.DAY_OF_MONTH, i);
            day.setDate(calendar.getTime());

            // Each element must itself be an array of time strings; an empty inner array gives a
            // day with no times.
            JSONArray times = jsonArray.getJSONArray(i);
            String[] timeArray = new String[times.length()];
            for (int j = 0; j < timeArray.length; j++) {
                timeArray[j] = times.getString(j);
            }
            day.setTime(timeArray);

            list.add(day);
        }

        return list;
    }

    public static List<BookingTimes> parseDays(JSONObject jsonObject) throws Exception {
        List<BookingTimes> list = new ArrayList<BookingTimes>();

        BookingTimes days = new BookingTimes();

        Calendar calendar = Calendar.getInstance();
        // These dates carry the current time of day, not midnight.
        days.setDate(calendar.getTime());

        JSONArray times = jsonObject.getJSONArray("currDay");
        String[] timeArray = new String[times.length()];
        for (int j = 0; j < timeArray.length; j++) {
            timeArray[j] = times.getString(j);
        }
        days.setTime(timeArray);

        list.add(days);
        days = new BookingTimes();
        // The add accumulates: "currDay" is dated now, "plus1Day" now plus one day and "plus2Day"
        // now plus two days. All three keys are required.
        calendar.add(Calendar.DAY_OF_MONTH, 1);
        days.setDate(calendar.getTime());

        times = jsonObject.getJSONArray("plus1Day");
        timeArray = new String[times.length()];
        for (int j = 0; j < timeArray.length; j++) {
            timeArray[j] = times.getString(j);
        }
        days.setTime(timeArray);
        list.add(days);

        days = new BookingTimes();
        calendar.add(Calendar.DAY_OF_MONTH, 1);
        days.setDate(calendar.getTime());

        times = jsonObject.getJSONArray("plus2Day");
        timeArray = new String[times.length()];
        for (int j = 0; j < timeArray.length; j++) {
            timeArray[j] = times.getString(j);
        }
        days.setTime(timeArray);
        list.add(days);

        return list;
    }


    /**
     * Same as the first block of parseDays, returning a one-element list for "currDay" only.
     */
    public static List<BookingTimes> parseToday(JSONObject jsonObject) throws Exception {
        List<BookingTimes> list = new ArrayList<BookingTimes>();

        BookingTimes today = new BookingTimes();

        Calendar calendar = Calendar.getInstance();
        today.setDate(calendar.getTime());

        JSONArray times = jsonObject.getJSONArray("currDay");
        String[] timeArray = new String[times.length()];
        for (int i = 0; i < timeArray.length; i++) {
            timeArray[i] = times.getString(i);
        }
        today.setTime(timeArray);

        list.add(today);

        return list;
    }

}
