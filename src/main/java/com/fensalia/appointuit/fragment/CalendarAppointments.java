package com.fensalia.appointuit.fragment;

import android.os.Bundle;
import android.view.View;

import com.caldroid.CaldroidListener;
import com.fensalia.appointuit.calendar.AppointmentsAdapter;
import com.fensalia.appointuit.calendar.AppointmentsFragment;
import com.fensalia.appointuit.model.Appointment;
import com.fensalia.appointuit.model.MemoryCacheManager;
import com.fensalia.appointuit.util.Logger;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import org.joda.time.DateTime;

/**
 * Calendar mode of the appointment list: marks the days of the cached appointments, and a tapped
 * day narrows the list to that day's appointments.
 */
public class CalendarAppointments extends AppointmentsFragment {

    public interface DataListener {
        void onChanged(List<Appointment> list);
    }

    private DataListener mListener;

    public void setOnDataListener(DataListener listener) {
        mListener = listener;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        setCaldroidListener(new CaldroidListener() {
            @Override
            public void onSelectDate(Date date, View view) {
                refreshList(date);
            }
        });
    }

    /**
     * Marks the days of the cached appointments and selects the given day, then hands the
     * listener that day's appointments, or all of them for a null day.
     */
    public void refreshList(Date date) {
        mAppoinments = MemoryCacheManager.getAppointments();

        List<Appointment> list = mAppoinments;
        selectedDates.clear();
        if (date != null) {
            // Midnight of the tapped day in the default time zone. Only its year, month and day
            // are compared below, so the time of the tap never matters.
            DateTime day = new DateTime(date).withTimeAtStartOfDay();
            selectedDates.add(day);

            list = new ArrayList<Appointment>();
            if (mAppoinments != null) {
                for (Appointment appointment : mAppoinments) {
                    // An appointment whose date cannot be read is logged and left out of the day's
                    // list. The loop still goes on to the rest.
                    try {
                        Calendar cal = appointment.getDatetimeAsCalendar();
                        // Calendar.MONTH counts from 0 while Joda's month of year counts from 1,
                        // hence the +1. For example, March is 2 in one and 3 in the other.
                        if (cal.get(Calendar.YEAR) == day.getYear()
                                && cal.get(Calendar.MONTH) + 1 == day.getMonthOfYear()
                                && cal.get(Calendar.DAY_OF_MONTH) == day.getDayOfMonth()) {
                            list.add(appointment);
                        }
                    } catch (Exception e) {
                        Logger.e(e);
                    }
                }
            }
        }

        // The grid adapter may not exist yet. When it does, it gets the whole cache, so every
        // appointment day stays marked, not only the selected one.
        if (getDatesGridAdapter() != null) {
            ((AppointmentsAdapter) getDatesGridAdapter())
                    .setAppointments(mAppoinments)
                    .notifyDataSetInvalidated();
        }

        // The listener must be set before this runs. A null day hands it the cached list
        // unfiltered.
        mListener.onChanged(list);
    }
}
