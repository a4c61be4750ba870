package com.fensalia.appointuit.calendar;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.caldroid.CaldroidGridAdapter;
import com.fensalia.appointuit.R;
import com.fensalia.appointuit.model.Appointment;
import com.fensalia.appointuit.util.Logger;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import org.joda.time.DateTime;

/**
 * Calendar grid adapter that marks days holding at least one appointment, and among those
 * distinguishes selected days.
 */
public class AppointmentsAdapter extends CaldroidGridAdapter {
    private List<Appointment> mAppointments;

    public AppointmentsAdapter(Context context, int month, int year,
                               ArrayList<DateTime> disableDates, ArrayList<DateTime> selectedDates,
                               DateTime minDateTime, DateTime maxDateTime) {
        super(context, month, year, disableDates, selectedDates, minDateTime, maxDateTime);
    }

    public AppointmentsAdapter setAppointments(List<Appointment> appointments) {
        this.mAppointments = appointments;
        return this;
    }

    /**
     * Colors the day cell depending on whether an appointment falls on that day.
     */
    @Override
    public View getView(int position, View convertView,
                        ViewGroup parent) {

        TextView cellView;

        // datetimeList also holds leading and trailing days of neighbouring months, so a cell's
        // date may lie outside the shown month.
        DateTime dateTime = this.datetimeList.get(position);

        // Inflate xml if null
        LayoutInflater inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        // Use same view for the cell, we only need a TextView
        cellView = (TextView) convertView;
        // Inflate cell if null
        if (convertView == null) {
            // Inflated with a null parent, so the cell keeps no layout params from the grid;
            // convertView is reused as-is otherwise.
            cellView = (TextView) inflater.inflate(R.layout.date_cell, null);
        }


        // Decide whether to green-out a date
        boolean threaded = false;
        if (mAppointments != null) {
            for (Appointment appointment : mAppointments) {
                try {
                    Calendar cal = appointment.getDatetimeAsCalendar();
                    // Only days of the shown month qualify. Calendar.MONTH is zero-based, so one
                    // is added to compare with the one-based Joda month.
                    if (dateTime.getMonthOfYear() == this.month &&
                            dateTime.getDayOfMonth() == cal.get(Calendar.DAY_OF_MONTH) &&
                            dateTime.getMonthOfYear() == cal.get(Calendar.MONTH) + 1 &&
                            dateTime.getYear() == cal.get(Calendar.YEAR)) {
                        threaded = true;
                    }
                } catch (Exception e) {
                    // A bad appointment date is logged and skipped, so one entry cannot stop the
                    // rest from being checked.
                    Logger.e(e);
                }
            }
        }

        // For drawable selection, Threaded should be green
        // Check Selected
        if (threaded) {
            // indexOf relies on DateTime.equals, so a selected date must match the cell's instant
            // exactly, zone included.
            if (selectedDates != null
                    && selectedDates.indexOf(dateTime) != -1) {
                cellView.setBackgroundResource(R.drawable.cell_green);
            } else {
                cellView.setBackgroundResource(R.drawable.cell_grey);
            }
            // Assigned fg color (f9fbf8) to the cell
            cellView.setTextColor(Color.parseColor("#f9fbf8"));
        } else {
            cellView.setTextColor(Color.parseColor("#4e4e4e"));
            cellView.setBackgroundResource(R.drawable.cell_grey_light);
        }


        // The day number is set on every call because recycled cells still show the previous date.
        cellView.setText(String.valueOf(dateTime.getDayOfMonth()));

        // Return ref
        return cellView;
    }
}
