/*
 * Lists practice branches. Each row shows the name and address and, unless turned off, a pin icon
 * with the branch distance. setDistance changes one flag that every row reads on its next bind, so
 * the list must be refreshed to see the change. Recycled rows are reused and fully rebound in
 * getView.
 */
package com.fensalia.appointuit.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.fensalia.appointuit.R;
import com.fensalia.appointuit.model.Branch;

import java.util.List;

public class AppointmentPracticeListAdapter extends BaseAdapter {
    private List<Branch> mData;
    private Context mContext;
    /**
     * Defaults to true, so distance is shown until setDistance(false) is called.
     */
    private boolean mDistance = true;

    public AppointmentPracticeListAdapter(Context ctx, List<Branch> facilitators) {
        mContext = ctx;
        mData = facilitators;
    }

    @Override
    public int getCount() {
        return mData != null ? mData.size() : 0;
    }

    /**
     * Returns the held list itself, so changes made through it alter what the adapter shows.
     */
    public List<Branch> getData() {
        return mData;
    }

    public void setDistance(boolean state) {
        mDistance = state;
    }

    @Override
    public Object getItem(int i) {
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
            LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            row = (LinearLayout) inflater.inflate(R.layout.partial_appointment_practice_item, null);
        } else {
            row = (LinearLayout) view;
        }

        TextView title = (TextView) row.findViewById(R.id.tvPracticeTitle);
        title.setText(mData.get(i).getName());

        TextView address = (TextView) row.findViewById(R.id.tvPracticeAddress);
        address.setText(mData.get(i).getAddress());
        TextView distance = (TextView) row.findViewById(R.id.tvPracticeDistance);
        ImageView pin = (ImageView) row.findViewById(R.id.ivPracticePin);

        // Visibility is set in both branches because a recycled row may keep the state from its
        // previous bind. The distance text is filled through the practice_distance string resource
        // with the branch's getDistance value.
        if (mDistance) {
            pin.setVisibility(View.VISIBLE);
            distance.setVisibility(View.VISIBLE);
            distance.setText(mContext.getResources().getString(R.string.practice_distance, mData.get(i).getDistance()));
        } else {
            distance.setVisibility(View.GONE);
            pin.setVisibility(View.GONE);
        }

        return row;
    }
}
