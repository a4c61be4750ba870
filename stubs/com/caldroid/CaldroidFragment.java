/*
 * Shows one month in a single grid, rebuilt through the subclass on each arrow tap, whereas the
 * real Caldroid swipes between months in a pager.
 */
package com.caldroid;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import org.joda.time.DateTime;

import java.util.ArrayList;

/**
 * Stand-in for the Caldroid calendar library's fragment: a month view with arrows, a title and
 * a day grid whose adapter the subclass builds. Arguments "month" (1-12) and "year"; the current
 * month without them.
 */
public abstract class CaldroidFragment extends Fragment {
    protected int month;
    protected int year;
    protected ArrayList<DateTime> disableDates = new ArrayList<>();
    protected ArrayList<DateTime> selectedDates = new ArrayList<>();
    protected DateTime minDateTime;
    protected DateTime maxDateTime;

    private CaldroidListener mListener;
    private CaldroidGridAdapter mAdapter;
    private GridView mGrid;
    private TextView mTitle;

    public abstract CaldroidGridAdapter getNewDatesGridAdapter();

    public CaldroidGridAdapter getDatesGridAdapter() {
        return mAdapter;
    }

    public void setCaldroidListener(CaldroidListener listener) {
        mListener = listener;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle args = getArguments();
        if (args != null) {
            month = args.getInt("month", month);
            year = args.getInt("year", year);
        }
        if (month == 0) {
            DateTime now = new DateTime();
            month = now.getMonthOfYear();
            year = now.getYear();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.caldroid_calendar, container, false);
        mTitle = view.findViewById(R.id.calendar_month_year_textview);
        mGrid = view.findViewById(R.id.calendar_gridview);
        mGrid.setOnItemClickListener((parent, cell, position, id) -> {
            if (mListener != null) {
                // Every tapped cell reaches the listener, while the real library skips disabled
                // dates and those outside the min/max range.
                mListener.onSelectDate(mAdapter.datetimeList.get(position).toDate(), cell);
            }
        });
        view.findViewById(R.id.calendar_left_arrow).setOnClickListener(v -> changeMonth(-1));
        view.findViewById(R.id.calendar_right_arrow).setOnClickListener(v -> changeMonth(1));
        showMonth();
        return view;
    }

    private void changeMonth(int step) {
        DateTime shown = new DateTime(year, month, 1, 0, 0).plusMonths(step);
        month = shown.getMonthOfYear();
        year = shown.getYear();
        showMonth();
        if (mListener != null) {
            mListener.onChangeMonth(month, year);
        }
    }

    private void showMonth() {
        mTitle.setText(new DateTime(year, month, 1, 0, 0).toString("MMMM yyyy"));
        mAdapter = getNewDatesGridAdapter();
        mGrid.setAdapter(mAdapter);
    }
}
