/*
 * Shows the user's appointments as an expandable list. Each row shows the day, month,
 * practitioner, location, type and a date sentence, and tapping a row opens its calendar and
 * cancel options while closing the one opened before. The single open position lives in
 * mActivePos: the shared row click listener writes it and getView reads it, so the open state
 * survives view recycling. fillData and the date helpers are static and need no adapter instance.
 */
package com.fensalia.appointuit.adapter;

import android.content.Context;
import android.graphics.Typeface;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.fensalia.appointuit.App;
import com.fensalia.appointuit.R;
import com.fensalia.appointuit.SharedConstants;
import com.fensalia.appointuit.model.Appointment;
import com.fensalia.appointuit.util.DateUtil;
import com.fensalia.appointuit.util.Logger;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class AppointmentsAdapter extends BaseAdapter {
    private List<Appointment> mData;
    private View.OnClickListener mOnOptionClickListener;
    private ListView mListView;
    private Typeface mTypeface;
    private static SimpleDateFormat sDateMonth = new SimpleDateFormat("MMM", Locale.US);
    private static SimpleDateFormat sDateMonthFull = new SimpleDateFormat("MMM", Locale.US);
    /**
     * Parses the raw appointment timestamp as year-month-day followed by 24-hour time with
     * seconds; getDateParser hands out this same instance.
     */
    private static SimpleDateFormat sDateParser = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);
    private Context mContext;
    /**
     * -1 means no row is open; any other value is the position whose option panel is shown.
     */
    private int mActivePos = -1;

    /**
     * Binds one appointment into a row with the partial_appointment_item ids. The fields that do
     * not depend on the date are set before the try, so they are kept if parsing fails.
     */
    public static void fillData(Typeface tf, View row, Appointment booking, Context context) {
        ((TextView) row.findViewById(R.id.appoinment_address))
                .setText(booking.getPractitionerLocation());
        ((TextView) row.findViewById(R.id.appointment_category))
                .setText(booking.getAppointmentType());

        TextView dateInfo = (TextView) row.findViewById(R.id.appointment_date_info);
        ((TextView) row.findViewById(R.id.appointment_doctor)).setText(booking.getPractitionerName());

        // The parser and DateUtil.parseAppointment both read the same raw string. An exception
        // from either one, or from the binding below, is caught, and the date and branch parts are
        // then blanked.
        try {
            Date bookingDate = sDateParser.parse(booking.getDatetimeUnformatted());
            Calendar calendar = DateUtil.parseAppointment(booking.getDatetimeUnformatted());
            TextView date = (TextView) row.findViewById(R.id.appointment_day);
            date.setText(String.valueOf(calendar.get(Calendar.DAY_OF_MONTH)));
            if (tf != null) {
                date.setTypeface(tf);
            }
            ((TextView) row.findViewById(R.id.appointment_month))
                    .setText(sDateMonth.format(bookingDate).toUpperCase(Locale.US));
            // The appointments_date_info resource is rendered as HTML and filled with the first
            // name, the time from DateUtil and the ordinal date from getBookingDate.
            dateInfo.setText(
                    Html.fromHtml(context.getString(R.string.appointments_date_info,
                            booking.getFirstName(),
                            getBookingTime(calendar),
                            getBookingDate(calendar))));
            // Branch info is shown only when a practitioner type exists; both branches set
            // visibility so a recycled row does not keep its old state.
            if (booking.getPractitionerType() != null) {
                ((TextView) row.findViewById(R.id.tvPractitionerType))
                        .setText(App.getInstance().getString(R.string.appointment_type, booking.getPractitionerType()));
                TextView branch = (TextView) row.findViewById(R.id.tvPractitionerBranch);
                Logger.v("branch " + branch);
                branch.setText(booking.getPractitionerBranch());
                row.findViewById(R.id.llPractitionerBranchInfo).setVisibility(View.VISIBLE);
            } else {
                row.findViewById(R.id.llPractitionerBranchInfo).setVisibility(View.GONE);
            }
        } catch (Exception e) {
            // Cleared so a recycled row does not keep the previous appointment's date and branch.
            ((TextView) row.findViewById(R.id.appointment_day)).setText("");
            ((TextView) row.findViewById(R.id.appointment_month)).setText("");
            dateInfo.setText("");
            row.findViewById(R.id.llPractitionerBranchInfo).setVisibility(View.GONE);
            Logger.e(e);
        }
    }

    public static String getBookingTime(Calendar bookingDate) {
        return DateUtil.getAppointmentTime(bookingDate);
    }

    /**
     * Joins the day number, the suffix DateUtil.getDayOfMonthSuffix gives for it, the word "of"
     * and the short month from sDateMonthFull.
     */
    public static String getBookingDate(Calendar cal) {
        return String.format(
                Locale.US,
                "%s of %s",
                cal.get(Calendar.DAY_OF_MONTH) + DateUtil.getDayOfMonthSuffix(cal.get(Calendar.DAY_OF_MONTH)),
                sDateMonthFull.format(cal.getTime()));
    }

    /**
     * A single listener is shared by every row. The tapped position comes from the tag that
     * getView sets, and prev holds the view opened last so it can be closed before another opens.
     */
    private View.OnClickListener mOnRowClickListener = new View.OnClickListener() {
        View prev;
        public void onClick(View view) {
            int pos = (Integer) view.getTag();
            int oldPos = getActivePos();

            if (prev != null) {
                prev.findViewById(R.id.llAppointmentOptions).setVisibility(View.GONE);
                ((ImageView) prev.findViewById(R.id.appointment_shortcut))
                .setImageResource(R.drawable.arrow_link);
            }

            if (oldPos == pos) {
                // The tapped view is collapsed too, as prev may now show another row.
                view.findViewById(R.id.llAppointmentOptions).setVisibility(View.GONE);
                ((ImageView) view.findViewById(R.id.appointment_shortcut)).setImageResource(R.drawable.arrow_link);
                // Tapping the open row again closes it: the position goes back to -1 and prev is
                // dropped.
                setActivePos(-1);
                prev = null;
            } else {
                // The position is recorded so that getView opens this row again when it is rebound
                // after recycling.
                setActivePos(pos);
                prev = view;
                view.findViewById(R.id.llAppointmentOptions).setVisibility(View.VISIBLE);
                ((ImageView) view.findViewById(R.id.appointment_shortcut))
                        .setImageResource(R.drawable.arrow_link_reverse);
                // The scroll is posted 50 ms after the panel is shown and moves the list by 100
                // pixels over 150 ms.
                mListView.postDelayed(new Runnable() {

                    @Override
                    public void run() {
                        mListView.smoothScrollBy(100, 150);
                    }
                }, 50);
            }
        }
    };

    public AppointmentsAdapter(Context ctx, List<Appointment> appointments) {
        super();
        mContext = ctx;
        mData = appointments;
        mTypeface = Typeface.createFromAsset(ctx.getAssets(), SharedConstants.FONT_PATH);
    }

    /**
     * Replaces the backing list only; the caller must still notify the adapter, and mActivePos
     * keeps its old value.
     */
    public void setData(List<Appointment> data) {
        mData = data;
    }

    public void setOnOptionClickListener(View.OnClickListener listener) {
        mOnOptionClickListener = listener;
    }

    public List<Appointment> getData() {
        return mData;
    }

    @Override
    public int getCount() {
        return mData != null ? mData.size() : 0;
    }

    public int getActivePos() {
        return mActivePos;
    }

    @Override
    public Object getItem(int i) {
        return mData.get(i);
    }

    public static SimpleDateFormat getDateParser() {
        return sDateParser;
    }

    @Override
    public long getItemId(int i) {
        return 0;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        LinearLayout row;

        if (view == null) {
            LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            row = (LinearLayout) inflater.inflate(R.layout.partial_appointment_item, null);
        } else {
            row = (LinearLayout) view;
        }

        // The parent is cast to ListView and kept so the click listener can scroll it, so this
        // adapter needs a ListView parent.
        mListView = (ListView) viewGroup;

        row.setTag(i);
        row.setOnClickListener(mOnRowClickListener);

        Appointment booking = mData.get(i);

        fillData(mTypeface, row, booking, mContext);

        // The open state is restored from mActivePos on every bind, so a recycled view shows the
        // right panel and arrow.
        row.findViewById(R.id.llAppointmentOptions)
           .setVisibility(mActivePos == i ? View.VISIBLE : View.GONE);
        ((ImageView) row.findViewById(R.id.appointment_shortcut))
                .setImageResource(mActivePos == i ? R.drawable.arrow_link_reverse : R.drawable.arrow_link);

        // The calendar button is tagged with the row position and the cancel button with the
        // booking id. The shared option listener therefore receives the position for a calendar
        // tap and the id for a cancel tap.
        if (mOnOptionClickListener != null) {
            row.findViewById(R.id.ibAppointmentOptionCalendar)
                    .setOnClickListener(mOnOptionClickListener);
            row.findViewById(R.id.ibAppointmentOptionCalendar).setTag(i);
            row.findViewById(R.id.ibAppointmentOptionCancel)
                    .setOnClickListener(mOnOptionClickListener);
            row.findViewById(R.id.ibAppointmentOptionCancel)
                    .setTag(mData.get(i).getBookingId());
        }

        return row;
    }

    public void setActivePos(int activePos) {
        this.mActivePos = activePos;
    }
}
