/*
 * Feeds a list widget with one row per AppointmentForPerson, and each row shows only the person's
 * name. A row is inflated from partial_appointment_for only when the widget has no recycled view
 * to pass back. Otherwise the recycled view is reused, and getView just rebinds the title text.
 */
package com.fensalia.appointuit.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.fensalia.appointuit.R;
import com.fensalia.appointuit.model.AppointmentForPerson;

import java.util.List;

public class AppointmentForAdapter extends BaseAdapter {
    /**
     * The caller's list is held by reference, so the caller's own changes appear after the widget
     * is refreshed; getCount treats a null list as empty.
     */
    private List<AppointmentForPerson> mData;
    private LayoutInflater mInflater;

    public AppointmentForAdapter(Context ctx, List<AppointmentForPerson> items) {
        mData = items;
        mInflater = (LayoutInflater) ctx.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public int getCount() {
        return mData != null ? mData.size() : 0;
    }

    @Override
    public AppointmentForPerson getItem(int i) {
        return mData.get(i);
    }

    @Override
    public long getItemId(int i) {
        return 0;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        LinearLayout row;

        if (view == null) {
            row = (LinearLayout) mInflater.inflate(R.layout.partial_appointment_for, null);
        } else {
            row = (LinearLayout) view;
        }

        AppointmentForPerson booking = mData.get(i);

        ((TextView) row.findViewById(R.id.tvAppointmentForTitle)).setText(booking.getName());

        return row;
    }
}
