/*
 * Calendar fragment whose day grid marks the days of the shown month that hold an appointment from
 * mAppoinments.
 */
package com.fensalia.appointuit.calendar;

import com.caldroid.CaldroidFragment;
import com.caldroid.CaldroidGridAdapter;
import com.fensalia.appointuit.model.Appointment;

import java.util.List;

public class AppointmentsFragment extends CaldroidFragment {
    protected List<Appointment> mAppoinments;

    @Override
    public CaldroidGridAdapter getNewDatesGridAdapter() {
        // Each new adapter gets the list reference held at that moment.
        return new AppointmentsAdapter(getActivity(), month, year,
                disableDates, selectedDates,
                minDateTime, maxDateTime)
                .setAppointments(mAppoinments);
    }

}
