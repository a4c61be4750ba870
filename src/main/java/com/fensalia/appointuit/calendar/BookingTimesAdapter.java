package com.fensalia.appointuit.calendar;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.caldroid.CaldroidGridAdapter;
import com.fensalia.appointuit.R;
import com.fensalia.appointuit.model.BookingTimes;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import org.joda.time.DateTime;

/**
 * Calendar grid adapter that marks days on which at least one booking time is offered.
 */
public class BookingTimesAdapter extends CaldroidGridAdapter {
    private List<BookingTimes> mBookingTimes;

    public BookingTimesAdapter(Context context, int month, int year,
                               ArrayList<DateTime> disableDates, ArrayList<DateTime> selectedDates,
                               DateTime minDateTime, DateTime maxDateTime) {
        // Arguments are passed straight to the Caldroid base adapter.
        super(context, month, year, disableDates, selectedDates, minDateTime, maxDateTime);
    }

    public BookingTimesAdapter setBookingTimes(List<BookingTimes> times) {
        this.mBookingTimes = times;
        return this;
    }

    @Override
    public View getView(int position, View convertView,
                        ViewGroup parent) {

        TextView cellView;

        DateTime dateTime = this.datetimeList.get(position);

        // Inflate xml if null
        LayoutInflater inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        // Use same view for the cell, we only need a TextView
        cellView = (TextView) convertView;
        // Inflate cell if null
        if (convertView == null) {
            // Inflated with a null parent so no grid layout params are attached; reused cells keep
            // their TextView.
            cellView = (TextView) inflater.inflate(R.layout.date_cell, null);
        }

        // Decide whether to green-out a date
        boolean threaded = false;
        // A null list means nothing has loaded yet and every day is drawn as unmarked.
        if (mBookingTimes != null) {
            // Are we in the correct month?
            if (dateTime.getMonthOfYear() == this.month) {
                for (BookingTimes bt : mBookingTimes) {
                    Calendar btDT = Calendar.getInstance();
                    btDT.setTime(bt.getDate());
                    // Check if the timetable has any times
                    if (bt.getTime().length > 0) {
                        // Calendar.MONTH is zero-based, hence the one added. Entries with an empty
                        // time array are never marked.
                        if (dateTime.getDayOfMonth() == btDT.get(Calendar.DAY_OF_MONTH) &&
                                dateTime.getMonthOfYear() == btDT.get(Calendar.MONTH) + 1 &&
                                dateTime.getYear() == btDT.get(Calendar.YEAR)) {
                            threaded = true;
                            // We want to break out early if we did find a match
                            break;
                        }
                    }
                }
            }
        }

        // For drawable selection, Threaded should be green
        if (threaded) {
            // Unlike the appointments grid, selection is ignored here: every day with times is
            // green.
            cellView.setBackgroundResource(R.drawable.cell_green);
            // Assigned fg color (f9fbf8) to the cell
            cellView.setTextColor(Color.parseColor("#f9fbf8"));
        } else {
            cellView.setTextColor(Color.parseColor("#4e4e4e"));
            cellView.setBackgroundResource(R.drawable.cell_grey_light);
        }


        // Always reset, because a recycled cell would otherwise show an old number.
        cellView.setText(String.valueOf(dateTime.getDayOfMonth()));

        // Return ref
        return cellView;
    }
}
