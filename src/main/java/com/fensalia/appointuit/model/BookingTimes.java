/*
 * Pairs one calendar day with its bookable time strings. It travels through a Parcel as the day's
 * epoch milliseconds plus the string array.
 */
package com.fensalia.appointuit.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.Calendar;
import java.util.Date;

public class BookingTimes implements Parcelable {
    private Date mDate;
    private String[] mTime;

    public BookingTimes() {
    }



    public static final Creator<BookingTimes> CREATOR = new Creator<BookingTimes>() {
        @Override
        public BookingTimes createFromParcel(Parcel in) {
            return new BookingTimes(in);
        }

        @Override
        public BookingTimes[] newArray(int size) {
            return new BookingTimes[size];
        }
    };

    private BookingTimes(Parcel parcel) {
        mDate = new Date(parcel.readLong());
        mTime = parcel.createStringArray();
    }



    public void setDate(Date date) {
        mDate = date;
    }

    public void setTime(String[] time) {
        mTime = time;
    }

    public String[] getTime() {
        return mTime;
    }

    /**
     * Starts from the stored date and overwrites hour and minute from the entry at pos, so "14:30"
     * gives that day at 14:30. Seconds and milliseconds are kept from the stored date. An entry
     * without a colon, or with non-numeric parts, throws.
     */
    public Calendar getTimeAsCalendar(int pos) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(getDate());

        String[] hours = getTime()[pos].split(":", 2);
        calendar.set(Calendar.HOUR_OF_DAY, Integer.parseInt(hours[0]));
        calendar.set(Calendar.MINUTE, Integer.parseInt(hours[1]));

        return calendar;
    }

    public Date getDate() {
        return mDate;
    }


    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int flags) {
        // mDate must be set before parceling; the private constructor rebuilds it from these
        // milliseconds in the same order.
        parcel.writeLong(mDate.getTime());
        parcel.writeStringArray(mTime);
    }
}
