package com.caldroid;

import android.content.Context;
import android.widget.BaseAdapter;

import org.joda.time.DateTime;

import java.util.ArrayList;

/**
 * Stand-in for the Caldroid calendar library's day grid adapter: holds the six weeks (Sunday
 * first) that show the given month, with the neighbouring months' days; subclasses draw the cells.
 */
public abstract class CaldroidGridAdapter extends BaseAdapter {
    protected Context context;
    protected int month;
    protected int year;
    protected ArrayList<DateTime> datetimeList = new ArrayList<>();
    protected ArrayList<DateTime> disableDates;
    protected ArrayList<DateTime> selectedDates;
    protected DateTime minDateTime;
    protected DateTime maxDateTime;

    public CaldroidGridAdapter(Context context, int month, int year,
                               ArrayList<DateTime> disableDates, ArrayList<DateTime> selectedDates,
                               DateTime minDateTime, DateTime maxDateTime) {
        this.context = context;
        this.month = month;
        this.year = year;
        this.disableDates = disableDates;
        this.selectedDates = selectedDates;
        this.minDateTime = minDateTime;
        this.maxDateTime = maxDateTime;

        DateTime first = new DateTime(year, month, 1, 0, 0);
        // Joda numbers Monday 1 to Sunday 7, so this steps back to the Sunday on or before the 1st.
        DateTime day = first.minusDays(first.getDayOfWeek() % 7);
        // Always six weeks starting on Sunday here, where Caldroid makes the start day and the
        // week count settings.
        for (int i = 0; i < 42; i++) {
            datetimeList.add(day.plusDays(i));
        }
    }

    @Override
    public int getCount() {
        return datetimeList.size();
    }

    @Override
    public Object getItem(int position) {
        return datetimeList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }
}
