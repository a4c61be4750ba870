/*
 * Calendar fragment whose day grid marks in green the days of the shown month that have at least
 * one time in mBookingTimes.
 */
package com.fensalia.appointuit.calendar;

import com.caldroid.CaldroidFragment;
import com.caldroid.CaldroidGridAdapter;
import com.fensalia.appointuit.model.BookingTimes;

import java.util.List;

public class BookingTimesFragment extends CaldroidFragment {
    protected List<BookingTimes> mBookingTimes;

    @Override
    public CaldroidGridAdapter getNewDatesGridAdapter() {
        // Each new adapter gets the list reference held at that moment.
        return new BookingTimesAdapter(getActivity(), month, year,
                disableDates, selectedDates,
                minDateTime, maxDateTime)
                .setBookingTimes(mBookingTimes);
    }

}
