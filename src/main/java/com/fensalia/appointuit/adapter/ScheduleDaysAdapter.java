/*
 * Shows booking days as one flat list of time slots, one row per time string across all
 * BookingTimes, with a day header on the first slot of each day. getBookingTimesId turns a row
 * position into a day index and a slot index, and getView uses that pair to fill the header and a
 * start-to-end time range. A single Calendar field is shared by the header and time formatting in
 * getView, and the end time is the slot's hour and minute plus the duration from setDuration.
 * setPredefinedDateFormat chooses whether headers show the month name or the weekday name.
 */
package com.fensalia.appointuit.adapter;

import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.fensalia.appointuit.R;
import com.fensalia.appointuit.model.BookingTimes;
import com.fensalia.appointuit.util.DateUtil;
import com.fensalia.appointuit.util.Logger;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

public class ScheduleDaysAdapter extends BaseAdapter {

    public enum DateFormat {WEEKDAY, DATE}
    private List<BookingTimes> mData;
    private LayoutInflater mInflater;
    private Context mContext;
    /**
     * Total number of slot rows, summed once in the constructor; changes to the list afterwards do
     * not change it.
     */
    private int mCount = 0;
    private int mDuration = 0;
    private Calendar mCalendar = Calendar.getInstance();
    /**
     * Starts as the month-name pattern to match the DATE default below.
     */
    private SimpleDateFormat mDateFormatter = new SimpleDateFormat("MMMM", Locale.US);
    private DateFormat mPredefinedDateFormat = DateFormat.DATE;
    /**
     * Flat row position shown in bold; -1 matches no row.
     */
    private int mActivePos = -1;
    
    public ScheduleDaysAdapter(Context ctx, List<BookingTimes> data) {
        super();

        mData = data;
        mContext = ctx;
        mInflater = (LayoutInflater) mContext
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        for (BookingTimes bookingTimes : mData) {
            mCount += bookingTimes.getTime().length;
        }
    }

    public void setPredefinedDateFormat(DateFormat predefinedDateFormat) {
        this.mPredefinedDateFormat = predefinedDateFormat;

        // DATE uses the full month name and WEEKDAY the full weekday name, both in US English.
        switch (predefinedDateFormat) {
            case DATE:
                mDateFormatter = new SimpleDateFormat("MMMM", Locale.US);
                break;
            case WEEKDAY:
                mDateFormatter = new SimpleDateFormat("EEEE", Locale.US);
                break;
        }
    }

    /**
     * Set the value of the duration that defines how long of range between [time1] and [time2] should be displayed
     * @param duration Duration in minutes
     */
    public void setDuration(int duration) {
        mDuration = duration;
    }

    @Override
    public int getCount() {
        return mCount;
    }

    @Override
    public BookingTimes getItem(int position) {
        // Here position is a day index into mData, not a row position; convert a row with
        // getBookingTimesId first.
        return mData.get(position);
    }

    public List<BookingTimes> getData() {
        return mData;
    }

    /**
     * Convert position [index from view] to [index of BookingTimes] and [index of BookingTimes.time] array
     * @param position Index of view
     * @return (IndexOfItemFromGetItem, IndexOfSubItemFromGetSubItem)
     */
    public int[] getBookingTimesId(int position) {
        // Walks the days and adds up slot counts until the position falls inside one. With slot
        // lengths [3, 2] and position 4, day 0 gives 3 <= 4 so prevCnt becomes 3, then day 1 gives
        // 5 > 4 and returns {1, 1}. A position past the last slot returns {0, 0}.
        int iterator = 0, prevCnt = 0;
        for (; iterator < mData.size(); iterator++) {
            if (mData.get(iterator).getTime().length + prevCnt <= position) {
                prevCnt += mData.get(iterator).getTime().length;
            } else {
                return new int[] {iterator, position - prevCnt};
            }
        }
        return new int[] {0,0};
    }

    public int getDuration() {
        return mDuration;
    }

    @Override
    public long getItemId(int position) {
        // Unlike getItem, the id here is the flat row position.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        LinearLayout item;
        if (convertView == null) {
            item = (LinearLayout) mInflater.inflate(R.layout.partial_schedule_day, null);
        }else{
            item = (LinearLayout) convertView;
        }
        
        //Convert position to data
        int[] position2ID = getBookingTimesId(position);
        BookingTimes bookingTimes = mData.get(position2ID[0]);
        //Display day header
        if (position2ID[1] == 0) {
            item.findViewById(R.id.llScheduleHeader).setVisibility(View.VISIBLE);
            TextView dayTxt = (TextView) item.findViewById(R.id.tvScheduleDay);
            if (DateUtil.isToday(bookingTimes.getDate())) {
                dayTxt.setText(mContext.getString(R.string.today));
            } else {
                mCalendar.setTime(bookingTimes.getDate());
                final int dom = mCalendar.get(Calendar.DAY_OF_MONTH);
                String dateStr;
                switch(mPredefinedDateFormat){
                    case DATE:
                        // For day 5 this gives 5, the suffix from DateUtil, then " of " and the
                        // month name; WEEKDAY puts the weekday name first, followed by " the " and
                        // the day.
                        dateStr = String.format(Locale.US, "%d%s of %s", dom, DateUtil.getDayOfMonthSuffix(dom), mDateFormatter.format(bookingTimes.getDate()));
                        break;
                    case WEEKDAY:
                        dateStr = String.format(Locale.US, "%s the %d%s", mDateFormatter.format(bookingTimes.getDate()),dom, DateUtil.getDayOfMonthSuffix(dom));
                        break;
                    default:
                        dateStr = bookingTimes.getDate().toString();
                }
                dayTxt.setText(dateStr);
            }
        } else {
            item.findViewById(R.id.llScheduleHeader).setVisibility(View.GONE);
        }

        //Display time
        TextView slotTxt = (TextView) item.findViewById(R.id.tvScheduleTime);

        try {
            // A time such as "09:30" splits into hour 9 and minute 30; with a duration of 15 the
            // calendar then reads 09:45, the end of the range.
            final String[] hm = bookingTimes.getTime()[position2ID[1]].split(":", 2);


            mCalendar.set(Calendar.HOUR_OF_DAY, Integer.parseInt(hm[0]));
            mCalendar.set(Calendar.MINUTE, Integer.parseInt(hm[1]));

            mCalendar.add(Calendar.MINUTE, getDuration());

            slotTxt.setText(DateUtil.getAppointmentTimeRange(bookingTimes.getTimeAsCalendar(position2ID[1]), mCalendar));
            // setActivePos does not redraw anything, so the bold row changes only when rows are
            // next bound.
            if (position == mActivePos) {
                slotTxt.setTypeface(null, Typeface.BOLD);
            } else {
                slotTxt.setTypeface(null, Typeface.NORMAL);
            }
        } catch (Exception ex) {
            Logger.e(ex);
            slotTxt.setText(bookingTimes.getTime()[position2ID[1]]);
        }
        
        return item;
    }

    public void setActivePos(int activePos) {
        mActivePos = activePos;
    }
}
