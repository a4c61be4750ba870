/*
 * Mutable holder for a date string, a stop date string, a stop-week count and a list of per-day
 * BookingTimes; it does no parsing or validation itself.
 */
package com.fensalia.appointuit.model;

import java.util.List;

public class BookingInfo {
    private String mDate;
    private String mStopDate;
    private List<BookingTimes> mDatetimes;
    /**
     * Stays 0 until set.
     */
    private int mStopWeeks;


    public int getStopWeeks() {
        return mStopWeeks;
    }

    public void setStopWeeks(int stopWeeks) {
        mStopWeeks = stopWeeks;
    }

    public void setDate(String date) {
        mDate = date;
    }

    public String getStopDate() {
        return mStopDate;
    }

    public void setStopDate(String date) {
        mStopDate = date;
    }


    public List<BookingTimes> getDatetimes() {
        return mDatetimes;
    }

    public void setDatetimes(List<BookingTimes> datetimes) {
        mDatetimes = datetimes;
    }

}
